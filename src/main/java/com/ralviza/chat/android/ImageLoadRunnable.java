/*
 * Decodes one emoji sheet on the thread that Emoji.loadImage starts, then posts the outcome to the
 * UI thread, where bitmaps and the loading flags are handled. A failure to open or read the asset
 * and a stream that does not decode both leave bitmap null and take the failure path.
 */
package com.ralviza.chat.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one emoji sheet from the assets off the UI thread, then hands the result to the UI
 * thread: BitmapAssignRunnable on success, ImageRecycleRunnable (clearing the loading flag so a
 * later draw asks again) on failure.
 */
final class ImageLoadRunnable implements Runnable {
	/**
	 * The page index; it picks both the asset file and the slot in bitmaps.
	 */
	final int index;

	ImageLoadRunnable(int i) {
		index = i;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = ApplicationLoader.context.getAssets().open(String.format(Emoji.SHEET_PATH, index));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 keeps the sheet's alpha channel at full precision.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.e("tmessages", e.toString());
		} finally {
			// The stream is closed on every path; a failure to close is only logged and does not
			// discard a bitmap that was already decoded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("tmessages", e.toString());
				}
			}
		}
		if (bitmap != null) {
			AndroidUtilities.runOnUIThread(new BitmapAssignRunnable(index, bitmap));
		} else {
			AndroidUtilities.runOnUIThread(new ImageRecycleRunnable(index));
		}
	}
}
