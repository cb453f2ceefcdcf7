/*
 * Holds the names the app's SQLite code uses: the file names and schema version numbers of two
 * databases, and one nested class per table whose String constants give the table name and its
 * column names. The nested classes carry only constants, so they share no state, and there is no
 * call order to keep. Every field is a compile-time constant, so javac copies its value into each
 * class that reads it; after changing a value, those classes must be recompiled to see it. Many
 * stored column names repeat across tables, which matters whenever two tables appear in one query.
 */
package com.sellelor.uc.base.common;

/**
 * Every member is static, so callers reach a name as DBConstants.table.COLUMN_X without creating
 * an instance.
 */
public final class DBConstants {
	/**
	 * This and DB_VERSION describe the main database file, while DEVICE_DB_NAME and
	 * DEVICE_DB_VERSION describe a second file, so the two schemas are numbered independently.
	 */
	public final static String DB_NAME = "uc.db";
    /**
     * The values 23 here and 6 for the device file are separate counters; raising one says nothing
     * about the other file's schema.
     */
    public final static int DB_VERSION = 23;
    
    public final static String DEVICE_DB_NAME = "device.db";
    public final static int DEVICE_DB_VERSION = 6;
	
	/**
	 * COLUMN_DESC is stored as desc, and DESC is an SQL keyword (as in ORDER BY ... DESC), so
	 * hand-written SQL that names this column may need to quote it.
	 */
	public final static class app_info{
		public final static String TABLE_NAME = "app_info";
		public final static String COLUMN_APP_ID = "appId";
		public final static String COLUMN_DESC = "desc";
		public final static String COLUMN_ANDROID_URL = "url";
		public final static String COLUMN_LOGO_URL = "logoUrl";
		public final static String COLUMN_TITLE = "title";
	}
	
	/**
	 * file_summary_info表
	 */
	public final static class file_summary_info {
		public final static String TABLE_NAME = "file_summary_info";
		/**
		 * file_transport also has a column stored as file_name; a query that reads both tables
		 * must qualify that name with its table.
		 */
		public final static String COLUMN_FILE_ID = "file_id";
		public final static String COLUMN_FILE_NAME = "file_name";
		public final static String COLUMN_FILE_SUFFIX = "file_suffix";
		/**
		 * history_input also stores a column named count, so in a query over both tables the bare
		 * name is ambiguous.
		 */
		public final static String COLUMN_COUNT = "count";
		public final static String COLUMN_FS_URL = "fs_url";
	}
	
	public final static class history_input{
		public final static String TABLE_NAME = "history_input";
		public final static String COLUMN_ID = "id";
		/**
		 * settings uses the same stored names key and value, so a cursor's column names alone do
		 * not show which of the two tables it came from.
		 */
		public final static String COLUMN_KEY = "key";
		public final static String COLUMN_VALUE = "value";
		public final static String COLUMN_COUNT = "count";
		/**
		 * Stored as one word, updatetimestamp, unlike update_time in contacter, so raw SQL must
		 * use this exact spelling or, better, the constant.
		 */
		public final static String COLUMN_UPDATE_TIMESTAMP = "updatetimestamp";
	}
	
	public final static class key_timestamp{
		public final static String TABLE_NAME = "key_timestamp";
		public final static String COLUMN_KEY = "key";
		public final static String COLUMN_TYPE = "type";
		/**
		 * The constant is called COLUMN_TIMESTAMP but the stored name is utime, so SQL written by
		 * guessing from the constant's name would name a column this table lacks.
		 */
		public final static String COLUMN_TIMESTAMP = "utime";
	}
	
	/**
	 * Points in time up to which messages ('t', owner = session id) or sessions ('s', owner 0)
	 * were fetched from the server: flag 0 marks the newest fetched time, flag 1 a boundary
	 * below which older ones remain to be fetched.
	 */
	public final static class sync_timestamp{
		public final static String TABLE_NAME = "sync_timestamp";
		public final static String COLUMN_TYPE = "type";
		public final static String COLUMN_OWNER_ID = "owner_id";
		public final static String COLUMN_TIME = "time";
		/**
		 * Because the note above gives flag 0 and flag 1 separate meanings, the same type and
		 * owner_id can have one row of each, and a lookup must filter on flag too to get a single
		 * point in time.
		 */
		public final static String COLUMN_FLAG = "flag";
	}
	
