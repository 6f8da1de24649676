package com.ralviza.chat.view;

import android.view.View;

class ShowEmptyHintRunnable implements Runnable {
    final FriendListFragment fragment;

    ShowEmptyHintRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Used when friends is empty: at view creation, after a refill or after a removal.
        fragment.hintView.setVisibility(View.VISIBLE);
        fragment.listView.setVisibility(View.GONE);
    }
}
