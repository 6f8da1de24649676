package com.ralviza.chat.view;

class FriendListNotifyRunnable implements Runnable {
    final FriendListFragment fragment;

    FriendListNotifyRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Redraws after refreshList refilled friends from allFriends.
        fragment.adapter.notifyDataSetChanged();
    }
}
