package com.ralviza.chat.view;

class RefreshChatListRunnable implements Runnable {
    final ActivityChat activity;

    RefreshChatListRunnable(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Android requires adapter change notifications on the main thread, so run this there.
        activity.adapter.notifyDataSetChanged();
    }
}
