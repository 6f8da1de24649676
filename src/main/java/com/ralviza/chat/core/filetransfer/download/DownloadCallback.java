/*
 * Finishes the download for one ChatMessage. On success it rewrites the message's file tag with
 * the saved file's local path, 100% progress and the downloaded flag; on error it marks the
 * message failed. Either way it saves the message, forces a progress broadcast, drops the task
 * from the service's active list and posts a notification carrying the message (993 on success,
 * 994 on error).
 */
package com.ralviza.chat.core.filetransfer.download;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.system.ToastUtils;
import com.ralviza.http.ResultCallback;

import java.io.File;
import java.sql.SQLException;

class DownloadCallback implements ResultCallback {

    final DownloadTask task;
    final ChatMessage message;

    DownloadCallback(DownloadTask task, ChatMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void onSuccess(Object o) {
        // The request is an HttpRequest<File> given a target file, so the result is the file
        // written.
        File downloadedFile = (File) o;
        ContentFile file = MessageUtils.parseFile(message.getText());
        file.setType(FileTypes.getFileCategory(file.getName()));
        file.setProgress(100.0F);
        file.setDownloaded(true);
        file.setLocalname(downloadedFile.getAbsolutePath());
        message.setEvent("FSUC");
        message.setText(MessageUtils.toFileTag(file));
        try {
            task.service.helper.chatMessageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The forced broadcast runs while the task is still in activeDownloads, so listeners see
        // it once more before it is dropped.
        task.service.publishProgressThrottled(true);
        task.service.activeDownloads.remove(task);
        NotificationCenter.getInstance().postNotification(993, new Object[]{message});
    }

    @Override
    public void onError(String error) {
        message.setEvent("FFAIL");
        try {
            task.service.helper.chatMessageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        task.service.publishProgressThrottled(true);
        task.service.activeDownloads.remove(task);
        ToastUtils.showToast(error);
        NotificationCenter.getInstance().postNotification(994, new Object[]{message});

    }
}
