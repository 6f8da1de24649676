/*
 * Throws away a recording. It stops the recorder, cancels the repeating timer, deletes the output
 * file, finishes the screen, then clears isRecording.
 */
package com.ralviza.chat.view;

import android.view.View;

import java.io.File;

class RecordingDiscardListener implements View.OnClickListener {
    final ActivityRecording recordingActivity;

    RecordingDiscardListener(ActivityRecording recordingActivity) {
        this.recordingActivity = recordingActivity;
    }

    @Override
    public void onClick(View v) {
        recordingActivity.recorder.stop();
        // Without this, RecordingTimerTask would keep re-posting itself every second.
        recordingActivity.handler.removeCallbacks(recordingActivity.timerTask);
        new File(recordingActivity.filePath).delete();
        recordingActivity.finish();
        recordingActivity.isRecording = false;
    }
}
