package com.qualerix.glass.mobileapp.lib.base.http;

import com.qualerix.glass.mobileapp.lib.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests to the glasses. Blocking: call it off the main thread.
 */
public class HttpRequest {
    private static final int TIMEOUT_MS = 5000;
    private static final HttpRequest INSTANCE = new HttpRequest();

    public static HttpRequest getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the url and returns the body, or null when the request fails or the status is not 2xx.
     */
    public String getStringResponse(String url) {
        return request(url, null, null, null);
    }

    /**
     * POSTs json to the url; the answer as for getStringResponse.
     */
    public String postStringResponse(String url, String json) {
        return request(url, json, null, null);
    }

    /**
     * POSTs the file as the request body and returns the answer's body, or null on failure.
     */
    public String postFile(String url, File file) {
        return request(url, null, file, null);
    }

    /**
     * GETs the url into the file (its folders are made). False, and no file left, on failure.
     */
    public boolean downloadFile(String url, File file) {
        file.getParentFile().mkdirs();
        if (request(url, null, null, file) != null) {
            return true;
        }
        file.delete();
        return false;
    }

    /**
     * One request: a POST of json or of upload when given, else a GET; the body goes to saveTo
     * when given (then "" is returned), else it is returned as text. Null on any failure.
     */
    private String request(String url, String json, File upload, File saveTo) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes("UTF-8"));
                }
            }
            if (upload != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(upload.length());
                try (InputStream in = new FileInputStream(upload); OutputStream out = conn.getOutputStream()) {
                    copy(in, out);
                }
            }
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                if (saveTo != null) {
                    try (OutputStream out = new FileOutputStream(saveTo)) {
                        copy(in, out);
                    }
                    return "";
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger.e("request " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
