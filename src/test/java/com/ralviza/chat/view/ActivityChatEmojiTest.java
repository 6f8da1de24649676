/*
 * Checks the chat's emoji panel, which inserts at the cursor and deletes with its own backspace,
 * and the display of emoji as EmojiSpan images. Message text, the input box, and the profile's
 * name and status are all covered. The friend and one message are stored directly through
 * DatabaseHelper before the chat opens, so no server is needed.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.system.ChatServiceTest.*;
import static com.ralviza.chat.view.ActivityChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.*;
import com.ralviza.chat.R;
import com.ralviza.chat.android.EmojiSpan;
import com.ralviza.chat.db.*;
import com.ralviza.chat.entity.Friend;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Job 5: the emoji panel in the chat, and emoji shown as images in messages, names, statuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatEmojiTest {

	/**
	 * This is one emoji written as two UTF-16 chars, so inserting it moves the cursor by 2.
	 */
	static final String GRIN = "\uD83D\uDE00";

	@Test
	public void panelInsertsAtTheCursorBackspaceRemovesAndEmojiShowAsImages() throws Exception {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend friend = storeFriend(db, "ceria7@messenger.example", "Budi " + GRIN,
				"Semangat \uD83D\uDC4D", PresenceStatus.available);
		storeMessage(db, friend, "halo " + GRIN, new Date(), true, "RR");
		ActivityChat chat = open(friend).get();
		// The stored message shows exactly one span, for the single emoji in "halo " + GRIN.
		assertEquals(1, emoji((TextView) row(chat, 0).findViewById(R.id.txt_message)));

		EditText input = (EditText) chat.findViewById(R.id.edt_message);
		input.setText("ab");
		// Placing the cursor between "a" and "b" makes the panel insert mid-text rather than
		// append.
		input.setSelection(1);
		chat.findViewById(R.id.btn_emoji).performClick();
		// Idling the looper lets the emoji popup build its pager before a grid is looked up.
		ShadowLooper.idleMainLooper();
		firstGrid((ViewPager) chat.emojiView.findViewById(R.id.emoji_pager)).performItemClick(null, 0, 0);
		assertEquals("a" + GRIN + "b", input.getText().toString());
		assertEquals(1, emoji(input));
		// The cursor ends after the emoji: 1 for "a" plus its 2 chars gives 3.
		assertEquals(3, input.getSelectionEnd());
		chat.emojiView.findViewById(R.id.emoji_backspace).performClick();
		assertEquals("ab", input.getText().toString());
		// Backspace removes both chars of the emoji together and returns the cursor to 1.
		assertEquals(1, input.getSelectionEnd());

		// Tapping the chat header starts the profile, whose intent is built into a real
		// ActivityProfile.
		chat.findViewById(R.id.rl_chat_detail).performClick();
		Intent profileIntent = shadowOf(chat).getNextStartedActivity();
		ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class, profileIntent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, emoji((TextView) profile.findViewById(R.id.txt_profile_name)));
		assertEquals(1, emoji((TextView) profile.findViewById(R.id.txt_profile_status)));
	}

	static int emoji(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Each emoji turned into an image counts as one EmojiSpan over the whole text.
		return text.getSpans(0, text.length(), EmojiSpan.class).length;
	}

	/** The first page's grid, laid in the pager if the popup has not laid it out yet. */
	static GridView firstGrid(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				return (GridView) pager.getChildAt(i);
			}
		}
		// No grid is attached yet, so the adapter is asked for page 0 directly.
		return (GridView) pager.getAdapter().instantiateItem(pager, 0);
	}
}
