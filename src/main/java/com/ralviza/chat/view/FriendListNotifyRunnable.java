package com.ralviza.chat.view;

class FriendListNotifyRunnable implements Runnable {
    final FriendListFragment fragment;

    FriendListNotifyRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Redraws after refreshList refilled friends from allFriends, then chooses hint or list.
        fragment.adapter.notifyDataSetChanged();
        if (fragment.friends.size() > 0) fragment.showList();
        else fragment.showEmptyState();
    }
}
