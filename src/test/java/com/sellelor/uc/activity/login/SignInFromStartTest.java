package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Signing in from the program's start, against the UC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void seededAccountReachesTheMainScreenWithASessionOfTheServer() throws Exception {
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        assertNotNull(main);
        assertEquals(1002, MyApplication.getInstance().getCurrentUser().contacterId);
        assertEquals("1002", FromStart.uc().tokenOwner(MyApplication.getInstance().getCurrentUser().loginSessionID));
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity login = FromStart.toLogin();
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText(FromStart.ALICE);
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("Wrong#2026");
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.init_login_btn).performClick();
        Dialog alert = FromStart.dialogAfter(before);
        assertNotNull(FromStart.withText(alert.getWindow().getDecorView(), login.getString(R.string.login_accountpwd_notcorrect_msg)));
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertEquals(0, FromStart.uc().sessions.size());
    }

    @Test
    public void aSecondStartOfASignedInUserGoesStraightToTheMainScreen() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        FromStart.endProcess();

        assertEquals(MainActivity.class, FromStart.launch().getClass());
        assertEquals("1001", FromStart.uc().tokenOwner(MyApplication.getInstance().getCurrentUser().loginSessionID));
    }
}
