/*
 * Holds the SQL the helper runs when the database is first created or rebuilt after an upgrade.
 */
package com.sellelor.base.db;

public class FileSummarySchema {

    /**
     * file_url is unique, so each URL maps to at most one stored path.
     */
    public static final String[] CREATE_STATEMENTS = new String[] {
        "CREATE TABLE file_summary_info (" +
                "file_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "file_url  VARCHAR," +
                "file_path  VARCHAR," +
                "file_name  VARCHAR," +
                "count  NUMERIC," +
                "file_suffix VARCHAR," +
                "CONSTRAINT uniq_fs_url UNIQUE (file_url) ON CONFLICT ABORT" +
                ")",
    };
}
