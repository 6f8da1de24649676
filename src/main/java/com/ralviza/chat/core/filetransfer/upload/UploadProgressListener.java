/*
 * Turns HTTP upload progress callbacks into updates of the chat message being sent. Each call
 * re-parses the file tag in the message text and writes back the new size, percent and category.
 * It saves the message at most once per 300 ms per task, then stores the percent on the task so
 * the service's throttled broadcast carries it.
 */
package com.ralviza.chat.core.filetransfer.upload;

import com.ralviza.http.ProgressListener;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;

import java.sql.SQLException;

class UploadProgressListener implements ProgressListener {
    final UploadTask task;
    final ChatMessage message;

    UploadProgressListener(UploadTask task, ChatMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void onProgress(int progress, int total) {
        // Percent as a float: 512 of 2048 bytes gives 25.0, while a total of 0 yields NaN or
        // Infinity.
        float fProgress = progress / (float) total * 100;
        ContentFile c = MessageUtils.parseFile(message.getText());
        c.setSize(total);
        c.setProgress(fProgress);
        c.setType(FileTypes.getFileCategory(c.getName()));
        message.setText(MessageUtils.toFileTag(c));
        try {
            // the database is written at most every 300 ms
            if (System.currentTimeMillis() - task.lastUpdateTime > 300) {
                task.lastUpdateTime = System.currentTimeMillis();
                task.service.dbHelper.chatMessageDao.update(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        task.progress = fProgress;
        task.service.sendProgressUpdate();
    }
}
