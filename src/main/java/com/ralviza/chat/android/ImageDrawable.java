/*
 * Draws one emoji by copying its source rectangle out of a shared Emoji bitmap into the drawable's
 * bounds. If that bitmap is not loaded yet, draw asks Emoji to load it and fills the bounds with a
 * placeholder, relying on a later redraw. In large mode the image goes into a square of
 * Emoji.largeSize centered on the bounds, instead of into the bounds themselves.
 */
package com.ralviza.chat.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ImageDrawable extends Drawable {
	private ImageInfo info;
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	boolean large = false;

	public ImageDrawable(ImageInfo i) {
		super();
		info = i;
	}

	/**
	 * Integer halves are used on both sides, so an odd size shrinks by one. With center (50, 50)
	 * and size 41, the rectangle runs from 30,30 to 70,70.
	 */
	public Rect getCenteredBounds() {
		Rect original = copyBounds();
		int cx = original.centerX();
		int cy = original.centerY();
		original.left = cx - (large ? Emoji.largeSize : Emoji.smallSize) / 2;
		original.right = cx + (large ? Emoji.largeSize : Emoji.smallSize) / 2;
		original.top = cy - (large ? Emoji.largeSize : Emoji.smallSize) / 2;
		original.bottom = cy + (large ? Emoji.largeSize : Emoji.smallSize) / 2;
		return original;
	}

	@Override
	public void draw(Canvas canvas) {
		if (Emoji.bitmaps[info.imageIndex] == null) {
			Emoji.loadImage(info.imageIndex);
			canvas.drawRect(getBounds(), Emoji.placeholderPaint);
		} else {
			Rect bounds;
			if (large) {
				bounds = getCenteredBounds();
			} else {
				bounds = getBounds();
			}
			// Skips the bitmap copy when the target rectangle lies entirely outside the canvas
			// clip.
			if (!canvas.quickReject(bounds.left, bounds.top, bounds.right, bounds.bottom, Canvas.EdgeType.AA)) {
				canvas.drawBitmap(Emoji.bitmaps[info.imageIndex], info.bounds, bounds, paint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
       return PixelFormat.UNKNOWN;
	}
}
