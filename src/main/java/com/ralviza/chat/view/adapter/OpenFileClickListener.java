package com.ralviza.chat.view.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.util.FileUtils;

import java.io.File;

class OpenFileClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ContentFile file;

    OpenFileClickListener(ChatAdapter adapter, ContentFile file) {
        super();
        this.adapter = adapter;
        this.file = file;
    }

    public void onClick(View view) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extension = FileUtils.getExtension(file.getLocalname());
        // substring(1) drops the first character, so a value like ".pdf" becomes "pdf", the
        // dotless form MimeTypeMap looks up; an unknown extension yields a null type.
        String type = mime.getMimeTypeFromExtension(extension.substring(1));
        File outFile = new File(file.getLocalname());
        Uri uri = Uri.fromFile(outFile);
        intent.setDataAndType(uri, type);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when adapter.context is not an
        // Activity.
        intent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.context,
                    adapter.context
                            .getString(R.string.no_handler_file),
                    Toast.LENGTH_LONG).show();

        }
    }
}
