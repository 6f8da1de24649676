package com.ralviza.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.core.AudioPlayerRecorder;
import com.ralviza.chat.db.MediaFolders;
import com.ralviza.chat.mapper.AccountUtils;

/**
 * Records a voice message for the chat partner named in the "username" extra. Recording starts
 * as soon as the screen opens; save hands the file back (RESULT_OK with the "audio" extra and
 * notification 995), discard deletes it, close only leaves.
 */
public class ActivityRecording extends Activity {

    AudioPlayerRecorder recorder;
    Handler handler = new Handler();
    RecordingTimerTask timerTask;
    TextView timerView;
    String filePath;
    boolean isRecording = false;
    long startUptime = 0L;
    long pauseMillis = 0L;
    long recordedMillis = 0L;
    long offsetMillis = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        timerView = findViewById(R.id.recording_timer);
        findViewById(R.id.recording_save).setOnClickListener(new RecordingSaveListener(this));
        findViewById(R.id.recording_discard).setOnClickListener(new RecordingDiscardListener(this));
        findViewById(R.id.recording_close).setOnClickListener(new RecordingCloseListener(this));

        // One dot only, before the extension: FileTypes reads the category from what follows the
        // first dot.
        String fileName = AccountUtils.normalizeUsername(getIntent().getStringExtra("username")) + "_"
                + System.currentTimeMillis() + ".m4a";
        // AudioPlayerRecorder writes fileName into the audio folder.
        filePath = MediaFolders.getAudioDir().getAbsolutePath() + "/" + fileName;
        recorder = new AudioPlayerRecorder();
        recorder.record(fileName);
        isRecording = true;

        timerTask = new RecordingTimerTask(this);
        startUptime = SystemClock.uptimeMillis();
        handler.postDelayed(timerTask, 0);
    }

    @Override
    protected void onDestroy() {
        // Save and discard stop the recorder themselves; leaving any other way (close, back)
        // stops it here so the microphone is released. The file is kept.
        if (isRecording) {
            handler.removeCallbacks(timerTask);
            recorder.stop();
            isRecording = false;
        }
        super.onDestroy();
    }
}
