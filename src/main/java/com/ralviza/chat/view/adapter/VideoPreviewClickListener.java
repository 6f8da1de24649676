/*
 * Opens the player from a video preview. When clicked, it parses the message text at the stored
 * position into a ContentFile and starts ActivityVidPlayer with that file's local path under
 * "pathvideo".
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.view.View;

import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.view.ActivityVidPlayer;

class VideoPreviewClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;


    VideoPreviewClickListener(ChatAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        // The index is resolved against adapter.messages only when clicked, so it has to still
        // point at the same message.
        ContentFile file = MessageUtils.parseFile(adapter.messages.get(position).getText());
        Intent i = new Intent(adapter.context,ActivityVidPlayer.class);
        i.putExtra("pathvideo",file.getLocalname());
        adapter.context.startActivity(i);
    }
}
