/*
 * Wraps the refresh in a Runnable so code on any thread can pass it to runOnUiThread. It reads
 * adapter only when it runs.
 */
package com.ralviza.chat.view;

/**
 * Redraws activity.adapter and must run on the UI thread after its data changes.
 */
class ChatRefreshRunnable implements Runnable {

    final ActivityChat activity;

    ChatRefreshRunnable(ActivityChat activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
