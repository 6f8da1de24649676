/*
 * Handles a friend row's popup menu. Chat opens the chat screen and finishes the host, profile
 * opens the profile screen on top of it, and clear asks for confirmation before
 * ConfirmDeleteListener or CancelDeleteListener act. The position captured at the long press
 * indexes friends when the item is chosen, so it points at the intended friend only while that
 * list is unchanged.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ralviza.chat.R;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final FriendItemLongClickListener longClickListener;
    final int position;

    PopupMenuItemListener(FriendItemLongClickListener longClickListener, int position) {
        this.longClickListener = longClickListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_chat : {
                Intent i = new Intent(longClickListener.fragment.context, ActivityChat.class);
                i.putExtra("id", longClickListener.fragment.friends.get(position).getUsername());
                longClickListener.fragment.startActivity(i);
                // Chat finishes the host activity, while profile below leaves it on the stack to
                // return to.
                longClickListener.fragment.getActivity().finish();
                break;
            } case R.id.action_profile : {
                Intent i = new Intent(longClickListener.fragment.context, ActivityProfile.class);
                i.putExtra("id", longClickListener.fragment.friends.get(position).getUsername());
                longClickListener.fragment.startActivity(i);
                break;
            } case R.id.action_clear : {
                // Confirmation dialog: title, message, "yes" and "no" buttons
                longClickListener.fragment.dialog = new me.drakeet.materialdialog.MaterialDialog(
                        longClickListener.fragment.getActivity())
                        .setTitle(longClickListener.fragment.getString(R.string.obrolan_confirmation_delete))
                        .setMessage(longClickListener.fragment.getString(R.string.obrolan_confirmation_delete_info))
                        .setPositiveButton(longClickListener.fragment.getString(R.string.yes), new ConfirmDeleteListener(this))
                        .setNegativeButton(longClickListener.fragment.getString(R.string.no), new CancelDeleteListener(this));
                // The dialog is stored on the fragment so both confirmation listeners can dismiss
                // it.
                longClickListener.fragment.dialog.show();
                break;
            } default: {
                break;
            }
        }

        // Every item, including unknown ids, reports the click as handled.
        return true;
    }
}
