/*
 * Keeps a recording. It stops the recorder and timer, returns the file path under "audio" with
 * RESULT_OK, finishes, then posts notification 995 with the same path.
 */
package com.ralviza.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralviza.chat.android.NotificationCenter;

class RecordingSaveListener implements View.OnClickListener {
    final ActivityRecording recordingActivity;

    RecordingSaveListener(ActivityRecording recordingActivity) {
        this.recordingActivity = recordingActivity;
    }

    @Override
    public void onClick(View v) {
        recordingActivity.recorder.stop();
        recordingActivity.handler.removeCallbacks(recordingActivity.timerTask);

        Intent i = new Intent();
        i.putExtra("audio", recordingActivity.filePath);
        // The result is set before finish() so the calling activity receives it.
        recordingActivity.setResult(Activity.RESULT_OK, i);
        recordingActivity.finish();

        // Announce the recorded audio file
        NotificationCenter.getInstance().postNotification(995, recordingActivity.filePath);
        recordingActivity.isRecording = false;
    }
}