	/**
	 * Messages that mention the user (@), kept per kind of mention (at_type) as the server lists
	 * them.
	 */
	public final static class at_message{
		public final static String TABLE_NAME = "at_message";
		/**
		 * Rows are kept per kind of mention, so a list for one kind filters on this column;
		 * message_id and session_type then identify the mentioned message.
		 */
		public final static String COLUMN_AT_TYPE = "at_type";
		public final static String COLUMN_MESSAGE_ID = "message_id";
		public final static String COLUMN_SESSION_TYPE = "session_type";
		public final static String COLUMN_CONTENT_TYPE = "content_type";
		public final static String COLUMN_USER_ID = "user_id";
		public final static String COLUMN_USER_NAME = "user_name";
	}
	
	public final static class file_transport {
		public final static String TABLE_NAME = "file_transport";
		/**
		 * Further down, the columns come in two matching pairs, send_userid with receive_userid
		 * and send_taskid with receive_taskid, one pair per side of a transfer.
		 */
		public final static String COLUMN_LOCAL_KEY = "msg_local_key";
		public final static String COLUMN_FILE_MD5 = "file_md5";
		public final static String COLUMN_LOCAL_SAVEPATH = "local_save_path";
		public final static String COLUMN_FILE_NAME = "file_name";
		public final static String COLUMN_FILE_SIZE = "file_size";
		public final static String COLUMN_IS_ZIP = "is_zip";
		public final static String COLUMN_TRANSPORT_STATE = "transport_state";
		/**
		 * invite_state is also the stored name of columns in conf_member_relation,
		 * instant_conference and conference.
		 */
		public final static String COLUMN_INVITE_STATE = "invite_state";
		public final static String COLUMN_SEND_USERID = "send_userid";
 		public final static String COLUMN_RECEIVE_USERID = "receive_userid";
 		public final static String COLUMN_SEND_TASKID = "send_taskid";
 		public final static String COLUMN_RECEIVE_TASKID = "receive_taskid";

 	}
	
	
	public final static class organization_staff{
		public final static String TABLE_NAME = "organization_staff";
		/**
		 * Stored as user_id, whereas contacter and contacter_detail store their user key as
		 * userid, so a join between these tables must name each side through its own constant.
		 */
		public final static String COLUMN_ID = "user_id";
		public final static String COLUMN_SITEID = "site_id";
		public final static String COLUMN_ORG_ID = "org_id";
		public final static String COLUMN_ACCOUNT = "user_account";
		public final static String COLUMN_DISPLAYNAME = "display_name";
		public final static String COLUMN_AVATAR = "avatar";
		public final static String COLUMN_MOBILE = "mobile";
		public final static String COLUMN_EMAIL = "email";
		public final static String COLUMN_ISADMIN = "is_admin";
		public final static String COLUMN_POSITION = "position";
		public final static String COLUMN_CARDVERSION = "card_version";
	}
	/**
	 * department表
	 */
	public final static class department{
		public final static String TABLE_NAME = "department";
		/**
		 * contacter stores dept_id and dept_name under these same names (COLUMN_DEPARTMENT_ID,
		 * COLUMN_DEPARTMENT_NAME), so a join on dept_id needs table-qualified column names.
		 */
		public final static String COLUMN_ID = "dept_id";
		public final static String COLUMN_NAME = "dept_name";
		public final static String COLUMN_PARENT_ID = "parent_id";
		public final static String COLUMN_STAFF_NUMBER = "staff_number";
	}
	
	
	public static final class traffic_statistics{
		public static final String TABLE_NAME = "traffic_statistics";
		/**
		 * _id is the column name Android's CursorAdapter requires in any cursor it is given;
		 * country_code, meeting_summary, solar_term, user_detail_extend and
		 * recurrent_conf_property also declare an _id column.
		 */
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_NETWORK_TYPE = "net_type";
		public static final String COLUMN_CONTENT_TYPE = "content_type";
		public static final String COLUMN_RATE_TIME = "rate_time";
		public static final String COLUMN_RATE_BYTES = "rate_bytes";
	}
	
