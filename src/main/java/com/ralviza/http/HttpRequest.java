/*
 * A request is built, given its params, files and an optional progress listener, and then sent.
 * run() picks download() or post() by method. Both check for a 2xx status with checkStatus and
 * stream through copy(), which also reports progress. Any IOException or Gson parse error becomes
 * onError with the exception text; otherwise onSuccess gets the parsed object or the written File.
 */
package com.ralviza.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request. A Post sends the added params as a form, or as multipart/form-data once a file
 * is added, and parses the JSON answer with Gson into the class of the object given. A Download
 * writes the body into the File given and hands that File back. The result or the error goes to
 * the callback on the thread that ran the request.
 */
public class HttpRequest<T> {

    /**
     * One Gson instance is shared by all requests; Gson is thread-safe, so concurrent requests may
     * use it.
     */
    private static final Gson gson = new Gson();

    /**
     * true: send() runs the request on the calling thread and returns when it is done (the upload
     * and download tasks already run on their service's executor). false: send() starts a new
     * thread and returns at once (the sign-up screens call it from a click).
     */
    private final boolean synchronous;
    private final String url;
    private final HttpMethod method;
    private final ResultCallback<T> callback;
    /**
     * For a Post only its runtime class is used, to tell Gson what to build, so it must not be
     * null. For a Download it must be the File to write, and that same object is the result.
     */
    private final T object;
    /**
     * LinkedHashMap keeps the order of the addParam calls, which is the order on the wire. Adding
     * a name again replaces its value and keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Any entry switches a Post to multipart; entries keep their order the same way params do.
     */
    private final Map<String, File> files = new LinkedHashMap<>();
    /**
     * Optional; when it is null, copy() reports nothing.
     */
    private ProgressListener progressListener;

    public HttpRequest(boolean synchronous, String url, HttpMethod method, ResultCallback<T> callback, T object) {
        this.synchronous = synchronous;
        this.url = url;
        this.method = method;
        this.callback = callback;
        this.object = object;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Every call runs the whole request again. In asynchronous mode the callback also runs on the
     * new thread, so UI code must post its changes to the UI thread.
     */
    public void send() {
        if (synchronous) {
            run();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The qualified call is needed here, because a bare run() would call the
                    // anonymous Runnable's own run() and recurse.
                    HttpRequest.this.run();
                }
            }).start();
        }
    }

    private void run() {
        T result;
        try {
            if (method == HttpMethod.Download) {
                result = download();
            } else {
                result = post();
            }
        } catch (IOException | JsonParseException e) {
            callback.onError(e.toString());
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is never turned into
        // onError.
        callback.onSuccess(result);
    }

    @SuppressWarnings("unchecked")
    private T post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // setDoOutput and the method must be set before the writers call getOutputStream.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // An empty files map means a URL-encoded form, even when params is empty too; the body
            // is then empty.
            if (files.isEmpty()) {
                writeForm(connection);
            } else {
                writeMultipart(connection);
            }
            // The status is read before parsing, so a non-2xx answer never reaches Gson.
            checkStatus(connection);
            InputStream in = connection.getInputStream();
            try {
                // The body is read as UTF-8, whatever charset the server declares.
                return (T) gson.fromJson(new InputStreamReader(in, "UTF-8"), object.getClass());
            } finally {
                in.close();
            }
        } finally {
            // The outer finally disconnects even when writing, the status check or parsing throws.
            connection.disconnect();
        }
    }

    /**
     * No request method is set, so HttpURLConnection uses its default, GET.
     */
    private T download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            checkStatus(connection);
            InputStream in = connection.getInputStream();
            try {
                // Overwrites any existing file. A failed copy leaves whatever was written so far
                // and ends in onError.
                OutputStream out = new FileOutputStream((File) object);
                try {
                    // getContentLength gives -1 when the server sends no length, and that total
                    // goes to the listener as is. The count starts from 0.
                    copy(in, out, 0, connection.getContentLength());
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return object;
        } finally {
            connection.disconnect();
        }
    }

    private void checkStatus(HttpURLConnection connection) throws IOException {
        // Integer division keeps the first digit, so 200 and 204 pass while 304 and 404 throw. A
        // -1, returned when the response is not valid HTTP, gives 0 and throws too.
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            // run() passes this exception's toString(), with the code, reason phrase and URL, to
            // onError.
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
        }
    }

    private void writeForm(HttpURLConnection connection) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes before every pair except the first.
            if (form.length() > 0) {
                form.append('&');
            }
            // Both names and values are encoded with URLEncoder, so a space becomes + and &
            // becomes %26; for example, name = "a b" and x = "1" give name=a+b&x=1.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // Encoded into bytes once, so the exact length is known for fixed-length streaming.
        byte[] body = form.toString().getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Fixed-length mode must be set before getOutputStream, and exactly body.length bytes must
        // then be written.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * The length is worked out first so the body is streamed, not buffered, and the progress
     * follows what is really sent. Progress counts the file bytes only.
     */
    private void writeMultipart(HttpURLConnection connection) throws IOException {
        // The boundary is the prefix plus the current time in milliseconds.
        String boundary = "----RalvizaBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The text fields are built in memory and their size starts the length count. Each
            // value is sent as UTF-8 text without escaping.
            fields.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
        }
        // Headers are built in advance so their byte lengths join the total. Both loops walk the
        // same LinkedHashMap, so header i still belongs to file i when written.
        List<byte[]> heads = new ArrayList<>();
        long length = fields.size();
        long total = 0;
        for (Map.Entry<String, File> file : files.entrySet()) {
            // guessContentTypeFromName looks only at the extension; an unknown one gives null,
            // which falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8");
            heads.add(head);
            // Each file part adds its header, its bytes and the CRLF written after it; for
            // example, a 60-byte header and a 1000-byte file add 1062.
            length += head.length + file.getValue().length() + 2;
            // total counts file bytes only, the same bytes copy() reports.
            total += file.getValue().length();
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        length += end.length;
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The declared length is fixed here, so each file must keep its size until it has been
        // copied.
        connection.setFixedLengthStreamingMode(length);
        OutputStream out = connection.getOutputStream();
        try {
            fields.writeTo(out);
            // done carries across files, so progress climbs once from 0 to total; for example,
            // files of 3000 and 1000 bytes report up to 3000 and then on to 4000.
            long done = 0;
            int i = 0;
            for (File file : files.values()) {
                out.write(heads.get(i++));
                InputStream in = new FileInputStream(file);
                try {
                    done = copy(in, out, done, total);
                } finally {
                    in.close();
                }
                // This CRLF closes the file part and is the 2 bytes counted per file above.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary, ending in "--", marks the last part.
            out.write(end);
        } finally {
            out.close();
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream, calling the listener after each chunk
     * with the running count. It returns the new count so the caller can carry it on.
     */
    private long copy(InputStream in, OutputStream out, long done, long total) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (progressListener != null) {
                progressListener.onProgress((int) done, (int) total);
            }
        }
        return done;
    }
}
