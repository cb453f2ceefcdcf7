-- SQLite template of <user>uc.db, built into res/raw/uc by the build (sqlite3 uc < this file).
-- Tables and columns: com.sellelor.uc.base.common.DBConstants and the DAOs' SQL.
PRAGMA user_version = 71;
CREATE TABLE "android_metadata" ("locale" TEXT DEFAULT 'en_US');
INSERT INTO "android_metadata" VALUES ('en_US');
CREATE TABLE "app_info" (
    "appId" INT PRIMARY KEY,
    "desc" TEXT,
    "url" TEXT,
    "logoUrl" TEXT,
    "title" TEXT
);
CREATE TABLE "history_input" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "key" TEXT,
    "value" TEXT,
    "count" INTEGER,
    "updatetimestamp" INTEGER,
    UNIQUE ("key", "value") ON CONFLICT REPLACE
);
CREATE TABLE "key_timestamp" (
    "key" TEXT,
    "type" INTEGER,
    "utime" INTEGER,
    UNIQUE ("key", "type") ON CONFLICT REPLACE
);
CREATE TABLE "sync_timestamp" (
    "type" INTEGER,
    "owner_id" INTEGER,
    "time" INTEGER,
    "flag" INTEGER
);
CREATE TABLE "at_message" (
    "at_type" INTEGER,
    "message_id" INTEGER,
    "session_type" INTEGER,
    "content_type" INTEGER,
    "user_id" INTEGER,
    "user_name" TEXT,
    UNIQUE ("at_type", "message_id") ON CONFLICT REPLACE
);
CREATE TABLE "file_transport" (
    "msg_local_key" INT PRIMARY KEY,
    "file_md5" TEXT,
    "local_save_path" TEXT,
    "file_name" TEXT,
    "file_size" INTEGER,
    "is_zip" INTEGER,
    "transport_state" INTEGER,
    "invite_state" INTEGER,
    "send_userid" INTEGER,
    "receive_userid" INTEGER,
    "send_taskid" INTEGER,
    "receive_taskid" INTEGER
);
CREATE TABLE "organization_staff" (
    "user_id" INTEGER,
    "site_id" INTEGER,
    "org_id" INTEGER,
    "user_account" TEXT,
    "display_name" TEXT,
    "avatar" TEXT,
    "mobile" TEXT,
    "email" TEXT,
    "is_admin" INTEGER,
    "position" TEXT,
    "card_version" INTEGER,
    UNIQUE ("user_id", "org_id") ON CONFLICT REPLACE
);
CREATE TABLE "department" (
    "dept_id" INT PRIMARY KEY,
    "dept_name" TEXT,
    "parent_id" INTEGER,
    "staff_number" INTEGER,
    "update_time" INTEGER
);
CREATE TABLE "traffic_statistics" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "net_type" INTEGER,
    "content_type" INTEGER,
    "rate_time" INTEGER,
    "rate_bytes" INTEGER
);
CREATE TABLE "session_info" (
    "chat_session_id" INTEGER,
    "conversation" TEXT,
    "newmsg_num" INTEGER,
    "last_update_min_time" INTEGER,
    "last_update_max_time" INTEGER,
    "session_title" TEXT,
    "hidden" INTEGER,
    "last_draft_timestamp" TEXT,
    "last_draft" TEXT,
    "at_flag" INTEGER,
    "top_time" INTEGER DEFAULT 0,
    UNIQUE ("chat_session_id") ON CONFLICT REPLACE
);
CREATE TABLE "meeting_summary" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "grpid" INTEGER,
    "type" TEXT,
    "summary_name" TEXT,
    "time" INTEGER,
    "url" TEXT,
    "state" INTEGER
);
CREATE TABLE "solar_term" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "name" TEXT,
    "year" INTEGER,
    "s_date" TEXT
);
CREATE TABLE "message" (
    "msg_id" INTEGER,
    "chat_session_id" INTEGER,
    "conversation" TEXT,
    "content_id" INTEGER,
    "msg_content" TEXT,
    "msg_time" INTEGER,
    "state" INTEGER,
    "from_id" INTEGER,
    "to_id" INTEGER,
    "msg_seq" INTEGER,
    "protocol_type" INTEGER,
    "pri" INTEGER,
    "version" INTEGER,
    "from_site_id" INTEGER,
    "to_site_id" INTEGER,
    "from_res_id" INTEGER,
    "to_res_id" INTEGER,
    "app_id" INTEGER,
    "reserve" TEXT,
    "protocol_id" INTEGER
);
CREATE TABLE "temp_msg" (
    "msg_id" INTEGER,
    "chat_session_id" INTEGER,
    "conversation" TEXT,
    "content_id" INTEGER,
    "msg_content" TEXT,
    "msg_time" INTEGER,
    "state" INTEGER,
    "from_id" INTEGER,
    "to_id" INTEGER,
    "msg_seq" INTEGER,
    "protocol_type" INTEGER,
    "pri" INTEGER,
    "version" INTEGER,
    "from_site_id" INTEGER,
    "to_site_id" INTEGER,
    "from_res_id" INTEGER,
    "to_res_id" INTEGER,
    "app_id" INTEGER,
    "reserve" TEXT,
    "protocol_id" INTEGER
);
CREATE TABLE "del_end_conf" (
    "del_conf_key" INT PRIMARY KEY
);
CREATE TABLE "recurrent_conf_property" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "conf_id" INTEGER,
    "exclude_seq_num" INTEGER,
    "exclude_date" TEXT,
    "replace_conf_id" INTEGER,
    "repeat_start_time" INTEGER,
    "repeat_end_date" TEXT,
    "repeat_count" INTEGER,
    "frequence" INTEGER,
    "interval" INTEGER,
    "day_of_week" INTEGER,
    "day_of_month" INTEGER,
    "week_of_month" INTEGER,
    "month_of_year" INTEGER
);
CREATE TABLE "conf_share_user" (
    "share_userid" INT PRIMARY KEY
);
CREATE TABLE "conf_user_relation" (
    "conf_id" INTEGER,
    "userid" INTEGER,
    "deleted" INTEGER,
    UNIQUE ("conf_id", "userid") ON CONFLICT REPLACE
);
CREATE TABLE "conf_member_relation" (
    "conf_id" INTEGER,
    "user_account" TEXT,
    "user_type" INTEGER,
    "invite_state" INTEGER,
    "start_time" INTEGER,
    UNIQUE ("conf_id", "user_account") ON CONFLICT REPLACE
);
CREATE TABLE "instant_conference" (
    "msg_seq" INT PRIMARY KEY,
    "chat_session_id" INTEGER,
    "start_time" INTEGER,
    "end_time" INTEGER,
    "conf_name" TEXT,
    "conf_id" INTEGER,
    "conf_pwd" TEXT,
    "hoster_id" INTEGER,
    "language" TEXT,
    "timezone" TEXT,
    "conf_desc" TEXT,
    "conf_state" INTEGER,
    "invite_state" INTEGER,
    "hoster_pwd" TEXT,
    "reserve" TEXT
);
CREATE TABLE "conference" (
    "conf_id" INTEGER,
    "start_time" INTEGER,
    "end_time" INTEGER,
    "conf_date" INTEGER,
    "conf_name" TEXT,
    "conf_pwd" TEXT,
    "hoster_id" INTEGER,
    "hoster_pwd" TEXT,
    "hoster_name" TEXT,
    "billingcode" TEXT,
    "language" TEXT,
    "timezone" TEXT,
    "conf_desc" TEXT,
    "conf_state" INTEGER,
    "conf_address" TEXT,
    "relate_grpid" INTEGER,
    "is_gnet_conf" INTEGER,
    "is_whole_day_conf" INTEGER,
    "is_recurrent" INTEGER,
    "is_instant_conf" INTEGER,
    "event_id" INTEGER,
    "categories" TEXT,
    "last_update_time" INTEGER,
    "reserve" TEXT,
    "parent_event_id" INTEGER,
    "external_id" TEXT,
    "event_source" TEXT,
    "last_sync_date" INTEGER,
    "subject" TEXT,
    "extra_info" TEXT,
    "conf_mode" INTEGER,
    "conf_flags" INTEGER,
    "recurrent_flags" INTEGER,
    "create_time" INTEGER,
    "last_modify_time" INTEGER,
    "is_locked" INTEGER,
    "is_allow_video" INTEGER,
    "video_type" INTEGER,
    "rooms" TEXT,
    "invite_state" INTEGER,
    "phone_join_state" INTEGER,
    UNIQUE ("event_id", "start_time") ON CONFLICT REPLACE
);
CREATE TABLE "group_member_relation" (
    "grpid" INTEGER,
    "userid" INTEGER,
    "join_time" INTEGER,
    "display_scope" TEXT,
    UNIQUE ("grpid", "userid") ON CONFLICT REPLACE
);
CREATE TABLE "group_alert_rule" (
    "groupId" INT PRIMARY KEY,
    "alert_rule" TEXT,
    "alert_time" INTEGER
);
CREATE TABLE "discussion_group" (
    "grpid" INT PRIMARY KEY,
    "grpname" TEXT,
    "name_flag" INTEGER,
    "grpname_en" TEXT,
    "state" INTEGER,
    "owner_id" INTEGER,
    "avatar_url" TEXT,
    "create_time" INTEGER,
    "join_state" INTEGER,
    "site_id" INTEGER,
    "msg_not_disturb" INTEGER,
    "update_version" INTEGER,
    "is_display" INTEGER,
    "member_count" INTEGER,
    "alert_switch" INTEGER,
    "name_pinyin" TEXT,
    "description" TEXT,
    "type" INTEGER,
    "sub_type" INTEGER,
    "max_members" INTEGER,
    "member_limit" INTEGER,
    "flags" INTEGER,
    "sort_key" TEXT,
    "sort_weight" INTEGER,
    "watermark" TEXT,
    "only_admin_invite" INTEGER,
    "reach_count_limit" INTEGER,
    "tag_info" TEXT,
    "remind_state" INTEGER,
    "sort_info" TEXT
);
CREATE TABLE "cluster_member_relation" (
    "cluid" INTEGER,
    "userid" INTEGER,
    "member_role" INTEGER,
    UNIQUE ("cluid", "userid") ON CONFLICT REPLACE
);
CREATE TABLE "cluster_detail" (
    "cluid" INT PRIMARY KEY,
    "clu_type" INTEGER,
    "clu_desc" TEXT,
    "clu_notice" TEXT,
    "owner_id" INTEGER,
    "owner_name" TEXT
);
CREATE TABLE "cluster" (
    "cluid" INT PRIMARY KEY,
    "clu_name" TEXT,
    "head_portrait" TEXT,
    "join_state" INTEGER,
    "msg_notice_state" TEXT,
    "card_version" INTEGER,
    "total_member_num" INTEGER
);
CREATE TABLE "user_detail_extend" (
    "_id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "userid" INTEGER,
    "scope" TEXT,
    "name" TEXT,
    "label" TEXT,
    "type" INTEGER,
    "value" TEXT,
    "state" INTEGER
);
CREATE TABLE "contacter_detail" (
    "userid" INT PRIMARY KEY,
    "birthday" TEXT,
    "sex" INTEGER,
    "superior_id" INTEGER,
    "superior_name" TEXT,
    "mobilephone" TEXT,
    "workphone" TEXT,
    "email" TEXT,
    "employed_date" INTEGER,
    "family_register" TEXT,
    "fellow_num" INTEGER,
    "reserve" TEXT,
    "address" TEXT,
    "remark" TEXT,
    "company" TEXT,
    "ranking" INTEGER,
    "position" TEXT,
    "region" TEXT,
    "level" INTEGER,
    "source_type" TEXT,
    "last_modified" INTEGER,
    "is_hidden" INTEGER,
    "ext_number" TEXT,
    "business_card" TEXT,
    "attr_flags" INTEGER,
    "access_control_type" INTEGER,
    "website" TEXT
);
CREATE TABLE "contacter" (
    "userid" INT PRIMARY KEY,
    "real_name" TEXT,
    "my_contacter" INTEGER,
    "avatar_url" TEXT,
    "avatar_local_path" TEXT,
    "personal_sign" TEXT,
    "birthday" TEXT,
    "sex" INTEGER,
    "role" INTEGER,
    "dept_id" INTEGER,
    "dept_name" TEXT,
    "superior_id" INTEGER,
    "superior_name" TEXT,
    "fellow_num" INTEGER,
    "position" TEXT,
    "mobilephone" TEXT,
    "workphone" TEXT,
    "email" TEXT,
    "employed_date" INTEGER,
    "user_account" TEXT,
    "description" TEXT,
    "real_name_en" TEXT,
    "site_id" INTEGER,
    "ldap_flag" INTEGER,
    "card_version" INTEGER,
    "reserve" TEXT,
    "nick_name" TEXT,
    "pinyin" TEXT,
    "type" INTEGER,
    "sort_key" TEXT,
    "is_favorite" INTEGER,
    "is_vip" INTEGER,
    "rank" INTEGER,
    "tags" TEXT,
    "create_time" INTEGER,
    "update_time" INTEGER
);
CREATE TABLE "conf_update_time" (
    "user_id" INT PRIMARY KEY,
    "start_time" INTEGER,
    "end_time" INTEGER
);
CREATE TABLE "expression" (
    "id" INT PRIMARY KEY,
    "user_id" INTEGER,
    "indexs" INTEGER,
    "describe" TEXT,
    "url" TEXT,
    "thumbnail" TEXT,
    "type" INTEGER,
    "status" INTEGER,
    "created" INTEGER,
    "modified" INTEGER
);
