package com.sellelor.uc.base.db;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The user's database of the DAO tests: DBHelper's file with the tables of the template's schema (res/_db/uc.sql). */
final class UserDb
{
    private UserDb()
    {
    }

    static void create() throws Exception
    {
        DBHelper.recycle();
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String schema = new String(Files.readAllBytes(Paths.get("src/main/res/_db/uc.sql")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        for (String statement : schema.split(";"))
        {
            String s = statement.trim();
            if (s.toUpperCase().startsWith("CREATE") && !s.contains("android_metadata"))
            {
                db.execSQL(s);
            }
        }
    }

    static void drop()
    {
        DBHelper.recycle();
        RuntimeEnvironment.getApplication().deleteDatabase(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDbName());
        DBHelper.recycle();
    }
}
