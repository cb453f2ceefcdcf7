package com.velvovik.library.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * A multipart/form-data POST: fields and file parts are written as they are added; finish()
 * returns the reply as the API's Bundle {code: HTTP status, response: body text}.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        this.boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE);
        write("Content-Type: text/plain; charset=" + charset + LINE + LINE);
        write((value == null ? "" : value) + LINE);
    }

    /** The stream is read to its end (it is left open). */
    public void addFilePart(String fieldName, InputStream in, String fileName) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE);
        write("Content-Type: application/octet-stream" + LINE + LINE);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        write(LINE);
    }

    public Bundle finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        out.close();
        Bundle bundle = new Bundle();
        try {
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                in.close();
            }
            bundle.putInt("code", code);
            bundle.putString("response", new String(body.toByteArray(), charset));
        } finally {
            connection.disconnect();
        }
        return bundle;
    }
}
