package com.ralviza.http;

/**
 * Called after every block sent (file bytes of an upload) or received (a download), with the bytes
 * done so far and the total (-1 when the server gives no length).
 */
public interface ProgressListener {

    void onProgress(int current, int total);
}
