/*
 * On a long press of a friend row, shows a popup menu anchored to that row. The row position goes
 * to PopupMenuItemListener, which reads the friend from the fragment's friends list once an item
 * is chosen.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.R;

class FriendItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FriendListFragment fragment;

    FriendItemLongClickListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu popupMenu = new PopupMenu(fragment.context, view);
        popupMenu.inflate(R.menu.popmenu_obrolan);
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, position));
        popupMenu.show();
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        return true;
    }
}
