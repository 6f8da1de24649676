/*
 * Redraws the friend list after filterFriends replaced its contents, without changing whether the
 * list or the empty hint is visible.
 */
package com.ralviza.chat.view;

class FriendSearchNotifyRunnable implements Runnable {
    final FriendListFragment fragment;

    FriendSearchNotifyRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
