package com.sellelor.uc.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * raw/uc and raw/device are SQLite files that AppBootstrap.initDb copies as they are: they open, carry
 * the versions the callers pass (71 and 10), and their keys let the DAOs' plain inserts replace a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTemplateTest {

    private SQLiteDatabase copyAndOpen(int rawId, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        InputStream in = app.getResources().openRawResource(rawId);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        // Flags 0: read-write without create, as AppBootstrap.isDbReady opens it.
        return SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 0);
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Test
    public void deviceTemplateKeepsOneSettingPerKeyAndUser() throws Exception {
        SQLiteDatabase db = copyAndOpen(R.raw.device, "device.db");
        try {
            assertEquals(10, db.getVersion());
            assertTrue(hasTable(db, "history_account"));
            assertTrue(hasTable(db, "call_record"));
            // SettingsDAO writes a setting with a plain insert each time it changes.
            ContentValues cv = new ContentValues();
            cv.put("key", "auto_login_app");
            cv.put("value", "0");
            cv.put("user_id", 7);
            db.insert("settings", null, cv);
            cv.put("value", "1");
            db.insert("settings", null, cv);
            Cursor c = db.query("settings", new String[] {"value"}, "key = ? and user_id = ?",
                    new String[] {"auto_login_app", "7"}, null, null, null);
            try {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("1", c.getString(0));
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    @Test
    public void userTemplateHasTheTablesOfDbConstants() throws Exception {
        SQLiteDatabase db = copyAndOpen(R.raw.uc, "1uc.db");
        try {
            assertEquals(71, db.getVersion());
            String[] tables = {"message", "temp_msg", "session_info", "contacter", "contacter_detail", "cluster",
                    "discussion_group", "group_member_relation", "conference", "conf_member_relation",
                    "key_timestamp", "instant_conference", "file_transport", "expression", "history_input"};
            for (String t : tables) {
                assertTrue(t, hasTable(db, t));
            }
            // An id column is compared with text arguments (selectionArgs) and with numbers alike.
            ContentValues cv = new ContentValues();
            cv.put("userid", 42L);
            cv.put("real_name", "Ann");
            db.insert("contacter", null, cv);
            Cursor c = db.query("contacter", new String[] {"real_name"}, "userid = ?", new String[] {"42"}, null, null, null);
            try {
                assertEquals(1, c.getCount());
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }
}
