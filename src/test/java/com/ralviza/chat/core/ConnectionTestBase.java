/*
 * Shared setup for the connection tests. connect registers a fixed server account and puts the
 * user and the given password into SessionState. It adds a listener that queues "connected" or
 * "error", then starts the XmppConnectionManager singleton. The @After method disconnects that
 * singleton and unregisters the event recorder.
 */
package com.ralviza.chat.core;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.db.SessionState;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connects the app's one connection as SessionState's user, and records the events (131 / 132)
 * and the callbacks it reports. Each test class runs in its own process: the one connection of a
 * process logs in again with the credentials of its last login.
 */
abstract class ConnectionTestBase {

	/**
	 * Created with the test object, so events are recorded from before connect runs.
	 */
	final LocalServers.Events events = new LocalServers.Events(131, 132);
	final LinkedBlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();

	XmppConnectionManager connect(String password) throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		LocalServers.account("sesi", "rahasia1");
		SessionState.username = "sesi";
		SessionState.password = password;
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		manager.addListener(new ConnectionCallback() {
			@Override
			public void onConnected(XMPPTCPConnection connection) {
				callbacks.add("connected");
			}

			@Override
			public void onError(String message) {
				callbacks.add("error");
			}
		});
		manager.connect();
		return manager;
	}

	@After
	public void disconnect() {
		XmppConnectionManager.getInstance().getConnection().disconnect();
		events.stop();
	}
}
