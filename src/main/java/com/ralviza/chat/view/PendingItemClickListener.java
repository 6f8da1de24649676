/*
 * A plain tap on a pending row anchors a popmenu_friendpending popup on that row. Each tap creates
 * a new PendingMenuListener that captures the row's position and friend at that moment.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.R;

class PendingItemClickListener implements AdapterView.OnItemClickListener {

    final PendingFriendFragment fragment;

    PendingItemClickListener(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu menu = new PopupMenu(fragment.context, view);
        menu.inflate(R.menu.popmenu_friendpending);
        menu.setOnMenuItemClickListener(new PendingMenuListener(this, position));
        menu.show();
    }
}
