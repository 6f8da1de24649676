/*
 * Closes the recording screen by finishing it. The recorder is not stopped and the file is not
 * touched.
 */
package com.ralviza.chat.view;

import android.view.View;

class RecordingCloseListener implements View.OnClickListener {
    final ActivityRecording recordingActivity;

    RecordingCloseListener(ActivityRecording recordingActivity) {
        this.recordingActivity = recordingActivity;
    }

    @Override
    public void onClick(View v) {
        recordingActivity.finish();
    }
}
