/*
 * Selects the last message row, at index size minus one, so the newest message comes into view.
 */
package com.ralviza.chat.view;

class ScrollToLastMessageRunnable implements Runnable{
    final ActivityChat activity;

    ScrollToLastMessageRunnable(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.messages.size()-1);
    }
}
