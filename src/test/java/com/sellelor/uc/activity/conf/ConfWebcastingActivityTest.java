package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The webcast of a conference: the watch password shows only when the conference has one, and
 * copy puts the stream address on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfWebcastingActivityTest {

    private static Activity open(String password) {
        Intent intent = new Intent()
                .putExtra("extra_conf_stream_url", "http://live.example/s/42")
                .putExtra("extra_conf_stream_password", password);
        return Robolectric.buildActivity(ConfWebcastingActivity.class, intent).setup().get();
    }

    @Test
    public void passwordLineAndCopyOfTheStreamAddress() {
        Activity open = open(null);
        assertEquals(View.GONE, open.findViewById(R.id.webcasting_pwd_tv).getVisibility());

        Activity locked = open("2468");
        TextView pwd = (TextView) locked.findViewById(R.id.webcasting_pwd_tv);
        assertEquals(View.VISIBLE, pwd.getVisibility());
        assertEquals(locked.getString(R.string.uc_conf_webcasting_watching_pwd, "2468"), pwd.getText().toString());

        locked.findViewById(R.id.webcasting_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) locked.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://live.example/s/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
