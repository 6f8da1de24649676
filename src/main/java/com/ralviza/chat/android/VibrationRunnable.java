/*
 * Runs on its own thread and vibrates twice for 400 ms each, sleeping 500 ms after each pulse,
 * using the Vibrator that VibrationHelper stored.
 */
package com.ralviza.chat.android;

final class VibrationRunnable implements Runnable {

	@Override
	public void run() {
		int count = 2;
		while (count > 0) {
			count--;
			VibrationHelper.vibrator.vibrate(400);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
