package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import com.sellelor.uc.mq.UcacClient;

/** The password jobs from the program's start: the forced change of an initial password, a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        FromStart.endProcess(); // and so does the user: late work of this test finds no session to sign in again
        StandIns.stop();
    }

    private static Activity newPassword(Activity screen, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.init_initialpwd_newpwd_tv)).setText(password);
        ((EditText) screen.findViewById(R.id.init_initialpwd_pwdagain_tv)).setText(password);
        screen.findViewById(R.id.common_complete_btn).performClick();
        return FromStart.next(screen);
    }

    @Test
    public void aUserWhoMustChangeTheInitialPasswordChangesItAndSignsInWithTheNewOne() throws Exception {
        Activity screen = FromStart.tapLogin(FromStart.toLogin(), FromStart.CAROL, FromStart.CAROL_PWD);
        screen = FromStart.confirmPhone(screen, "13800001003");
        assertEquals(InitialPwdModifyActivity.class, screen.getClass());
        assertEquals(2, screen.getIntent().getIntExtra("extra_flag", 0));

        Activity login = newPassword(screen, "Carol#2027");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Carol#2027", FromStart.uc().user(1003).getString("password"));
        assertEquals(MainActivity.class, FromStart.tapLogin(login, FromStart.CAROL, "Carol#2027").getClass());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentAndTheNewOneSignsIn() throws Exception {
        LoginActivity login = FromStart.toLogin();
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText(FromStart.ALICE);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.init_forgotpwd_linkbtn).performClick();
        ListView menu = FromStart.dialogAfter(before).findViewById(R.id.msg_menu_list);
        shadowOf(menu).populateItems();
        FromStart.withText(menu, login.getString(R.string.password_reset_by_phone)).performClick();
        Activity forgot = FromStart.next(login);
        assertEquals(ForgotPwdActivity.class, forgot.getClass());

        forgot.findViewById(R.id.init_forgotpwd_submitbtn).performClick();
        Activity code = FromStart.next(forgot);
        assertEquals(ForgotPwdFeedbackActivity.class, code.getClass());
        String sent = FromStart.uc().codes.get(FromStart.ALICE);
        assertNotNull("a code went out", sent);
        ((EditText) code.findViewById(R.id.init_forgotpwd_captcha_tv)).setText(sent);
        code.findViewById(R.id.common_complete_btn).performClick();
        Activity change = FromStart.next(code);
        assertEquals(InitialPwdModifyActivity.class, change.getClass());

        Activity back = newPassword(change, "Alice#2027");
        assertEquals(LoginActivity.class, back.getClass());
        assertEquals(MainActivity.class, FromStart.confirmPhone(FromStart.tapLogin(back, FromStart.ALICE, "Alice#2027"), "13800001001").getClass());
    }
}
