package com.ralviza.chat.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.alarm.ReminderReceiver;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 6: ChatService in the background. Helpers for the chat jobs' tests are here too. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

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
