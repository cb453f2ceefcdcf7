// Stand-in for afinal (net.tsz.afinal), which is not served: the default downloader (http(s) and file: URLs).
package net.tsz.afinal.bitmap.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDownloader implements Downloader {

    @Override
    public byte[] download(String urlString) {
        if (urlString == null) {
            return null;
        }
        if (urlString.startsWith("/")) {
            return getFromFile(urlString);
        }
        if (urlString.startsWith("file:")) {
            return getFromFile(urlString.substring("file:".length()).replaceFirst("^//", ""));
        }
        return getFromHttp(urlString);
    }

    protected byte[] getFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    protected byte[] getFromHttp(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
