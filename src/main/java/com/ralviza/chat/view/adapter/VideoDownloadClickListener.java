/*
 * Starts the download of a received video when its row is tapped. The message at position is taken
 * from adapter.messages, its file tag is rewritten and saved, and DownloadingService is started
 * with a FileSerialize of the message id and URL.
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

class VideoDownloadClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ProgressWheel progressWheel;
    final int position;
    final RelativeLayout actionLayout;
    final RelativeLayout statusLayout;

    VideoDownloadClickListener(
            ChatAdapter adapter,
            ProgressWheel progressWheel,
            RelativeLayout actionLayout,
            RelativeLayout statusLayout, int position) {
        super();
        this.adapter = adapter;
        this.progressWheel = progressWheel;
        this.actionLayout = actionLayout;
        this.statusLayout = statusLayout;
        this.position = position;
    }

    /**
     * Leaves only the wheel visible, marks the file downloaded, stores event "PGR" and rewrites
     * the message text tag, all before persisting.
     */
    public void onClick(View view) {
        this.progressWheel.setVisibility(View.VISIBLE);
        this.actionLayout.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.GONE);
        // The position is fixed when the listener is built, so adapter.messages must still hold
        // the same message at that index when the tap arrives.
        ChatMessage chatMessage = adapter.messages.get(position);
        ContentFile file = MessageUtils.parseFile(chatMessage.getText());
        file.setDownloaded(true);
        chatMessage.setEvent("PGR");
        // The tag is rebuilt from the changed file, so the downloaded flag lives in the message
        // text that the update then stores.
        chatMessage.setText(MessageUtils.toFileTag(file));
        // A failed database update is only logged, and the download service starts anyway.
        try {
            adapter.activity.dbHelper.chatMessageDao.update(chatMessage);
        } catch (SQLException e) {
            e.printStackTrace();

        }

        // Downloads are keyed by message id and the remote URL, whereas the upload listeners pass
        // the local file name.
        FileSerialize fseralized = new FileSerialize(chatMessage.getMsg_id(), file.getUrl());

        Intent intent = new Intent(adapter.activity, DownloadingService.class);
        // The extra uses the key "file", the same key SaveLocationListener puts its FileSerialize
        // under.
        intent.putExtra("file",fseralized);
        adapter.activity.startService(intent);
    }

}
