/*
 * The listener is built with every object the row needs, so no lookup is done when the folder
 * arrives. The in-memory message is changed and saved first. Then a service intent carries a
 * FileSerialize of the message id and the absolute target path.
 */
package com.ralviza.chat.view.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.core.filetransfer.download.DownloadingService;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.MessageUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.sql.SQLException;

import ar.com.daidalos.afiledialog.FileChooserDialog;

/**
 * Takes the folder chosen in the chooser opened by ChatAdapter.chooseSaveLocation, closes the
 * chooser and downloads the received file into that folder under its own name.
 */
class SaveLocationListener implements FileChooserDialog.OnFileSelectedListener {
    final ChatAdapter adapter;
    final ContentFile file;
    final ChatMessage message;
    final FileChooserDialog dialog;
    final ProgressWheel progressWheel;
    final RelativeLayout layout;

    SaveLocationListener(ChatAdapter adapter, ContentFile file, ChatMessage message,
                         FileChooserDialog dialog, ProgressWheel progressWheel, RelativeLayout layout) {
        this.adapter = adapter;
        this.file = file;
        this.message = message;
        this.dialog = dialog;
        this.progressWheel = progressWheel;
        this.layout = layout;
    }

    @Override
    public void onFileSelected(Dialog source, File folder) {
        // The file keeps its own name inside the chosen folder; for example, folder Download and
        // name a.jpg give Download/a.jpg.
        download(new File(folder, file.getName()));
    }

    /**
     * Same steps as the other download listeners, except that the service gets the chosen target
     * path: DownloadTask writes a plain file ("F") there.
     */
    private void download(File target) {
        dialog.dismiss();

        // The wheel takes the place of the row's action layout while the download runs.
        progressWheel.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);

        // The flag is set on the ContentFile before the tag is rebuilt from it, so the text saved
        // below already marks the file as downloaded.
        file.setDownloaded(true);
        message.setEvent("PGR");
        message.setText(MessageUtils.toFileTag(file));

        // A failed update is only logged. The download still starts, and the objects in memory
        // keep the new state.
        try {
            adapter.activity.dbHelper.chatMessageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An absolute path is passed, so the service does not depend on any working directory.
        FileSerialize fileSerialize = new FileSerialize(message.getMsg_id(), target.getAbsolutePath());
        // The adapter's activity is the context here, because a chooser listener has none of its
        // own.
        Intent downloadingService = new Intent(adapter.activity, DownloadingService.class);
        downloadingService.putExtra("file", fileSerialize);
        adapter.activity.startService(downloadingService);
    }
}
