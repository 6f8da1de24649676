package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.say;
import static com.ralviza.chat.system.ChatServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.Presence2;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.ChatServiceTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3: receiving messages, with the chat closed (notifications) and open (read receipts). */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatReceiveTest {

	static final String APP = "baca7@messenger.example";

	@Test
	public void receivedMessagesAreStoredAndNotifiedOrShownAndReadInTheOpenChat() throws Exception {
		ChatServiceTest.startChatService("baca7", "rahasia1");
		XMPPTCPConnection peer = ChatServiceTest.freshPeer("kawan7", "rahasia1");
		ChatServiceTest.PeerEvents receipts = new ChatServiceTest.PeerEvents(peer);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = ActivityChatTest.storeFriend(db, "kawan7@messenger.example", "Kawan", "", Presence2.available);
		LocalServers.Events events = new LocalServers.Events(111, 116);

		// chat closed: stored unread, delivered receipt back, a notification per sender with counts
		String first = say(peer, APP, "pesan satu");
		assertEquals(111, events.next()[0]);
		assertEquals("RU", ActivityChatSendTest.event(db, first));
		assertEquals("delivered:" + first, receipts.next());
		Notification shown = notification();
		assertEquals("Kawan", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("pesan satu", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(ActivityChat.class.getName(), tap.getComponent().getClassName());
		assertEquals("kawan7@messenger.example", tap.getStringExtra("id"));
		String second = say(peer, APP, "pesan dua");
		assertEquals(111, events.next()[0]);
		assertEquals("delivered:" + second, receipts.next());
		assertEquals("2 new message", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// none while the main screen shows (153), again once it is left (154)
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		String third = say(peer, APP, "pesan tiga");
		assertEquals(111, events.next()[0]);
		assertEquals("delivered:" + third, receipts.next());
		assertEquals("2 new message", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		main.pause();
		String fourth = say(peer, APP, "pesan empat");
		assertEquals(111, events.next()[0]);
		assertEquals("delivered:" + fourth, receipts.next());
		assertEquals("pesan empat", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the open chat marks every unread message read, then each new one as it is shown
		ActivityChat chat = ActivityChatTest.open(friend).get();
		Set<String> displayed = new HashSet<String>();
		for (String id : new String[] { first, second, third, fourth }) {
			assertEquals(116, events.next()[0]);
			assertEquals("RR", ActivityChatSendTest.event(db, id));
			displayed.add(receipts.next());
		}
		// the peer's listeners run on a pool, so the receipts are compared unordered
		assertEquals(new HashSet<String>(Arrays.asList("displayed:" + first, "displayed:" + second,
				"displayed:" + third, "displayed:" + fourth)), displayed);
		String fifth = say(peer, APP, "lihat");
		assertEquals(111, events.next()[0]);
		waitUntil(() -> "RR".equals(ActivityChatSendTest.event(db, fifth)));
		assertEquals(116, events.next()[0]);
		assertEquals("lihat", ((TextView) ActivityChatTest.row(chat, 4).findViewById(R.id.txt_message)).getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("delivered:" + fifth, "displayed:" + fifth)),
				new HashSet<String>(Arrays.asList(receipts.next(), receipts.next())));
		assertEquals("pesan empat", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		peer.disconnect();
	}

	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification("MESSAGE", 12312312);
	}
}
