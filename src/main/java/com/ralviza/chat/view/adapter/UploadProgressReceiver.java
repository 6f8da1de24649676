/*
 * Forwards upload progress broadcasts to a ChatAdapter, either as parallel arrays of message ids
 * and progress values or as one id with one value. Intents with any other action are ignored.
 */
package com.ralviza.chat.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviza.chat.core.filetransfer.upload.UploadService;

import org.jivesoftware.smack.util.StringUtils;

class UploadProgressReceiver extends BroadcastReceiver {

    final ChatAdapter adapter;

    UploadProgressReceiver(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is called without a null check, so this receiver relies on every intent
        // having an action.
        if (intent.getAction().equals(UploadService.PROGRESS_UPDATE_ACTION)) {
            // In oneshot mode, both arrays go to updateProgresses unchanged, without checks on
            // their lengths or nulls.
            if (intent.getBooleanExtra("oneshot", false)) {
                float[] progresses = intent.getFloatArrayExtra("progress");
                String[] msgIds = intent
                        .getStringArrayExtra("message_id");
                adapter.updateProgresses(msgIds, progresses);
            } else {
                // If no progress extra is present the value is -1.0f; only a null or empty message
                // id stops the update.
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
