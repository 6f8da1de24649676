/*
 * Shows the chat list and hides the hint text; ChatListFragment.showList posts it through
 * AndroidUtilities.runOnUIThread.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowChatListTask implements Runnable {

    final ChatListFragment fragment;

    ShowChatListTask(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setVisibility(View.VISIBLE);
        fragment.hintText.setVisibility(View.GONE);
    }
}
