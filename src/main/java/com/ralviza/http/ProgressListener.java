/*
 * A callback through which a transfer reports how far it has got, and through which it can be
 * stopped by throwing.
 */
package com.ralviza.http;

import java.io.IOException;

/**
 * Called after every block sent (file bytes of an upload) or received (a download), with the bytes
 * done so far and the total (-1 when the server gives no length). An IOException thrown here ends
 * the request, which then fails with it.
 */
public interface ProgressListener {

    void onProgress(int current, int total) throws IOException;
}
