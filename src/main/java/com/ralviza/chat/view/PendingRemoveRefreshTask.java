/*
 * Posted after id 123 removes a friend. It notifies the adapter, then shows the hint once the list
 * is empty.
 */
package com.ralviza.chat.view;

class PendingRemoveRefreshTask implements Runnable {

    final PendingFriendFragment fragment;

    PendingRemoveRefreshTask(PendingFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
        if (fragment.friends.size() > 0)
            fragment.showList();
        else
            fragment.showHint();
    }
}
