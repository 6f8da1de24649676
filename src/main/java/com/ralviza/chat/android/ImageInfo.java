/*
 * Pairs the index of an Emoji bitmap with the source rectangle that one emoji occupies in it.
 */
package com.ralviza.chat.android;

import android.graphics.Rect;

class ImageInfo {
	public Rect bounds;
	public byte imageIndex;

	public ImageInfo(Rect r, byte i) {
		bounds = r;
		imageIndex = i;
	}
}
