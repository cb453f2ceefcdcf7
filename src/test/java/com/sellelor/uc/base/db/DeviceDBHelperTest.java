package com.sellelor.uc.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.HistoryAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The accounts the login screen remembers (device.db, table history_account, created from the
 * device template's schema).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceDBHelperTest
{
    private DeviceDBHelper helper;

    @Before
    public void setUp() throws Exception
    {
        DeviceDBHelper.setInstance(null);
        helper = DeviceDBHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/device.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.split(";"))
        {
            if (statement.trim().toUpperCase().startsWith("CREATE") && !statement.contains("android_metadata"))
            {
                db.execSQL(statement);
            }
        }
    }

    @After
    public void tearDown()
    {
        helper.close();
        DeviceDBHelper.setInstance(null);
    }

    private static HistoryAccount account(String name, String password, long loginTime)
    {
        HistoryAccount account = new HistoryAccount();
        account.userAccount = name;
        account.password = password;
        account.loginTime = loginTime;
        account.serverUrl = "https://cluster.example";
        account.siteId = 7;
        return account;
    }

    /** Saving the same account again replaces it; the password comes back as it was typed. */
    @Test
    public void rememberReplaceForget()
    {
        assertEquals(0, helper.saveHistoryAccount(account("ann@site", "first", 100)));
        assertEquals(0, helper.saveHistoryAccount(account("ann@site", "second", 200)));

        ReturnMessage rm = helper.queryHistoryAccount("ann@site");
        assertTrue(rm.isSuccess());
        HistoryAccount stored = (HistoryAccount) rm.body;
        assertEquals("second", stored.password);
        assertEquals(200L, stored.loginTime);
        assertEquals("https://cluster.example", stored.serverUrl);
        assertEquals(7, stored.siteId);

        assertTrue(helper.deleteHistoryAccount("ann@site").isSuccess());
        assertEquals(158, helper.queryHistoryAccount("ann@site").errorCode);
        // nothing left to delete
        assertEquals(158, helper.deleteHistoryAccount("ann@site").errorCode);
    }

    /** Without an account name the one that logged in last is the answer (the login screen's default). */
    @Test
    public void lastLoginWins()
    {
        helper.saveHistoryAccount(account("ann@site", "a", 300));
        helper.saveHistoryAccount(account("bob@site", "b", 500));
        helper.saveHistoryAccount(account("cid@site", "c", 400));
        assertEquals("bob@site", ((HistoryAccount) helper.queryHistoryAccount(null).body).userAccount);
    }

    /** The phone number's country picker: search by name or code, in pages, and lookup by code. */
    @Test
    public void countryCodes()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[][] rows = { { "86", "China", "China" }, { "44", "United Kingdom", "United Kingdom" },
                { "1", "United States", "United States" }, { "852", "Hong Kong", "Hong Kong" } };
        for (String[] row : rows)
        {
            db.execSQL("INSERT INTO country_code (country_code, country_cn_name, country_en_name) VALUES (?, ?, ?)", row);
        }

        CountryCode china = helper.queryCountryCode("86");
        assertEquals("86", china.phoneCode);
        assertEquals("China", china.countryNameEn);
        assertEquals(null, helper.queryCountryCode("99"));

        // "United" matches two names, ordered by English name; pages of one
        List<CountryCode> first = helper.searchCountryCode("United", 1, 1);
        List<CountryCode> second = helper.searchCountryCode("United", 2, 1);
        assertEquals(1, first.size());
        assertEquals("44", first.get(0).phoneCode);
        assertEquals("1", second.get(0).phoneCode);
        // a code matches too ("8" is in 86 and 852)
        assertEquals(2, helper.searchCountryCode("8", 0, 0).size());
        assertTrue(helper.searchCountryCode("", 1, 10).isEmpty());
    }
}
