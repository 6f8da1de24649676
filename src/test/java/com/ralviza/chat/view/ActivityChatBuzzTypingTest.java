package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.next;
import static com.ralviza.chat.system.ChatServiceTest.say;
import static com.ralviza.chat.system.ChatServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.Presence2;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.ChatServiceTest;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: the buzz sent and received (vibration per the settings), typing shown both ways. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatBuzzTypingTest {

	static final String APP = "getar7@messenger.example";
	static final String LAY = ":RalviZa:Type=Lay";

	@Test
	public void buzzAndTypingGoBothWays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChatServiceTest.startChatService("getar7", "rahasia1");
		XMPPTCPConnection peer = ChatServiceTest.freshPeer("teman47", "rahasia1");
		ChatServiceTest.PeerEvents peerEvents = new ChatServiceTest.PeerEvents(peer);
		PacketCollector received = ChatServiceTest.messages(peer);
		DatabaseHelper db = new DatabaseHelper(app);
		Friend friend = ActivityChatTest.storeFriend(db, "teman47@messenger.example", "Teman", "Sibuk kuliah", Presence2.available);
		LocalServers.Events events = new LocalServers.Events(111, 119, 1110);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// a buzz with the chat closed and vibration off in the settings: notified, no vibration
		vibrate(app, false);
		String first = say(peer, APP, LAY);
		assertEquals(111, events.next()[0]);
		assertEquals("LAY", db.chatMessageDao.queryBuilder().where().eq("msg_id", first).queryForFirst().getType());
		assertEquals("LAAYYY.!", ActivityChatReceiveTest.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// vibration on, chat open: a buzz vibrates and shows
		vibrate(app, true);
		final ActivityChat chat = ActivityChatTest.open(friend).get();
		say(peer, APP, LAY);
		assertEquals(111, events.next()[0]);
		waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 400 && chat.messages.size() == 2);
		assertEquals("LAAYYY.!", text(chat, 1, R.id.txt_message));

		// a buzz sent from the attachment menu
		chat.findViewById(R.id.btn_attach).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(null, 6, 6);
		ShadowLooper.idleMainLooper();
		assertEquals(LAY, next(received).getBody());
		assertEquals("LAAYYY.!", text(chat, 2, R.id.txt_message));

		// typing, from the app to the peer and back
		((EditText) chat.findViewById(R.id.edt_message)).setText("h");
		peerEvents.await("composing");
		MessageEventManager.getInstanceFor(peer).sendComposingNotification(APP, "");
		assertEquals(119, events.next()[0]);
		waitUntil(() -> "sedang mengetik…".equals(text(chat, R.id.txt_status)));
		MessageEventManager.getInstanceFor(peer).sendCancelledNotification(APP, "");
		assertEquals(1110, events.next()[0]);
		waitUntil(() -> "Sibuk kuliah".equals(text(chat, R.id.txt_status)));
		peer.disconnect();
	}

	static void vibrate(Application app, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_vibra_setting), on).commit();
	}

	static String text(ActivityChat chat, int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}

	static String text(ActivityChat chat, int row, int id) {
		return ((TextView) ActivityChatTest.row(chat, row).findViewById(id)).getText().toString();
	}
}
