/*
 * Plays a video message when tapped. At click time it parses the ContentFile from the text of the
 * message at the stored position, then starts ActivityVidPlayer with the local path in the
 * "pathvideo" extra.
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.view.View;

import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.view.ActivityVidPlayer;

class VideoClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;


    VideoClickListener(ChatAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }


    public void onClick(View view) {
        // The message is looked up at click time, so the position must still index the video
        // message in adapter.messages.
        ContentFile file = MessageUtils.parseFile(adapter.messages.get(position).getText());
        Intent i = new Intent(adapter.context,ActivityVidPlayer.class);
        i.putExtra("pathvideo",file.getLocalname());
        adapter.context.startActivity(i);
    }
}
