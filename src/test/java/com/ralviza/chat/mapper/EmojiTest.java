/*
 * Checks that MessageUtils.createSpannable wraps an emoji in exactly one EmojiSpan and adds none
 * to plain text.
 */
package com.ralviza.chat.mapper;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.text.Spannable;

import com.ralviza.chat.android.EmojiSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

	@Test
	public void emojiInATextBecomesAnImageSpanAndPlainTextGetsNone() {
		Paint.FontMetricsInt metrics = new Paint().getFontMetricsInt();

		Spannable withEmoji = MessageUtils.createSpannable("halo \uD83D\uDE00 apa kabar", metrics);
		Spannable plain = MessageUtils.createSpannable("halo apa kabar", metrics);

		EmojiSpan[] spans = withEmoji.getSpans(0, withEmoji.length(), EmojiSpan.class);
		assertEquals(1, spans.length);
		// The surrogate pair follows the five chars of "halo ", so the span starts at index 5.
		assertEquals(5, withEmoji.getSpanStart(spans[0]));
		assertEquals(0, plain.getSpans(0, plain.length(), EmojiSpan.class).length);
	}
}
