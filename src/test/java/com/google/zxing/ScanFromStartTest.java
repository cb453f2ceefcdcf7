package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.AppsFromStartTest;
import com.sellelor.uc.activity.common.WebViewUi;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIns;

/**
 * The app centre's code scan from the program's start: a link opens its page, other text the server's scan page,
 * and a web login ticket scanned signs the web in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** The scan screen as a web app's page opens it (the app centre -> the expense app), once it has the server's scan page. */
    private static CaptureActivity scanner(Activity main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewUi app = AppsFromStartTest.openApp(main);
        WebView web = app.findViewById(R.id.show_webview);
        assertTrue(AppsFromStartTest.config(web, "JS_CB_1").contains("success"));
        AppsFromStartTest.pageCalls(web, "bee.scanCode", new JSONObject().put("needResult", 0), "JS_CB_2"); // 0: the app goes on with the code
        CaptureActivity capture = (CaptureActivity) FromStart.next(app);
        java.lang.reflect.Field config = CaptureActivity.class.getDeclaredField("scanConfig");
        config.setAccessible(true);
        assertTrue(FromStart.until(() -> config.get(capture) != null));
        return capture;
    }

    /** The decoder found the code: the screen that follows. */
    private static Activity scan(CaptureActivity capture, String text) throws Exception {
        capture.onCodeFound(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return FromStart.next(capture);
    }

    @Test
    public void aScannedLinkOpensItsPageAndPlainTextTheServersScanPage() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        String link = FromStart.uc().url() + "/bbsapp/bbs/page?id=7001&comment_enable=1";
        Activity page = scan(scanner(main), link);
        assertEquals(WebViewUi.class, page.getClass());
        assertEquals(link, page.getIntent().getStringExtra("extra_detail_content"));

        page = scan(scanner(main), "SHELF-42");
        assertEquals(WebViewUi.class, page.getClass());
        String session = MyApplication.getInstance().getCurrentUser().loginSessionID;
        assertEquals(FromStart.uc().url() + "/webapp/3001/index.html?scan=SHELF-42&uc_token=" + session,
                page.getIntent().getStringExtra("extra_detail_content"));

        // the scan page signs in to the bridge (with the scan's ticket: it opens with no app) and gets its answers
        WebView web = page.findViewById(R.id.show_webview);
        AppsFromStartTest.page = AppsFromStartTest.fetch(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(AppsFromStartTest.config(web, "JS_CB_1").contains("success"));
        AppsFromStartTest.pageCalls(web, "bee.getUserAgentInfo", new JSONObject(), "JS_CB_2");
        assertTrue(AppsFromStartTest.answer(web, "JS_CB_2").contains("success"));
    }

    @Test
    public void aCodeScannedBeforeTheServersScanPageArrivesOpensThatPage() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewUi app = AppsFromStartTest.openApp(main);
        WebView web = app.findViewById(R.id.show_webview);
        assertTrue(AppsFromStartTest.config(web, "JS_CB_1").contains("success"));
        AppsFromStartTest.pageCalls(web, "bee.scanCode", new JSONObject().put("needResult", 0), "JS_CB_2");
        // the scan page's fetch is held back until the code is found (a slow answer)
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        CaptureActivity capture = (CaptureActivity) FromStart.next(app);
        capture.onCodeFound(new Result("SHELF-42", null, null, BarcodeFormat.QR_CODE));
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }

        Activity page = FromStart.next(capture);
        assertEquals(WebViewUi.class, page.getClass());
        String session = MyApplication.getInstance().getCurrentUser().loginSessionID;
        assertEquals(FromStart.uc().url() + "/webapp/3001/index.html?scan=SHELF-42&uc_token=" + session,
                page.getIntent().getStringExtra("extra_detail_content"));
    }

    @Test
    public void aScannedWebLoginTicketSignsTheWebInAsTheScanner() throws Exception {
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        String web = FromStart.uc().url() + "/weblogin/";
        String ticket = new JSONObject(AppsFromStartTest.fetch(web + "ticket")).getString("ticket"); // the web's sign-in code
        assertEquals("waiting", new JSONObject(AppsFromStartTest.fetch(web + "state?ticket=" + ticket)).getString("status"));

        Activity page = scan(scanner(main), ticket);
        assertEquals(WebViewUi.class, page.getClass());
        AppsFromStartTest.fetch(shadowOf((android.webkit.WebView) page.findViewById(R.id.show_webview)).getLastLoadedUrl()); // the page the web view loads
        JSONObject state = new JSONObject(AppsFromStartTest.fetch(web + "state?ticket=" + ticket));
        assertEquals("signed_in", state.getString("status"));
        assertEquals(1002, state.getInt("user_id"));
    }
}
