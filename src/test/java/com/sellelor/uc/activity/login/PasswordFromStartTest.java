package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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

/** The password job from the program's start: the forced change of an initial password (a forgotten one: ForgotPasswordFromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class PasswordFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        FromStart.endProcess(); // and so does the user: late work of this test finds no session to sign in again
        StandIns.stop();
    }

    /** Types the new password and its repeat in the fields that ask for them, taps Done; returns the next screen. */
    static Activity newPassword(Activity screen, String password) throws Exception {
        type(screen, R.string.login_initialpwdmodify_newpwd_empty_msg, password);
        type(screen, R.string.login_initialpwdmodify_pwdagain_empty_msg, password);
        screen.findViewById(R.id.common_complete_btn).performClick();
        return FromStart.next(screen);
    }

    /** Types the text in the field that asks for it (its hint) and checks that the screen shows it hidden. */
    public static void type(Activity screen, int asks, String text) {
        EditText field = withHint(screen.getWindow().getDecorView(), screen.getString(asks));
        assertNotNull("a field asks: " + screen.getString(asks), field);
        field.setText(text);
        FromStart.idle();
        assertFalse("the typed password is hidden", field.getLayout().getText().toString().contains(text));
    }

    public static EditText withHint(View root, String hint) {
        if (root instanceof EditText && root.isShown() && ((EditText) root).getWidth() > 0 && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aUserWhoMustChangeTheInitialPasswordChangesItAndSignsInWithTheNewOne() throws Exception {
        Activity screen = FromStart.tapLogin(FromStart.toLogin(), FromStart.CAROL, FromStart.CAROL_PWD);
        screen = FromStart.confirmPhone(screen, "13800001003");
        assertEquals(InitialPwdModifyActivity.class, screen.getClass());
        assertEquals("her first sign-in asks to change the initial password", screen.getString(R.string.login_initialpwdmodify_instruct_msg),
                ((TextView) screen.findViewById(R.id.init_initialpwd_instruct_tv)).getText().toString());

        // the two fields differ: refused, with the reason
        type(screen, R.string.login_initialpwdmodify_newpwd_empty_msg, "Carol#2027");
        type(screen, R.string.login_initialpwdmodify_pwdagain_empty_msg, "Carol#2072");
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.common_complete_btn).performClick();
        Dialog refused = FromStart.dialogAfter(before);
        assertNotNull(FromStart.withText(refused.getWindow().getDecorView(), screen.getString(R.string.login_initialpwdmodify_twice_different_msg)));
        refused.dismiss();
        assertEquals(FromStart.CAROL_PWD, FromStart.uc().user(1003).getString("password"));

        Activity login = newPassword(screen, "Carol#2027");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Carol#2027", FromStart.uc().user(1003).getString("password"));
        assertEquals(MainActivity.class, FromStart.tapLogin(login, FromStart.CAROL, "Carol#2027").getClass());
    }

    @Test
    public void shePassesTheNewPasswordOnWithTheKeyboardsNextAndDone() throws Exception {
        Activity screen = FromStart.tapLogin(FromStart.toLogin(), FromStart.CAROL, FromStart.CAROL_PWD);
        screen = FromStart.confirmPhone(screen, "13800001003");
        assertEquals(InitialPwdModifyActivity.class, screen.getClass());

        // Next on the keyboard takes her from the new password to its repeat
        EditText first = withHint(screen.getWindow().getDecorView(), screen.getString(R.string.login_initialpwdmodify_newpwd_empty_msg));
        EditText again = withHint(screen.getWindow().getDecorView(), screen.getString(R.string.login_initialpwdmodify_pwdagain_empty_msg));
        type(screen, R.string.login_initialpwdmodify_newpwd_empty_msg, "Carol#2027");
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        FromStart.idle();
        assertTrue("Next moves her to the repeat", again.hasFocus() && !first.hasFocus());

        // Done there changes the password, as the Done button would
        type(screen, R.string.login_initialpwdmodify_pwdagain_empty_msg, "Carol#2027");
        again.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity login = FromStart.next(screen);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Carol#2027", FromStart.uc().user(1003).getString("password"));
    }
}
