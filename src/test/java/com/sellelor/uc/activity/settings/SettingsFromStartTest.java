package com.sellelor.uc.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The settings screen from the program's start: a change kept by the server, the password change, the log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** Main screen -> the user's icon -> "Settings". */
    private static SettingsActivity settings(Activity main) throws Exception {
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);
        me.findViewById(R.id.setting_layout).performClick();
        return (SettingsActivity) FromStart.next(me);
    }

    /** "Log out" and its confirmation; returns the login screen. */
    private static Activity logOut(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.common_quit_btn).performClick();
        FromStart.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.common_menu_btn2).performClick();
        return FromStart.next(settings);
    }

    @Test
    public void logOutEndsTheSessionAtTheServerAndShowsTheLoginScreen() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        String session = MyApplication.getInstance().getCurrentUser().loginSessionID;

        assertEquals(LoginActivity.class, logOut(settings).getClass());
        assertNull(FromStart.uc().tokenOwner(session));
    }

    @Test
    public void aLoginNoticeSwitchedOffIsKeptByTheServerAndShowsOffAfterANewSignIn() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD));
        Switch notice = settings.findViewById(R.id.setting_loginnotify_cb);
        assertTrue(FromStart.until(notice::isChecked)); // the seeded setting: on
        notice.performClick();
        assertTrue(FromStart.until(() -> FromStart.uc().user(1001).getJSONObject("settings").getJSONObject("general").getInt("login_notify") == 0));

        Activity main = FromStart.tapLogin(logOut(settings), FromStart.ALICE, FromStart.ALICE_PWD);
        assertEquals(MainActivity.class, main.getClass());
        Switch shown = settings(main).findViewById(R.id.setting_loginnotify_cb);
        FromStart.idle();
        assertFalse(shown.isChecked());
    }

    @Test
    public void aPasswordChangedInTheSettingsIsTheOneThatSignsInAfterwards() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        settings.findViewById(R.id.pwdupdate).performClick();
        Activity change = FromStart.next(settings);
        ((EditText) change.findViewById(R.id.old_pwd_ev)).setText(FromStart.BOB_PWD);
        ((EditText) change.findViewById(R.id.new_pwd_ev)).setText("Bob#2027");
        ((EditText) change.findViewById(R.id.again_pwd_ev)).setText("Bob#2027");
        change.findViewById(R.id.common_complete_btn).performClick();

        Activity login = FromStart.next(change);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Bob#2027", FromStart.uc().user(1002).getString("password"));
        assertEquals(MainActivity.class, FromStart.tapLogin(login, FromStart.BOB, "Bob#2027").getClass());
    }
}
