/*
 * Attaches the fragment's newest TimelineAdapter, built in onNotification, to its list view.
 */
package com.ralviza.chat.view;

class SetAdapterRunnable implements Runnable {

    final TimelineFragment fragment;

    SetAdapterRunnable(TimelineFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setAdapter(fragment.adapter);
    }
}
