package com.velvovik.cloud.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.sellelor.uc.FromStart;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.PasswordModifyActivity;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in to the drive: the single sign-on of the UC login (the token it handed out is
 * exchanged for the drive's) opens the drive's tab on the user's libraries; the drive's own
 * sign-in screen checks the password, and a password change cancelled on its progress is not made.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSignInJobTest {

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
    public void singleSignOnOpensTheUsersLibrariesAndTheDrivesOwnSignInChecksThePassword() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        List<String> names = new ArrayList<>();
        DriveRun.waitFor(() -> libraries(tab.getWindow().getDecorView(), names).size() >= 2);
        assertTrue(names.toString(), names.contains("Alice Chen's files"));
        assertTrue(names.contains("Company Shared"));
        assertFalse(names.contains("Bob Li's files"));

        // the drive's own sign-in screen: a wrong password keeps the form, the right one signs in
        AccountManager accounts = AccountManager.get(tab);
        for (Account account : accounts.getAccountsByType(AppConstants.accountType)) {
            accounts.removeAccountExplicitly(account);
        }
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        Button button = (Button) login.findViewById(R.id.login_loginbtn);
        ((EditText) login.findViewById(R.id.login_username_et)).setText(FromStart.BOB);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("Bob#2025");
        button.performClick();
        DriveRun.waitFor(button::isEnabled);
        assertFalse(login.isFinishing());
        assertEquals("Login failed: wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) login.findViewById(R.id.login_password_et)).getInputType()); // typed unseen
        ((EditText) login.findViewById(R.id.login_password_et)).setText(FromStart.BOB_PWD);
        button.performClick();
        DriveRun.waitFor(login::isFinishing);
        assertEquals(FromStart.BOB, accounts.getAccountsByType(AppConstants.accountType)[0].name);
        assertEquals(MainActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // after this sign-in the password form can change it; back on the change's progress cancels it: the form and the password stay
        PasswordModifyActivity change = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.old_password_et)).setText(FromStart.BOB_PWD);
        ((EditText) change.findViewById(R.id.new_password_et)).setText("Bob#2027");
        ((EditText) change.findViewById(R.id.confirm_password_et)).setText("Bob#2027");
        // the change's request is held back until back is pressed (a slow answer)
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FromStart.withText(change.getWindow().getDecorView(), change.getString(R.string.ok)).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.onBackPressed();
        assertFalse(progress.isShowing());
        FromStart.idle();
        for (Runnable task : held) {
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        long until = System.currentTimeMillis() + 2000;
        DriveRun.waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(change.isFinishing());
        assertEquals(AppInfo2.encryptPassword(FromStart.BOB_PWD), accounts.getPassword(accounts.getAccountsByType(AppConstants.accountType)[0]));
    }

    static List<String> libraries(View root, List<String> into) {
        into.clear();
        List<IphoneTreeView> trees = DriveRun.all(root, IphoneTreeView.class);
        ExpandableListAdapter adapter = trees.isEmpty() ? null : trees.get(0).getExpandableListAdapter();
        if (adapter != null) {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object item = adapter.getChild(g, c);
                    if (item instanceof CompareMount) {
                        into.add(((CompareMount) item).getLibraryName());
                    }
                }
            }
        }
        return into;
    }
}
