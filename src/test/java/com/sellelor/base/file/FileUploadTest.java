package com.sellelor.base.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * An upload through FileTransportManager goes to the configured file server with the user and
 * session, and its result (download URL and file id) reaches the caller's callback under the
 * caller's key; the task is forgotten afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploadTest {
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private byte[] received;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                queries.add(exchange.getRequestURI().getQuery());
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                received = body.toByteArray();
                byte[] reply = "{\"url\":\"http://files.example/d/f1\",\"fid\":\"f1\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        FTConfig.configServerUrl("http://localhost:" + server.getAddress().getPort() + "/upload");
        FTConfig.configUserId(42);
        FTConfig.configLoginSessionId("s-1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void uploadReportsTheServersUrlAndFileId() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.amr");
        byte[] content = "0123456789".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final List<Object[]> results = new ArrayList<>();
        UploadCallBack callback = new UploadCallBack() {
            @Override
            public void onResultCallBack(Object localKey, String localFileName, int resultCode, String filedUrl,
                                         String msgId, String msgToken) {
                results.add(new Object[]{localKey, resultCode, filedUrl, msgToken});
            }

            @Override
            public void onPercentCallBack(Object localKey, int percent) {
            }
        };

        assertEquals(0, FileTransportManager.instance().fsUpload(file.getAbsolutePath(), "up-1", callback));
        assertTrue(FileTransportManager.instance().isFileUploading("up-1"));
        long end = System.currentTimeMillis() + 60000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, results.size());
        assertEquals("up-1", results.get(0)[0]);
        assertEquals(0, results.get(0)[1]);
        assertEquals("http://files.example/d/f1", results.get(0)[2]);
        assertEquals("f1", results.get(0)[3]);
        assertArrayEquals(content, received);
        assertTrue(queries.get(0).contains("user_id=42"));
        assertTrue(queries.get(0).contains("session_id=s-1"));
        assertFalse(FileTransportManager.instance().isFileUploading("up-1"));
    }
}