	public final static class country_code {
		public final static String TABLE_NAME = "country_code";
		public final static String COLUMN_ID = "_id";
		/**
		 * The code column and the two display names sit in one row, so a lookup by country_code
		 * yields both the Chinese and the English name at once.
		 */
		public final static String COLUMN_COUNTRY_CODE = "country_code";
		public final static String COLUMN_COUNTRY_CH_NAME = "country_cn_name";
		public final static String COLUMN_COUNTRY_EN_NAME = "country_en_name";
	}
	
	/**
	 * 配置参数表
	 */
	public final static class settings {
		public final static String TABLE_NAME = "settings";
		/**
		 * A key/value layout: each row's meaning comes from its key, so adding a setting needs a
		 * new key rather than a new column.
		 */
		public final static String COLUMN_KEY = "key";
		public final static String COLUMN_VALUE = "value";
	}
	
	/**
	 * session_info表
	 */
	public final static class session_info {
		public final static String TABLE_NAME = "session_info";
		/**
		 * msg and instant_conf use the same stored name chat_session_id, and msg also shares
		 * conversation, so a join of these tables must qualify both names.
		 */
		public final static String COLUMN_SESSION_ID = "chat_session_id";
		public final static String COLUMN_CONVERSATION = "conversation";
		public final static String COLUMN_NEWMSG_NUM = "newmsg_num";
		public final static String COLUMN_LAST_UPDATE_MSGSEQ = "last_update_min_time";
		public final static String COLUMN_LAST_UPDATE_TIME = "last_update_max_time";
		public final static String COLUMN_SESSION_TITLE = "session_title";
		public final static String COLUMN_HIDDEN = "hidden";
		public final static String COLUMN_LAST_DRAFT_TIMESTAMP="last_draft_timestamp"; // 草稿保存时间戳
		public final static String COLUMN_LAST_DRAFT="last_draft";// 草稿内容
	}
	
	public static final class meeting_summary{
		public static final String TABLE_NAME = "meeting_summary";
		public static final String COLUMN_ID = "_id";
		/**
		 * grpid is also the stored key of discussion_group and group_member_relation, which lets a
		 * summary row be matched to its discussion group by that value.
		 */
		public static final String COLUMN_GROUP_ID = "grpid";
		public static final String COLUMN_SUMMARY_TITLE = "type";
		public static final String COLUMN_SUMMARY_NAME = "summary_name";
		public static final String COLUMN_TIME = "time";   //创建时间
		public static final String COLUMN_DOWN_URL = "url";
		public static final String COLUMN_SUMMARY_STATE = "state";
	}
	
	public static class solar_term{
		/**
		 * Rows carry a name plus year and s_date, so one name can appear once for each year it is
		 * stored.
		 */
		public static final String TABLE_NAME = "solar_term";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_YEAR = "year";
		public static final String COLUMN_DATE = "s_date";
	}
	
	
	/**
	 * message table
	 */
	public static class msg {
		/**
		 * temp_msg declares its own TABLE_NAME, which hides this one: msg.TABLE_NAME gives message
		 * and temp_msg.TABLE_NAME gives temp_msg, since static fields resolve by the class named
		 * in the expression.
		 */
		public final static String TABLE_NAME = "message";
		public final static String COLUMN_ID = "msg_id";
		public final static String COLUMN_SESSION_ID = "chat_session_id";
		public final static String COLUMN_CONVERSATION = "conversation";
		public final static String COLUMN_CONTENT_ID = "content_id";
		public final static String COLUMN_CONTENT = "msg_content";
		public final static String COLUMN_MSG_TIME = "msg_time";
		public final static String COLUMN_STATE = "state";
		public final static String COLUMN_FROM_ID = "from_id";
 		public final static String COLUMN_TO_ID = "to_id";
 		/**
 		 * msg_seq is also the stored key name of instant_conference (instant_conf.COLUMN_ID).
 		 */
 		public final static String COLUMN_MSG_SEQ = "msg_seq";
 		public final static String COLUMN_PROTOCOL_TYPE = "protocol_type";
 		public final static String COLUMN_PRI = "pri";
 		public final static String COLUMN_VERSION = "version";
 		public final static String COLUMN_FROM_SITEID = "from_site_id";
 		public final static String COLUMN_TO_SITEID = "to_site_id";
 		public final static String COLUMN_FROM_RESID = "from_res_id";
 		public final static String COLUMN_TO_RESID = "to_res_id";
 		public final static String COLUMN_APP_TYPE = "app_id"; 
 		public final static String COLUMN_RESERVE = "reserve";
		public final static String COLUMN_PROTOCOL_ID = "protocol_id";

	}
	/**
	 * Inherits each COLUMN_ constant from msg, so temp_msg.COLUMN_ID is msg_id and both tables are
	 * read with one set of names; any column added to msg appears under temp_msg as well.
	 */
	public static class temp_msg extends msg {
		public final static String TABLE_NAME = "temp_msg";
	}
	
