/*
 * Starts an upload for a file message when its layout is tapped. The wheel is shown and the layout
 * and button are hidden. The message at the stored position is then set to event "PGR" and saved,
 * and UploadService is started with a FileSerialize of the message id and local file name.
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.core.filetransfer.upload.UploadService;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.sql.SQLException;

class UploadLayoutClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ProgressWheel progressWheel;
    final RelativeLayout layout;
    final Button button;
    final int position;

    UploadLayoutClickListener(
            ChatAdapter adapter,
            ProgressWheel progressWheel, RelativeLayout layout, Button button,
            int position) {
        super();
        this.adapter = adapter;
        this.progressWheel = progressWheel;
        this.layout = layout;
        this.button = button;
        this.position = position;
    }

    public void onClick(View view) {
        // Hiding the controls first keeps the tap from being repeated while the upload is being
        // set up.
        this.progressWheel.setVisibility(View.VISIBLE);
        this.layout.setVisibility(View.GONE);
        this.button.setVisibility(View.GONE);
        ChatMessage chatMessage = adapter.messages.get(position);
        // Saving comes before starting the service; a SQLException is only printed, and the
        // service still starts.
        chatMessage.setEvent("PGR");
        try {
            adapter.activity.dbHelper.chatMessageDao.update(chatMessage);
        } catch (SQLException e) {
            e.printStackTrace();

        }

        // The local path is recovered by parsing the message text into a ContentFile, and
        // FileSerialize pairs that path with the message id.
        ContentFile file = MessageUtils.parseFile(chatMessage.getText());
        FileSerialize fseralized = new FileSerialize(chatMessage.getMsg_id(), file.getLocalname());

        Intent intent = new Intent(adapter.activity, UploadService.class);
        intent.putExtra("file",fseralized);
        adapter.activity.startService(intent);

    }

}
