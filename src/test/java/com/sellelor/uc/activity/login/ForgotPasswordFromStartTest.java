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

/**
 * A forgotten password from the program's start, in a process of its own (a late relogin of another
 * test's user ended this job's screens when both ran in one).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        StandIns.stop();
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

        Activity back = PasswordFromStartTest.newPassword(change, "Alice#2027");
        assertEquals(LoginActivity.class, back.getClass());
        assertEquals(MainActivity.class, FromStart.confirmPhone(FromStart.tapLogin(back, FromStart.ALICE, "Alice#2027"), "13800001001").getClass());
    }

    @Test
    public void aCompanyUserWhoTypesTheCompanyLastCanStillAskForTheCode() throws Exception {
        LoginActivity login = FromStart.toLogin();
        login.findViewById(R.id.login_othertype_ll).performClick();
        Activity company = FromStart.next(login);
        ((EditText) company.findViewById(R.id.company_login_user_account_edt)).setText("alice");
        Dialog before = ShadowDialog.getLatestDialog();
        company.findViewById(R.id.forget_password).performClick();
        ListView menu = FromStart.dialogAfter(before).findViewById(R.id.msg_menu_list);
        shadowOf(menu).populateItems();
        FromStart.withText(menu, company.getString(R.string.password_reset_by_phone)).performClick();
        Activity forgot = FromStart.next(company);
        assertEquals(ForgotPwdActivity.class, forgot.getClass());

        // the company field came empty and is filled after the account
        ((EditText) forgot.findViewById(R.id.init_forgotpwd_company_account_tv)).setText("example");
        FromStart.tap(forgot, forgot.getString(R.string.login_forgotpwd_submitbtn_title_by_phone));
        Activity code = FromStart.next(forgot);
        assertEquals(ForgotPwdFeedbackActivity.class, code.getClass());
        assertNotNull("a code went out", FromStart.uc().codes.get(FromStart.ALICE));
    }
}
