package com.ralviza.chat.view;

import android.view.View;

/**
 * Calls dismiss() on the dialog held in fragment.dialog, which ChatListMenuListener sets before showing
 * it.
 */
class ChatListNoClickListener implements View.OnClickListener {

    final ChatListMenuListener menuListener;

    ChatListNoClickListener(ChatListMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.parentListener.fragment.dialog.dismiss();
    }
}
