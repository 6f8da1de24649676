/*
 * Downloads the file attached to one chat message. run loads the message by its id from the
 * database, then either starts an HTTP download or, when no message matches, removes itself from
 * the service's active list. A DownloadCallback finishes the message, and a ProgressCallback
 * reports progress and aborts once cancel has set the flag.
 */
package com.ralviza.chat.core.filetransfer.download;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.db.MediaFolders;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

class DownloadTask implements Runnable {

    private final FileSerialize fileSerialize;
    /**
     * Volatile because cancel is called from the broadcast receiver while ProgressCallback reads
     * the flag on the download thread.
     */
    volatile boolean cancelled;
    private String messageId;
    DownloadingService service;

    /**
     * Both fields are written by ProgressCallback, and lastUpdate throttles its database writes.
     */
    float progress;
    long lastUpdate;

    public DownloadTask(DownloadingService service, String id, FileSerialize fs) {
        messageId = id;
        fileSerialize = fs;
        this.service = service;
    }

    private void downloadFile(ChatMessage m) {
        ContentFile file = MessageUtils.parseFile(m.getText());
        String type = FileTypes.getFileCategory(file.getUrl());
        File targetFile;
        // Pictures, audio and video go to their media folder, named as the sender's normalized
        // username, an underscore and the file's URL name; a normalized sender bob with file a.jpg
        // gives bob_a.jpg. Any other category uses the FileSerialize path.
        if (type.equals("PICTURE")) {
            targetFile = new File(MediaFolders.getImageDir(), AccountUtils.normalizeUsername(m.getFrom().getUsername()) + "_" + file.getUrl());
        } else if (type.equals("AUDIO")) {
            targetFile = new File(MediaFolders.getAudioDir(), AccountUtils.normalizeUsername(m.getFrom().getUsername()) + "_" + file.getUrl());
        } else if (type.equals("VIDEO")) {
            targetFile = new File(MediaFolders.getVideoDir(), AccountUtils.normalizeUsername(m.getFrom().getUsername()) + "_" + file.getUrl());
        } else {
            targetFile = new File(fileSerialize.getFilePath());
        }
        HttpRequest<File> downloadRequest = new HttpRequest<>(true, "http://messenger.example/uploads/" + file.getUrl(), HttpMethod.Download, new DownloadCallback(this, m), targetFile);
        downloadRequest.setProgressListener(new ProgressCallback(this, m));
        downloadRequest.send();
    }

    public String getMessageId() {
        return messageId;
    }

    public float getProgress() {
        return progress;
    }

    public FileSerialize getFileSerialize() {
        return fileSerialize;
    }

    public void cancel() {
        cancelled = true;
    }


    @Override
    public void run() {

        try {
            List<ChatMessage> list = service.helper.chatMessageDao.queryForEq("msg_id", messageId);
            if (list.size() > 0) {
                downloadFile(list.get(0));
            } else {
                service.activeDownloads.remove(this);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
