/*
 * Handles the resume tap on an attachment row the same way as a fresh download tap. It shows the
 * progress wheel and hides the button and cancel layouts. It then sets the file tag's downloaded
 * flag and the PGR event on the message and stores it. Last, it starts DownloadingService with the
 * message id and URL.
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.sql.SQLException;

class ResumeDownloadClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ProgressWheel progressWheel;
    final RelativeLayout buttonLayout, cancelLayout;
    final int position;

    ResumeDownloadClickListener(ChatAdapter adapter, ProgressWheel progressWheel, RelativeLayout buttonLayout, RelativeLayout cancelLayout, int position) {
        this.adapter = adapter;
        this.progressWheel = progressWheel;
        this.buttonLayout = buttonLayout;
        this.cancelLayout = cancelLayout;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        progressWheel.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        // position is the index bound when the row was drawn; if messages changed since then, a
        // different message gets updated.
        ChatMessage chatMessage = adapter.messages.get(position);
        ContentFile file = MessageUtils.parseFile(chatMessage.getText());
        file.setDownloaded(true);
        chatMessage.setEvent("PGR");
        chatMessage.setText(MessageUtils.toFileTag(file));

        try {
            adapter.activity.dbHelper.chatMessageDao.update(chatMessage);
        } catch (SQLException e) {
            // Errors from the DAO update are printed and otherwise ignored, so the service starts
            // even when the row was not saved.
            e.printStackTrace();
        }

        FileSerialize fileSerialize = new FileSerialize(chatMessage.getMsg_id(), file.getUrl());
        Intent downloadingService = new Intent(adapter.activity, DownloadingService.class);
        downloadingService.putExtra("file", fileSerialize);
        adapter.activity.startService(downloadingService);
    }
}
