/*
 * Counterpart of ShowHintRunnable, posted by showList: makes the request list visible and takes
 * the hint view out of layout.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowListRunnable implements Runnable{

    final FriendRequestFragment fragment;

    ShowListRunnable(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hintView.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
