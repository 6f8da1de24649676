/*
 * Shows a given message as a long toast in the verification activity's application context,
 * wrapped as a Runnable so it can be posted to a queue.
 */
package com.ralviza.chat.view;

import android.widget.Toast;

class ToastStringRunnable implements Runnable {
    final ActivityVerifikasi activity;
    final String message;

    ToastStringRunnable(ActivityVerifikasi activity, String msg) {
        this.activity = activity;
        this.message = msg;
    }

    @Override
    public void run() {
        Toast.makeText(activity.appContext, message, Toast.LENGTH_LONG).show();
    }
}
