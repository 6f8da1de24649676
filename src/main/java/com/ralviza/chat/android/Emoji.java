/*
 * Maps emoji text to cells of bitmap sheets and wraps matching text in EmojiSpan drawables. A
 * static initializer builds the lookup table from emojiPages once, working out each cell's
 * rectangle and the longest code. The span methods look text up in that table and build drawables
 * that carry only an ImageInfo (cell and page index), not the bitmap. Sheets come in lazily
 * through loadImage, whose loading flag allows one thread per sheet, and recycleImage drops a
 * sheet from bitmaps.
 */
package com.ralviza.chat.android;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;

import java.util.HashMap;

/**
 * The emoji engine. Each page of emojiPages has one sheet in the assets, emoji/emoji_<page>.png:
 * a grid of COLUMNS cells of CELL_SIZE pixels, filled row by row in the order of the page. A sheet
 * is decoded on a background thread the first time it is needed, and 29 is posted once it is in
 * bitmaps.
 */
public class Emoji {

	/**
	 * Formatted with the page index, so page 1 reads emoji/emoji_1.png; ImageLoadRunnable opens
	 * this path from the assets.
	 */
	static final String SHEET_PATH = "emoji/emoji_%d.png";
	/**
	 * Must match the sheets' layout: the initializer places entry i at column i % 6 and row i / 6.
	 */
	private static final int COLUMNS = 6;
	/**
	 * Cell edge in sheet pixels, so entry 7 of a page (column 1, row 1) is the rectangle from
	 * 64,64 to 128,128.
	 */
	private static final int CELL_SIZE = 64;

	/**
	 * Emoji codes per page, in grid order. The page index is the sheet index.
	 */
	public static final String[][] emojiPages = {
		{
			// smileys
			"\uD83D\uDE00", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE06", "\uD83D\uDE05",
			"\uD83D\uDE02", "\uD83E\uDD23", "\u263A\uFE0F", "\uD83D\uDE0A", "\uD83D\uDE07", "\uD83D\uDE42",
			"\uD83D\uDE43", "\uD83D\uDE09", "\uD83D\uDE0C", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE17",
			"\uD83D\uDE19", "\uD83D\uDE1A", "\uD83D\uDE0B", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE1B",
			"\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE1E", "\uD83D\uDE14", "\uD83D\uDE22"
		},
		{
			// hearts, hands and a few symbols
			"\u2764\uFE0F", "\uD83D\uDC94", "\uD83D\uDC95", "\uD83D\uDC96", "\uD83D\uDC99", "\uD83D\uDC9A",
			"\uD83D\uDC9B", "\uD83D\uDC9C", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\u270C\uFE0F",
			"\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83D\uDC4B", "\uD83D\uDD25", "\u2B50"
		}
	};

	// Written and read on the UI thread only.
	public static final Bitmap[] bitmaps = new Bitmap[emojiPages.length];
	/**
	 * Set by loadImage before its thread starts; while it is set, further loadImage calls for that
	 * sheet return at once.
	 */
	public static final boolean[] loading = new boolean[emojiPages.length];

	public static final Paint placeholderPaint = new Paint();
	// Size in text, and size in the emoji grid (drawables from getEmojiBigDrawable).
	public static int smallSize;
	public static int largeSize;

	// Code without variation selectors -> sheet and cell.
	private static final HashMap<String, ImageInfo> rects = new HashMap<String, ImageInfo>();
	/**
	 * Length in chars of the longest stripped code; setImageSpanSize stops growing a candidate
	 * once it reaches this, which bounds the scan at each position.
	 */
	private static int maxCodeLength = 0;

	static {
		placeholderPaint.setColor(0x22000000);
		smallSize = AndroidUtilities.dp(20);
		largeSize = AndroidUtilities.dp(32);
		for (int page = 0; page < emojiPages.length; page++) {
			for (int i = 0; i < emojiPages[page].length; i++) {
				// Cells fill row by row: with six columns, entry 13 goes to column 1, row 2.
				int col = i % COLUMNS;
				int row = i / COLUMNS;
				Rect r = new Rect(col * CELL_SIZE, row * CELL_SIZE, (col + 1) * CELL_SIZE, (row + 1) * CELL_SIZE);
				// Keys are stored without variation selectors, so text with or without them finds
				// the same cell; a later duplicate code would replace the earlier cell.
				String code = stripVariation(emojiPages[page][i]);
				rects.put(code, new ImageInfo(r, (byte) page));
				maxCodeLength = Math.max(maxCodeLength, code.length());
			}
		}
	}

