/*
 * Closes the video player screen when playback reaches the end of the media.
 */
package com.ralviza.chat.view;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final ActivityVidPlayer player;

    VideoCompletionListener(ActivityVidPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.finish();
    }
}
