/*
 * Checks the chat list query on real rows. It must return one entry per sender, newest message
 * first, each with that sender's newest message and a count of its RU messages.
 */
package com.ralviza.chat.db;

import static org.junit.Assert.assertEquals;

import com.ralviza.chat.entity.ChatList;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void chatListHasOneRowPerSenderWithNewestMessageAndUnreadCountNewestFirst() throws Exception {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// an underscore in a name matches only itself
		Friend a_i = friend(db, "a_i@messenger.example");
		message(db, a_i, "hai", "RR", 500);
		Friend ani = friend(db, "ani@messenger.example");
		Friend budi = friend(db, "budi@messenger.example");
		message(db, budi, "pagi", "RR", 1000);
		// The two RU messages at 2000 and 3000 ms are the newest overall, so their sender comes
		// first, with the 3000 ms text and a count of 2.
		message(db, ani, "halo", "RU", 2000);
		message(db, ani, "apa kabar", "RU", 3000);

		List<ChatList> list = db.getChatList();

		assertEquals(3, list.size());
		assertEquals("ani@messenger.example", list.get(0).getFriend().getUsername());
		assertEquals("apa kabar", list.get(0).getChatMessage().getText());
		assertEquals(2, list.get(0).getNew_message_count());
		assertEquals("budi@messenger.example", list.get(1).getFriend().getUsername());
		assertEquals(0, list.get(1).getNew_message_count());
		// The underscore sender's only message, at 500 ms, is the oldest, so that entry comes
		// last.
		assertEquals("hai", list.get(2).getChatMessage().getText());
		assertEquals(0, list.get(2).getNew_message_count());

		// Deleting the underscore sender's messages must leave the other senders' three rows
		// untouched.
		db.deleteMessagesFrom(a_i);
		assertEquals(3, db.chatMessageDao.countOf());
	}

	private static Friend friend(DatabaseHelper db, String username) throws Exception {
		Friend friend = new Friend();
		friend.setUsername(username);
		db.friendDao.create(friend);
		return friend;
	}

	private static void message(DatabaseHelper db, Friend from, String text, String event, long time) throws Exception {
		ChatMessage message = new ChatMessage();
		message.setFrom(from);
		message.setText(text);
		message.setEvent(event);
		message.setDate(new Date(time));
		db.chatMessageDao.create(message);
	}
}
