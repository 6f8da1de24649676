/*
 * Accepts upload requests as intents and runs each one as an UploadTask on a single background
 * thread shared by all instances. onHandleIntent builds the task from the parcelled file, queues
 * it and records it in uploadTasks. The service reads that list to broadcast every task's message
 * id and progress through LocalBroadcastManager. Tasks and their listeners call back into
 * sendProgressUpdate or sendProgressIfDue, and reach the database through dbHelper, which
 * onStartCommand creates before the first intent is queued.
 */
package com.ralviza.chat.core.filetransfer.upload;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ralviza.chat.core.filetransfer.FileSerialize;
import com.ralviza.chat.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends IntentService {

    /**
     * Action of the local broadcast; receivers read the parallel arrays message_id and progress,
     * where index i of each belongs to the same task.
     */
    public static String PROGRESS_UPDATE_ACTION =
            UploadService.class.getName() + ".progress_update";

    /**
     * Time of the last broadcast, shared by every task's updates; the starting 0 lets the first
     * one through.
     */
    private long lastBroadcastTime = 0;
    public DatabaseHelper dbHelper;

    /**
     * A single thread, shared by every instance, so uploads run one at a time in the order they
     * were queued.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    private boolean pendingFlush;
    private List<UploadTask> uploadTasks = new ArrayList<>();


    public UploadService() {
        super("UploadingService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    private synchronized void broadcastProgress(String[] messagesId,
                                                float[] progress) {
        Intent intent = new Intent();
        intent.setAction(PROGRESS_UPDATE_ACTION);
        intent.putExtra("message_id", messagesId);
        intent.putExtra("progress", progress);
        intent.putExtra("oneshot", true);
        localBroadcastManager.sendBroadcast(intent);
    }


    public void sendProgressUpdate() {
        sendProgressIfDue(false);
    }


    /**
     * After a broadcast at 1000 ms, a call at 1200 is dropped and one at 1301 sends; a forced call
     * always sends and restarts the window.
     */
    public void sendProgressIfDue(boolean force) {
        // at most one broadcast every 300 ms unless forced
        if (force || System.currentTimeMillis() - lastBroadcastTime > 300) {
            lastBroadcastTime = System.currentTimeMillis();
            List<UploadTask> tasks = uploadTasks;
            String[] msgIds = new String[tasks.size()];
            float[] progress = new float[tasks.size()];
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask task = tasks.get(i);
                msgIds[i] = task.getMessageId();
                progress[i] = task.getProgress();
            }
            broadcastProgress(msgIds, progress);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("UploadService","handle intent pada upload service");
        FileSerialize file = intent.getParcelableExtra("file");
        UploadTask uploadTask = new UploadTask(UploadService.this, file.getMessageId(), file);
        // Submitting hands the upload to the executor, so this method returns without waiting for
        // the transfer.
        executor.submit(uploadTask);
        uploadTasks.add(uploadTask);
        sendProgressIfDue(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pendingFlush) {
            sendProgressIfDue(true);
        }
        // Set before super.onStartCommand queues the intent, so dbHelper exists before that
        // intent's task runs. Later starts keep the same helper.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getBaseContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
