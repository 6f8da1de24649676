/*
 * Opens the add-friend screen from the friend list's add button, then finishes the hosting
 * activity so the new screen replaces it.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class AddFriendButtonListener implements View.OnClickListener {
    final FriendListFragment fragment;

    AddFriendButtonListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.context, ActivityAddFriend.class));
        fragment.getActivity().finish();
    }
}
