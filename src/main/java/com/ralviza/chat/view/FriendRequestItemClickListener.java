/*
 * Opens a popup menu anchored on the tapped request row and hands the row's position to
 * FriendRequestMenuListener, which acts on friends at that index when accept or reject is chosen.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.R;

class FriendRequestItemClickListener implements AdapterView.OnItemClickListener{

    final FriendRequestFragment fragment;

    FriendRequestItemClickListener(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu popup = new PopupMenu(fragment.context, view);
        popup.inflate(R.menu.popmenu_friendrequest);

        popup.setOnMenuItemClickListener(new FriendRequestMenuListener(this, position));

        popup.show();
    }
}
