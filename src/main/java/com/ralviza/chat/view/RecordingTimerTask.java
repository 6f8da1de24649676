/*
 * Updates the elapsed-time label of the recording screen once per second.
 */
package com.ralviza.chat.view;

import android.os.SystemClock;

class RecordingTimerTask implements Runnable {
    final ActivityRecording recording;

    RecordingTimerTask(ActivityRecording recording) {
        this.recording = recording;
    }

    @Override
    public void run() {
        // Elapsed time is the time since startUptime plus pauseMillis. For example, 65,400 ms
        // gives 65 s, which shows as "1:05"; minutes are not padded.
        recording.recordedMillis = SystemClock.uptimeMillis() - recording.startUptime;
        recording.offsetMillis = recording.pauseMillis + recording.recordedMillis;
        int sec = (int) (recording.offsetMillis / 1000);
        int min = sec / 60;
        sec = sec % 60;

        recording.timerView.setText(min + ":" + String.format("%02d", sec));
        // Re-posts itself for the next second, so it keeps running until removeCallbacks stops it.
        recording.handler.postDelayed(this, 1000);
    }
}
