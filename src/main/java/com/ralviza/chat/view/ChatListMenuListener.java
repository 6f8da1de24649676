/*
 * Handles the popup for one chat row: open the friend's profile, open the chat, or ask before
 * clearing that friend's messages. Each case reads chatList.get(position) at the moment an entry
 * is chosen, using the position captured at the long press.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ralviza.chat.R;

import me.drakeet.materialdialog.MaterialDialog;

class ChatListMenuListener implements PopupMenu.OnMenuItemClickListener {

    final ChatListItemLongClickListener parentListener;
    final int position;

    ChatListMenuListener(ChatListItemLongClickListener parentListener, int position) {
        this.parentListener = parentListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                Intent intent = new Intent(parentListener.fragment.context, ActivityProfile.class);
                intent.putExtra("id", parentListener.fragment.chatList.get(position).getFriend().getUsername());
                parentListener.fragment.startActivity(intent);
                break;
            case R.id.action_chat:
                Intent chatIntent = new Intent(parentListener.fragment.context, ActivityChat.class);
                chatIntent.putExtra("id", parentListener.fragment.chatList.get(position).getFriend().getUsername());
                parentListener.fragment.startActivity(chatIntent);
                // Same as a plain row tap: the chat opens and finish() is called on the object
                // from getActivity().
                parentListener.fragment.getActivity().finish();
                break;
            case R.id.action_clear:
                // The dialog is stored on the fragment before show() so
                // ChatListClearConfirmListener and ChatListNoClickListener can dismiss the same
                // instance; database work happens only in the confirm listener.
                parentListener.fragment.dialog = new MaterialDialog(parentListener.fragment.getActivity())
                        .setTitle(parentListener.fragment.getString(R.string.obrolan_confirmation_delete))
                        .setMessage(parentListener.fragment.getString(R.string.obrolan_confirmation_delete_info))
                        .setPositiveButton(parentListener.fragment.getString(R.string.yes), new ChatListClearConfirmListener(this))
                        .setNegativeButton(parentListener.fragment.getString(R.string.no), new ChatListNoClickListener(this));
                parentListener.fragment.dialog.show();
                break;
        }
        // Returns true for every item, including ids that no case matches.
        return true;
    }
}
