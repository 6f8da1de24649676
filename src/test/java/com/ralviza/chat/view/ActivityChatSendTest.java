package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.next;
import static com.ralviza.chat.system.ChatServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.Presence2;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.ChatServiceTest;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: sending text, offline first, then online with the peer's receipts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatSendTest {

	@Test
	public void textGoesOutPendingThenSentDeliveredReadAndOfflineOnTheNextConnect() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		XMPPTCPConnection peer = ChatServiceTest.freshPeer("terima7", "rahasia1");
		PacketCollector received = ChatServiceTest.messages(peer);
		final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = ActivityChatTest.storeFriend(db, "terima7@messenger.example", "Penerima", "", Presence2.available);
		final ActivityChat chat = ActivityChatTest.open(friend).get();
		EditText input = (EditText) chat.findViewById(R.id.edt_message);

		// offline: blank input sends nothing; a text is stored and shown pending
		input.setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(0, db.chatMessageDao.countOf());
		input.setText("tertunda");
		chat.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("P", db.chatMessageDao.queryForAll().get(0).getEvent());
		assertEquals("tertunda", ((TextView) ActivityChatTest.row(chat, 0).findViewById(R.id.txt_message)).getText().toString());
		assertEquals(R.drawable.ic_message_pending, icon(chat, 0));

		// the next connect sends it
		ChatServiceTest.startChatService("kirim7", "rahasia1");
		assertEquals("tertunda", next(received).getBody());
		waitUntil(() -> icon(chat, 0) == R.drawable.ic_message_send);

		// online: sent, then delivered and read as the peer's receipts arrive
		input.setText("halo");
		chat.findViewById(R.id.btn_send).performClick();
		final Message halo = next(received);
		assertEquals("halo", halo.getBody());
		waitUntil(() -> "S".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_send);
		MessageEventManager.getInstanceFor(peer).sendDeliveredNotification(halo.getFrom(), halo.getStanzaId());
		waitUntil(() -> "D".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_delivered);
		MessageEventManager.getInstanceFor(peer).sendDisplayedNotification(halo.getFrom(), halo.getStanzaId());
		waitUntil(() -> "R".equals(event(db, halo.getStanzaId())) && icon(chat, 1) == R.drawable.ic_message_read);
		peer.disconnect();
	}

	static int icon(ActivityChat chat, int i) {
		ImageView status = (ImageView) ActivityChatTest.row(chat, i).findViewById(R.id.img_status);
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	static String event(DatabaseHelper db, String msgId) throws Exception {
		ChatMessage message = db.chatMessageDao.queryBuilder().where().eq("msg_id", msgId).queryForFirst();
		return message == null ? null : message.getEvent();
	}
}
