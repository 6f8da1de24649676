/*
 * Shows the hint text and hides the pending list; PendingFriendFragment.showHint posts it through
 * AndroidUtilities.runOnUIThread.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowPendingHintTask implements Runnable {

    final PendingFriendFragment fragment;

    ShowPendingHintTask(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hintText.setVisibility(View.VISIBLE);
        fragment.listView.setVisibility(View.GONE);
    }
}
