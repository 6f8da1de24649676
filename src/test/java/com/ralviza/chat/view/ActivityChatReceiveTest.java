/*
 * Checks incoming messages against the local server, covering storage, notifications, receipts and
 * a sender who is not a friend yet. With the chat closed, each message is stored as "RU" and one
 * notification per sender, tagged "MESSAGE" with id 12312312, counts the messages. The main screen
 * takes the notification down while it is showing. Opening the chat marks every unread message
 * "RR" and sends a displayed receipt for each. receive wraps one incoming message, from the peer's
 * send to the app's event and its delivered receipt.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.*;
import static com.ralviza.chat.view.ActivityChatTest.*;
import static com.ralviza.chat.view.ActivityChatSendTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import com.ralviza.chat.*;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.ChatServiceTest;
import java.util.*;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Job 3: receiving messages, with the chat closed (notifications) and open (read receipts). */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatReceiveTest {

	static final String APP = "baca7@messenger.example";

	@Test
	public void receivedMessagesAreStoredAndNotifiedOrShownAndReadInTheOpenChat() throws Exception {
		startChatService("baca7", "rahasia1");
		XMPPTCPConnection peer = freshPeer("kawan7", "rahasia1");
		ChatServiceTest.PeerEvents receipts = new ChatServiceTest.PeerEvents(peer);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = storeFriend(db, "kawan7@messenger.example", "Kawan", "", PresenceStatus.available);
		// One listener covers every step below, so the events arrive in the order they are
		// expected.
		LocalServers.Events events = new LocalServers.Events(111, 116);

		// chat closed: stored unread, delivered receipt back, a notification per sender with counts
		String first = receive(peer, events, receipts, "pesan satu");
		assertEquals("RU", event(db, first));
		assertEquals("Kawan", shown("MESSAGE", Notification.EXTRA_TITLE));
		assertEquals("pesan satu", shown("MESSAGE", Notification.EXTRA_TEXT));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's saved pending intent shows that tapping it opens ActivityChat with
		// the sender's id.
		Intent tap = shadowOf(shadowOf(manager).getNotification("MESSAGE", 12312312).contentIntent).getSavedIntent();
		assertEquals(ActivityChat.class.getName(), tap.getComponent().getClassName());
		assertEquals("kawan7@messenger.example", tap.getStringExtra("id"));
		String second = receive(peer, events, receipts, "pesan dua");
		// After a second message from the same sender, the text changes to a count instead of the
		// body.
		assertEquals("2 new message", shown("MESSAGE", Notification.EXTRA_TEXT));

		// the main screen (153) takes it down and none is posted while it shows; again once it is left (154)
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(manager).getNotification("MESSAGE", 12312312));
		String third = receive(peer, events, receipts, "pesan tiga");
		// While the main screen is showing, a new message is stored but no notification is posted.
		assertNull(shadowOf(manager).getNotification("MESSAGE", 12312312));
		main.pause();
		// After the pause, the next message notifies again with its own body.
		String fourth = receive(peer, events, receipts, "pesan empat");
		assertEquals("pesan empat", shown("MESSAGE", Notification.EXTRA_TEXT));

		// the open chat takes its notification down, marks every unread message read, then each new one as it is shown
		ActivityController<ActivityChat> opened = open(friend);
		ActivityChat chat = opened.get();
		assertNull(shadowOf(manager).getNotification("MESSAGE", 12312312));
		Set<String> displayed = new HashSet<String>();
		// The four earlier messages are each marked read, one event 116 per message.
		for (String id : new String[] { first, second, third, fourth }) {
			assertEquals(116, events.next()[0]);
			assertEquals("RR", event(db, id));
			displayed.add(receipts.next());
		}
		// the peer's listeners run on a pool, so the receipts are compared unordered
		assertEquals(new HashSet<String>(Arrays.asList("displayed:" + first, "displayed:" + second,
				"displayed:" + third, "displayed:" + fourth)), displayed);
		String fifth = say(peer, APP, "lihat");
		assertEquals(111, events.next()[0]);
		// Marking read happens asynchronously after event 111, so the test waits for the stored
		// "RR".
		waitUntil(() -> "RR".equals(event(db, fifth)));
		assertEquals(116, events.next()[0]);
		// Row 4 is the fifth message, shown as soon as it arrives in the open chat.
		assertEquals("lihat", text(row(chat, 4).findViewById(R.id.txt_message)));
		// A message that arrives while the chat is open gets both a delivered and a displayed
		// receipt, in either order.
		assertEquals(new HashSet<String>(Arrays.asList("delivered:" + fifth, "displayed:" + fifth)),
				new HashSet<String>(Arrays.asList(receipts.next(), receipts.next())));
		assertNull(shadowOf(manager).getNotification("MESSAGE", 12312312));

		// someone not yet a friend: added as one, the message kept
		XMPPTCPConnection stranger = freshPeer("kenalan7", "rahasia1");
		String hello = receive(stranger, events, new ChatServiceTest.PeerEvents(stranger), "salam kenal");
		// A message from a stranger adds them with type "both" and keeps the message unread.
		assertEquals("both", db.friendDao.queryForId("kenalan7@messenger.example").getType());
		assertEquals("RU", event(db, hello));
		// back in the open chat, another sender's notification stays
		opened.pause().resume();
		assertEquals("salam kenal", shown("MESSAGE", Notification.EXTRA_TEXT));
		peer.disconnect();
		stranger.disconnect();
	}

	/** The peer says body; the app posts 111 and sends the delivered receipt. Returns the id. */
	static String receive(XMPPTCPConnection peer, LocalServers.Events events, ChatServiceTest.PeerEvents receipts,
			String body) throws Exception {
		String id = say(peer, APP, body);
		assertEquals(111, events.next()[0]);
		// The delivered receipt must be the next one the peer sees and must carry this message's
		// id.
		assertEquals("delivered:" + id, receipts.next());
		return id;
	}
}
