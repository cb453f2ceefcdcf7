package com.velvovik.cloud.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.PasswordModifyActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.activitys.UserNameModifyActivity;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-alone drive's main screen: its entry opens it for the signed-in account, it builds its
 * four tabs once the account check reports back, and its profile tab renames the user (an empty
 * name is not sent) and opens the password form (a wrong current password is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveMainScreenJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theMainScreenBuildsItsTabsAndTheProfileTabRenamesTheUserAndOpensThePasswordForm() throws Exception {
        run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        StartActivity entry = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity2 main = DriveRun.next(entry, MainActivity2.class);
        FromStart.startServices();
        DriveRun.waitFor(() -> main.findViewById(R.id.pager) != null);

        TabPageIndicator tabs = (TabPageIndicator) main.findViewById(R.id.indicator);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        TextView name = (TextView) main.findViewById(R.id.tv_setting_name);
        assertEquals("Alice Chen", name.getText().toString());

        main.findViewById(R.id.rl_setting_name).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        UserNameModifyActivity form = Robolectric.buildActivity(UserNameModifyActivity.class, asked.intent).setup().get();
        assertEquals(form.getString(R.string.yk_setting_name), form.getTitle().toString());
        EditText edit = DriveRun.all(form.getWindow().getDecorView(), EditText.class).get(0);
        Button save = DriveRun.all(form.getWindow().getDecorView(), Button.class).get(0);
        edit.setText("  ");
        save.performClick();
        FromStart.idle();
        assertFalse(form.isFinishing());

        edit.setText("Alice Chen-Li");
        save.performClick();
        DriveRun.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // the profile reloads the account from the server, which now holds the new name
        DriveRun.waitFor(() -> "Alice Chen-Li".equals(CloudApi.getInstance().getAccountInfo().getMemberName()));
        assertEquals("Alice Chen-Li", name.getText().toString());

        // the password row opens its form, which refuses a wrong current password
        main.findViewById(R.id.rl_setting_password).performClick();
        PasswordModifyActivity password = DriveRun.next(main, PasswordModifyActivity.class);
        ((EditText) password.findViewById(R.id.old_password_et)).setText("Alice#2025");
        ((EditText) password.findViewById(R.id.new_password_et)).setText("Alice#2027");
        ((EditText) password.findViewById(R.id.confirm_password_et)).setText("Alice#2027");
        // its OK stands in the bar, worded, and takes the tap there
        TextView ok = (TextView) FromStart.withText(password.getWindow().getDecorView(), password.getString(R.string.ok));
        assertTrue("the form's bar shows OK", ok != null && ok.isShown());
        ok.performClick();
        assertEquals(password.getString(R.string.password_change_tip_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
