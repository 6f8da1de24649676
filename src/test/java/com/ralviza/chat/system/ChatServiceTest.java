/*
 * Robolectric tests of ChatService against the local servers, plus static helpers that other chat
 * tests reuse. startChatService creates fresh accounts and starts the service, and freshPeer opens
 * another user's client. await and awaitPresence skip recorded events up to a wanted one, and
 * waitUntil drives the main looper while polling a condition. messages, PeerEvents and say act on
 * the peer side, and most helpers fail after 20 seconds instead of blocking.
 */
package com.ralviza.chat.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.widget.EditText;
import com.ralviza.chat.*;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.*;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.alarm.ReminderReceiver;
import com.ralviza.chat.view.*;
import java.io.File;
import java.util.Date;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.tcp.*;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xevent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: ChatService in the background. Helpers for the chat jobs' tests are here too. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	/**
	 * The app user's full address, the target of every stanza the peers send.
	 */
	static final String APP = "latar7@messenger.example";

	@Test
	public void contactsPresenceAndProfilesAreKeptInTheBackgroundAcrossADroppedConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startChatService("latar7", "rahasia1");
		final DatabaseHelper db = new DatabaseHelper(app);
		// Recorded from here on, so each await below consumes events in posting order and skips
		// the ones it does not name.
		LocalServers.Events events = new LocalServers.Events(121, 123, 124, 125, 126, 127, 129, 131, 132);

		// a stranger's request becomes an invitation with a notification
		XMPPTCPConnection stranger = freshPeer("asing7", "rahasia1");
		stranger.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 121);
		// A subscribe from an unknown user is stored as a friend of type from.
		assertEquals("from", db.friendDao.queryForId("asing7@messenger.example").getType());
		assertEquals("asing7", shown("FRIEND", Notification.EXTRA_TEXT));

		// a friend added in the app accepts: "both", then its presence and vCard come in
		XMPPTCPConnection peer = freshPeer("sahabat7", "rahasia1");
		VCard card = new VCard();
		card.setFirstName("Sahabat");
		card.setField("STATUS", "Lagi santai");
		card.setAvatar(new byte[] { 1, 2, 3 }, "image/png");
		VCardManager.getInstanceFor(peer).saveVCard(card);
		ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
		((EditText) add.findViewById(R.id.edt_username)).setText("sahabat7");
		add.findViewById(R.id.btn_add).performClick();
		// Waits for the row the add screen creates before any further request arrives.
		waitUntil(() -> db.friendDao.queryForId("sahabat7@messenger.example") != null);
		// a request from a name that matches the invited one only with its underscore as a wildcard
		XMPPTCPConnection alike = freshPeer("sahaba_7", "rahasia1");
		alike.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 121);
		// The look-alike's request must still come out as its own friend of type from.
		assertEquals("from", db.friendDao.queryForId("sahaba_7@messenger.example").getType());
		// The peer both accepts and asks back before the row is checked for both, after event 123.
		peer.sendStanza(presence(Presence.Type.subscribed, APP));
		peer.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 123);
		Presence away = new Presence(Presence.Type.available);
		away.setMode(Presence.Mode.away);
		// An available presence with mode away; awaitPresence then skips 127 events until one
		// carries a friend in that state.
		peer.sendStanza(away);
		awaitPresence(events, PresenceStatus.away);
		await(events, 126);
		Friend friend = db.friendDao.queryForId("sahabat7@messenger.example");
		assertEquals("both", friend.getType());
		assertEquals(PresenceStatus.away, friend.getPresence());
		assertEquals("Sahabat", friend.getName());
		assertEquals("Lagi santai", friend.getStatus());
		// the timeline: contact, name, status, picture, each once
		assertEquals("[C, DP, N, S]", db.recentUpdateDao.queryForAll().stream().map(RecentUpdate::getType).sorted()
				.collect(Collectors.toList()).toString());

		// a dropped connection marks friends offline, then the service reconnects
		XMPPTCPConnection sameResource = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("messenger.example").setHost("messenger.example").setPort(5222)
				.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
				.setUsernameAndPassword("latar7", "rahasia1").setResource("UMMM ANDROID").build());
		sameResource.connect();
		sameResource.login();
		sameResource.disconnect();
		await(events, 132);
		// By the time 132 is seen, the friend's row must already read offline. Then 131 and a
		// fresh away presence show the reconnect restored state.
		assertEquals(PresenceStatus.offline, db.friendDao.queryForId("sahabat7@messenger.example").getPresence());
		await(events, 131);
		awaitPresence(events, PresenceStatus.away);
		// after it a request and a typing notice are each handled once
		XMPPTCPConnection other = freshPeer("asing8", "rahasia1");
		other.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 121);
		// Created just before the notices, so its first events are theirs.
		LocalServers.Events typing = new LocalServers.Events(119, 1110);
		MessageEventManager.getInstanceFor(peer).sendComposingNotification(APP, "m1");
		assertEquals(119, typing.next()[0]);
		MessageEventManager.getInstanceFor(peer).sendCancelledNotification(APP, "m1");
		assertEquals(1110, typing.next()[0]);

		// an unsubscribe removes the friend and its messages
		ActivityChatTest.storeMessage(db, friend, "pesan lama", new Date(), true, "RR");
		peer.sendStanza(presence(Presence.Type.unsubscribe, APP));
		await(events, 129);
		assertNull(db.friendDao.queryForId("sahabat7@messenger.example"));
		assertEquals(0, db.chatMessageDao.countOf());
		// Three strangers have sent requests, and the FRIEND notification sums them up in one
		// text.
		assertEquals("3 new friend request", shown("FRIEND", Notification.EXTRA_TEXT));
		peer.disconnect();
		alike.disconnect();
		stranger.disconnect();
		other.disconnect();
	}

	@Test
	public void bootAndReminderStartTheServiceOnlyWhenAnAccountExists() {
		Application app = RuntimeEnvironment.getApplication();
		// Without an account, neither receiver may start a service.
		new ServiceStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		new ReminderReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());

		addAccount("boot7", "rahasia1");
		new ServiceStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new ReminderReceiver().onReceive(app, new Intent());
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/* helpers */

	static Presence presence(Presence.Type type, String to) {
		Presence presence = new Presence(type);
		presence.setTo(to);
		return presence;
	}

	static void awaitPresence(LocalServers.Events events, PresenceStatus presence) throws InterruptedException {
		// Reads each 127 event's slot 1, the Friend argument, and stops at the first whose
		// presence matches.
		while (((Friend) await(events, 127)[1]).getPresence() != presence) {
		}
	}

	/** Skips the recorded events up to the next with this id (or a 127 with this presence). */
	static Object[] await(LocalServers.Events events, int id) throws InterruptedException {
		Object[] event;
		do {
			event = events.next();
		} while (!event[0].equals(id));
		return event;
	}

	/** EXTRA_TITLE or EXTRA_TEXT of the notification shown under this tag. */
	public static String shown(String tag, String part) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks the notification up by tag and the fixed id; the call throws if that notification
		// or part is missing.
		return shadowOf(manager).getNotification(tag, 12312312).extras.getCharSequence(part).toString();
	}

	public static void addAccount(String user, String password) {
		Application app = RuntimeEnvironment.getApplication();
		// Stores the password through Codec.encode, in the form AppStartTest shows the app reads
		// back.
		AccountManager.get(app).addAccountExplicitly(new Account(user, app.getString(R.string.account_type)),
				Codec.encode(password), null);
	}

	/** New accounts, then ChatService started as Android does; returns once connected. */
	public static ChatService startChatService(String user, String password) throws Exception {
		// Starts from an empty server account, so the service sees no roster or messages from
		// earlier runs.
		deleteUser(user);
		LocalServers.account(user, password);
		LocalServers.useAndroidHostnameVerifier();
		addAccount(user, password);
		ChatService service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).get();
		// Waits for both the service's roster and the shared connection manager.
		waitUntil(() -> service.roster != null && XmppConnectionManager.getInstance().isReady());
		return service;
	}

	/** Removes an account with its roster and offline messages from an earlier run. */
	static void deleteUser(String user) throws Exception {
		// The exit status is ignored, so deleting an account that does not exist is not an error
		// here.
		new ProcessBuilder("prosodyctl", "--config", new File("servers/prosody.cfg.lua").getAbsolutePath(), "deluser",
				user + "@messenger.example").redirectErrorStream(true).start().waitFor();
	}

	public static XMPPTCPConnection freshPeer(String user, String password) throws Exception {
		deleteUser(user);
		return LocalServers.peer(user, password);
	}

	/** Idles the main looper until the condition holds; fails after 20 seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			ShadowLooper.idleMainLooper();
			// Each round runs pending main-looper tasks, then sleeps 100 ms. A last idle after
			// success runs any work the final check set off.
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The messages with a body that a connection receives, in turn. */
	public static Callable<Message> messages(XMPPConnection connection) {
		PacketCollector collector = connection.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
		// The collector exists from this call on, so only later messages are seen. Each call waits
		// up to 20 seconds and yields null on timeout.
		return () -> collector.nextResult(20000);
	}

	/** The peer's message events (XEP-0022): "delivered:id", "displayed:id", "composing". */
	public static class PeerEvents implements MessageEventNotificationListener {
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public PeerEvents(XMPPConnection peer) {
			MessageEventManager.getInstanceFor(peer).addMessageEventNotificationListener(this);
		}

		public String next() throws InterruptedException {
			String event = events.poll(20, TimeUnit.SECONDS);
			if (event == null) {
				throw new AssertionError("no message event received");
			}
			return event;
		}

		public void await(String expected) throws InterruptedException {
			// Discards events until one equals the expected string; next fails if 20 seconds pass
			// without any event.
			while (!next().equals(expected)) {
			}
		}

		public void deliveredNotification(String from, String id) {
			events.add("delivered:" + id);
		}

		public void displayedNotification(String from, String id) {
			events.add("displayed:" + id);
		}

		public void composingNotification(String from, String id) {
			// Composing carries no id, so tests can only wait for the word itself.
			events.add("composing");
		}

		public void offlineNotification(String from, String id) {
		}

		public void cancelledNotification(String from, String id) {
		}
	}

	/** A chat message asking for message events, as the app sends them; returns its id. */
	public static String say(XMPPConnection peer, String to, String body) throws Exception {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(body);
		// Requests all four notification kinds, so the receiver can send any of them back.
		MessageEventManager.addNotificationsRequests(message, true, true, true, true);
		peer.sendStanza(message);
		return message.getStanzaId();
	}
}
