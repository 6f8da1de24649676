/*
 * Forwards download progress broadcasts to a ChatAdapter, either as a batch of message ids with
 * matching progress values or as a single id with a single value. Intents with any other action
 * are ignored.
 */
package com.ralviza.chat.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviza.chat.core.filetransfer.download.DownloadingService;

import org.jivesoftware.smack.util.StringUtils;

class DownloadProgressReceiver extends BroadcastReceiver {

    final ChatAdapter adapter;

    DownloadProgressReceiver (ChatAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is dereferenced directly, so an intent with no action would throw here.
        if (intent.getAction().equals(DownloadingService.PROGRESS_UPDATE_ACTION)) {
            // A "oneshot" intent carries two parallel arrays, which are passed on unchanged with
            // no length or null check.
            if (intent.getBooleanExtra("oneshot", false)) {
                float[] progresses = intent.getFloatArrayExtra("progress");
                String[] msgIds = intent
                        .getStringArrayExtra("message_id");
                adapter.updateProgresses(msgIds, progresses);
            } else {
                // A missing progress extra reads as -1.0f, and the update is skipped only when the
                // message id is null or empty.
                float progress = intent.getFloatExtra("progress",
                        -1.0f);
                String msgId = intent.getStringExtra("message_id");

                if (!StringUtils.isNullOrEmpty(msgId)) {
                    adapter.updateProgress(msgId, progress);
                }
            }

        }
    }
}
