package com.ralviza.chat.view;

/**
 * Redraws and shows the list, which now holds the request that came in.
 */
class FriendAdapterRefreshRunnable implements Runnable {

    final FriendRequestFragment fragment;

    FriendAdapterRefreshRunnable(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
        fragment.showList();
    }
}
