package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;
import com.sellelor.uc.mq.UcacClient;

/** The password job from the program's start: the forced change of an initial password (a forgotten one: ForgotPasswordFromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class PasswordFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        FromStart.endProcess(); // and so does the user: late work of this test finds no session to sign in again
        StandIns.stop();
    }

    static Activity newPassword(Activity screen, String password) throws Exception {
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
}
