package cloud;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the drive's preview server (com.velvovik.*), which the app asks over socket.io
 * (Engine.IO 3, long polling, over TLS) to turn a file into a PDF: the connection names the file by its
 * extension, hash and download address (ext, filehash, url), and the server reports "progress"
 * {progress, url} with the PDF's address at 100, or "err" {error_code, error_msg}. A PDF needs no
 * turning, so its answer is its own download address; other kinds are not turned here.
 */
final class PreviewServer {

    private final SocketIOServer io;
    final int port;

    PreviewServer() {
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // over TLS, as the drive's preview address takes the scheme of its https setting, which the
        // UC app turns on (the app trusts any certificate there)
        try {
            config.setKeyStore(new ByteArrayInputStream(uc.UcServer.keyStore()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        config.setKeyStorePassword(uc.UcServer.KEY_PASS);
        config.setKeyStoreFormat("PKCS12");
        config.setSSLProtocol("TLSv1.2");
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            HandshakeData asked = client.getHandshakeData();
            String url = asked.getSingleUrlParam("url");
            Map<String, Object> answer = new LinkedHashMap<>();
            if ("pdf".equalsIgnoreCase(asked.getSingleUrlParam("ext")) && url != null && !url.isEmpty()) {
                answer.put("progress", 100);
                answer.put("url", url);
                client.sendEvent("progress", answer);
            } else {
                answer.put("error_code", 40400);
                answer.put("error_msg", "no preview of this file type");
                client.sendEvent("err", answer);
            }
        });
        try {
            io.start();
        } catch (Exception e) {
            io.stop();
            throw e;
        }
    }

    /** On a free port; one that another test process took between its pick and the bind is picked again. */
    static PreviewServer start() {
        for (int tries = 1; ; tries++) {
            try {
                return new PreviewServer();
            } catch (Exception e) {
                if (!(e instanceof java.net.BindException) || tries == 5) {
                    throw e;
                }
            }
        }
    }

    void stop() {
        io.stop();
    }
}
