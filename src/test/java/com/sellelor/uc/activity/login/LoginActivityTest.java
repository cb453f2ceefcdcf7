package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** Signing in on the login screen: the input check and the answer when no server is reached. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Dialog tapLogin(String account, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText(account);
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.init_login_btn).performClick();
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        return alert;
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyLogin() throws Exception {
        Dialog alert = tapLogin("alice", "");
        assertTrue(shows(alert.getWindow().getDecorView(), alert.getContext().getString(R.string.login_accountpwd_empty_msg)));
        assertNull(MyApplication.getInstance().getCurrentUser());
    }

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void loginWithNoServerReportsTheUnknownHost() throws Exception {
        // the built-in environment, whose CAS host can't be reached here; the HTTP-DNS lookup the
        // client then falls back on goes to this machine's stand-in, which knows no such host
        StandIns.start(RuntimeEnvironment.getApplication());
        Constants.UC_CURRENT_ENV_SERVER = "cloud.example";
        Dialog alert = tapLogin("alice", "secret1");
        assertTrue(shows(alert.getWindow().getDecorView(), alert.getContext().getString(R.string.network_unkown_host_error)));
        assertNull(MyApplication.getInstance().getCurrentUser());
    }
}
