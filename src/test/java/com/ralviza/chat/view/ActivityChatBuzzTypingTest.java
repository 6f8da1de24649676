/*
 * Checks the buzz and typing notifications in both directions between the app and a peer
 * connection. A buzz is a message whose body is LAY, and the chat shows it as "LAAYYY.!".
 * Vibration follows the key_vibra_setting preference, which vibrate writes synchronously with
 * commit before each buzz. Typing state travels as XEP-0022 message events, and the app's replies
 * are checked through the numbered events that LocalServers.Events reports.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.*;
import static com.ralviza.chat.view.ActivityChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.*;
import com.ralviza.chat.*;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.ChatServiceTest;
import java.util.concurrent.Callable;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 4: the buzz sent and received (vibration per the settings), typing shown both ways. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatBuzzTypingTest {

	static final String APP = "getar7@messenger.example";
	/**
	 * A message with exactly this body is treated as a buzz both when sending and when receiving.
	 */
	static final String LAY = ":RalviZa:Type=Lay";

	@Test
	public void buzzAndTypingGoBothWays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startChatService("getar7", "rahasia1");
		XMPPTCPConnection peer = freshPeer("teman47", "rahasia1");
		ChatServiceTest.PeerEvents peerEvents = new ChatServiceTest.PeerEvents(peer);
		Callable<Message> received = messages(peer);
		DatabaseHelper db = new DatabaseHelper(app);
		Friend friend = storeFriend(db, "teman47@messenger.example", "Teman", "Sibuk kuliah", PresenceStatus.available);
		// The listener is registered before anything is sent so that none of the three events can
		// be missed.
		LocalServers.Events events = new LocalServers.Events(111, 119, 1110);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// a buzz with the chat closed and vibration off in the settings: notified, no vibration
		vibrate(app, false);
		say(peer, APP, LAY);
		assertEquals(111, events.next()[0]);
		assertEquals("LAAYYY.!", shown("MESSAGE", Notification.EXTRA_TEXT));
		// The shadow vibrator reports 0 because vibration was off for the first buzz.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// vibration on, chat open: a buzz vibrates and shows
		vibrate(app, true);
		final ActivityChat chat = open(friend).get();
		say(peer, APP, LAY);
		assertEquals(111, events.next()[0]);
		// The list holds 2 messages here because the first buzz, received while the chat was
		// closed, is also listed.
		waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 400 && chat.messages.size() == 2);
		assertEquals("LAAYYY.!", text(row(chat, 1).findViewById(R.id.txt_message)));

		// a buzz sent from the attachment menu
		chat.findViewById(R.id.btn_attach).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 6 in the attachment menu sends the buzz.
		items.performItemClick(null, 6, 6);
		ShadowLooper.idleMainLooper();
		// The buzz goes out carrying the raw LAY body, while the app's own row shows the display
		// text.
		assertEquals(LAY, received.call().getBody());
		assertEquals("LAAYYY.!", text(row(chat, 2).findViewById(R.id.txt_message)));

		// typing, from the app to the peer and back
		((EditText) chat.findViewById(R.id.edt_message)).setText("h");
		// Typing "h" alone is enough for the app to send a composing event to the peer.
		peerEvents.await("composing");
		// An empty packet id is sent; the app reacts to the notification as event 119 either way.
		MessageEventManager.getInstanceFor(peer).sendComposingNotification(APP, "");
		assertEquals(119, events.next()[0]);
		waitUntil(() -> "sedang mengetik…".equals(text(chat.findViewById(R.id.txt_status))));
		MessageEventManager.getInstanceFor(peer).sendCancelledNotification(APP, "");
		assertEquals(1110, events.next()[0]);
		// When typing is cancelled, the status line goes back to the friend's stored status text.
		waitUntil(() -> "Sibuk kuliah".equals(text(chat.findViewById(R.id.txt_status))));
		peer.disconnect();
	}

	static void vibrate(Application app, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_vibra_setting), on).commit();
	}
}