	public final static class del_end_conf{
		/**
		 * The table has a single column, del_conf_key, so a row holds nothing but that key.
		 */
		public final static String TABLE_NAME = "del_end_conf";
		public final static String COLUMN_CONF_KEY = "del_conf_key";
	}
	
	public static final class recurrent_conf_exclude {
		public final static String TABLE_NAME = "recurrent_conf_property";
		public final static String COLUMN_ID = "_id";
		/**
		 * conf_id is the stored name that conference and conf_user_relation also use for
		 * conference ids.
		 */
		public final static String COLUMN_CONF_ID = "conf_id";
		public final static String COLUMN_EXCLUDE_SEQ_NUM = "exclude_seq_num";
		public final static String COLUMN_EXCLUDE_DATE = "exclude_date";
		public final static String COLUMN_REPLACE_CONF_ID = "replace_conf_id";
	}
	
	public final static class recurrent_conf_property {
		public final static String TABLE_NAME = "recurrent_conf_property";
		/**
		 * The key is stored as conf_id, the name conference uses for its own key, so a row here
		 * can be joined to its conference on that value.
		 */
		public final static String COLUMN_ID = "conf_id";
		public final static String COLUMN_REPEAT_START_TIME = "repeat_start_time";
		public final static String COLUMN_REPEAT_END_DATE = "repeat_end_date";
		public final static String COLUMN_REPEAT_COUNT = "repeat_count";
		public final static String COLUMN_FREQUENCE = "frequence";
		public final static String COLUMN_INTERVAL = "interval";
		public final static String COLUMN_DAY_OF_WEEK_MASK = "day_of_week";
		public final static String COLUMN_DAY_OF_MONTH = "day_of_month";
		public final static String COLUMN_WEEK_OF_MONTH = "week_of_month";
		public final static String COLUMN_MONTH_OF_YEAR = "month_of_year";
	}
	
	public final static class conf_share_user{
		/**
		 * conference_share_user names this same table and the same share_userid column, so a
		 * rename here has to be repeated in that class.
		 */
		public final static String  TABLE_NAME = "conf_share_user";
		public final static String COLUMN_USER_ID = "share_userid";
	}
	
	public final static class conf_user_relation{
		public final static String TABLE_NAME = "conf_user_relation";
		public final static String COLUMN_CONF_ID = "conf_id";
		/**
		 * This table stores the user as userid, while conf_member_relation stores it as
		 * user_account, so the two relation tables need different constants for the user column.
		 */
		public final static String COLUMN_USER_ID = "userid";
		public final static String COLUMN_DELETED = "deleted";
	}
	
	public final static class conf_member_relation {//Conference members live in this table.
		public final static String TABLE_NAME = "conf_member_relation";
		public final static String COLUMN_CONF_ID = "conf_id";
		public final static String COLUMN_USER_ID = "user_account";
		public final static String COLUMN_USER_TYPE = "user_type";
		public final static String COLUMN_INVITE_STATE = "invite_state";
		public final static String COLUMN_START_TIME = "start_time";
	}
	
