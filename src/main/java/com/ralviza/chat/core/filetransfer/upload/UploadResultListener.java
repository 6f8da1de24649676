/*
 * Finishes an upload once the HTTP request answers. A reply with success true rewrites the
 * message's file tag with the server file name as URL, the scaled size, its category, 100 percent
 * and the downloaded flag, and marks the message FILE_SUCCESS. A reply with success false or a
 * transport error marks it FILE_FAILED and shows the reason in a toast. Every path saves the
 * message, forces a progress broadcast and posts a notification carrying the message: 991 after
 * success, 992 after failure.
 */
package com.ralviza.chat.core.filetransfer.upload;

import com.ralviza.http.ResultCallback;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.FileRequest;
import com.ralviza.chat.entity.MessageEvent;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.system.ToastUtils;

import java.sql.SQLException;

class UploadResultListener implements ResultCallback {
    final UploadTask task;
    final ChatMessage message;

    UploadResultListener(UploadTask task, ChatMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void onSuccess(Object o) {
        // The request was built with a FileRequest, so the callback object is cast to that type; a
        // null success flag throws on unboxing.
        FileRequest result = (FileRequest) o;
        if (result.getSuccess()) {
            ContentFile c = MessageUtils.parseFile(message.getText());
            c.setUrl(result.getContent().getFileName());
            // The reported size is multiplied by 1000, so 12.5 becomes 12500.
            c.setSize(result.getContent().getFileSize() * 1000);
            c.setType(FileTypes.getFileCategory(result.getContent().getFileName()));
            c.setProgress(100);
            c.setDownloaded(true);
            if (result.getSuccess()) {
                message.setEvent(MessageEvent.FILE_SUCCESS);
            } else {
                message.setEvent(MessageEvent.FILE_FAILED);
            }
            message.setText(MessageUtils.toFileTag(c));
            try {
                task.service.dbHelper.chatMessageDao.update(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            task.service.sendProgressIfDue(true);
            NotificationCenter.getInstance().postNotification(991, new Object[]{message});
        } else {
            message.setEvent(MessageEvent.FILE_FAILED);
            try {
                task.service.dbHelper.chatMessageDao.update(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            task.service.sendProgressIfDue(true);
            NotificationCenter.getInstance().postNotification(992, new Object[]{message});
            ToastUtils.showToast(result.getMessage());
        }
    }

    @Override
    public void onError(String result) {
        message.setEvent(MessageEvent.FILE_FAILED);
        try {
            task.service.dbHelper.chatMessageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        task.service.sendProgressIfDue(true);
        ToastUtils.showToast(result);
        NotificationCenter.getInstance().postNotification(992, new Object[]{message});
    }
}
