-- SQLite template of device.db, built into res/raw/device by the build (sqlite3 device < this file).
-- Tables and columns: com.sellelor.uc.base.common.DBConstants and the DAOs' SQL.
PRAGMA user_version = 10;
CREATE TABLE "android_metadata" ("locale" TEXT DEFAULT 'en_US');
INSERT INTO "android_metadata" VALUES ('en_US');
CREATE TABLE "file_summary_info" (
    "file_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "file_name" TEXT,
    "file_suffix" TEXT,
    "count" INTEGER,
    "fs_url" TEXT,
    UNIQUE ("fs_url") ON CONFLICT REPLACE
);
CREATE TABLE "country_code" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "country_code" TEXT,
    "country_cn_name" TEXT,
    "country_en_name" TEXT
);
CREATE TABLE "settings" (
    "key" TEXT,
    "value" TEXT,
    "user_id" INTEGER,
    UNIQUE ("key", "user_id") ON CONFLICT REPLACE
);
CREATE TABLE "history_account" (
    "user_account" TEXT,
    "phone_number" TEXT,
    "password" TEXT,
    "phone_confirm_flag" INTEGER,
    "server_url" TEXT,
    "login_time" INTEGER,
    "last_manual_login_time" INTEGER,
    "custom_code" TEXT,
    "avatar_url" TEXT,
    "site_url" TEXT,
    "site_id" INTEGER,
    "login_category" INTEGER,
    UNIQUE ("user_account", "login_category") ON CONFLICT REPLACE
);
CREATE TABLE "call_record" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "call_mode" INTEGER,
    "phone_number" TEXT,
    "call_type" INTEGER,
    "call_result" INTEGER,
    "timestamp" INTEGER,
    "duration" INTEGER,
    "user_id" INTEGER,
    "user_name" TEXT,
    "call_uuid" TEXT,
    "has_record" INTEGER,
    "has_video" INTEGER,
    "contact_type" INTEGER,
    "login_id" INTEGER
);