	public final static class instant_conf {
		public final static String TABLE_NAME = "instant_conference";
		/**
		 * The stored key is msg_seq, and chat_session_id matches session_info and msg, so these
		 * rows can be matched to a chat session and a message sequence by value.
		 */
		public final static String COLUMN_ID = "msg_seq";
		public final static String COLUMN_CHAT_SESSIONID = "chat_session_id";
		public final static String COLUMN_START_TIME = "start_time";
		public final static String COLUMN_END_TIME = "end_time";
		public final static String COLUMN_NAME = "conf_name";
		public final static String COLUMN_CONFID = "conf_id";
		public final static String COLUMN_CONF_PWD = "conf_pwd";
		public final static String COLUMN_HOSTER_ID = "hoster_id";
		public final static String COLUMN_LANGUAGE = "language";
		public final static String COLUMN_TIMEZONE = "timezone";
		public final static String COLUMN_CONF_DESC = "conf_desc";
		public final static String COLUMN_CONF_STATE = "conf_state";
		public final static String COLUMN_INVITE_STATE = "invite_state";
		
		public final static String COLUMN_HOSTER_PWD = "hoster_pwd";
		
		public final static String COLUMN_RESERVE = "reserve";
	}
	
	public final static class conference {
		public final static String TABLE_NAME = "conference";
		public final static String COLUMN_ID = "conf_id";
		public final static String COLUMN_START_TIME = "start_time";
		public final static String COLUMN_END_TIME = "end_time";
		public final static String COLUMN_CONF_DATE = "conf_date";
		public final static String COLUMN_NAME = "conf_name";
		public final static String COLUMN_CONF_PWD = "conf_pwd";
		public final static String COLUMN_HOSTER_ID = "hoster_id";
		public final static String COLUMN_HOSTER_PWD = "hoster_pwd";
		public final static String COLUMN_HOSTER_NAME = "hoster_name";
		public final static String COLUMN_BILLINGCODE = "billingcode";
		public final static String COLUMN_LANGUAGE = "language";
		public final static String COLUMN_TIMEZONE = "timezone";
		public final static String COLUMN_CONF_DESC = "conf_desc";
		public final static String COLUMN_CONF_STATE = "conf_state";
		public final static String COLUMN_CONF_ADDRESS = "conf_address";
		public final static String COLUMN_RELATE_GRPID = "relate_grpid";
		public final static String COLUMN_IS_GNET_CONF = "is_gnet_conf";
		public final static String COLUMN_IS_WHOLE_DAY_CONF = "is_whole_day_conf";
		public final static String COLUMN_IS_RECURRENT = "is_recurrent";
		
		public final static String COLUMN_IS_INSTANT_CONF = "is_instant_conf";
		public final static String COLUMN_EVENTID = "event_id";
		public final static String COLUMN_CATEGORIES = "categories";
		
		public final static String COLUMN_LAST_UPDATE_TIME = "last_update_time";
		public final static String COLUMN_RESERVE = "reserve";
		// columns of Conference's fields that the ones above do not hold (ConferenceDAO)
		public final static String COLUMN_PARENT_EVENT_ID = "parent_event_id";
		public final static String COLUMN_EXTERNAL_ID = "external_id";
		public final static String COLUMN_EVENT_SOURCE = "event_source";
		public final static String COLUMN_LAST_SYNC_DATE = "last_sync_date";
		public final static String COLUMN_SUBJECT = "subject";
		public final static String COLUMN_EXTRA_INFO = "extra_info";
		public final static String COLUMN_CONF_MODE = "conf_mode";
		public final static String COLUMN_CONF_FLAGS = "conf_flags";
		public final static String COLUMN_RECURRENT_FLAGS = "recurrent_flags";
		public final static String COLUMN_CREATE_TIME = "create_time";
		public final static String COLUMN_LAST_MODIFY_TIME = "last_modify_time";
		public final static String COLUMN_IS_LOCKED = "is_locked";
		public final static String COLUMN_IS_ALLOW_VIDEO = "is_allow_video";
		public final static String COLUMN_VIDEO_TYPE = "video_type";
		public final static String COLUMN_ROOMS = "rooms";
		/**
		 * The same stored name, invite_state, is used in instant_conference, conf_member_relation
		 * and file_transport.
		 */
		public final static String COLUMN_INVITE_STATE = "invite_state";
	}
	
	public final static class conference_share_user{
		/**
		 * Holds the same table and column names as conf_share_user, and either class reaches the
		 * same data; keep the two in step.
		 */
		public final static String SHARE_USER_ID = "share_userid";
		public final static String TABLE_NAME = "conf_share_user";
	}
	
