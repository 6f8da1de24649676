package com.ralviza.chat.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.message.ContentFile;

class AudioPlayClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ImageView imageView;
    final ContentFile file;
    final int position;

    AudioPlayClickListener(ChatAdapter adapter, ImageView imageView, ContentFile file, int position) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // isPlaying is adapter-wide. A click while any clip plays stops it and shows the play icon
        // on this row; the rows are drawn again, so the row that was playing shows it too.
        if (adapter.audioPlayer.isPlaying()){
            imageView.setImageResource(R.drawable.ic_media_play);
            adapter.audioPlayer.getPlayer().stop();
            adapter.notifyDataSetChanged();
        } else {
            imageView.setImageResource(R.drawable.ic_media_stop);
            //start play audio
            adapter.audioPlayer.play(file.getLocalname(), adapter.messages.get(position).getMsg_id());
            // The completion listener is set after play() and replaced on each start, so it resets
            // this row's icon.
            adapter.audioPlayer.getPlayer().setOnCompletionListener(new AudioCompletionListener(AudioPlayClickListener.this));
        }
    }
}
