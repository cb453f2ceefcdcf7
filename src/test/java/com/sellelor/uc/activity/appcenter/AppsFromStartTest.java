package com.sellelor.uc.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.Result;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.settings.AppListActivity;
import com.sellelor.uc.biz.contact.Contacter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;


/** The app centre from the program's start: the list of apps, an app opened, a web app and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppsFromStartTest {

    @After
    public void stopStandIns() {
        FromStart.stop(null); // the push channel and the stand-ins end, then the process's user: no late relogin reaches the next test
        FromStart.endProcess();
    }

    /** Main screen -> the user's icon -> "Settings" -> "App centre". */
    private static AppListActivity appCentre(Activity main) throws Exception {
        main.findViewById(R.id.userIconEntry).performClick();
        Activity me = FromStart.next(main);
        me.findViewById(R.id.setting_layout).performClick();
        Activity settings = FromStart.next(me);
        settings.findViewById(R.id.app_center).performClick();
        return (AppListActivity) FromStart.next(settings);
    }

    @Test
    public void theAppCentreListsTheAppsForThePhoneAndOpensTwoWithTheirNamesAndBridge() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        WebViewUi leave = openApp(main, 1);
        assertEquals("Leave Requests", title);
        assertTrue(page.contains("<h1>Leave Requests</h1>"));
        assertTrue(config(leave.findViewById(R.id.show_webview), "JS_CB_1").contains("success")); // signed with the ticket of its own app
        leave.findViewById(R.id.back_btn).performClick();
        assertTrue(leave.isFinishing());

        WebViewUi expense = openApp(main, 0);
        assertEquals("Expense Claims", title);
        WebView web = expense.findViewById(R.id.show_webview);
        assertTrue(config(web, "JS_CB_1").contains("success"));
        pageCalls(web, "bee.getUserAgentInfo", new JSONObject(), "JS_CB_2");
        assertTrue(answer(web, "JS_CB_2").contains("success"));
        expense.findViewById(R.id.common_close_btn).performClick();
        assertTrue(expense.isFinishing());
    }

    /** The page's calls, as the app's bridge script sends them (no script runs under the test's web view). */
    public static void pageCalls(WebView web, String handler, JSONObject data, String callbackId) throws Exception {
        String message = new JSONObject().put("handlerName", handler).put("data", data.toString()).put("jsCallbackId", callbackId).toString();
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("__JS_CALL_NATIVE_MESSAGE_PREFIX__" + message, "", 1,
                ConsoleMessage.MessageLevel.LOG));
    }

    public static String answer(WebView web, String callbackId) throws Exception {
        FromStart.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(callbackId));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page the web screen loaded last (openApp's), and the screen's title before it loaded (after it, a real web view shows the page's title). */
    public static String page, title;

    /** The seeded expense app opened from the app centre in the web screen; its page loaded. */
    public static WebViewUi openApp(Activity main) throws Exception {
        return openApp(main, 0);
    }

    /** The app of that row of the app centre (0: expenses, 1: leave; the desktop-only app is not listed), opened in the web screen; its page loaded. */
    static WebViewUi openApp(Activity main, int row) throws Exception {
        AppListActivity centre = appCentre(main);
        ListView list = centre.findViewById(R.id.app_center_list_view);
        assertTrue(FromStart.until(() -> list.getAdapter().getCount() == 2));
        list.performItemClick(null, row, 0);
        WebViewUi ui = (WebViewUi) FromStart.next(centre);
        WebView web = ui.findViewById(R.id.show_webview);
        page = fetch(shadowOf(web).getLastLoadedUrl());
        title = ((TextView) ui.findViewById(R.id.title_tv)).getText().toString();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page loaded: the bridge script goes in
        return ui;
    }

    /** The page's config call with the signature its server put in it. */
    public static String config(WebView web, String callbackId) throws Exception {
        JSONObject config = new JSONObject().put("timestamp", value(page, "timestamp")).put("randomStr", value(page, "randomStr"))
                .put("signature", value(page, "signature"));
        pageCalls(web, "bee.config", config, callbackId);
        return answer(web, callbackId);
    }

    @Test
    public void aWebAppSignsInToTheBridgeWithItsServersTicketAndGetsItsAnswer() throws Exception {
        WebViewUi ui = openApp(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        WebView web = ui.findViewById(R.id.show_webview);

        // before its config, the bridge refuses the page; a wrong signature is refused as well
        pageCalls(web, "bee.getUserAgentInfo", new JSONObject(), "JS_CB_1");
        assertTrue(answer(web, "JS_CB_1").contains("fail"));
        pageCalls(web, "bee.config", new JSONObject().put("timestamp", "1").put("randomStr", "x").put("signature", "00"), "JS_CB_2");
        assertTrue(answer(web, "JS_CB_2").contains("fail"));

        assertTrue(config(web, "JS_CB_3").contains("success"));
        pageCalls(web, "bee.getUserAgentInfo", new JSONObject(), "JS_CB_4");
        String answer = answer(web, "JS_CB_4");
        assertTrue(answer, answer.contains("success") && answer.contains("Android"));
    }

    @Test
    public void aWebAppsCloudFileLinkWithAPercentInTheNameLeavesThePageOpen() throws Exception {
        WebViewUi ui = openApp(FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD));
        WebView web = ui.findViewById(R.id.show_webview);
        // the page put the file's data in the link without URL-encoding it first
        String data = android.util.Base64.encodeToString("{\"name\":\"Q3 up 20%.pdf\"}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://native-api.example/?act=cloudFileDownload&data=" + data);
        assertTrue(!ui.isFinishing());
    }

    /** The screen the web screen started for a result gives it back: the result goes to the web screen. */
    private static String resultOf(WebViewUi ui, Activity started, String callbackId) throws Exception {
        assertTrue(started.isFinishing());
        Intent asked = shadowOf(ui).getNextStartedActivityForResult().intent;
        shadowOf(ui).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return java.net.URLDecoder.decode(answer(ui.findViewById(R.id.show_webview), callbackId), "UTF-8");
    }

    @Test
    public void aWebAppPicksAContactSendsToItsChatScansACodeAndCloses() throws Exception {
        WebViewUi ui = openApp(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        WebView web = ui.findViewById(R.id.show_webview);
        assertTrue(config(web, "JS_CB_1").contains("success"));

        // the contact picker: Bob picks Alice, the page gets her
        pageCalls(web, "bee.openSelectContactWindow", new JSONObject().put("title", "Approver").put("btnText", "OK"), "JS_CB_2");
        Activity picker = FromStart.next(ui);
        ListView people = picker.findViewById(R.id.addressbook_contacter_select_list_view);
        int[] at = {-1};
        assertTrue(FromStart.until(() -> {
            for (int p = 0; p < people.getAdapter().getCount(); p++) {
                if (people.getAdapter().getItem(p) instanceof Contacter && ((Contacter) people.getAdapter().getItem(p)).contacterId == 1001) {
                    at[0] = p;
                    return true;
                }
            }
            return false;
        }));
        people.performItemClick(people.getAdapter().getView(at[0], null, people), at[0], 0);
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.confirm_btn).performClick();
        }
        String picked = resultOf(ui, picker, "JS_CB_2");
        assertTrue(picked, picked.contains("success") && picked.contains("1001"));

        // the app's chat: an empty text is refused by the bridge, a text goes to the app
        pageCalls(web, "bee.sendTextMessageToApp", new JSONObject().put("message", ""), "JS_CB_3");
        assertTrue(answer(web, "JS_CB_3").contains("fail"));
        pageCalls(web, "bee.sendTextMessageToApp", new JSONObject().put("message", "Receipt follows by mail"), "JS_CB_4");
        assertTrue(answer(web, "JS_CB_4").contains("success"));

        // the code scanner gives its text back to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pageCalls(web, "bee.scanCode", new JSONObject().put("needResult", 1), "JS_CB_5");
        CaptureActivity scanner = (CaptureActivity) FromStart.next(ui);
        java.lang.reflect.Method found = CaptureActivity.class.getDeclaredMethod("onCodeFound", Result.class); // the decoder found a code
        found.setAccessible(true);
        found.invoke(scanner, new Result("INVOICE-7731", null, null, BarcodeFormat.QR_CODE));
        String scanned = resultOf(ui, scanner, "JS_CB_5");
        assertTrue(scanned, scanned.contains("success") && scanned.contains("INVOICE-7731"));

        pageCalls(web, "bee.closeWindow", new JSONObject(), "JS_CB_6");
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aWebAppSendsTwoTextsInARowAndNoWaitingDialogStays() throws Exception {
        WebViewUi ui = openApp(FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD));
        WebView web = ui.findViewById(R.id.show_webview);
        assertTrue(config(web, "JS_CB_1").contains("success"));

        pageCalls(web, "bee.sendTextMessageToApp", new JSONObject().put("message", "Receipt follows by mail"), "JS_CB_2");
        pageCalls(web, "bee.sendTextMessageToApp", new JSONObject().put("message", "Total 42.50"), "JS_CB_3");
        String waiting = ui.getString(R.string.common_waiting_msg);
        assertTrue("the sends are answered and no waiting dialog is left on screen", FromStart.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && FromStart.withText(d.getWindow().getDecorView(), waiting) != null) {
                    return false;
                }
            }
            String answered = String.valueOf(shadowOf(web).getLastLoadedUrl());
            return answered.contains("JS_CB_2") || answered.contains("JS_CB_3");
        }));
    }

    public static String value(String page, String key) {
        Matcher m = Pattern.compile(key + ": \"([^\"]*)\"").matcher(page);
        assertTrue(key, m.find());
        return m.group(1);
    }

    /** The page at the address, as the web view would get it (the stand-in's own certificate trusted). */
    public static String fetch(String address) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {
            }

            public void checkServerTrusted(X509Certificate[] c, String a) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        HttpsURLConnection c = (HttpsURLConnection) new URL(address).openConnection();
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setHostnameVerifier((h, s) -> true);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The value under the key in a bridge answer (its JSON comes escaped inside the page's script call: the escapes go). */
    static String answered(String answer, String key) {
        Matcher m = Pattern.compile(key + "\" *: *\"?([^\",}]+)").matcher(answer.replace("\\", ""));
        assertTrue(key + " in " + answer, m.find());
        return m.group(1);
    }
}
