package com.ralviza.chat.view;

/**
 * Only notifies the adapter; visibility stays as it was.
 */
class PendingAddRefreshTask implements Runnable {

    final PendingFriendFragment fragment;

    PendingAddRefreshTask(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
