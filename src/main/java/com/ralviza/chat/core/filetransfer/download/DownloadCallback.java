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
    final ChatMessage m;

    DownloadCallback(DownloadTask task, ChatMessage m) {
        this.task = task;
        this.m = m;
    }

    @Override
    public void onSuccess(Object o) {
        File fileSerialized = (File) o;
        ContentFile file = MessageUtils.parseFile(m.getText());
        file.setType(FileTypes.getFileCategory(file.getName()));
        file.setProgress(100.0F);
        file.setDownloaded(true);
        file.setLocalname(fileSerialized.getAbsolutePath());
        m.setEvent("FSUC");
        m.setText(MessageUtils.toFileTag(file));
        try {
            task.service.helper.chatMessageDao.update(m);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        task.service.publishProgressThrottled(true);
        task.service.activeDownloads.remove(task);
        NotificationCenter.getInstance().postNotification(993, new Object[]{m});
    }

    @Override
    public void onError(String error) {
        m.setEvent("FFAIL");
        try {
            task.service.helper.chatMessageDao.update(m);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        task.service.publishProgressThrottled(true);
        task.service.activeDownloads.remove(task);
        ToastUtils.showToast(error);
        NotificationCenter.getInstance().postNotification(994, new Object[]{m});

    }
}
