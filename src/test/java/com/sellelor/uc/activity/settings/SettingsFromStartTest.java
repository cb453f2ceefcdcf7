package com.sellelor.uc.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.PasswordFromStartTest;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.receiver.MediaMountReceiver;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.OutputStream;

import standin.StandIns;

/** The settings screens from the program's start: changes kept by the server and shown after a new sign-in, the password change, the log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromStartTest {

    @After
    public void stopStandIns() {
        UcacClient.releaseUCAC(); // the push channel ends with the process
        FromStart.endProcess(); // and so does the user: late work of this test finds no session to sign in again
        StandIns.stop();
    }

    /** Main screen -> the user's icon -> "Settings". */
    public static SettingsActivity settings(Activity main) throws Exception {
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);
        me.findViewById(R.id.setting_layout).performClick();
        return (SettingsActivity) FromStart.next(me);
    }

    /** "Log out" and its confirmation; returns the login screen. */
    public static Activity logOut(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.common_quit_btn).performClick();
        FromStart.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.common_menu_btn2).performClick();
        // the logout's own login screen, or the app's (in a new task) when a request first meets the
        // ended session: that one closes the screens, and the logout's result then opens none
        Intent[] login = new Intent[1];
        assertTrue("a login screen follows the logout", FromStart.until(() -> {
            for (Intent i; login[0] == null && (i = shadowOf(settings).getNextStartedActivity()) != null; ) {
                login[0] = i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return login[0] != null;
        }));
        return Robolectric.buildActivity(LoginActivity.class, login[0]).setup().get();
    }

    @Test
    public void logOutEndsTheSessionAtTheServerAndShowsTheLoginScreen() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        String session = MyApplication.getInstance().getCurrentUser().loginSessionID;
        scrollTo(settings.findViewById(R.id.common_quit_btn)); // at the foot of the list
        FromStart.tap(settings, settings.getString(R.string.setting_quit_menu1));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("Log out stands low, under the title bar", low(menu, settings.getString(R.string.setting_quit_menu1)));
        FromStart.tap(menu.getContentView(), settings.getString(R.string.common_cancel_btn_title)); // not yet
        assertFalse(menu.isShowing());
        assertEquals("1002", FromStart.uc().tokenOwner(session));

        assertEquals(LoginActivity.class, logOut(settings).getClass());
        assertNull(FromStart.uc().tokenOwner(session));
    }

    @Test
    public void clearAsksFirstAndThenClearsTheChatMessagesKeptOnThePhone() throws Exception {
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        try (SecondUser alice = SecondUser.signIn(FromStart.ALICE, FromStart.ALICE_PWD)) {
            alice.sendText(1002, "lunch at noon?");
            assertTrue("kept on the phone", FromStart.until(() -> AppFactory.getMessageDAO().queryLastMsg(0L).body != null));
        }
        SettingsActivity settings = settings(main);
        String clear = settings.getString(R.string.msg_clear_menu_title);
        scrollTo(settings.findViewById(R.id.common_clear_btn));
        FromStart.tap(settings, clear);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(FromStart.until(() -> FromStart.withText(menu.getContentView(), "Clear all chat messages?") != null && menu.getContentView().isShown()));
        assertTrue("Clear stands low, under the title bar", low(menu, settings.getString(R.string.setting_clear_menu1)));
        FromStart.tap(menu.getContentView(), settings.getString(R.string.common_cancel_btn_title));
        assertFalse(menu.isShowing());
        assertTrue(AppFactory.getMessageDAO().queryLastMsg(0L).body != null);

        FromStart.tap(settings, clear);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        FromStart.tap(again.getContentView(), settings.getString(R.string.setting_clear_menu1));
        assertEquals("Chat messages cleared", ShadowToast.getTextOfLatestToast());
        assertNull(AppFactory.getMessageDAO().queryLastMsg(0L).body);

        ShadowToast.reset(); // with none left, Clear clears again
        FromStart.tap(settings, clear);
        FromStart.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), settings.getString(R.string.setting_clear_menu1));
        assertEquals("Chat messages cleared", ShadowToast.getTextOfLatestToast());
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
        // the screen shows what the phone kept, then the server's answer: the first sign-in's own fetch may
        // have kept the value it was sent before the switch
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue("the screen has the server's settings", FromStart.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        FromStart.idle();
        assertFalse(shown.isChecked());
    }

    @Test
    public void aPasswordChangedInTheSettingsIsTheOneThatSignsInAfterwards() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        settings.findViewById(R.id.pwdupdate).performClick();
        Activity change = FromStart.next(settings);
        PasswordFromStartTest.type(change, R.string.setting_oldpassword_empty_msg, FromStart.BOB_PWD);
        PasswordFromStartTest.type(change, R.string.setting_newpassword_empty_msg, "Bob#2027");
        PasswordFromStartTest.type(change, R.string.setting_againpassword_empty_msg, "Bob#2027");
        change.findViewById(R.id.common_complete_btn).performClick();

        Activity login = FromStart.next(change);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Bob#2027", FromStart.uc().user(1002).getString("password"));
        assertEquals(MainActivity.class, FromStart.tapLogin(login, FromStart.BOB, "Bob#2027").getClass());
    }

    @Test
    public void autoReplyCallForwardingConferenceChatAndSignatureAreKeptAndShownAfterANewSignIn() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        JSONObject alice = FromStart.uc().user(1001);
        SettingsActivity settings = settings(main);

        // chat: the auto-reply switched on with its own text
        settings.findViewById(R.id.chatoptions).performClick();
        Activity chat = FromStart.next(settings);
        ((Switch) chat.findViewById(R.id.switch_auto_reply)).performClick();
        assertTrue(FromStart.until(() -> AppFactory.getSettingsDAO().getBooleanValue("auto_response"))); // saved before the text is, or it could land after it
        for (String text : new String[] { "Out of office", "In a meeting until 3" }) {
            FromStart.tap(chat, ((TextView) chat.findViewById(R.id.auto_reply_tv)).getText().toString()); // the reply's row
            Activity reply = FromStart.next(chat);
            EditText field = reply.findViewById(R.id.auto_reply_edt);
            assertFalse("read-only until Edit", field.isEnabled());
            reply.findViewById(R.id.common_option_tv).performClick(); // edit
            assertTrue(field.isEnabled());
            field.setText("  ");
            reply.findViewById(R.id.common_option_tv).performClick(); // a blank text is not saved
            FromStart.idle();
            assertFalse(reply.isFinishing());
            field.setText(text);
            reply.findViewById(R.id.common_option_tv).performClick(); // save
            assertTrue(FromStart.until(reply::isFinishing));
            assertTrue(FromStart.until(() -> text.equals(alice.getJSONObject("settings").getJSONObject("general").optString("auto_response_message"))));
        }

        // chat: the font size Large, checked as seen
        String large = chat.getString(R.string.setting_chatsetting_fontsize_big);
        FromStart.tap(chat, chat.getString(R.string.setting_chatsetting_font));
        Activity font = FromStart.next(chat);
        FromStart.tap(font, large);
        assertTrue(checked(font, large));
        font.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(font::isFinishing));

        // call forwarding (no screen opens it: started as its own): on, offline calls to the mobile
        settings.startActivity(new Intent(settings, CallForwardOptionsActivity.class));
        Activity forward = FromStart.next(settings);
        ((Switch) forward.findViewById(R.id.switch1)).performClick();
        FromStart.tap(forward, forward.getString(R.string.common_userstatus_offline));
        Activity number = FromStart.next(forward);
        String mobile = ((TextView) number.findViewById(R.id.choose_new)).getText().toString(); // the profile's, with its country code
        assertTrue(mobile.endsWith("13800001001"));
        FromStart.tap(number, number.getString(R.string.contact_edit_mobile));
        assertTrue(checked(number, number.getString(R.string.contact_edit_mobile)));
        number.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(number::isFinishing));

        // profile: the signature on the own card
        settings.findViewById(R.id.userinfo).performClick();
        Activity card = FromStart.next(settings);
        TextView shown = card.findViewById(R.id.contacter_card_selfnotes_tv);
        String none = card.getString(R.string.contact_default_personal_sign);
        assertTrue(FromStart.until(() -> none.equals(shown.getText().toString()))); // the card loaded
        card.findViewById(R.id.edit_sign_btn).performClick();
        Activity sign = FromStart.next(card);
        ((EditText) sign.findViewById(R.id.txt_edit)).setText("Shipping the beta");
        sign.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(sign::isFinishing));

        // conference: chat with the host only
        Activity conf = confSettings(main);
        TextView chatShown = conf.findViewById(R.id.tv_chat);
        String free = conf.getString(R.string.conf_chat_freedom);
        assertTrue(FromStart.until(() -> free.equals(chatShown.getText().toString()))); // loaded: the seeded free chat
        conf.findViewById(R.id.rl_chat).performClick();
        Activity chatMode = FromStart.next(conf);
        FromStart.tap(chatMode, chatMode.getString(R.string.conf_setting_chat_with_host));
        chatMode.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(chatMode::isFinishing));

        JSONObject kept = alice.getJSONObject("settings");
        assertEquals(1, kept.getJSONObject("general").getInt("auto_response"));
        assertEquals("In a meeting until 3", kept.getJSONObject("general").getString("auto_response_message"));
        assertEquals(1, kept.getJSONObject("answer_policy").getInt("is_open"));
        assertEquals(mobile, kept.getJSONObject("answer_policy").getString("offline"));
        assertEquals("Shipping the beta", alice.getString("personal_sign"));
        assertEquals(0, alice.getJSONObject("conf_settings").getInt("chat"));

        // a new sign-in shows them all
        main = FromStart.tapLogin(logOut(settings), FromStart.ALICE, FromStart.ALICE_PWD);
        assertEquals(MainActivity.class, main.getClass());
        settings = settings(main);
        settings.findViewById(R.id.chatoptions).performClick();
        chat = FromStart.next(settings);
        assertTrue(((Switch) chat.findViewById(R.id.switch_auto_reply)).isChecked());
        assertEquals("In a meeting until 3", ((TextView) chat.findViewById(R.id.auto_reply_tv)).getText().toString());
        assertEquals(large, ((TextView) chat.findViewById(R.id.away_right)).getText().toString());
        settings.startActivity(new Intent(settings, CallForwardOptionsActivity.class));
        forward = FromStart.next(settings);
        assertTrue(((Switch) forward.findViewById(R.id.switch1)).isChecked());
        assertEquals(mobile, ((TextView) forward.findViewById(R.id.offline_right)).getText().toString());
        settings.findViewById(R.id.userinfo).performClick();
        TextView signature = FromStart.next(settings).findViewById(R.id.contacter_card_selfnotes_tv);
        assertTrue(FromStart.until(() -> "Shipping the beta".equals(signature.getText().toString())));
        TextView confChat = confSettings(main).findViewById(R.id.tv_chat);
        String withHost = main.getString(R.string.conf_setting_chat_with_host);
        assertTrue(FromStart.until(() -> withHost.equals(confChat.getText().toString())));
    }

    @Test
    public void aNewForwardingNumberStaysChosenWhenTheNumberScreenIsOpenedAndConfirmedAgain() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        JSONObject alice = FromStart.uc().user(1001);
        SettingsActivity settings = settings(main);
        settings.startActivity(new Intent(settings, CallForwardOptionsActivity.class));
        Activity forward = FromStart.next(settings);
        ((Switch) forward.findViewById(R.id.switch1)).performClick();
        String offline = forward.getString(R.string.common_userstatus_offline);

        // offline calls to a new number
        FromStart.tap(forward, offline);
        Intent chooser = shadowOf(forward).peekNextStartedActivity();
        Activity number = FromStart.next(forward);
        number.findViewById(R.id.newnum).performClick();
        Intent asked = shadowOf(number).peekNextStartedActivity();
        Activity assign = FromStart.next(number);
        ((EditText) assign.findViewById(R.id.newnum)).setText("75551234");
        assign.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(assign::isFinishing));
        shadowOf(number).receiveResult(asked, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        FromStart.idle();
        String newNumber = "+8675551234";
        assertTrue(checked(number, newNumber));
        number.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(number::isFinishing));
        shadowOf(forward).receiveResult(chooser, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        assertTrue(FromStart.until(() -> newNumber.equals(alice.getJSONObject("settings").getJSONObject("answer_policy").optString("offline"))));

        // opened again, the new number is the one chosen, and confirming keeps it
        FromStart.tap(forward, offline);
        Activity again = FromStart.next(forward);
        assertTrue(checked(again, newNumber));
        assertFalse(checked(again, again.getString(R.string.contact_edit_mobile)));
        again.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(again::isFinishing));
        FromStart.idle();
        assertEquals(newNumber, alice.getJSONObject("settings").getJSONObject("answer_policy").getString("offline"));
        shadowOf(forward).receiveResult(chooser, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(newNumber, ((TextView) forward.findViewById(R.id.offline_right)).getText().toString());
    }

    /** The user scrolls the list until the view is on the screen. */
    private static void scrollTo(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        FromStart.idle();
    }

    /** Main screen -> the user's icon -> "Conference settings" (loaded from the server). */
    private static Activity confSettings(Activity main) throws Exception {
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);
        me.findViewById(R.id.conf_setting_layout).performClick();
        return FromStart.next(me);
    }

    @Test
    public void aBusyStatusTheVibrationOffAndCallInAccessAreKeptAndShownAfterANewSignIn() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        assertTrue("the state goes on the push channel", FromStart.until(() -> FromStart.uc().isStreaming(1001)));

        // status: busy, chosen on the Me screen
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);
        TextView status = me.findViewById(R.id.setting_me_status);
        String online = me.getString(R.string.common_userstatus_online), busy = me.getString(R.string.common_userstatus_busy);
        assertTrue(FromStart.until(() -> online.equals(status.getText().toString())));
        chooseStatus(me, busy);
        assertEquals(busy, status.getText().toString());
        assertTrue(FromStart.until(() -> FromStart.uc().user(1001).optInt("status") == 2));

        // notices: no vibration
        me.findViewById(R.id.setting_layout).performClick();
        SettingsActivity settings = (SettingsActivity) FromStart.next(me);
        settings.findViewById(R.id.message).performClick();
        Activity notices = FromStart.next(settings);
        Switch vibrate = notices.findViewById(R.id.switch_shake);
        boolean vibrating = vibrate.isChecked();
        vibrate.performClick();

        // access: call in
        TextView access = settings.findViewById(R.id.tv_access_type);
        assertTrue(FromStart.until(() -> settings.getString(R.string.common_call_out_title).equals(access.getText().toString())));
        settings.findViewById(R.id.access_type).performClick();
        Activity accessType = FromStart.next(settings);
        FromStart.tap(accessType, accessType.getString(R.string.common_call_in_title));
        assertTrue(checked(accessType, accessType.getString(R.string.common_call_in_title)));
        accessType.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(FromStart.until(accessType::isFinishing));
        assertEquals(1, FromStart.uc().user(1001).getJSONObject("settings").getJSONObject("answer_policy").getInt("access_type"));

        // a new sign-in shows them all
        main = FromStart.tapLogin(logOut(settings), FromStart.ALICE, FromStart.ALICE_PWD);
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.userIconEntry).performClick();
        Activity meAgain = FromStart.next(main);
        TextView statusAgain = meAgain.findViewById(R.id.setting_me_status);
        assertTrue(FromStart.until(() -> busy.equals(statusAgain.getText().toString())));
        FromStart.startServices();
        assertTrue(FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        chooseStatus(meAgain, online); // and back, by its own row
        assertEquals(online, statusAgain.getText().toString());
        assertTrue(FromStart.until(() -> FromStart.uc().user(1001).optInt("status") == 1));
        meAgain.findViewById(R.id.setting_layout).performClick();
        SettingsActivity again = (SettingsActivity) FromStart.next(meAgain);
        TextView accessAgain = again.findViewById(R.id.tv_access_type);
        assertTrue(FromStart.until(() -> again.getString(R.string.common_call_in_title).equals(accessAgain.getText().toString())));
        again.findViewById(R.id.message).performClick();
        assertEquals(!vibrating, ((Switch) FromStart.next(again).findViewById(R.id.switch_shake)).isChecked());
    }

    /** Me -> Status -> a tap on the row that shows the state's word; the Me screen gets the choice. */
    private static void chooseStatus(Activity me, String word) throws Exception {
        me.findViewById(R.id.status_layout).performClick();
        Activity choose = FromStart.next(me);
        FromStart.tap(choose, word);
        assertTrue(FromStart.until(choose::isFinishing));
        shadowOf(me).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    /** Whether the menu's button of the words comes to stand in the lower half of the menu's window (which fills the screen). */
    private static boolean low(PopupWindow menu, String word) throws Exception {
        int[] at = new int[2];
        return FromStart.until(() -> {
            FromStart.withText(menu.getContentView(), word).getLocationInWindow(at);
            return at[1] > menu.getContentView().getHeight() / 2;
        });
    }

    /** Whether the row of the words shows its check mark. */
    private static boolean checked(Activity screen, String word) {
        ViewGroup row = (ViewGroup) FromStart.withText(screen.getWindow().getDecorView(), word).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ImageView && row.getChildAt(i).isShown() && row.getChildAt(i).getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theQrCardCarriesTheUserFeedbackReachesTheServerAndAboutShowsTheVersion() throws Exception {
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);

        // feedback: refused while empty, then sent with the log (the phone has room to zip it)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        me.findViewById(R.id.feedBack_layout).performClick();
        Activity feedback = FromStart.next(me);
        feedback.findViewById(R.id.common_option_tv).performClick();
        FromStart.idle();
        assertFalse(FromStart.uc().user(1002).has("feedback"));
        ((EditText) feedback.findViewById(R.id.input_content_et)).setText("The calendar skips Sundays");
        feedback.findViewById(R.id.common_option_tv).performClick();
        assertTrue(FromStart.until(() -> FromStart.uc().user(1002).has("feedback")));
        JSONObject sent = FromStart.uc().user(1002).getJSONArray("feedback").getJSONObject(0);
        assertEquals("The calendar skips Sundays", sent.getString("desc"));
        assertTrue(sent.getString("log_url"), sent.getString("log_url").contains("/ucfserver/hddown?fid="));
        assertTrue(FromStart.until(() -> feedback.findViewById(R.id.ll_submit_success).getVisibility() == View.VISIBLE));

        // the QR card on the own card: the user's name, and a code that names the user and the site
        me.findViewById(R.id.setting_layout).performClick();
        SettingsActivity settings = (SettingsActivity) FromStart.next(me);
        settings.findViewById(R.id.userinfo).performClick();
        Activity card = FromStart.next(settings);
        card.findViewById(R.id.qrcode_card_rl).performClick();
        Activity qr = FromStart.next(card);
        assertEquals("Bob Li", ((TextView) qr.findViewById(R.id.qr_name_tv)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_pic_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(text, text.contains("customer_code=demo&profile_id=1002&site_id=100"));

        // about: this version, and no newer one (the server has none)
        settings.findViewById(R.id.aboutgnet).performClick();
        Activity about = FromStart.next(settings);
        assertEquals(about.getString(R.string.setting_base_about_cydelix_version, about.getString(R.string.app_version)),
                ((TextView) about.findViewById(R.id.version_number)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.new_version_prompt_area).getVisibility());
    }

    @Test
    public void aNewerVersionTheServerOffersIsOfferedAndInAboutDownloadedAndHandedToTheInstaller() throws Exception {
        System.setProperty("uc.standin.upgrade", "9.0"); // the stand-in's setting: the version it offers
        Activity main;
        try {
            main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        } finally {
            System.clearProperty("uc.standin.upgrade");
        }
        // the main screen offers it after the sign-in; later, from About's "Update now"
        assertTrue("the main screen offers it", FromStart.until(() -> ShadowDialog.getLatestDialog() != null && com.sellelor.uc.activity.contact.ContactsFromStartTest
                .texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Version 9.0")));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        offer.dismiss();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.aboutgnet).performClick();
        Activity about = FromStart.next(settings);
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_version_prompt_area).getVisibility());
        about.findViewById(R.id.new_version_prompt_tv).performClick();
        android.app.Dialog again = FromStart.dialogAfter(offer);
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true); // the user lets the app install
        FromStart.withText(again.getWindow().getDecorView(), about.getString(R.string.launch_upgrade_dialog_positive_title)).performClick();
        assertTrue("the downloaded package goes to the installer", FromStart.until(() -> shadowOf(about).peekNextStartedActivity() != null));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/temp/ucmobile-9.0.apk"));
    }

    @Test
    public void anAvatarTakenWithTheCameraIsStoredOnTheFileServerAndShownAfterANewSignIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where the camera saves
        Activity main = FromStart.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        String phone = MyApplication.getInstance().getCurrentUser().mobile; // as confirmed at the sign-in
        assertFalse(phone.isEmpty());
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.userinfo).performClick();
        Activity card = FromStart.next(settings);
        TextView name = card.findViewById(R.id.contacter_card_selfnotes_tv);
        assertTrue(FromStart.until(() -> card.getString(R.string.contact_default_personal_sign).equals(name.getText().toString()))); // the card loaded

        // the own card: change the avatar, take a photo (the camera app writes a red picture where it is asked to)
        card.findViewById(R.id.edit_avatar_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.taken_btn).performClick();
        FromStart.allowPermissions(card);
        ShadowActivity.IntentForResult camera = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = card.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Activity clip = FromStart.next(card);
        FromStart.tap(clip, clip.getString(R.string.screen_use_photo));
        shadowOf(card).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        JSONObject dave = FromStart.uc().user(1004);
        assertTrue(FromStart.until(() -> dave.optString("avatar").contains("/ucfserver/hddown?fid=")));
        assertTrue(FromStart.until(() -> dave.getString("avatar").equals(MyApplication.getInstance().getCurrentUser().avatarUrl)));
        assertEquals("the phone number stays", phone, MyApplication.getInstance().getCurrentUser().mobile);
        byte[] stored;
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD)) { // another user fetches it
            stored = bob.download(dave.getString("avatar"));
        }
        assertTrue(red(BitmapFactory.decodeByteArray(stored, 0, stored.length)));

        // a new sign-in shows it in the settings
        main = FromStart.tapLogin(logOut(settings), FromStart.DAVE, FromStart.DAVE_PWD);
        assertEquals(MainActivity.class, main.getClass());
        ImageView avatar = settings(main).findViewById(R.id.setting_user_avatar_iv);
        assertTrue(FromStart.until(() -> avatar.getDrawable() instanceof BitmapDrawable && red(((BitmapDrawable) avatar.getDrawable()).getBitmap())));
    }

    @Test
    public void aCroppedAvatarTheSettingsUploadKeepsThePhoneNumber() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = settings(FromStart.signIn(FromStart.DAVE, FromStart.DAVE_PWD));
        String phone = MyApplication.getInstance().getCurrentUser().mobile;
        assertFalse(phone.isEmpty());
        // the settings' own crop step (no row of the screen starts it) hands back a red 128x128 picture
        settings.cropImage(Uri.fromFile(new File(DirectoryManager.getImageDir(), "faceImage.jpg")));
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        JSONObject dave = FromStart.uc().user(1004);
        assertTrue(FromStart.until(() -> dave.optString("avatar").contains("/ucfserver/hddown?fid=")
                && dave.getString("avatar").equals(MyApplication.getInstance().getCurrentUser().avatarUrl)));
        assertEquals("the phone number stays", phone, MyApplication.getInstance().getCurrentUser().mobile);
    }

    @Test
    public void anExchangeAccountBoundInTheCalendarSettingsIsShownBoundAfterANewSignIn() throws Exception {
        Account exchange = new Account("bob@corp.example", "com.android.exchange"); // the phone's Exchange account
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(exchange);
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.calendaroptions).performClick();
        Activity calendar = FromStart.next(settings);
        calendar.findViewById(R.id.common_option_tv).performClick(); // next: the phone's Exchange accounts
        FromStart.tap(calendar, exchange.name);
        View bound = calendar.findViewById(R.id.state_2_view);
        assertTrue(FromStart.until(() -> bound.getVisibility() == View.VISIBLE));

        // a new sign-in: the screen opens bound to the account
        Activity again = FromStart.tapLogin(logOut(settings), FromStart.BOB, FromStart.BOB_PWD);
        assertEquals(MainActivity.class, again.getClass());
        SettingsActivity settingsAgain = settings(again);
        settingsAgain.findViewById(R.id.calendaroptions).performClick();
        Activity calendarAgain = FromStart.next(settingsAgain);
        assertEquals(View.VISIBLE, calendarAgain.findViewById(R.id.state_2_view).getVisibility());
        assertEquals(exchange.name, ((TextView) calendarAgain.findViewById(R.id.bind_layout).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void theCacheScreenShowsWhatTheAppTakesAndClearingItRemovesTheKeptFiles() throws Exception {
        // the phone: its storage volume and sizes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setFsUuid(null).build());
        // and a storage card, whose volume id is the card's short serial number
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:8,1",
                new File("/storage/1A2B-3C4D"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1A2B-3C4D").build());

        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        File picture = new File(DirectoryManager.getImageDir(), "kept.jpg"); // a picture the app kept: 2 MB
        try (OutputStream out = new java.io.FileOutputStream(picture)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        settings.findViewById(R.id.clearcache).performClick();
        // the system's count of the app's own bytes (1 MB), as the screen's storage stats service gives it
        ActivityController<ClearLocalCacheActivity> screen = Robolectric.buildActivity(ClearLocalCacheActivity.class, shadowOf(settings).getNextStartedActivity());
        StorageStats own = new StorageStats();
        own.codeBytes = 1024 * 1024;
        shadowOf(screen.get().getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                RuntimeEnvironment.getApplication().getPackageName(), Process.myUserHandle(), own);
        Activity cache = screen.setup().get();
        TextView taken = cache.findViewById(R.id.bee_text_info);
        assertTrue(FromStart.until(() -> megabytes(taken) >= 3));

        cache.findViewById(R.id.clear_cache_btn).performClick();
        assertTrue(FromStart.until(() -> megabytes(taken) < 2));
        assertFalse(picture.exists());
    }

    @Test
    public void aCardMountedWhereTheAppFolderCannotBeMadeLeavesTheAppRunning() throws Exception {
        SettingsActivity settings = settings(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        File picture = new File(DirectoryManager.getInternalRootDir() + "image/", "kept.jpg"); // kept on the phone while the card was out
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        // the card, with room to spare, holds a file by the name of the app's folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        File folder = new File(Environment.getExternalStorageDirectory(), "G-Net");
        assertTrue(FileUtil.deleteFile(folder.getPath()) && folder.createNewFile());

        // the system tells the app's receiver that the card is mounted
        new MediaMountReceiver().onReceive(settings, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // its move to the card runs on the app's pool: it has ended once the pool stays idle for half a second
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 600 && quiet < 5; i++) {
            Thread.sleep(100);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
        assertFalse(settings.isFinishing());
        assertTrue("the picture, not moved, stays on the phone", picture.exists());
    }

    /** The size a text shows, in MB ("3.05 MB" gives 3.05; a size shown in KB or B gives 0). */
    private static double megabytes(TextView size) {
        String[] shown = size.getText().toString().split(" ");
        return shown.length == 2 && shown[1].equals("MB") ? Double.parseDouble(shown[0]) : 0;
    }

    /** Whether the middle of the picture is red (as the JPEG of a red photo keeps it). */
    private static boolean red(Bitmap picture) {
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        return Color.red(middle) > 200 && Color.green(middle) < 40 && Color.blue(middle) < 40;
    }
}
