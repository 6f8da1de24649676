/*
 * Hides the chat list and shows the hint text; ChatListFragment.showHint posts it through
 * AndroidUtilities.runOnUIThread.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowChatHintTask implements Runnable {

    final ChatListFragment fragment;

    ShowChatHintTask(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setVisibility(View.GONE);
        fragment.hintText.setVisibility(View.VISIBLE);
    }
}
