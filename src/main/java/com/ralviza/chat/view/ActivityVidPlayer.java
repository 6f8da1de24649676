/*
 * The completion listener is set before the path and start(), so even a very short clip ends
 * through it.
 */
package com.ralviza.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.ralviza.chat.R;

/**
 * Plays the local video whose filesystem path arrives in the "pathvideo" extra, and closes when
 * it ends.
 */
public class ActivityVidPlayer extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_player);

        videoView = findViewById(R.id.vid_player_video);
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        // getStringExtra returns null when the intent carries no such extra.
        videoView.setVideoPath(getIntent().getStringExtra("pathvideo"));
        videoView.start();
    }
}
