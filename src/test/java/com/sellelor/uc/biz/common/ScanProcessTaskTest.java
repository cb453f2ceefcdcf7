package com.sellelor.uc.biz.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What a scanned code leads to (ScanProcessTask, action PROCESSDATA). */
@RunWith(RobolectricTestRunner.class)
public class ScanProcessTaskTest {

    private Activity activity;

    @Before
    public void setUp() {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.loginSessionID = "tok1";
        MyApplication.getInstance().setUser(user);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ReturnMessage scan(String template, String text, BarcodeFormat format) {
        return new ScanProcessTask(activity, null, false, ScanProcessTask.ScanTaskAction.PROCESSDATA, template,
                new Result(text, null, null, format), new BaiduLocator(activity)).runScanTask();
    }

    private String openedPage() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewUi.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("extra_detail_content");
    }

    @Test
    public void qrCodeWithAWebAddressOpensThatPage() {
        ReturnMessage rm = scan("https://scan.example/check?c=%CODEVALUE%", "HTTPS://Intranet.example/Page", BarcodeFormat.QR_CODE);
        assertTrue(rm.isSuccess());
        assertEquals("HTTPS://Intranet.example/Page", openedPage());
    }

    @Test
    public void otherCodeFillsTheConfiguredPageAddress() {
        scan("https://scan.example/check?u=%UC_ACCOUNT%&t=%UC_TOKEN%&type=%CODETYPE%&v=%CODEVALUE%&lng=%LONGITUDE%",
                "A 1&2", BarcodeFormat.CODE_128);
        assertEquals("https://scan.example/check?u=alice&t=tok1&type=CODE_128&v=A%201%262&lng=0.0", openedPage());
    }

    @Test
    public void withoutAConfiguredPageTheScannedTextIsReturned() {
        ReturnMessage rm = scan(null, "plain text", BarcodeFormat.QR_CODE);
        assertEquals("plain text", rm.body);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
