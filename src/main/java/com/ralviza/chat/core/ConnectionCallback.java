/*
 * Callbacks through which a connection attempt reports either the connected XMPP connection or an
 * error message.
 */
package com.ralviza.chat.core;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public interface ConnectionCallback {
    public void onConnected(XMPPTCPConnection connection);
    public void onError(String message);
}
