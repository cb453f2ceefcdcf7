package com.sellelor.uc.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.biz.settings.CountryCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The country code picker of the phone number: type a code, the matching country shows, tapping it returns it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityCountryCodeTest {

    @Before
    public void setUp() throws Exception {
        DeviceDBHelper.setInstance(null);
        SQLiteDatabase db = DeviceDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/device.sql")), StandardCharsets.UTF_8);
        for (String statement : schema.split(";")) {
            String s = statement.trim();
            if (s.toUpperCase().startsWith("CREATE TABLE") && !s.contains("android_metadata")) {
                db.execSQL(s.replaceFirst("(?i)CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            }
        }
        db.execSQL("DELETE FROM country_code");
        String[][] rows = { { "86", "China", "China" }, { "44", "United Kingdom", "United Kingdom" } };
        for (String[] row : rows) {
            db.execSQL("INSERT INTO country_code (country_code, country_cn_name, country_en_name) VALUES (?, ?, ?)", row);
        }
    }

    @After
    public void tearDown() {
        DeviceDBHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        DeviceDBHelper.setInstance(null);
    }

    @Test
    public void typedCodeFindsTheCountryAndTappingItReturnsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("extra_search_from", new SearchFromCountryCode(null));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.addressbook_contacter_search_list_view);

        ((EditText) activity.findViewById(R.id.layer_search_et)).setText("86");
        for (int i = 0; i < 600 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CountryCode picked = (CountryCode) shadowOf(activity).getResultIntent().getSerializableExtra("extra_country_code");
        assertEquals("86", picked.phoneCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutASearchSourceTheScreenSaysSoAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.search_unknown_search_from_msg), ShadowToast.getTextOfLatestToast());
    }
}
