/*
 * Hides the empty hint and shows the friend list, the opposite of ShowEmptyHintRunnable; showList
 * posts it.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowFriendListRunnable implements Runnable {
    final FriendListFragment fragment;

    ShowFriendListRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hintView.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
