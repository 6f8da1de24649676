package com.ralviza.chat.view;

/**
 * Must run on the UI thread, and changes to menuItems only appear after it runs.
 */
class MainAdapterRefreshRunnable implements Runnable {

    final MainActivity activity;

    MainAdapterRefreshRunnable(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
