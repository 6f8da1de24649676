/*
 * Long-pressing a chat row opens a popup built from popmenu_obrolan and anchored on that row. The
 * row position is handed to ChatListMenuListener, which acts on the entry chosen.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.R;

class ChatListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ChatListFragment fragment;

    ChatListItemLongClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu menu = new PopupMenu(fragment.context, view);
        menu.inflate(R.menu.popmenu_obrolan);
        menu.setOnMenuItemClickListener(new ChatListMenuListener(this, position));
        menu.show();
        // Returning true marks the long click as consumed.
        return true;
    }
}
