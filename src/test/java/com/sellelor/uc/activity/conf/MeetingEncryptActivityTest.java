package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * An encrypted recording of a conference (opened from the minutes list): the screen shows the
 * watch password, and a tap on it puts the password, and only the password, on the clipboard; the
 * share popup copies the encrypted-recording share text (sharer, recording, link, password) and
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingEncryptActivityTest {

    private static MeetingEncryptActivity open() {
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

        return Robolectric.buildActivity(MeetingEncryptActivity.class, intent).setup().get();
    }

    private static String clipboardText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tappingThePasswordCopiesIt() {
        MeetingEncryptActivity activity = open();

        TextView password = (TextView) activity.findViewById(R.id.recording_pwd_tv);
        assertEquals(activity.getString(R.string.uc_conf_recording_watch_password, "7788"), password.getText().toString());
        assertTrue(password.performClick());
        assertEquals("7788", clipboardText(activity));
    }

    @Test
    public void shareWindowCopiesTheEncryptedLinkWithItsPassword() {
        UserInfo me = new UserInfo();
        me.contacterId = 5;
        me.name = "Me";
        MyApplication.getInstance().setUser(me);
        MeetingEncryptActivity activity = open();
        ConfVideoInfo video = new ConfVideoInfo();
        video.fileName = "Weekly sync";
        video.url = "http://media.example/rec/1.mp4";
        video.encryptedShareUrl = "http://media.example/s/abc";
        video.sharePassword = "7788";

        View anchor = activity.findViewById(R.id.recording_pwd_tv);
        ConfRecordingShareWindow window = new ConfRecordingShareWindow();
        window.create(activity, anchor, null, true, 1);
        window.setVideoInfo(video);
        window.showWindow();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.copy_link_layout).performClick();

        assertEquals(activity.getString(R.string.uc_conf_recording_clipbroad_content, "Me", "Weekly sync",
                "http://media.example/s/abc", "7788"), clipboardText(activity));
        assertTrue(clipboardText(activity).contains("http://media.example/s/abc") && clipboardText(activity).contains("7788"));
        assertFalse(popup.isShowing());
    }
}
