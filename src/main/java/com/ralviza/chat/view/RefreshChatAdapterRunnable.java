/*
 * Wraps notifyDataSetChanged on the activity's chat adapter in a Runnable, so posting it redraws
 * the message list.
 */
package com.ralviza.chat.view;

class RefreshChatAdapterRunnable implements Runnable {
    final ActivityChat activity;

    RefreshChatAdapterRunnable(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
