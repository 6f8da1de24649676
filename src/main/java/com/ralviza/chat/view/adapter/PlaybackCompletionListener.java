/*
 * When a MediaPlayer finishes, resets the owning SentAudioPlayClickListener's image view to the
 * play icon, so the control can be pressed again.
 */
package com.ralviza.chat.view.adapter;

import android.media.MediaPlayer;

import com.ralviza.chat.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SentAudioPlayClickListener owner;

    PlaybackCompletionListener(SentAudioPlayClickListener playClickListener) {
        super();
        this.owner = playClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.imageView.setImageResource(R.drawable.ic_media_play);
    }
}
