package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.AppFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import com.sellelor.uc.mq.UcacClient;

/** Signing in from the program's start, against the UC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        FromStart.endProcess(); // and so does the user: late work of this test finds no session to sign in again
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

    @Test
    public void aSignInLinkLeavesTheSignedInUserSignedIn() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        FromStart.endProcess();

        assertEquals(MainActivity.class, openSignInLink(FromStart.BOB, FromStart.BOB_PWD).getClass());
        assertEquals(1001, MyApplication.getInstance().getCurrentUser().contacterId);
    }

    /** A page opens the app's link that asks for a sign-in with the account and password; returns the screen after the splash. */
    private static Activity openSignInLink(String account, String password) throws Exception {
        String query = "goto=login&name=" + Uri.encode(account) + "&password=" + Uri.encode(password);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ucmobile://open?" + Base64.encodeToString(query.getBytes(), Base64.NO_WRAP)));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        FromStart.allowPermissions(splash);
        return FromStart.next(splash);
    }

    @Test
    public void aCompanyAccountSignsInWithItsCompany() throws Exception {
        LoginActivity login = FromStart.toLogin();
        login.findViewById(R.id.login_othertype_ll).performClick();
        Activity company = FromStart.next(login);
        // the three fields tell by their hints what they take and are filled top to bottom, above Log in
        EditText companyField = hinted(company, company.getString(R.string.login_companyaccount_tv_hint));
        EditText userField = hinted(company, company.getString(R.string.login_useraccount_tv_hint));
        EditText passwordField = hinted(company, company.getString(R.string.login_password_iv_hint1));
        assertTrue(top(companyField) < top(userField) && top(userField) < top(passwordField)
                && top(passwordField) < top(FromStart.withText(company.getWindow().getDecorView(), company.getString(R.string.login))));
        companyField.setText("demo");
        userField.setText(FromStart.BOB);
        passwordField.setText(FromStart.BOB_PWD);
        FromStart.tap(company, company.getString(R.string.login));

        assertEquals(MainActivity.class, FromStart.confirmPhone(FromStart.next(company), "13800001002").getClass());
        assertEquals(1002, MyApplication.getInstance().getCurrentUser().contacterId);
    }

    /** The field shown with the hint: on screen, with a size. */
    private static EditText hinted(Activity screen, String hint) throws Exception {
        View root = screen.getWindow().getDecorView();
        assertTrue("a field hinted '" + hint + "' is shown", FromStart.until(() -> {
            EditText field = PasswordFromStartTest.withHint(root, hint);
            return field != null && field.isShown() && field.getWidth() > 0 && field.getHeight() > 0
                    && top(field) >= 0 && top(field) + field.getHeight() <= root.getHeight();
        }));
        return PasswordFromStartTest.withHint(root, hint);
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void goingBackFromThePhoneConfirmationWhileItIsSentLeadsToTheLoginScreen() throws Exception {
        Activity confirm = FromStart.tapLogin(FromStart.toLogin(), FromStart.ALICE, FromStart.ALICE_PWD);
        assertEquals(ConfirmPhoneNumberActivity.class, confirm.getClass());
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText(FromStart.uc().userByAccount(FromStart.ALICE).getString("mobile"));
        confirm.findViewById(R.id.common_complete_btn).performClick();
        // the server has taken the number (the task keeps the country code last) when she goes back; its answer comes after
        for (int i = 0; i < 600 && TextUtils.isEmpty(AppFactory.getSettingsDAO().getStringValue("local_countrycode")); i++) {
            Thread.sleep(100);
        }
        confirm.onBackPressed();
        assertEquals(LoginActivity.class, FromStart.next(confirm).getClass());
    }

    @Test
    public void aLoginDomainTheServerDoesNotKnowIsRefusedWithItsAnswer() throws Exception {
        LoginActivity login = FromStart.toLogin();
        login.findViewById(R.id.init_domain_btn).performClick();
        Activity options = FromStart.next(login);
        ((EditText) options.findViewById(R.id.init_domain_tv)).setText("nosuch");
        options.findViewById(R.id.common_option_btn).performClick();
        assertTrue(options.isFinishing());

        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText(FromStart.ALICE);
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText(FromStart.ALICE_PWD);
        login.findViewById(R.id.init_login_btn).performClick();
        TextView tip = login.findViewById(R.id.err_tip_tv);
        assertTrue(FromStart.until(() -> login.getString(R.string.uc_login_company_domain_error_msg).equals(tip.getText().toString())));
        assertNull(MyApplication.getInstance().getCurrentUser());
    }

    @Test
    public void aUserAskedToCompleteTheProfileFillsItInAndReachesTheMainScreen() throws Exception {
        LoginActivity login = FromStart.toLogin();
        FromStart.uc().user(1004).put("new_tags", new JSONArray().put(new JSONObject().put("tag_id", 2)
                .put("tag_name", "Employee number").put("tag_type", 1).put("tag_scope", 2).put("tag_flag", 1)));
        Activity screen = FromStart.confirmPhone(FromStart.tapLogin(login, FromStart.DAVE, FromStart.DAVE_PWD), "13800001004");
        assertEquals(CompleteUserInfoActivity.class, screen.getClass());

        screen.findViewById(R.id.common_complete_btn).performClick(); // the field the server flags as required left empty
        assertEquals(screen.getString(R.string.login_complete_userinfo_empty_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.init_complete_info_tv)).setText("E-1004");
        screen.findViewById(R.id.common_complete_btn).performClick();
        assertEquals(MainActivity.class, FromStart.next(screen).getClass());
        assertEquals(0, FromStart.uc().user(1004).getJSONArray("new_tags").length());
        assertEquals("E-1004", FromStart.uc().user(1004).getJSONObject("tag_values").getJSONObject("2").getString("tag_value"));
    }
}
