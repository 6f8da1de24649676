package com.ralviza.chat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.db.SessionState;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// Its own class, so its own process: the one connection of a process logs in again with the
// credentials of its last login.
public class XmppConnectionWrongPasswordTest {

	private final LocalServers.Events events = new LocalServers.Events(131, 132);
	private final LinkedBlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();
	private final ConnectionCallback callback = new ConnectionCallback() {
		@Override
		public void onConnected(XMPPTCPConnection connection) {
			callbacks.add("connected");
		}

		@Override
		public void onError(String message) {
			callbacks.add("error");
		}
	};

	@After
	public void disconnect() {
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		manager.getConnection().disconnect();
		events.stop();
	}

	@Test
	public void wrongPasswordPostsDisconnectedAndReachesOnError() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		LocalServers.account("sesi", "rahasia1");
		SessionState.username = "sesi";
		SessionState.email = "salah";
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		manager.addListener(callback);

		manager.connect();

		assertEquals(132, events.next()[0]);
		assertEquals("error", callbacks.poll(20, TimeUnit.SECONDS));
		assertFalse(manager.isReady());
	}
}
