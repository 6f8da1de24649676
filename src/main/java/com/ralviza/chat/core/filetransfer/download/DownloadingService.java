/*
 * Queues file downloads from incoming intents and reports their progress. Each intent carries a
 * FileSerialize under "file", and onHandleIntent wraps it in a DownloadTask, adds it to
 * activeDownloads and submits it to a pool of five threads. So up to five downloads run at once,
 * and onHandleIntent returns without waiting. The progress of all active tasks goes out as one
 * local broadcast, at most once per 300 ms unless forced, and a local cancel broadcast reaches
 * DownloadReceiver.
 */
package com.ralviza.chat.core.filetransfer.download;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.db.DatabaseHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadingService
        extends IntentService {

    public static final String CANCEL_DOWNLOAD_ACTION;
    public static String PROGRESS_UPDATE_ACTION;
    public DatabaseHelper helper;
    private boolean pendingUpdate;
    private boolean receiverRegistered;
    private long lastUpdateTime = 0;
    private final BroadcastReceiver cancelReceiver = new DownloadReceiver(this);
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared by tasks, callbacks and the receiver on different threads; the copy-on-write list
     * lets each iterate while others add or remove.
     */
    List<DownloadTask> activeDownloads = new CopyOnWriteArrayList<DownloadTask>();

    private synchronized void broadcastProgress(String[] ids, float[] progress) {
        Intent i = new Intent();
        i.setAction(PROGRESS_UPDATE_ACTION);
        i.putExtra("message_id", ids);
        i.putExtra("progress", progress);
        // The two arrays are parallel: progress[i], in percent, belongs to the message id at
        // ids[i].
        i.putExtra("oneshot", true);
        broadcastManager.sendBroadcast(i);
    }

    private void registerReceiver() {
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CANCEL_DOWNLOAD_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
            receiverRegistered = false;
        }
    }

    public void publishProgress() {
        publishProgressThrottled(false);
    }

    public void publishProgressThrottled(boolean force) {
        // An unforced call 200 ms after the last broadcast sends nothing, while one 301 ms after
        // sends.
        if (force || (System.currentTimeMillis() - lastUpdateTime > 300)) {
            lastUpdateTime = System.currentTimeMillis();

            List<DownloadTask> tasks = activeDownloads;
            String[] ids = new String[tasks.size()];
            float[] progress = new float[tasks.size()];
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask dt = tasks.get(i);
                ids[i] = dt.getMessageId();
                progress[i] = dt.getProgress();
            }
            broadcastProgress(ids, progress);
        }
    }

    public DownloadingService() {
        super("DownloadingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // shutdown refuses new submissions but lets running downloads continue.
        executor.shutdown();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileSerialize fs = intent.getParcelableExtra("file");
        DownloadTask task = new DownloadTask(this, fs.getMessageId(), fs);
        activeDownloads.add(task);
        executor.submit(task);
        publishProgressThrottled(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( pendingUpdate ) {
            publishProgressThrottled(true);
        }
        // onStartCommand runs before the intent reaches onHandleIntent, so tasks always find the
        // helper set.
        if (helper == null) {
            helper = new DatabaseHelper(getBaseContext());
        }
        return super.onStartCommand(intent,flags,startId);
    }

    static
    {
        PROGRESS_UPDATE_ACTION = DownloadingService.class.getName() + ".progress_update";
        CANCEL_DOWNLOAD_ACTION = DownloadingService.class.getName() + "action_cancel_download";
    }
}
