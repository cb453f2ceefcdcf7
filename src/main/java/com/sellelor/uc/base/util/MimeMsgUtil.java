/*
 * Turns a MIME message string into an ordered list of TextContent and MediaContent items by
 * feeding its UTF-8 bytes to a mime4j MimeStreamParser, with MimeContentHandler as the callback
 * target. The parser calls the handler's start, field, body and end methods in document order.
 * Header values go into a per-part map that body reads, and body appends to a shared content list,
 * merging consecutive text parts. A depth counter tracks nested messages so only the outermost
 * message resets that state.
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
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.storage.StorageBodyFactory;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

/**
 * MIME格式消息解析工具类
 */
public class MimeMsgUtil {
    public static final String TAG = MimeMsgUtil.class.getSimpleName();

    /**
     * Parser exceptions on malformed input propagate to the caller. Items come back in the order
     * their parts appear, and text parts with empty text and parts of other media types add
     * nothing.
     */
    public static List<Object> parseMimeContent(String content) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("UTF-8"));
        MimeStreamParser parser = new MimeStreamParser();
        MimeContentHandler handler = new MimeContentHandler();
        parser.setContentHandler(handler);
        parser.parse(bais);
        return handler.getContentList();
    }

    private static BodyPart createTextPart(StorageBodyFactory bodyFactory, String content) {
        TextBody textBodyPart = bodyFactory.textBody(content, "UTF-8");
        BodyPart attributeStrPart = new BodyPart();
        attributeStrPart.setText(textBodyPart);
        attributeStrPart.setContentTransferEncoding("quoted-printable");
        return attributeStrPart;
    }

    static class MimeContentHandler extends AbstractContentHandler {
        /**
         * 消息具体内容项
         */
        private List<Object> contentList;
        /**
         * 当前解析字段值
         */
        private Map<String, String> curFieldList;

        /**
         * Counts the messages currently open, so a nested message does not reset contentList and
         * curFieldList in the middle of a parse.
         */
        private int messageDepth;

        public MimeContentHandler() {
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
            System.out.println("Body detected, contents = " + is + ", header data = " + bd);
            // Picks the charset used for image thumbnails. An empty or unsupported declared
            // charset falls back to UTF-8, and a supported one such as ISO-8859-1 is kept. A
            // malformed name makes Charset.isSupported throw IllegalCharsetNameException, which is
            // caught and logged with the same fallback.
            String charset = null;
            String text = null;
            try {
                if (StringUtil.isEmpty(bd.getCharset())) {
                    charset = "UTF-8";
                } else {
                    if (Charset.isSupported(bd.getCharset())) {
                        charset = bd.getCharset();
                    } else {
                        charset = "UTF-8";
                    }
                }
            } catch (IllegalCharsetNameException e) {
                charset = "UTF-8";
                LogUtil.i(TAG, "body->unsupport charset %s", bd.getCharset());
            }

            if ("text".equals(bd.getMediaType())) {
                // Transfer encodings are matched case-insensitively and decoded by wrapping the
                // stream; any other encoding, such as 7bit, is read as is.
                if ("quoted-printable".equalsIgnoreCase(bd.getTransferEncoding())) {
                    is = new QuotedPrintableInputStream(is);
                } else if ("base64".equalsIgnoreCase(bd.getTransferEncoding())) {
                    is = new Base64InputStream(is);
                }
                // Text is always decoded as UTF-8, so the charset chosen above does not apply
                // here.
                text = getContentString(getBodyContent(is), "UTF-8");
                if (!TextUtils.isEmpty(text)) {//去除掉空文本消息
                    // A text part that follows another text item is appended to it, so text split
                    // over two parts, e.g. "Hel" and "lo", ends up as one TextContent "Hello".
                    Object preContent = getPreContent();
                    if (preContent instanceof TextContent) {
                        TextContent content = (TextContent) preContent;
                        content.text += text;
                    } else {
                        contentList.add(
                                new TextContent((byte) TextContentType.PlainText.getValue(), text));
                    }
                }
            } else if ("image".equals(bd.getMediaType())) {
                MediaContent currentMedia = new MediaContent();
                // Only an encoding spelled exactly "base64" fills media_thumb. The stream is not
                // wrapped in a decoder here, so the thumb holds the encoded text as read.
                if ("base64".equals(bd.getTransferEncoding())) {
                    currentMedia.media_thumb = getContentString(getBodyContent(is), charset);
                }
                currentMedia.media_filesize = (int) bd.getContentLength();
                currentMedia.setMedia_filesizeIsSet(true);
                currentMedia.media_type = ChatMediaType.MediaTypeImage;
                // The download URL comes from a "url" header field of this part, collected by
                // field() after startBodyPart cleared the map; without that header it is null.
                currentMedia.media_down_url = curFieldList.get("url");
                contentList.add(currentMedia);
            }
        }

        @Override
        public void startMessage() throws MimeException {
            System.out.println("startMessage");
            // The outermost startMessage creates a fresh list and field map.
            if (messageDepth++ == 0) {
                contentList = new ArrayList<Object>();
                curFieldList = new HashMap<String, String>();
            }
            super.startMessage();
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            System.out.println("Multipart message detexted, header data = " + bd);
        }

        @Override
        public void startBodyPart() throws MimeException {
            System.out.println("startBodyPart");
            // Clearing the map at both the start and end of a body part keeps fields of one part
            // out of the next part's body() lookup.
            curFieldList.clear();
            super.startBodyPart();
        }

        @Override
        public void field(Field field) throws MimeException {
            System.out.println("field");
            curFieldList.put(field.getName(), field.getBody());
            super.field(field);
        }

        @Override
        public void endBodyPart() throws MimeException {
            System.out.println("endBodyPart");
            curFieldList.clear();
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
            // At the outermost message end only the field map is dropped. contentList stays, so
            // getContentList still works after parsing.
            if (--messageDepth == 0) {
                curFieldList = null;
            }
            super.endMessage();
        }

        /**
         * 获取byte[]代表的字符串
         */
        private String getContentString(byte[] content, String charset) {
            String contentStr = null;
            if (!Charset.isSupported(charset)) {
                charset = "UTF-8";
            }
            try {
                contentStr = new String(content, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return contentStr;
        }

        /**
         * 获取消息body部分(不包含header)
         */
        private byte[] getBodyContent(InputStream is) {
            // Reads the stream to its end in 256-byte chunks; on an IOException the method returns
            // null instead of the bytes read so far.
            ByteArrayOutputStream baos = null;
            byte[] bs = null;
            try {
                baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[256];
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                bs = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            return bs;
        }

        /**
         * Returns the last item added, or null when the list is missing or empty; body() uses this
         * to decide between merging and appending text.
         */
        private Object getPreContent() {
            Object previous = null;
            if (contentList != null && contentList.size() > 0) {
                previous = contentList.get(contentList.size() - 1);
            }
            return previous;
        }

        public List<Object> getContentList() {
            return contentList;
        }

        /**
         * After clear, getContentList returns null until the next outermost startMessage builds a
         * new list.
         */
        public void clear() {
            if (contentList != null) {
                contentList.clear();
                contentList = null;
            }
        }
    }
}
