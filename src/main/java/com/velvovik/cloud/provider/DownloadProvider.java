/*
 * Serves two SQLite tables, netinfo and account, through a ContentProvider under the authority
 * AppConstants.defaultValue. Each table has a collection URI and an item URI ending in a numeric
 * id, and item URIs narrow the caller's selection with an _id clause. Every delete, insert and
 * update notifies observers of the URI used, and query cursors register for that URI. Netinfo rows
 * get a lastmodify timestamp when inserted or updated without one.
 */
package com.velvovik.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.database.DatabaseHelper;

public class DownloadProvider extends ContentProvider {

    /**
     * These are the match codes returned by uriMatcher; they only need to differ from each other
     * and from NO_MATCH.
     */
    private static final int ACCOUNT = 1;
    private static final int ACCOUNT_ID = 2;
    private static final int NET_INFO = 27;
    private static final int NET_INFO_ID = 28;

    private static final String TABLE_NET_INFO = "netinfo";
    private static final String TABLE_ACCOUNT = "account";

    private DatabaseHelper dbHelper;
    private UriMatcher uriMatcher;

    private void initUriMatcher() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard accepts only digits, so netinfo/abc falls to NO_MATCH and the methods
        // below throw.
        uriMatcher.addURI(AppConstants.defaultValue, "netinfo", NET_INFO);
        uriMatcher.addURI(AppConstants.defaultValue, "netinfo/#", NET_INFO_ID);
        uriMatcher.addURI(AppConstants.defaultValue, "account", ACCOUNT);
        uriMatcher.addURI(AppConstants.defaultValue, "account/#", ACCOUNT_ID);

    }


    @Override
    public boolean onCreate() {
        initUriMatcher();
        try {
            // The database is opened at creation so open errors surface here. On SQLiteException
            // the helper is closed and left null, and the provider still returns true.
            this.dbHelper = DatabaseHelper.getProviderInstance(getContext());
            dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int token = this.uriMatcher.match(uri);
        int count;

        // The _ID cases have no break: they append _id = n and fall through to the collection
        // case, so one delete call serves both forms. For selection "name=?" on netinfo/5 the
        // delete runs with "name=? AND _id = 5"; a null or empty selection becomes just "_id = 5".
        switch (token) {
            case NET_INFO_ID:
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                selection = (selection == null ? "" : selection) + "_id = " + ContentUris.parseId(uri);
            case NET_INFO:
                count = db.delete(TABLE_NET_INFO, selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                selection = (selection == null ? "" : selection) + "_id = " + ContentUris.parseId(uri);
            case ACCOUNT:
                count = db.delete(TABLE_ACCOUNT, selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }

        // Observers are notified even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String tableName;

        // Only collection URIs are accepted; inserting at an item URI such as account/3 throws.
        switch (uriMatcher.match(uri)) {
            case NET_INFO:
                tableName = TABLE_NET_INFO;

                // When lastmodify is absent, the current time in milliseconds is put into the
                // caller's own ContentValues object.
                if (!values.containsKey("lastmodify")) {
                    values.put("lastmodify", System.currentTimeMillis());
                }
                break;
            case ACCOUNT:
                tableName = TABLE_ACCOUNT;
                //账户管理表
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
        }
        long rowId = db.insert(tableName, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // db.insert returns -1 on failure, which gives null; otherwise the new row id is appended,
        // as in netinfo/<id>. The notification above is sent before this check, so it fires on
        // failure too.
        return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);

        switch (match) {
            case NET_INFO:
                qb.setTables(TABLE_NET_INFO);
                break;
            case NET_INFO_ID:
                qb.setTables(TABLE_NET_INFO);
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                // The path segments of netinfo/5 are netinfo and 5, so index 1 is the row id. Here
                // it is spliced into the selection as text, whereas delete parses it with
                // ContentUris.parseId.
                selection = (selection == null ? "" : selection) + "_id = " + uri.getPathSegments().get(1);
                break;
            case ACCOUNT:
                qb.setTables(TABLE_ACCOUNT);
                break;
            case ACCOUNT_ID:
                qb.setTables(TABLE_ACCOUNT);
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                selection = (selection == null ? "" : selection) + "_id = " + uri.getPathSegments().get(1);
                break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }

        // Reads go through the writable database handle; no group or having clause is used.
        Cursor fileCursor = qb.query(this.dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the request URI so the notifyChange calls in the write methods can
        // reach its holders.
        fileCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return fileCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        int count;

        switch (match) {
            case NET_INFO_ID:
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                // This uses the same fall-through as delete, so the ID case also gets the
                // lastmodify stamp from the NET_INFO case.
                selection = (selection == null ? "" : selection) + "_id = " + uri.getPathSegments().get(1);
            case NET_INFO:
                if (!values.containsKey("lastmodify")) {
                    values.put("lastmodify", System.currentTimeMillis());
                }

                count = db.update(TABLE_NET_INFO, values, selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " AND ";
                }
                selection = (selection == null ? "" : selection) + "_id = " + uri.getPathSegments().get(1);
            case ACCOUNT:
                // Account rows get no automatic timestamp, on insert or on update.
                count = db.update(TABLE_ACCOUNT, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update that URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


}
