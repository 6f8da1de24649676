/*
 * Test helpers that drive the local XMPP server from outside the app. They register accounts with
 * prosodyctl, pause and resume the server process by signal, and open a second Smack client. They
 * also collect NotificationCenter events in a blocking queue, which the test thread reads in
 * posting order.
 */
package com.ralviza.chat;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * The local servers that servers/start.sh runs, as the tests use them: accounts made directly in
 * Prosody, Android's own host name check (the JVM's default refuses every host), another user as
 * a plain Smack client, a stanza left unanswered, and the app's NotificationCenter events recorded in order.
 */
public final class LocalServers {

	private LocalServers() {
	}

	public static void useAndroidHostnameVerifier() {
		HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
	}

	/** Makes (or resets) a Prosody account on messenger.example. */
	public static void account(String username, String password) throws Exception {
		File config = new File("servers/prosody.cfg.lua").getAbsoluteFile();
		Process process = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", username,
				"messenger.example", password).redirectErrorStream(true).start();
		// The merged output is read to its end before waitFor, so the child cannot block on a full
		// pipe. A nonzero exit code is the only failure checked.
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("prosodyctl register " + username + " failed");
		}
	}

	/**
	 * Stops Prosody for a second as the connection sends its next stanza of the given type, so that
	 * the stanza is not answered in time.
	 */
	public static void leaveUnanswered(XMPPConnection connection, Class<? extends Stanza> type) {
		connection.addPacketInterceptor(new StanzaListener() {
			public void processPacket(Stanza stanza) {
				// Removing itself first makes the pause one-shot: only the first matching stanza
				// triggers it.
				connection.removePacketInterceptor(this);
				// SIGSTOP freezes the server while this stanza is on its way. A daemon Timer sends
				// SIGCONT one second later, and its thread never keeps the JVM alive.
				signalXmppServer("-STOP");
				new Timer(true).schedule(new TimerTask() {
					public void run() {
						signalXmppServer("-CONT");
					}
				}, 1000);
			}
		}, new StanzaTypeFilter(type));
	}

	private static void signalXmppServer(String signal) {
		try {
			// The server's process id comes from the pid file under target/servers; any failure,
			// such as a missing file, becomes an unchecked IllegalStateException.
			String pid = new String(Files.readAllBytes(Paths.get("target/servers/prosody.pid"))).trim();
			new ProcessBuilder("kill", signal, pid).start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Another user: a plain Smack client logged in to the local Prosody as the app connects. */
	public static XMPPTCPConnection peer(String username, String password) throws Exception {
		account(username, password);
		// Must run before the builder below, which takes the process-wide default verifier set
		// here.
		useAndroidHostnameVerifier();
		// TLS is required and checked with the same verifier as the app's connections, and the
		// fixed resource gives this client a predictable full address.
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("messenger.example").setHost("messenger.example").setPort(5222)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
				.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
				.setUsernameAndPassword(username, password).setResource("peer").build());
		connection.connect();
		connection.login();
		return connection;
	}

	/** Records the given NotificationCenter ids, with their arguments, as they are posted. */
	public static class Events implements NotificationObserver {
		private final LinkedBlockingQueue<Object[]> posted = new LinkedBlockingQueue<Object[]>();
		private final int[] ids;

		public Events(int... ids) {
			this.ids = ids;
			for (int id : ids) {
				NotificationCenter.getInstance().addObserver(this, id);
			}
		}

		@Override
		public void onNotification(int id, Object... args) {
			// Puts the id in slot 0 and shifts the arguments up by one, so an event with arguments
			// a and b becomes the array [id, a, b].
			Object[] event = new Object[args.length + 1];
			event[0] = id;
			System.arraycopy(args, 0, event, 1, args.length);
			posted.add(event);
		}

		/** The next event: its id first, then its arguments; fails after 20 seconds. */
		public Object[] next() throws InterruptedException {
			Object[] event = posted.poll(20, TimeUnit.SECONDS);
			if (event == null) {
				throw new AssertionError("no event posted");
			}
			return event;
		}

		public void stop() {
			for (int id : ids) {
				NotificationCenter.getInstance().removeObserver(this, id);
			}
		}
	}
}
