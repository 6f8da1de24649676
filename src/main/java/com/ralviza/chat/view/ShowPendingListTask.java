/*
 * Hides the hint text and shows the pending list; PendingFriendFragment.showList posts it through
 * AndroidUtilities.runOnUIThread.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowPendingListTask implements Runnable {

    final PendingFriendFragment fragment;

    ShowPendingListTask(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hintText.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
