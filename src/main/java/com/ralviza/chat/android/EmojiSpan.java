/*
 * Image span for emoji that takes its size from the surrounding text's font metrics when it is
 * given them. With metrics, the emoji is a square whose side is |ascent| + |descent|; for example,
 * 15 + 4 gives 19 pixels. A zero sum falls back to dp(20).
 */
package com.ralviza.chat.android;

import android.graphics.Paint;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {
	private Paint.FontMetricsInt fontMetrics = null;
	private int size = AndroidUtilities.dp(20);

	public EmojiSpan(ImageDrawable b, int alignment, int width, Paint.FontMetricsInt original) {
		super(b, alignment);
		fontMetrics = original;
		if (fontMetrics != null) {
			size = Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.ascent);
			if (size == 0) {
				size = AndroidUtilities.dp(20);
			}
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// A null fm is replaced by a scratch object so that the code below can write to it;
		// whatever is written to that object is then discarded.
		if (fm == null) {
			fm = new Paint.FontMetricsInt();
		}

		int sz = 0;
		// Without stored metrics, the width comes from ImageSpan and the line box is fixed and
		// shifted up by dp(8). At density 1, ascent and top are -18, and descent and bottom are 2.
		if (fontMetrics == null) {
			sz = super.getSize(paint, text, start, end, fm);
			int sh = AndroidUtilities.dp(8);
			int sch = AndroidUtilities.dp(10);
			fm.top = -sch - sh;
			fm.bottom = sch - sh;
			fm.ascent = -sch - sh;
			fm.leading = 0;
			fm.descent = sch - sh;
		} else {
			if (fm != null) {
				fm.ascent = fontMetrics.ascent;
				fm.descent = fontMetrics.descent;
				fm.top = fontMetrics.top;
				fm.bottom = fontMetrics.bottom;
			}
			if (getDrawable() != null) {
				getDrawable().setBounds(0, 0, size, size);
			}
			sz = size;
		}

		return sz;
	}

}
