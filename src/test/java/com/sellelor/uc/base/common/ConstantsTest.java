package com.sellelor.uc.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.HistoryAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A web app opens with the user's account and token, the client type, protocol version and
 * language appended to its address (after its own query, if it has one) and the group it was
 * opened from; an app without a valid token gets no account or token; a platform address only
 * gets a scheme when it lacks one. An account talks to the server it last logged in on (scheme,
 * host and port of the stored address, https when it has no scheme), else to the environment's
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void webAppAddressCarriesAccountTokenAndGroup() {
        String lang = DeviceUtil2.getLocaleString(MyApplication.getInstance());
        assertEquals("http://app.example/todo?uc_account=42&uc_token=t0k&client_type=android&v=6&lang=" + lang,
                Constants.buildAppUrl("http://app.example/todo", "42", "t0k", false));
        assertEquals("http://app.example/todo?id=7&uc_account=42&uc_token=t0k&client_type=android&v=6&lang=" + lang
                        + "&group_id=9",
                Constants.appendQueryParams("http://app.example/todo?id=7", "42", "t0k", false, 9, true));
        assertEquals("http://app.example/todo?client_type=android&v=6&lang=" + lang,
                Constants.appendQueryParams("http://app.example/todo", "42", "t0k", false, 0, false));
        assertNull(Constants.appendQueryParams("", "42", "t0k", false, 0, true));
    }

    @Test
    public void platformAddressOnlyGetsAScheme() {
        assertEquals("http://app.example/x", Constants.buildAppUrl("app.example/x", "42", "t0k", true));
        assertEquals("https://app.example/x", Constants.buildAppUrl("https://app.example/x", "42", "t0k", true));
    }

    @Test
    public void accountUsesItsStoredServer() throws Exception {
        DeviceDBHelper.setInstance(null);
        DeviceDBHelper helper = DeviceDBHelper.getInstance(MyApplication.getInstance());
        SQLiteDatabase db = helper.getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/device.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.split(";")) {
            if (statement.trim().toUpperCase().startsWith("CREATE") && !statement.contains("android_metadata")) {
                db.execSQL(statement);
            }
        }
        HistoryAccount account = new HistoryAccount();
        account.userAccount = "ann@site";
        account.serverUrl = "http://uc.example:8080/uc/api";
        helper.saveHistoryAccount(account);
        try {
            Constants.clearCache();
            assertEquals("http://uc.example:8080", Constants.getClusterServerUrl("ann@site"));
            Constants.clearCache();
            assertEquals("https://" + Constants.UC_CURRENT_ENV_SERVER, Constants.getClusterServerUrl("bob@site"));
            assertEquals("https://uc.example", Constants.correctServerUrl("uc.example"));
            assertNull(Constants.correctServerUrl(""));
        } finally {
            Constants.clearCache();
            helper.close();
            DeviceDBHelper.setInstance(null);
        }
    }
}
