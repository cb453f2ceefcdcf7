package com.sellelor.uc.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.settings.CountryCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The country picker of the phone confirmation reads the country list of the shipped device.db
 * template (raw/device, as AppBootstrap.initDb copies it): every country with its "+code", sorted by
 * pinyin (letter sections A..Z) or by English name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryCodeListTest {

    private DeviceDBHelper helper;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("device.db");
        file.getParentFile().mkdirs();
        InputStream in = app.getResources().openRawResource(R.raw.device);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        DeviceDBHelper.setInstance(null);
        helper = DeviceDBHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        helper.close();
        DeviceDBHelper.setInstance(null);
    }

    @Test
    public void templateListsTheCountriesWithTheirCallingCodes() {
        List<CountryCode> byPinyin = helper.queryCountryCodeList(false);
        assertTrue(byPinyin.size() > 200);
        CountryCode china = null;
        for (int i = 0; i < byPinyin.size(); i++) {
            CountryCode each = byPinyin.get(i);
            assertTrue(each.phoneCode, each.phoneCode.matches("\\+\\d+"));
            assertTrue(each.pinyin, each.pinyin.matches("[A-Z]+"));
            if (i > 0) {
                assertTrue(byPinyin.get(i - 1).pinyin.compareTo(each.pinyin) <= 0);
            }
            if ("+86".equals(each.phoneCode)) {
                china = each;
            }
        }
        assertNotNull(china);
        assertEquals("China", china.countryNameEn);
        assertEquals("中国", china.countryName);

        List<CountryCode> byEnglish = helper.queryCountryCodeList(true);
        assertEquals(byPinyin.size(), byEnglish.size());
        assertEquals("Afghanistan", byEnglish.get(0).countryNameEn);
        assertEquals("+93", byEnglish.get(0).phoneCode);
        assertEquals("United Kingdom", helper.queryCountryCode("+44").countryNameEn);
    }
}
