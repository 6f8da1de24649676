/*
 * Connects and logs in the shared XMPPTCPConnection on a background thread, then turns on stream
 * management and ping-based failure detection and tells every ConnectionCallback of the manager.
 * Connect and login are skipped when already done, so a second run on a live connection only
 * reapplies settings and listeners. On any exception the connection is closed and each callback
 * gets onError with the exception message.
 */
package com.ralviza.chat.core;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.SessionState;

import org.jivesoftware.smackx.ping.PingManager;

class ConnectRunnable implements Runnable {
    final XmppConnectionManager manager;

    ConnectRunnable(XmppConnectionManager connectionManager) {
        manager = connectionManager;
    }

    public void run() {
        try {
            // The 10000 ms reply timeout bounds how long connect and login wait for server replies
            // before throwing into the catch below.
            manager.connection.setPacketReplyTimeout(10000);
            if (!manager.connection.isConnected()) {
                manager.connection.connect();
            }
            if (!manager.connection.isAuthenticated()) {
                manager.connection.login(SessionState.username, SessionState.password, "UMMM ANDROID");
            }
            manager.connection.setUseStreamManagement(true);
            manager.connection.setUseStreamManagementResumption(true);
            PingManager ping = PingManager.getInstanceFor(manager.getConnection());
            ping.setPingInterval(30);
            // Removing the previous listener before registering a new one keeps a single
            // ping-failure listener on the connection across repeated connects.
            ping.unregisterPingFailedListener(manager.pingFailedListener);
            manager.pingFailedListener = new ConnectPingFailedListener(this);
            ping.registerPingFailedListener(manager.pingFailedListener);
            NotificationCenter.getInstance().postNotification(131);
            manager.connection.addConnectionListener(manager);
            for (ConnectionCallback listener : manager.listeners) {
                listener.onConnected(manager.connection);
            }
        } catch (Exception e) {
            NotificationCenter.getInstance().postNotification(132);
            manager.connection.removeConnectionListener(manager);
            // A stream on which a login failed can't log in again (the next try hangs after the
            // server's SASL success): it is closed, so the next connect() starts a new one.
            manager.connection.disconnect();
            for (ConnectionCallback listener : manager.listeners) {
                listener.onError(e.getMessage());
            }
            e.printStackTrace();
        }

    }
}
