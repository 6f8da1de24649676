package com.ralviza.chat.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.content.Intent;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.Presence2;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.view.ActivityAddFriend;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.alarm.ReminderReceiver;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 6: ChatService in the background. Helpers for the chat jobs' tests are here too. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	static final String APP = "latar7@messenger.example";

	@Test
	public void contactsPresenceAndProfilesAreKeptInTheBackgroundAcrossADroppedConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startChatService("latar7", "rahasia1");
		final DatabaseHelper db = new DatabaseHelper(app);
		LocalServers.Events events = new LocalServers.Events(121, 123, 124, 125, 126, 127, 129, 131, 132);

		// a stranger's request becomes an invitation with a notification
		XMPPTCPConnection stranger = freshPeer("asing7", "rahasia1");
		stranger.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 121);
		assertEquals("from", db.friendDao.queryForId("asing7@messenger.example").getType());
		Notification request = ((ShadowNotificationManager) shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))).getNotification("FRIEND", 12312312);
		assertEquals("asing7", request.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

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
		waitUntil(() -> db.friendDao.queryForId("sahabat7@messenger.example") != null);
		peer.sendStanza(presence(Presence.Type.subscribed, APP));
		peer.sendStanza(presence(Presence.Type.subscribe, APP));
		await(events, 123);
		Presence away = new Presence(Presence.Type.available);
		away.setMode(Presence.Mode.away);
		peer.sendStanza(away);
		awaitPresence(events, Presence2.away);
		await(events, 126);
		Friend friend = db.friendDao.queryForId("sahabat7@messenger.example");
		assertEquals("both", friend.getType());
		assertEquals(Presence2.away, friend.getPresence());
		assertEquals("Sahabat", friend.getName());
		assertEquals("Lagi santai", friend.getStatus());
		Set<String> timeline = new HashSet<String>();
		for (RecentUpdate update : db.recentUpdateDao.queryForAll()) {
			timeline.add(update.getType());
		}
		assertEquals(new HashSet<String>(Arrays.asList("C", "N", "S", "DP")), timeline);
		assertEquals(4, db.recentUpdateDao.countOf());

		// a dropped connection marks friends offline, then the service reconnects
		XMPPTCPConnection sameResource = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("messenger.example").setHost("messenger.example").setPort(5222)
				.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
				.setUsernameAndPassword("latar7", "rahasia1").setResource("UMMM ANDROID").build());
		sameResource.connect();
		sameResource.login();
		sameResource.disconnect();
		await(events, 132);
		waitUntil(() -> db.friendDao.queryForId("sahabat7@messenger.example").getPresence() == Presence2.offline);
		await(events, 131);
		awaitPresence(events, Presence2.away);

		// an unsubscribe removes the friend and its messages
		ChatMessage message = new ChatMessage();
		message.setFrom(friend);
		message.setMsg_id("lama");
		message.setText("pesan lama");
		db.chatMessageDao.create(message);
		peer.sendStanza(presence(Presence.Type.unsubscribe, APP));
		await(events, 129);
		assertNull(db.friendDao.queryForId("sahabat7@messenger.example"));
		assertEquals(0, db.chatMessageDao.countOf());
		peer.disconnect();
		stranger.disconnect();
	}

	@Test
	public void bootAndReminderStartTheServiceOnlyWhenAnAccountExists() {
		Application app = RuntimeEnvironment.getApplication();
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

	/** Skips the recorded events up to a 127 with the friend in this presence. */
	static void awaitPresence(LocalServers.Events events, Presence2 presence) throws InterruptedException {
		while (((Friend) await(events, 127)[1]).getPresence() != presence) {
		}
	}

	/** Skips the recorded events up to the next one with this id. */
	static Object[] await(LocalServers.Events events, int id) throws InterruptedException {
		Object[] event;
		do {
			event = events.next();
		} while (!event[0].equals(id));
		return event;
	}

	/** The app's Android account, as sign-in leaves it. */
	public static void addAccount(String user, String password) {
		Application app = RuntimeEnvironment.getApplication();
		AccountManager.get(app).addAccountExplicitly(new Account(user, app.getString(R.string.account_type)),
				Codec.encode(password), null);
	}

	/**
	 * The app's Prosody and Android accounts, then ChatService started as Android starts it; returns
	 * once the service is connected and listening.
	 */
	public static ChatService startChatService(String user, String password) throws Exception {
		deleteUser(user);
		LocalServers.account(user, password);
		LocalServers.useAndroidHostnameVerifier();
		addAccount(user, password);
		final ChatService service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return service.roster != null && XmppConnectionManager.getInstance().isReady();
			}
		});
		return service;
	}

	/** Removes a Prosody account with its roster and stored messages (left by an earlier run). */
	public static void deleteUser(String user) throws Exception {
		java.io.File config = new java.io.File("servers/prosody.cfg.lua").getAbsoluteFile();
		new ProcessBuilder("prosodyctl", "--config", config.getPath(), "deluser", user + "@messenger.example")
				.redirectErrorStream(true).start().waitFor();
	}

	/** Another user as a plain Smack client, with a new account. */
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
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Collects the messages with a body that a connection receives. */
	public static PacketCollector messages(XMPPConnection connection) {
		return connection.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
	}

	/** The message events (XEP-0022) that a peer receives, as "delivered:id", "displayed:id", "composing", "cancelled". */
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

		/** Skips other events until this one; fails after 20 seconds. */
		public void await(String expected) throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			String event;
			do {
				event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (event == null) {
					throw new AssertionError("no " + expected + " received");
				}
			} while (!event.equals(expected));
		}

		public void deliveredNotification(String from, String id) {
			events.add("delivered:" + id);
		}

		public void displayedNotification(String from, String id) {
			events.add("displayed:" + id);
		}

		public void composingNotification(String from, String id) {
			events.add("composing");
		}

		public void offlineNotification(String from, String id) {
		}

		public void cancelledNotification(String from, String id) {
			events.add("cancelled");
		}
	}

	/** The peer sends a chat message to the app user, asking for message events; returns its id. */
	public static String say(XMPPConnection peer, String to, String body) throws Exception {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(body);
		MessageEventManager.addNotificationsRequests(message, true, true, true, true);
		peer.sendStanza(message);
		return message.getStanzaId();
	}

	public static Message next(PacketCollector collector) {
		Message message = collector.nextResult(20000);
		if (message == null) {
			throw new AssertionError("no message received");
		}
		return message;
	}
}
