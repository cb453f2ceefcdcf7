package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An encrypted recording of a conference (opened from the minutes list): the screen shows the
 * watch password, and a tap on it puts the password, and only the password, on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingEncryptActivityTest {

    @Test
    public void tappingThePasswordCopiesIt() {
        ConfVideoInfo video = new ConfVideoInfo();
        video.fileName = "Weekly sync";
        video.url = "http://media.example/rec/1.mp4";
        video.sharePassword = "7788";
        ConfSummary summary = new ConfSummary();
        summary.summaryId = 31;
        summary.contentType = ConfSummary.CONTENT_TYPE_VIDEO;
        summary.video = video;
        Intent intent = new Intent()
                .putExtra("extra_conf_video_info", summary)
                .putExtra("extra_event_id", 9L);

        MeetingEncryptActivity activity = Robolectric.buildActivity(MeetingEncryptActivity.class, intent).setup().get();

        TextView password = (TextView) activity.findViewById(R.id.recording_pwd_tv);
        assertEquals(activity.getString(R.string.uc_conf_recording_watch_password, "7788"), password.getText().toString());
        assertTrue(password.performClick());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7788", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
