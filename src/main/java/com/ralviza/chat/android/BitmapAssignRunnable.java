/*
 * Stores a loaded emoji bitmap in its slot of Emoji.bitmaps, then posts notification 29 to
 * NotificationCenter observers.
 */
package com.ralviza.chat.android;

import android.graphics.Bitmap;

final class BitmapAssignRunnable implements Runnable {
	final int index;
	final Bitmap bitmap;

	BitmapAssignRunnable(int i, Bitmap b) {
		index = i;
		bitmap = b;
	}

	@Override
	public void run() {
		Emoji.bitmaps[index] = bitmap;
		NotificationCenter.getInstance().postNotification(29);
	}
}
