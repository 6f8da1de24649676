/*
 * On each progress report, aborts a cancelled download by throwing IOException. Otherwise it
 * stores the percentage in the message's file tag and on the task, then asks the service for a
 * throttled broadcast. The message is written to the database at most once per 300 ms per task.
 */
package com.ralviza.chat.core.filetransfer.download;

import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.http.ProgressListener;

import java.io.IOException;
import java.sql.SQLException;

class ProgressCallback implements ProgressListener {

    final DownloadTask task;
    final ChatMessage message;

    ProgressCallback(DownloadTask task, ChatMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void onProgress(int current, int total) throws IOException {
        if (task.cancelled) {
            throw new IOException("Download cancelled");
        }
        // Reading 512 of 2048 bytes gives 25.0.
        float progress = (float) current / total * 100f;
        ContentFile file = MessageUtils.parseFile(message.getText());
        file.setSize(total);
        file.setProgress(progress);
        file.setType(FileTypes.getFileCategory(file.getName()));
        message.setText(MessageUtils.toFileTag(file));
        try {
            if (System.currentTimeMillis() - task.lastUpdate > 300) {
                task.lastUpdate = System.currentTimeMillis();
                task.service.helper.chatMessageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The task's progress updates on every call, even when the database write was skipped.
        task.progress = progress;
        task.service.publishProgress();
    }

}