	/**
	 * 讨论组成员关系表
	 */
	public final static class discussion_member_relation {
		/**
		 * The class is called discussion_member_relation but the table is group_member_relation;
		 * grpid matches discussion.COLUMN_ID, the key of discussion_group.
		 */
		public final static String TABLE_NAME = "group_member_relation";
		public final static String COLUMN_ID = "grpid";
		public final static String COLUMN_USER_ID = "userid";
		public final static String COLUMN_JOIN_TIME = "join_time";
		// the member's own setting of how much history it sees (DiscussionDAO)
		public final static String COLUMN_DISPLAY_SCOPE = "display_scope";
	}
	
	/**
	 * 讨论组设置
	 */
	public final static class group_alert{
		public final static String TABLE_NAME = "group_alert_rule";
		/**
		 * The key is stored in camel case as groupId, unlike grpid in discussion_group and
		 * group_member_relation, so a join needs each table's own constant.
		 */
		public final static String COLUMN_ID = "groupId";
		public final static String COLUMN_RULE = "alert_rule";
		public final static String COLUMN_TIME="alert_time";
	}
	
	/**
	 * 讨论组
	 */
	public final static class discussion {
		/**
		 * The table is discussion_group, not discussion; code must take the name from TABLE_NAME
		 * rather than from the class name.
		 */
		public final static String TABLE_NAME = "discussion_group";
		public final static String COLUMN_ID = "grpid";
		public final static String COLUMN_NAME = "grpname";
		public final static String COLUMN_NAME_FLAG = "name_flag";
		public final static String COLUMN_NAME_EN = "grpname_en";
		public final static String COLUMN_STATE = "state";
		public final static String COLUMN_OWNER_ID = "owner_id";
		public final static String COLUMN_AVATAR_URL = "avatar_url";
		public final static String COLUMN_CREATE_TIME = "create_time";
		public final static String COLUMN_JOIN_STATE = "join_state";
		public final static String COLUMN_SITE_ID = "site_id";
		public final static String COLUMN_MSG_NOT_DISTURB="msg_not_disturb";//消息免打扰
		public final static String COLUMN_UPDATE_VERSION = "update_version";
		public final static String COLUMN_IS_DISPLAY = "is_display";
		public final static String COLUMN_GRP_COUNT="member_count"; //讨论组人数
		public final static String COLUMN_IS_TOP="alert_switch"; //是否置顶
		// columns of Discussion's fields that the ones above do not hold (DiscussionDAO)
		public final static String COLUMN_NAME_PINYIN = "name_pinyin";
		public final static String COLUMN_DESCRIPTION = "description";
		public final static String COLUMN_TYPE = "type";
		public final static String COLUMN_SUB_TYPE = "sub_type";
		public final static String COLUMN_MAX_MEMBERS = "max_members";
		public final static String COLUMN_MEMBER_LIMIT = "member_limit";
		public final static String COLUMN_FLAGS = "flags";
		public final static String COLUMN_SORT_KEY = "sort_key";
		public final static String COLUMN_SORT_WEIGHT = "sort_weight";
		public final static String COLUMN_WATERMARK = "watermark";
		public final static String COLUMN_ONLY_ADMIN_INVITE = "only_admin_invite";
		public final static String COLUMN_REACH_COUNT_LIMIT = "reach_count_limit";
		public final static String COLUMN_TAG_INFO = "tag_info";
		public final static String COLUMN_REMIND_STATE = "remind_state";
	}
	
	/**
	 * 集群成员关系表
	 */
	public final static class cluster_member_relation {
		public final static String TABLE_NAME = "cluster_member_relation";
		/**
		 * cluid is the shared stored key of cluster, cluster_detail and cluster_member_relation,
		 * so rows for one cluster are found by the same value in each table.
		 */
		public final static String COLUMN_CLUSTER_ID = "cluid";
		public final static String COLUMN_USER_ID = "userid";
		public final static String COLUMN_ROLE = "member_role";
	}
	
