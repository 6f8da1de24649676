/*
 * Handles the cancel-download broadcast: it finds the active DownloadTask whose FileSerialize
 * carries the message id from the "id" extra and sets that task's cancelled flag.
 */
package com.ralviza.chat.core.filetransfer.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {
    final DownloadingService service;

    DownloadReceiver(DownloadingService downloadingService) {
        super();
        service = downloadingService;
    }

    @Override
    public void onReceive(Context c, Intent i) {

        if ( i.getAction().equals( DownloadingService.CANCEL_DOWNLOAD_ACTION ) ) {
            String id = i.getStringExtra("id");
            // A missing or empty id cancels nothing, and only the first matching task is
            // cancelled.
            if ( id != null && id.length() > 0 ) {
                for (DownloadTask task : service.activeDownloads) {
                    if ( task.getFileSerialize().getMessageId().equals(id) ) {
                        task.cancel();
                        break;
                    }
                }
            }
        }

    }

}
