package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A rich message (MIME, as apps send them) becomes the chat contents: text parts in a row merge into
 * one text, an image part becomes a media item with its address and inline thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeMsgUtilTest
{
    private static final String CRLF = "\r\n";

    @Test
    public void textAndImageParts() throws Exception
    {
        String mime = "MIME-Version: 1.0" + CRLF
                + "Content-Type: multipart/mixed; boundary=\"b1\"" + CRLF + CRLF
                + "--b1" + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + "Weekly " + CRLF
                + "--b1" + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + "report" + CRLF
                + "--b1" + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + CRLF
                + "--b1" + CRLF + "Content-Type: image/png" + CRLF + "Content-Transfer-Encoding: base64" + CRLF
                + "url: https://files.example/hddown?fid=7" + CRLF + CRLF + "iVBORw0KGgo=" + CRLF
                + "--b1--" + CRLF;

        List<Object> contents = MimeMsgUtil.parseMimeContent(mime);

        // the empty text part adds nothing
        assertEquals(2, contents.size());
        assertTrue(contents.get(0) instanceof TextContent);
        assertEquals("Weekly report", ((TextContent) contents.get(0)).text);
        MediaContent image = (MediaContent) contents.get(1);
        assertEquals(ChatMediaType.MediaTypeImage, image.media_type);
        assertEquals("https://files.example/hddown?fid=7", image.media_down_url);
        assertEquals("iVBORw0KGgo=", image.media_thumb);
    }
}
