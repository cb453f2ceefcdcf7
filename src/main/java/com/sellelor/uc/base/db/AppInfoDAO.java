package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.DBConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the app centre kept for offline display (table app_info). ReturnMessage codes as
 * in MessageDAO.
 */
public class AppInfoDAO
{
    private static final String TAG = "AppInfoDAO";

    protected DBHelper dbHelper;

    public AppInfoDAO(Context context)
    {
        dbHelper = DBHelper.getInstance(context);
    }

    /** Replaces the stored apps with these; body is the number stored. */
    public ReturnMessage saveAppInfos(List<AppInfo> apps)
    {
        ReturnMessage result = new ReturnMessage(0);
        if (apps == null)
        {
            return new ReturnMessage(101);
        }
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.ensureUnlocked(db))
            {
                return new ReturnMessage(MessageDAO.RESULT_DB_UNAVAILABLE);
            }
            int count = 0;
            db.beginTransaction();
            try
            {
                db.delete(DBConstants.app_info.TABLE_NAME, null, null);
                for (AppInfo app : apps)
                {
                    if (app == null)
                        continue;
                    ContentValues values = new ContentValues();
                    values.put(DBConstants.app_info.COLUMN_APP_ID, app.appId);
                    values.put(DBConstants.app_info.COLUMN_TITLE, app.name);
                    values.put(DBConstants.app_info.COLUMN_DESC, app.desc);
                    values.put(DBConstants.app_info.COLUMN_LOGO_URL, app.logoUrl);
                    values.put(DBConstants.app_info.COLUMN_ANDROID_URL, app.androidUrl);
                    if (db.insertWithOnConflict(DBConstants.app_info.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0)
                    {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            result.body = count;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "saveAppInfos->%s", e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
        }
        finally
        {
            dbHelper.releaseDatabase(db);
        }
        return result;
    }

    /** The stored apps; body is a List of AppInfo. */
    public ReturnMessage queryAppListFromLocal()
    {
        ReturnMessage result = new ReturnMessage(0);
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.ensureUnlocked(db))
            {
                return new ReturnMessage(MessageDAO.RESULT_DB_UNAVAILABLE);
            }
            c = db.query(DBConstants.app_info.TABLE_NAME, null, null, null, null, null, null);
            List<AppInfo> list = new ArrayList<AppInfo>();
            while (c.moveToNext())
            {
                AppInfo app = new AppInfo();
                app.appId = c.getInt(c.getColumnIndexOrThrow(DBConstants.app_info.COLUMN_APP_ID));
                app.name = c.getString(c.getColumnIndexOrThrow(DBConstants.app_info.COLUMN_TITLE));
                app.desc = c.getString(c.getColumnIndexOrThrow(DBConstants.app_info.COLUMN_DESC));
                app.logoUrl = c.getString(c.getColumnIndexOrThrow(DBConstants.app_info.COLUMN_LOGO_URL));
                app.androidUrl = c.getString(c.getColumnIndexOrThrow(DBConstants.app_info.COLUMN_ANDROID_URL));
                list.add(app);
            }
            result.body = list;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryAppListFromLocal->%s", e.getMessage());
            result.errorCode = MessageDAO.RESULT_DB_ERROR;
        }
        finally
        {
            if (c != null)
                c.close();
            dbHelper.releaseDatabase(db);
        }
        return result;
    }
}
