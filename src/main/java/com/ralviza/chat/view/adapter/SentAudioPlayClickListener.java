/*
 * Toggles playback of a sent audio message through the adapter's single shared audioPlayer. The
 * row position and the icon view are fixed when the listener is made. The icon is switched before
 * the player call, so the tapped row changes at once.
 */
package com.ralviza.chat.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;

class SentAudioPlayClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ImageView imageView;

    SentAudioPlayClickListener(ChatAdapter adapter, int position, ImageView imageView) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
    }


    public void onClick(View view) {
        // The file is parsed from the message text at click time, so it follows the latest stored
        // tag. It is used only when playback starts.
        ContentFile file = MessageUtils.parseFile(adapter.messages.get(position).getText());

        // The shared player's state decides: if anything is playing it is stopped, even if another
        // row started it; the rows are drawn again, so that row shows the play icon.
        if(adapter.audioPlayer.isPlaying()) {
            imageView.setImageResource(R.drawable.ic_media_play);
            adapter.audioPlayer.getPlayer().stop();
            adapter.notifyDataSetChanged();
        } else {
            imageView.setImageResource(R.drawable.ic_media_stop);
            // Playback is started with the file's local name and keyed by the message id.
            adapter.audioPlayer.play(file.getLocalname(),adapter.messages.get(position).getMsg_id());
            // The completion listener is attached after play(), to whatever player
            // getPlayer() returns at that point.
            adapter.audioPlayer.getPlayer().setOnCompletionListener(new PlaybackCompletionListener(this));
        }
    }
}
