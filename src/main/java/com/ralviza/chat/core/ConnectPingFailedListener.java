/*
 * When an XMPP ping fails, disconnects the manager's connection and posts notification 132, the
 * same one a failed connect attempt posts.
 */
package com.ralviza.chat.core;

import com.ralviza.chat.android.NotificationCenter;

import org.jivesoftware.smackx.ping.PingFailedListener;

class ConnectPingFailedListener implements PingFailedListener {
    final ConnectRunnable connectRunnable;

    ConnectPingFailedListener(ConnectRunnable cr) {
        connectRunnable = cr;
    }

    public void pingFailed() {
        connectRunnable.manager.getConnection().disconnect();
        NotificationCenter.getInstance().postNotification(132);
    }
}
