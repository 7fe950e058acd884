// Stand-in for the upload client's uploader: posts a file to the app server's upload endpoint and
// hands the JSON answer to the callback on the main thread.
package com.tellania.qiniu.upload;

import android.os.Handler;
import android.os.Looper;

import com.tellania.qiniu.b.r;
import com.tellania.qiniu.http.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class QiniuUploader {
    /**
     * Files go to this fixed app server address, never to the upload service's own hosts.
     */
    private static final String UPLOAD_URL = "http://app.example:8080/app_server/upload/file";
    private static final String CRLF = "\r\n";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the slot this upload fills, read back by the callback
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /** Uploads on a worker thread; cb gets the server's JSON, or null on failure. */
    public void upload(final String path, final String key, final String token, final UploadCallback cb,
                       final r opts) {
        // One attempt on a new thread; unlike the real uploader, there is no retry on a backup
        // host, no chunked or resumable upload, no progress report and no cancellation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 info;
                JSONObject json = null;
                File file = new File(path);
                if (!file.isFile()) {
                    info = new HttpResponse2(-1, "file not found: " + path);
                } else {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                        post(conn, file, key, token, opts);
                        int status = conn.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            String body = read(conn.getInputStream());
                            try {
                                json = new JSONObject(body);
                                info = new HttpResponse2(status, null);
                            } catch (JSONException e) {
                                info = new HttpResponse2(status, "bad answer: " + e.getMessage());
                            }
                        } else {
                            info = new HttpResponse2(status, conn.getResponseMessage());
                        }
                    } catch (IOException e) {
                        info = new HttpResponse2(-1, e.toString());
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                final HttpResponse2 result = info;
                final JSONObject response = json;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onUploadSuccess(key, result, response);
                    }
                });
            }
        }, "upload").start();
    }

    // multipart/form-data: token, the "x:" params, key when given, then the file
    private static void post(HttpURLConnection conn, File file, String key, String token, r opts)
            throws IOException {
        String boundary = UUID.randomUUID().toString();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        try {
            writeText(out, boundary, "token", token);
            if (opts != null && opts.getParams() != null) {
                for (Map.Entry<String, String> param : opts.getParams().entrySet()) {
                    if (param.getKey().startsWith("x:")) {
                        writeText(out, boundary, param.getKey(), param.getValue());
                    }
                }
            }
            if (key != null) {
                writeText(out, boundary, "key", key);
            }
            String mimeType = opts == null || opts.getMimeType() == null
                    ? "application/octet-stream" : opts.getMimeType();
            out.write(("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: " + mimeType + CRLF + CRLF).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    private static void writeText(OutputStream out, String boundary, String name, String value)
            throws IOException {
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF).getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
