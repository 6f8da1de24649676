/*
 * Shows long toasts from any thread by posting a small runnable that builds the toast on the UI
 * thread with the application context.
 */
package com.ralviza.chat.system;

import android.widget.Toast;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.ApplicationLoader;

public class ToastUtils {

    /**
     * Shows the message as a long toast. It may be called from any thread: the toast is posted to
     * the main looper.
     */
    public static void showToast(String message) {
        AndroidUtilities.runOnUIThread(new ToastRunnable(message));
    }

    static class ToastRunnable implements Runnable {
        final String message;

        ToastRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // The application context is used, so the toast does not depend on an Activity still
            // being alive.
            Toast.makeText(ApplicationLoader.context, message, Toast.LENGTH_LONG).show();
        }
    }
}
