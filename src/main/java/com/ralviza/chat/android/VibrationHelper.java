/*
 * Vibrates the device when NotificationPrefs allows it and ignores calls within 1000 ms of the
 * last vibration. The Vibrator is fetched once into a static field before the pattern thread
 * starts, because VibrationRunnable reads it from there.
 */
package com.ralviza.chat.android;

import android.content.Context;
import android.os.Vibrator;

import com.ralviza.chat.db.NotificationPrefs;

public class VibrationHelper {

	private static long lastVibrated = 0l;
	static Vibrator vibrator;

	public static void vibrate(Context context){
		if (NotificationPrefs.isVibrateEnabled(context) && System.currentTimeMillis() - lastVibrated > 1000l) {

			lastVibrated = System.currentTimeMillis();

			if (vibrator == null) {
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			new Thread(new VibrationRunnable()).start();
		}
	}
}
