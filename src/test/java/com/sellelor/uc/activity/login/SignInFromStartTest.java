package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
