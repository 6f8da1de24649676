package com.ralviza.chat.view;

/**
 * Notifies the adapter and shows the list, which now holds the friend added.
 */
class PendingAddRefreshTask implements Runnable {

    final PendingFriendFragment fragment;

    PendingAddRefreshTask(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
        fragment.showList();
    }
}
