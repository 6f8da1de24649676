package com.ralviza.chat.system.messaging;

import static org.junit.Assert.assertEquals;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.system.ChatServiceTest;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageListenerTest {

	@Test
	public void aMessageFromSomeoneNotYetAFriendAddsThemAndIsStored() throws Exception {
		ChatServiceTest.startChatService("baru7", "rahasia1");
		XMPPTCPConnection stranger = ChatServiceTest.freshPeer("kenalan7", "rahasia1");
		ChatServiceTest.PeerEvents receipts = new ChatServiceTest.PeerEvents(stranger);
		LocalServers.Events events = new LocalServers.Events(111);

		String id = ChatServiceTest.say(stranger, "baru7@messenger.example", "salam kenal");

		assertEquals(111, events.next()[0]);
		assertEquals("delivered:" + id, receipts.next());
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		assertEquals("both", db.friendDao.queryForId("kenalan7@messenger.example").getType());
		ChatMessage stored = db.chatMessageDao.queryForAll().get(0);
		assertEquals("salam kenal", stored.getText());
		assertEquals("RU", stored.getEvent());
		stranger.disconnect();
	}
}
