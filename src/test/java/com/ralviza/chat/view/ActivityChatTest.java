/*
 * Checks that ActivityChat, opened with a stored friend's username, shows that friend and the
 * friend's stored messages, and holds the seeding and viewing helpers that the other chat tests
 * reuse. The test writes a Friend and three messages through DatabaseHelper's DAOs and opens the
 * screen through open(). It then reads the header views directly and reads each list row through
 * row(), which asks the adapter for it. Events from LocalServers.Events are read in the order the
 * screen raises them: the one numbered 151 on opening, then 152 on pausing.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.ralviza.chat.*;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.*;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: opening the chat with a stored friend. Helpers for the other chat jobs are here too. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, computed as a long because the
	 * last factor is a long.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void openShowsTheFriendAndEarlierMessagesAndLeavesToMainOrProfile() throws Exception {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = storeFriend(db, "teman@messenger.example", "Teman Baik", "Lagi belajar", PresenceStatus.away);
		long now = System.currentTimeMillis();
		// The first two messages lie a day back, one minute apart, so they share a date and only
		// the first should get a date header. The third message is today's and gets its own
		// header.
		storeMessage(db, friend, "kemarin pagi", new Date(now - DAY - 60000), true, "RR");
		storeMessage(db, friend, "kemarin juga", new Date(now - DAY), false, "R");
		storeMessage(db, friend, "hari ini", new Date(now), true, "RR");
		// Made before the screen opens, because the first event read must be the one the screen
		// raises while opening.
		LocalServers.Events events = new LocalServers.Events(151, 152);

		ActivityController<ActivityChat> controller = open(friend);
		ActivityChat chat = controller.get();

		assertEquals(151, events.next()[0]);
		assertEquals("Teman Baik", text(chat.findViewById(R.id.txt_name)));
		assertEquals("Lagi belajar", text(chat.findViewById(R.id.txt_status)));
		assertEquals(R.drawable.ic_chat_away,
				shadowOf(((ImageView) chat.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId());
		// in order, a date header over the first message of each day
		String[] texts = { "kemarin pagi", "kemarin juga", "hari ini" };
		int[] headers = { View.VISIBLE, View.GONE, View.VISIBLE };
		for (int i = 0; i < 3; i++) {
			assertEquals(texts[i], text(row(chat, i).findViewById(R.id.txt_message)));
			assertEquals(headers[i], row(chat, i).findViewById(R.id.txt_tanggal).getVisibility());
		}

		// Clicking the header row starts ActivityProfile, passing the friend's username under the
		// same "id" extra that opened the chat.
		chat.findViewById(R.id.rl_chat_detail).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("teman@messenger.example", profile.getStringExtra("id"));
		// The screen is paused and resumed around the event check, so the back press below happens
		// on a resumed screen.
		controller.pause();
		assertEquals(152, events.next()[0]);
		controller.resume();
		// Back does more than close the chat: it also starts MainActivity, and then the screen
		// finishes.
		chat.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}

	/* helpers for the chat jobs */

	static Friend storeFriend(DatabaseHelper db, String username, String name, String status, PresenceStatus presence)
			throws Exception {
		Friend friend = new Friend();
		friend.setUsername(username);
		friend.setName(name);
		friend.setStatus(status);
		friend.setType("both");
		friend.setPresence(presence);
		db.friendDao.createOrUpdate(friend);
		return friend;
	}

	public static void storeMessage(DatabaseHelper db, Friend friend, String text, Date date, boolean receive, String event)
			throws Exception {
		ChatMessage message = new ChatMessage();
		message.setFrom(friend);
		// The id joins the date's milliseconds with the text's hash, so messages that differ in
		// time or in text get distinct ids. For example, "m" + 1000 + the hash of "a" (97) gives
		// "m100097".
		message.setMsg_id("m" + date.getTime() + text.hashCode());
		message.setType("T");
		message.setText(text);
		message.setDate(date);
		message.setReceive(receive);
		message.setEvent(event);
		db.chatMessageDao.create(message);
	}

	/** ActivityChat opened as the app opens it: with the friend's username in "id". */
	static ActivityController<ActivityChat> open(Friend friend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class);
		intent.putExtra("id", friend.getUsername());
		// setup() drives create, start, resume and visible in one call. The main looper is then
		// idled so that any work the screen posts while loading runs before the first assertion.
		ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The row the chat's list shows for message i. */
	static View row(ActivityChat chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.lv_message);
		// Passing null as convertView makes the adapter inflate a fresh row each time, so a row
		// can be read even though the ListView has not laid it out.
		return list.getAdapter().getView(i, null, list);
	}
}
