/*
 * Checks sending text from the chat and the status each message moves through. Offline, text is
 * stored as "P" and shown with the pending icon, and the next ChatService connect sends it.
 * Online, a message goes "S", then "D" when the peer sends a delivered event and "R" when it sends
 * a displayed event. The row icon follows each step. icon reads the drawable resource behind a
 * row's status image, and event looks up a stored message's state by msg_id.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.*;
import static com.ralviza.chat.view.ActivityChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;
import com.ralviza.chat.*;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.*;
import com.ralviza.chat.system.ChatServiceTest;
import java.util.concurrent.Callable;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: sending text, offline first, then online with the peer's receipts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatSendTest {

	@Test
	public void textGoesOutPendingThenSentDeliveredReadAndOfflineOnTheNextConnect() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		XMPPTCPConnection peer = freshPeer("terima7", "rahasia1");
		Callable<Message> received = messages(peer);
		final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = storeFriend(db, "terima7@messenger.example", "Penerima", "", PresenceStatus.available);
		// The chat opens before any service runs, so the first send happens offline.
		final ActivityChat chat = open(friend).get();
		EditText input = (EditText) chat.findViewById(R.id.edt_message);

		// offline: blank input sends nothing; a text is stored and shown pending
		input.setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		// Input made only of blanks stores nothing.
		assertEquals(0, db.chatMessageDao.countOf());
		input.setText("tertunda");
		chat.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("P", db.chatMessageDao.queryForAll().get(0).getEvent());
		assertEquals("tertunda", text(row(chat, 0).findViewById(R.id.txt_message)));
		assertEquals(R.drawable.ic_message_pending, icon(chat, 0));

		// the next connect sends it
		startChatService("kirim7", "rahasia1");
		assertEquals("tertunda", received.call().getBody());
		// After the flush, the row icon changes from pending to sent.
		waitUntil(() -> icon(chat, 0) == R.drawable.ic_message_send);

		// online: sent, then delivered and read as the peer's receipts arrive
		input.setText("halo");
		chat.findViewById(R.id.btn_send).performClick();
		final Message halo = received.call();
		assertEquals("halo", halo.getBody());
		// The message id the peer received is the same msg_id the app stored, so it can be used
		// for the lookup.
		waitUntil(() -> "S".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_send);
		// Receipts are addressed to the sender's full JID and quote the message id.
		MessageEventManager.getInstanceFor(peer).sendDeliveredNotification(halo.getFrom(), halo.getStanzaId());
		waitUntil(() -> "D".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_delivered);
		MessageEventManager.getInstanceFor(peer).sendDisplayedNotification(halo.getFrom(), halo.getStanzaId());
		waitUntil(() -> "R".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_read);
		peer.disconnect();
	}

	static int icon(ActivityChat chat, int i) {
		ImageView status = (ImageView) row(chat, i).findViewById(R.id.img_status);
		// The shadow records the resource id the drawable was created from, which is compared
		// against the R.drawable constants.
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	static String event(DatabaseHelper db, String msgId) throws Exception {
		ChatMessage message = db.chatMessageDao.queryBuilder().where().eq("msg_id", msgId).queryForFirst();
		// Returns null when no row with this id exists yet, so waiting on it just keeps polling.
		return message == null ? null : message.getEvent();
	}
}
