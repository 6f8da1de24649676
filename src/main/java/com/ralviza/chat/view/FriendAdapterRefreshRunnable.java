package com.ralviza.chat.view;

/**
 * Only redraws. The hint and list visibility stay as they were.
 */
class FriendAdapterRefreshRunnable implements Runnable {

    final FriendRequestFragment fragment;

    FriendAdapterRefreshRunnable(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
