/*
 * Keeps the wheel object and the file, not a row position, so it updates exactly the wheel it was
 * given. The adapter argument is not stored.
 */
package com.ralviza.chat.view.adapter;

import com.ralviza.chat.entity.message.ContentFile;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Shows the file's stored progress on the wheel of its visible row, the way getView does when it
 * builds the row. It must run on the UI thread.
 */
class ProgressRefreshRunnable implements Runnable {
    final ProgressWheel progressWheel;
    final ContentFile file;

    ProgressRefreshRunnable(ChatAdapter adapter, ProgressWheel progressWheel, ContentFile file) {
        this.progressWheel = progressWheel;
        this.file = file;
    }

    @Override
    public void run() {
        // As in getView, a progress of zero or below leaves the wheel as it is.
        if (file.getProgress() > 0) {
            progressWheel.setProgress(file.getProgress() / 100);
        }
    }
}
