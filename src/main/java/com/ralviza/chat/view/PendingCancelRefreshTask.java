/*
 * Runs after a pending friend is cancelled. It notifies the pending adapter, then shows the list
 * while friends has rows, or the hint once it is empty.
 */
package com.ralviza.chat.view;

class PendingCancelRefreshTask implements Runnable {

    final PendingMenuListener menuListener;

    PendingCancelRefreshTask(PendingMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void run() {
        menuListener.parentListener.fragment.adapter.notifyDataSetChanged();
        if (menuListener.parentListener.fragment.friends.size() > 0)
            menuListener.parentListener.fragment.showList();
        else
            menuListener.parentListener.fragment.showHint();
    }
}