	/**
	 * Starts loading every sheet, so they are ready by the time a chat opens.
	 */
	public static void initialize() {
		// Sheets already in bitmaps are skipped, and loadImage skips sheets already loading, so
		// calling this again starts no new thread for those sheets.
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] == null) {
				loadImage(i);
			}
		}
	}

	/**
	 * Decodes sheet index on a background thread, unless a load has already been asked for.
	 * BitmapAssignRunnable puts it in bitmaps and posts 29; a failed load clears the flag again
	 * through ImageRecycleRunnable.
	 */
	public static void loadImage(int index) {
		if (loading[index]) {
			return;
		}
		// Set before the thread starts, so a call made while the load runs returns early.
		loading[index] = true;
		new Thread(new ImageLoadRunnable(index), "emoji-sheet-" + index).start();
	}

	/**
	 * Drops sheet index; it is drawn as a placeholder and loaded again once the loading flag is
	 * cleared.
	 */
	public static void recycleImage(int index) {
		// The slot is cleared before the bitmap is recycled, so a later read of bitmaps never
		// returns the recycled bitmap. The loading flag is left as it is.
		Bitmap bitmap = bitmaps[index];
		bitmaps[index] = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Returns a drawable for code for use in text, or null when code is not in the table.
	 */
	private static ImageDrawable getEmojiDrawable(String code) {
		ImageInfo info = rects.get(stripVariation(code));
		if (info == null) {
			return null;
		}
		return new ImageDrawable(info);
	}

	/**
	 * Returns a drawable for code that draws largeSize centred on its bounds (for a grid cell), or
	 * null when code is not in the table.
	 */
	public static ImageDrawable getEmojiBigDrawable(String code) {
		ImageDrawable drawable = getEmojiDrawable(code);
		if (drawable != null) {
			drawable.large = true;
		}
		return drawable;
	}

	/**
	 * Returns code with one EmojiSpan over all of it, or plain when code is not in the table.
	 */
	public static CharSequence createEmojiSpan(String code, Paint.FontMetricsInt fontMetrics, int size) {
		// Unlike setImageSpanSize, code is not scanned: after stripping selectors it must match
		// one table entry as a whole, or it is returned as plain text.
		SpannableString s = new SpannableString(code);
		ImageDrawable drawable = getEmojiDrawable(code);
		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);
			s.setSpan(new EmojiSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, size, fontMetrics), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * Returns a copy of cs with an EmojiSpan over each emoji of the table; null stays null.
	 */
	public static Spannable replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
		if (cs == null) {
			return null;
		}
		// The copy keeps the spans already on cs, and the caller's text is not changed.
		Spannable s = new SpannableString(cs);
		setImageSpanSize(s, fontMetrics, size);
		return s;
	}

	/**
	 * Sets an EmojiSpan of the given size over each emoji of the table found in s. At each position
	 * the longest entry wins; variation selectors (U+FE0F) within or right after it are covered by
	 * the same span.
	 */
	public static void setImageSpanSize(Spannable s, Paint.FontMetricsInt fontMetrics, int size) {
		int length = s.length();
		StringBuilder code = new StringBuilder();
		int i = 0;
		while (i < length) {
			// Each position starts a fresh candidate; found and end hold the longest match seen so
			// far.
			code.setLength(0);
			ImageInfo found = null;
			int end = i;
			int j = i;
			// The candidate grows one code point at a time, up to the longest table code, and
			// every prefix is looked up. A shorter match is therefore kept when a longer candidate
			// has no entry: if both A and A followed by B were keys, the text A B would take the
			// two-code-point entry.
			while (j < length && code.length() < maxCodeLength) {
				int cp = Character.codePointAt(s, j);
				j += Character.charCount(cp);
				// Selectors are consumed but not appended, to match the stripped keys; j still
				// moves past them, so end includes them when a later code point completes a match.
				if (cp == 0xFE0F) {
					continue;
				}
				code.appendCodePoint(cp);
				ImageInfo info = rects.get(code.toString());
				if (info != null) {
					found = info;
					end = j;
				}
			}
			if (found != null) {
				// Selectors right after the match go into the same span and are not left behind as
				// separate characters.
				while (end < length && s.charAt(end) == '\uFE0F') {
					end++;
				}
				ImageDrawable drawable = new ImageDrawable(found);
				drawable.setBounds(0, 0, size, size);
				s.setSpan(new EmojiSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, size, fontMetrics), i, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Scanning resumes after the span, so spans never overlap.
				i = end;
			} else {
				// No match here: step over one whole code point, so a surrogate pair is never
				// split.
				i += Character.charCount(Character.codePointAt(s, i));
			}
		}
	}

	private static String stripVariation(String code) {
		return code.replace("\uFE0F", "");
	}
}
