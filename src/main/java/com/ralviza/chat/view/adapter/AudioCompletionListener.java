/*
 * Sets a chat row's audio button back to the play icon when the adapter's media player finishes a
 * clip. It uses the image view held by the click listener that started playback.
 */
package com.ralviza.chat.view.adapter;

import android.media.MediaPlayer;

import com.ralviza.chat.R;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayClickListener playClickListener;

    AudioCompletionListener(AudioPlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playClickListener.imageView.setImageResource(R.drawable.ic_media_play);
    }
}
