package com.sellelor.uc.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notice MainActivity shows when the account logs in on another device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReloginAlertActivityTest {

    private static Intent notice(String text) {
        return new Intent(RuntimeEnvironment.getApplication(), ReloginAlertActivity.class)
                .putExtra(ReloginAlertActivity.EXTRA_MESSAGE, text);
    }

    private static String shownText(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void showsTheTextAndClosesWithOk() {
        ActivityController<ReloginAlertActivity> controller =
                Robolectric.buildActivity(ReloginAlertActivity.class, notice("Logged in elsewhere at 09:30")).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Logged in elsewhere at 09:30", shownText(dialog));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aNewerNoticeReplacesTheText() {
        ActivityController<ReloginAlertActivity> controller =
                Robolectric.buildActivity(ReloginAlertActivity.class, notice("first")).setup();
        controller.newIntent(notice("second"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("second", shownText(dialog));
    }

    @Test
    public void withoutTextItClosesAtOnce() {
        ActivityController<ReloginAlertActivity> controller =
                Robolectric.buildActivity(ReloginAlertActivity.class, notice(null)).setup();
        assertTrue(controller.get().isFinishing());
    }
}
