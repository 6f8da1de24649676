/*
 * Shows the request fragment's hint and takes its list out of layout with GONE; it is posted by
 * showHint and is the counterpart of ShowListRunnable.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowHintRunnable implements Runnable{

    final FriendRequestFragment fragment;

    ShowHintRunnable(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hintView.setVisibility(View.VISIBLE);
        fragment.listView.setVisibility(View.GONE);
    }
}
