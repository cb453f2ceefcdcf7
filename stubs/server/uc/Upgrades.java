package uc;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the UC server's upgrade service: the check (/upgradeserver/version: "needupdate=false",
 * or the version offered as the XML the client parses when it is newer than the client's v), the
 * package's address (/upgradeserver/download, f={package}:{version}, in the X-Tang-File-Path header)
 * and the package itself (/upgradeserver/packages/{package}.zip: a zip holding the package). The
 * version offered is the system property uc.standin.upgrade, read at the server's start (none by
 * default); the package of version V is ucmobile-V.apk, a placeholder archive.
 */
public class Upgrades implements Part {
    static final String PROPERTY = "uc.standin.upgrade";
    private static final String PACKAGES = "/upgradeserver/packages/";

    private String version;
    private byte[] zip;

    @Override
    public void register(UcServer server) {
        version = System.getProperty(PROPERTY, "").trim();
        zip = version.isEmpty() ? null : zip(apk(), version);
        server.on("/upgradeserver/version", ex -> check(server, ex));
        server.on("/upgradeserver/download", ex -> download(server, ex));
        server.on(PACKAGES, ex -> {
            if (zip != null && ex.getRequestURI().getPath().equals(PACKAGES + apk() + ".zip")) {
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.sendResponseHeaders(200, zip.length);
                ex.getResponseBody().write(zip);
            } else {
                server.text(ex, 404, "text/plain", "no such package");
            }
        });
    }

    private String apk() {
        return "ucmobile-" + version + ".apk";
    }

    /** v: the client's version; the offer only when the version offered is newer. */
    private void check(UcServer server, HttpExchange ex) throws Exception {
        if (zip == null || compare(version, server.params(ex).getOrDefault("v", "")) <= 0) {
            server.text(ex, 200, "text/plain; charset=utf-8", "needupdate=false");
            return;
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        server.text(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><update>"
                + "<release version=\"" + version + "\" timestamp=\"" + System.currentTimeMillis() / 1000L + "\">"
                + "<file version=\"" + version + "\" path=\"" + apk() + "\" checksum=\"" + md5 + "\" size=\"" + zip.length + "\"/>"
                + "<notes>Version " + version + "</notes></release></update>");
    }

    /** f={package}:{version} of the version offered: the package's path on this server. */
    private void download(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        if (zip == null || !(apk() + ":" + version).equals(p.get("f"))) {
            server.text(ex, 404, "text/plain", "no such package");
            return;
        }
        ex.getResponseHeaders().set("X-Tang-File-Path", PACKAGES + apk() + ".zip");
        server.text(ex, 200, "text/plain", "");
    }

    /** Dotted versions compared number by number (a missing or odd part counts as 0). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The zip the client downloads: the package, itself an archive that names its version. */
    private static byte[] zip(String apk, String version) {
        try {
            ByteArrayOutputStream inner = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(inner)) {
                out.putNextEntry(new ZipEntry("assets/version"));
                out.write(version.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream outer = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(outer)) {
                out.putNextEntry(new ZipEntry(apk));
                out.write(inner.toByteArray());
            }
            return outer.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
