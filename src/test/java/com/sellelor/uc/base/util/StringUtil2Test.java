package com.sellelor.uc.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Text as the servers take and give it: url-encoded fields, numbers in text, id lists, sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtil2Test
{
    /** Texts go url-encoded (spaces as %20) and come back decoded; plain text stays as it is. */
    @Test
    public void urlCodingOfServerText()
    {
        String text = "a b&c=d/中文%";
        String escaped = StringUtil2.escape(text);
        assertEquals(-1, escaped.indexOf(' '));
        assertEquals(-1, escaped.indexOf('+'));
        assertEquals(text, StringUtil2.urlDecode(escaped));
        assertEquals("100% sure", StringUtil2.urlDecode("100% sure"));
    }

    @Test
    public void numbersFallBackToTheDefault()
    {
        assertEquals(12, StringUtil2.parseInt(" 12 "));
        assertEquals(-3, StringUtil2.parseInt("x", -3));
        assertEquals(7L, StringUtil2.parseLong(null, 7L));
        assertEquals(99L, StringUtil2.toTimestamp("99", 1L));
        assertEquals(1L, StringUtil2.toTimestamp(new Object(), 1L));
    }

    @Test
    public void idListsBetweenJsonAndArrays() throws Exception
    {
        int[] ids = StringUtil2.toIntArray(new JSONArray("[3,\"4\",5]"));
        assertArrayEquals(new int[] { 3, 4, 5 }, ids);
        assertEquals("[3,4,5]", StringUtil2.toJSONArray(ids).toString());
        assertEquals("3,4,5", StringUtil2.join(ids));
        assertArrayEquals(new int[] { 1, 2, 3 }, StringUtil.copy(new int[] { 3 }, new int[] { 1, 2 }));
    }

    @Test
    public void fileSizesForDisplay()
    {
        assertEquals("1023 B", StringUtil2.formatFileSize(1023, 2));
        assertEquals("1.00 KB", StringUtil2.formatFileSize(1024, 2));
        assertEquals("1.5 MB", StringUtil2.formatFileSize(1536 * 1024, 1));
        assertEquals("0 B", StringUtil2.formatFileSize(-5, 2));
    }

    /** Group names are found by the first letters of their pinyin syllables. */
    @Test
    public void pinyinInitialsOfAGroupName()
    {
        assertEquals("zsl", StringUtil2.getPinYinGroup("zhang san li"));
        assertEquals("#", StringUtil2.getFirstLetter("1abc"));
        assertEquals("Z", StringUtil2.getFirstLetter("zhang"));
    }
}
