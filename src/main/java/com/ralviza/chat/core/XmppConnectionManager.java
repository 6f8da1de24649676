/*
 * Holds the app's single XMPPTCPConnection, built once with a fixed TLS-required configuration,
 * plus the ConnectionCallbacks that hear about connect results. connect runs a ConnectRunnable on
 * a new thread, which registers this object as the connection's ConnectionListener after a
 * successful login. connectionClosed and connectionClosedOnError remove it again and pass an error
 * to every callback. Callers wait for those callbacks, or check isReady, before using the
 * connection.
 */
package com.ralviza.chat.core;

import com.ralviza.chat.android.NotificationCenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.TLSUtils;
import org.jivesoftware.smackx.ping.PingFailedListener;

public class XmppConnectionManager implements ConnectionListener {

    private static XmppConnectionManager instance;
    XMPPTCPConnection connection;
    // The one ping-failure listener of the connection; each connect replaces it.
    PingFailedListener pingFailedListener;

    /**
     * A copy-on-write list lets the connect thread and Smack's listener callbacks iterate over it
     * while other threads add or remove callbacks.
     */
    List<ConnectionCallback> listeners = new CopyOnWriteArrayList<ConnectionCallback>();

    private XmppConnectionManager() {

    }

    /**
     * @return The instance of this singleton
     */
    public static XmppConnectionManager getInstance() {
        if (null == instance) {
            // The static defaults are set before the first connection is built so that they apply
            // to it. The configuration stays fixed for the process, because the connection is
            // created only on this first call.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            instance = new XmppConnectionManager();
            XMPPTCPConnection.setUseStreamManagementDefault(true);
            XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);

            XMPPTCPConnectionConfiguration.Builder configurationBuilder = XMPPTCPConnectionConfiguration.builder();
            configurationBuilder.setCompressionEnabled(false);
            configurationBuilder.setServiceName("messenger.example");
            configurationBuilder.setHost("messenger.example");
            configurationBuilder.setDebuggerEnabled(true);
            configurationBuilder.setPort(5222);
            configurationBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            configurationBuilder.setConnectTimeout(10000);
            // Presence is not sent on login, and setTLSOnly limits the handshake to TLS protocols.
            configurationBuilder.setSendPresence(false);
            TLSUtils.setTLSOnly(configurationBuilder);

            // Hostnames are checked with the platform's default HTTPS verifier.
            configurationBuilder.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            instance.connection = new XMPPTCPConnection(configurationBuilder.build());
        }
        return instance;
    }

    public void addListener(ConnectionCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        NotificationCenter.getInstance().postNotification(131);
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }


    public void removeListener(ConnectionCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once; the outcome arrives later through the callbacks, on the new thread.
     */
    public void connect() {
        Thread thread = new Thread(new ConnectRunnable(this));
        thread.start();
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {

    }

    @Override
    public void connectionClosed() {
        NotificationCenter.getInstance().postNotification(132);
        // The listener is added back only by the next successful ConnectRunnable run, so close
        // events are reported once per connect.
        connection.removeConnectionListener(this);
        for (ConnectionCallback listener : listeners) {
            listener.onError("Connection closed");
        }
    }

    @Override
    public void connectionClosedOnError(Exception error) {
        NotificationCenter.getInstance().postNotification(132);
        connection.removeConnectionListener(this);
        for (ConnectionCallback listener : listeners) {
            listener.onError("Connection closed on error");
        }
    }

    public boolean isReady() {
        // True only when the socket is connected and the login has completed, so it is false until
        // the first connect finishes.
        return connection.isConnected() && connection.isAuthenticated();
    }

    @Override
    public void reconnectingIn(int i) {


    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    @Override
    public void reconnectionSuccessful() {

    }
}