	/**
	 * 集群详细信息表
	 */
	public final static class cluster_detail {
		public final static String TABLE_NAME = "cluster_detail";
		public final static String COLUMN_ID = "cluid";
		public final static String COLUMN_CLUSTER_TYPE="clu_type";
		public final static String COLUMN_CLUSTER_DESC="clu_desc";
		public final static String COLUMN_CLUSTER_NOTICE="clu_notice";
		/**
		 * owner_id is also a column of discussion_group, so a query over both tables must qualify
		 * it.
		 */
		public final static String COLUMN_OWNER_ID = "owner_id";
		public final static String COLUMN_OWNER_NAME = "owner_name";
	}
	
	/**
	 * 集群表
	 */
	public final static class cluster {
		public final static String TABLE_NAME = "cluster";
		public final static String COLUMN_ID = "cluid";
		public final static String COLUMN_NAME = "clu_name";
		public final static String COLUMN_HEAD_PORTRAIT = "head_portrait";
		public final static String COLUMN_JOIN_STATE = "join_state";
		public final static String COLUMN_MSG_NOTICE_STATE = "msg_notice_state";
		/**
		 * card_version is also stored in contacter and organization_staff under this same name.
		 */
		public final static String COLUMN_CARD_VERSION = "card_version";
		public final static String COLUMN_TOTAL_MEMBER_NUM = "total_member_num";
	}
	
	/**
	 * 用户信息扩展表
	 */
	public final static class c_detail_extend {
		/**
		 * The table is user_detail_extend; each row holds one field as name, label, type and value
		 * columns for a userid, rather than one column per field as contacter_detail does.
		 */
		public final static String TABLE_NAME = "user_detail_extend";
		public final static String COLUMN_ID = "_id";
		public final static String COLUMN_USERID = "userid";
		public final static String COLUMN_SCOPE = "scope";
		public final static String COLUMN_NAME = "name";
		public final static String COLUMN_LABEL = "label";
		public final static String COLUMN_TYPE = "type";
		public final static String COLUMN_VALUE = "value";
		public final static String COLUMN_STATE = "state";
	}
	
	/**
	 * 联系人详细信息表
	 */
	public final static class contacter_detail {
		public final static String TABLE_NAME = "contacter_detail";
		/**
		 * contacter uses the same key name userid, and birthday, sex, superior_id, superior_name,
		 * mobilephone, workphone, email, employed_date, fellow_num, position and reserve repeat
		 * there too, so a join of the two must qualify all of them.
		 */
		public final static String COLUMN_ID = "userid";
		public final static String COLUMN_BIRTHDAY = "birthday";
		public final static String COLUMN_SEX = "sex";
		public final static String COLUMN_SUPERIOR_ID = "superior_id";
		public final static String COLUMN_SUPERIOR_NAME = "superior_name";
		public final static String COLUMN_MOBILEPHONE = "mobilephone";
		public final static String COLUMN_WORKPHONE = "workphone";
		public final static String COLUMN_EMAIL = "email";
		public final static String COLUMN_EMPLOYED_DATE = "employed_date";
		public final static String COLUMN_FAMILY_REGISTER = "family_register";
		public final static String COLUMN_FELLOW_NUM = "fellow_num";
		public final static String COLUMN_RESERVE = "reserve";
		// columns of ContacterDetail's fields that the ones above do not hold (ContacterDAO)
		public final static String COLUMN_ADDRESS = "address";
		public final static String COLUMN_REMARK = "remark";
		public final static String COLUMN_COMPANY = "company";
		public final static String COLUMN_RANKING = "ranking";
		public final static String COLUMN_POSITION = "position";
		public final static String COLUMN_REGION = "region";
		public final static String COLUMN_LEVEL = "level";
		public final static String COLUMN_SOURCE_TYPE = "source_type";
		public final static String COLUMN_LAST_MODIFIED = "last_modified";
		public final static String COLUMN_IS_HIDDEN = "is_hidden";
		public final static String COLUMN_EXT_NUMBER = "ext_number";
		public final static String COLUMN_BUSINESS_CARD = "business_card";
		public final static String COLUMN_ATTR_FLAGS = "attr_flags";
		public final static String COLUMN_ACCESS_CONTROL_TYPE = "access_control_type";
		public final static String COLUMN_WEBSITE = "website";
	}
	
