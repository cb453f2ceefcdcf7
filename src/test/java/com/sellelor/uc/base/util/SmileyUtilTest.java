package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Smiley codes in a chat text become pictures over exactly their characters: the longer code wins
 * over its beginning (":-)" not ":-"), a failed start is scanned again one character on ("::)"
 * holds ":)"), and text without codes stays plain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmileyUtilTest {

    private static String covered(SpannableString text) {
        StringBuilder sb = new StringBuilder();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            sb.append('[').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(']');
        }
        return sb.toString();
    }

    @Test
    public void codesBecomePicturesOverTheirCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableString text = SmileyUtil.buildSmileyText(context, "ok :-) so::) (H)", false);
        assertEquals("[:-)][:)][(H)]", covered(text));
        assertEquals("ok :-) so::) (H)", text.toString());
    }

    @Test
    public void textWithoutCodesStaysPlain() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", covered(SmileyUtil.buildSmileyText(context, "time: 10:30 (ok)", false)));
        assertEquals("", covered(SmileyUtil.buildSmileyText(context, "", false)));
    }
}
