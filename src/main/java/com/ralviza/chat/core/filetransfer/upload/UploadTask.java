/*
 * Runs one queued upload: run looks up the chat message whose msg_id matches and, if it finds one,
 * posts its local file to the server with the session's username and password. The progress and
 * result listeners it creates update the message and this task's progress field, which the service
 * reads when it builds broadcasts.
 */
package com.ralviza.chat.core.filetransfer.upload;

import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;
import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.FileRequest;
import com.ralviza.chat.mapper.MessageUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

class UploadTask implements Runnable{

    private String messageId;
    private final FileSerialize file;
    /**
     * Written by the progress listener; starting at 0 lets the first progress callback save the
     * message.
     */
    long lastUpdateTime;
    UploadService service;
    float progress;

    public UploadTask(UploadService context,String messageId, FileSerialize file){
        this.messageId = messageId;
        this.file = file;
        this.service = context;
    }

    private void upload(ChatMessage item) {
        HttpRequest<FileRequest> request = new HttpRequest<FileRequest>(
                true,
                "https://messenger.example/api/file",
                HttpMethod.Post, new UploadResultListener(this, item), new FileRequest()
        );
        request.addParam("username", SessionState.username);
        request.addParam("password", SessionState.password);
        // The local path is parsed from the file tag stored in the message text.
        request.addFile("userfile", new File(MessageUtils.parseFile(item.getText()).getLocalname()));
        request.setProgressListener(new UploadProgressListener(this,item));
        request.send();
    }

    public String getMessageId() {
        return messageId;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void run() {
        try {
            List<ChatMessage> result = service.dbHelper.chatMessageDao.queryForEq("msg_id", messageId);
            // No matching row means no request and no callbacks; if several rows match, only the
            // first is sent.
            if (result.size() > 0) {
                upload(result.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
