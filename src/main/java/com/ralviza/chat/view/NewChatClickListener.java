/*
 * Passes taps on the button to MainActivity.showContacts through the activity cast that onCreate
 * stores.
 */
package com.ralviza.chat.view;

import android.view.View;

class NewChatClickListener implements View.OnClickListener {

    final ChatListFragment fragment;

    NewChatClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.showContacts();
    }
}