	/**
	 * 联系人表
	 */
	public final static class contacter {
		public final static String TABLE_NAME = "contacter";
		/**
		 * Stored as userid; organization_staff keeps its user key as user_id, so the two are not
		 * interchangeable in SQL.
		 */
		public final static String COLUMN_ID = "userid";
		public final static String COLUMN_REAL_NAME = "real_name";
		public final static String COLUMN_MY_CONTACTER = "my_contacter";
		public final static String COLUMN_AVATAR_URL = "avatar_url";
		public final static String COLUMN_AVATAR_LOCAL_PATH = "avatar_local_path";
		public final static String COLUMN_PERSONAL_SIGN = "personal_sign";
		public final static String COLUMN_BIRTHDAY = "birthday";
		public final static String COLUMN_SEX = "sex";
		public final static String COLUMN_ROLE = "role";
		public final static String COLUMN_DEPARTMENT_ID = "dept_id";
		public final static String COLUMN_DEPARTMENT_NAME = "dept_name";
		public final static String COLUMN_SUPERIOR_ID = "superior_id";
		public final static String COLUMN_SUPERIOR_NAME = "superior_name";
		public final static String COLUMN_FELLOW_NUM = "fellow_num";
		public final static String COLUMN_POSITION = "position";
		public final static String COLUMN_MOBILEPHONE = "mobilephone";
		public final static String COLUMN_WORKPHONE = "workphone";
		public final static String COLUMN_EMAIL = "email";
		public final static String COLUMN_EMPLOYED_DATE = "employed_date";
		/**
		 * user_account is also the stored name of history_account.COLUMN_USER_ACCOUNT and of
		 * conf_member_relation.COLUMN_USER_ID.
		 */
		public final static String COLUMN_USER_ACCOUNT = "user_account";
		public final static String COLUMN_DESCRIPTION = "description";
		public final static String COLUMN_REAL_NAME_EN = "real_name_en";
		/**
		 * site_id is also stored in discussion_group, organization_staff and history_account under
		 * this same name.
		 */
		public final static String COLUMN_SITE_ID = "site_id";
		public final static String COLUMN_LDAP_FLAG = "ldap_flag";
		public final static String COLUMN_CARD_VERSION = "card_version";
		public final static String COLUMN_RESERVE = "reserve";
		// columns of Contacter's fields that the ones above do not hold (ContacterDAO)
		public final static String COLUMN_NICK_NAME = "nick_name";
		/**
		 * discussion_group stores its equivalent as name_pinyin, so code sorting contacts and
		 * groups together must use each table's own constant.
		 */
		public final static String COLUMN_PINYIN = "pinyin";
		public final static String COLUMN_TYPE = "type";
		public final static String COLUMN_SORT_KEY = "sort_key";
		public final static String COLUMN_IS_FAVORITE = "is_favorite";
		public final static String COLUMN_IS_VIP = "is_vip";
		public final static String COLUMN_RANK = "rank";
		public final static String COLUMN_TAGS = "tags";
		public final static String COLUMN_CREATE_TIME = "create_time";
		public final static String COLUMN_UPDATE_TIME = "update_time";
	}
	
	/**
	 * 历史账号表
	 */
	public final static class history_account {
		public final static String TABLE_NAME = "history_account";
		/**
		 * A later constant, COLUMN_LAST_LOGIN_TIME, is stored as login_time while the manual login
		 * time keeps its full name, so raw SQL should take both names from the constants.
		 */
		public final static String COLUMN_USER_ACCOUNT = "user_account";
		public final static String COLUMN_PHONE_NUMBER = "phone_number";
		public final static String COLUMN_PASSWORD = "password";
		public final static String COLUMN_PHONE_CONFIRM_FLAG = "phone_confirm_flag";
		public final static String COLUMN_SERVER_URL = "server_url";
		public final static String COLUMN_LAST_LOGIN_TIME = "login_time";
		public final static String COLUMN_LAST_MANUAL_LOGIN_TIME = "last_manual_login_time";
		public final static String COLUMN_CUSTOM_CODE = "custom_code";
		public final static String COLUMN_AVATAR_URL = "avatar_url";
		public final static String COLUMN_SITE_URL = "site_url";
		/**
		 * site_url and site_id are both kept, so a row records the site by address and by id.
		 */
		public final static String COLUMN_SITE_ID = "site_id";
	}
}
