package com.ralviza.chat.view;

import android.view.View;

class ShowEmptyHintRunnable implements Runnable {
    final FriendListFragment fragment;

    ShowEmptyHintRunnable(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Used when friends was empty at view creation.
        fragment.hintView.setVisibility(View.VISIBLE);
        fragment.listView.setVisibility(View.GONE);
    }
}
