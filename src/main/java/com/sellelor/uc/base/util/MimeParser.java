/*
 * Turns a MIME message string into a list of chat content parts: TextContent for text bodies and
 * MediaContent for image bodies. parseMime feeds the string's UTF-8 bytes to mime4j's streaming
 * parser, which calls back into MimeBodyHandler as it meets messages, headers, body parts and
 * bodies. The handler keeps two pieces of state across callbacks. parts is the growing result
 * list, and headers holds the fields of the part being read, cleared at each part boundary. Bodies
 * of other media types are skipped.
 */
package com.sellelor.uc.base.util;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

public class MimeParser {
    public static final String TAG = "MimeParser";

    /**
     * Returns the collected parts in document order; parse errors from mime4j propagate to the
     * caller.
     */
    public static List<Object> parseMime(String mime) throws Exception {
        InputStream in = new ByteArrayInputStream(mime.getBytes("UTF-8"));
        MimeStreamParser parser = new MimeStreamParser();
        MimeBodyHandler handler = new MimeBodyHandler();
        parser.setContentHandler(handler);
        parser.parse(in);
        return handler.getParts();
    }

    /**
     * In a multipart message, the parser reports each part's headers through field between
     * startBodyPart and body, so body finds that part's url header in headers.
     */
    static class MimeBodyHandler extends AbstractContentHandler {
        private List<Object> parts;
        private Map<String, String> headers;

        public MimeBodyHandler() {
        }

        @Override
        public void body(BodyDescriptor header, InputStream is) throws MimeException, IOException {
            System.out.println("Body detected, contents = " + is + ", header data = " + header);
            String charset = null;
            try {
                // An empty, unsupported or malformed charset falls back to UTF-8.
                // Charset.isSupported throws IllegalCharsetNameException for malformed names,
                // hence the catch.
                charset = StringUtil2.isEmpty(header.getCharset()) ? "UTF-8" : header.getCharset();
                if (!Charset.isSupported(charset)) {
                    charset = "UTF-8";
                }
            } catch (IllegalCharsetNameException e) {
                LogUtil.debug(TAG, "body->unsupport charset %s", header.getCharset());
                charset = "UTF-8";
            }

            if ("text".equals(header.getMediaType())) {
                // The transfer encoding, matched case-insensitively, is undone first so readBytes
                // sees the plain text bytes. Other encodings, such as 7bit, are read as they are.
                if ("quoted-printable".equalsIgnoreCase(header.getTransferEncoding())) {
                    is = new QuotedPrintableInputStream(is);
                } else if ("base64".equalsIgnoreCase(header.getTransferEncoding())) {
                    is = new Base64InputStream(is);
                }
                String text = decodeText(readBytes(is), "UTF-8");
                if (!TextUtils.isEmpty(text)) {
                    Object last = lastPart();
                    // Consecutive text bodies merge: parts "Hello " and "world" give one
                    // TextContent "Hello world", while text after an image starts a new
                    // TextContent.
                    if (last instanceof TextContent) {
                        ((TextContent) last).text += text;
                    } else {
                        // default type is TextContentType.PlainText
                        parts.add(new TextContent((byte) TextContentType.PlainText.getValue(), text));
                    }
                }
            } else if ("image".equals(header.getMediaType())) {
                MediaContent media = new MediaContent();
                // The match is case-sensitive and the stream is not unwrapped, so media_thumb
                // holds the base64 text itself, not decoded image bytes.
                if ("base64".equals(header.getTransferEncoding())) {
                    media.media_thumb = decodeText(readBytes(is), charset);
                }

                // The content length is narrowed to int. The url comes from the current part's
                // headers and is null if the part had no such header.
                media.media_filesize = (int) header.getContentLength();
                media.setMedia_filesizeIsSet(true);
                media.media_type = ChatMediaType.MediaTypeImage;
                media.media_down_url = headers.get("url");
                parts.add(media);
            }
        }

        @Override
        public void startMessage() throws MimeException {
            System.out.println("startMessage");
            // parts is created once and kept across nested messages, while headers starts fresh
            // for each message.
            if (parts == null) {
                parts = new ArrayList<Object>();
            }
            headers = new HashMap<String, String>();
            super.startMessage();
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            System.out.println("Multipart message detexted, header data = " + bd);
        }

        @Override
        public void startBodyPart() throws MimeException {
            System.out.println("startBodyPart");
            headers.clear();
            super.startBodyPart();
        }

        @Override
        public void field(Field field) throws MimeException {
            System.out.println("field");
            // If a header name repeats, the last value wins.
            headers.put(field.getName(), field.getBody());
            super.field(field);
        }

        @Override
        public void endBodyPart() throws MimeException {
            System.out.println("endBodyPart");
            headers.clear();
            super.endBodyPart();
        }

        @Override
        public void endMultipart() throws MimeException {
            System.out.println("endMultipart");
            super.endMultipart();
        }

        @Override
        public void endMessage() throws MimeException {
            System.out.println("endMessage");
            headers.clear();
            super.endMessage();
        }

        /**
         * Falls back to UTF-8 for unsupported names and returns null if the String constructor
         * still rejects the charset.
         */
        private String decodeText(byte[] content, String charset) {
            String c;
            if (!Charset.isSupported(charset)) {
                charset = "UTF-8";
            }
            try {
                c = new String(content, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                c = null;
            }
            return c;
        }

        private byte[] readBytes(InputStream is) {
            ByteArrayOutputStream memoryStream = null;
            byte[] buf = null;

            try {
                memoryStream = new ByteArrayOutputStream();
                byte[] data = new byte[256];
                int len = -1;
                // Copies the whole stream in 256-byte chunks and returns null if reading fails.
                while ((len = is.read(data)) != -1) {
                    memoryStream.write(data, 0, len);
                }

                buf = memoryStream.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (memoryStream != null) {
                        memoryStream.close();
                    }
                } catch (Exception ex) {
                }
            }

            return buf;
        }

        /**
         * Returns null when no part has been collected yet, so the first text body starts a new
         * TextContent.
         */
        private Object lastPart() {
            if (parts != null && parts.size() > 0) {
                return parts.get(parts.size() - 1);
            }
            return null;
        }

        /**
         * Null if parsing never reached startMessage.
         */
        public List<Object> getParts() {
            return parts;
        }
    }
}
