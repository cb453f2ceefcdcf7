/*
 * Gathers the SQLite database name, schema version, table and column names, shared-preferences
 * file names and iCalendar line prefixes as constants, so DAO code builds its SQL and
 * ContentValues from one place. Several constants in different tables share one literal, for
 * example "billingCode", "time", "mId", "_id", "serverId", "contactorId" and "countryCode", so a
 * column name is unique only together with its table. Queries that spell a column name directly,
 * such as the "accessNumber" in the AccessNumDao select, rely on these values staying unchanged.
 */
package com.sellelor.uc.base.access;

/**
 * 数据库常量
 */
public class DataBaseConstants
{
    /* meetme 的数据库定义  */
    public static final String DATABASE_NAME = "meetme.db";

    /**
     * Schema version stored with DATABASE_NAME; renaming a table or column here without a matching
     * schema change leaves databases already on a device with the old names, and queries built
     * from the new constant would fail there.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Contactor rows use the shared ID literal "_id", the same column that AccessNumDao fills with
     * accessId and matches in its update, exists and delete queries, and the same literal
     * CALENDAR_EVENT_ID holds.
     */
    public static final String CONTACTOR_TABLE = "Contactor";

    // Contactor中的字段定义
    public static final String ID = "_id"; // 行号

    /**
     * "serverId" is also the value of CONFERENCEPARTY_SERVER_ID, so both tables name this column
     * the same way.
     */
    public static final String CONTACTOR_SERVER_ID = "serverId"; // 成员的serverId

    public static final String CONTACTOR_USERNAME = "userName"; // 成员的用户名

    public static final String CONTACTOR_PHONENUMBER = "phoneNum"; // 成员的手机号码

    public static final String CONTACTOR_EMAIL = "email"; // 成员的电子邮箱

    public static final String CONTACTOR_SAVETIME = "contactorSaveTime"; // 联系人更新时间

    public static final String CONTACTOR_PARTYPWD = "partyPwd"; // 成员的密码
    
    public static final String CONTACTOR_REFERENCE_COUNT = "referenceCount"; // 成员的会议引用计数

    public static final String CONTACTOR_PARTYRULE_ID = "partyRuleId"; // 与成员的分组表建立联系的字段
    
    public static final String CONTACTOR_IS_MANAGED_PWD = "isManagedPwd"; // 是否由员工编号管理密码
    
    public static final String CONTACTOR_IS_AUTOMATED_CONF = "isAutomatedConf"; // 是否自动会议
    
    /**
     * "billingCode" also names columns in EnterCountryTable and MeetExceptionTable, so a query
     * joining any two of these must qualify the column with its table or SQLite reports it as
     * ambiguous.
     */
    public static final String CONTACTOR_BILLINGCODE = "billingCode"; // 员工编号/billingCode
    
    /* EnterCountryTable表中的各列字段 */
    public static final String ENTERCOUNTRY_TABLE = "EnterCountryTable"; // 表名

    public static final String ENTERCOUNTRY_BILLINGCODE = "billingCode"; // 用户的帐号
    
    public static final String ENTERCOUNTRY_MCC = "mcc"; // mcc

    public static final String ENTERCOUNTRY_TIME = "time"; // 时间
    
    /* PartyRule表中各列字段的定义 */
    public static final String PARTY_RULE_TABLE = "PartyRule"; //表名

    public static final String PARTYRULE_IS_LIMITED_400 = "isLimit"; // 是否启用400用户限制
    
    /**
     * The stored column name is "summit", not "platform" as in ACCESSNUM_PLATFORM, so hand-written
     * SQL must use this literal.
     */
    public static final String PARTYRULE_PLATFORM = "summit"; // 平台
    
    public static final String PARTYRULE_IS_LIMITED_CALLERPAY = "isCallerPay"; // 是否CallerPay用户
    
    /* CountryCode表中各列字段的定义 */
    public static final String COUNTRYCODE_TABLE = "CountryCodeTable";
    
    public static final String COUNTRYCODE_CODE = "countryCode";
    
    public static final String COUNTRYCODE_ENNAME = "countryENName";
    
    public static final String COUNTRYCODE_CHNAME = "countryCHName";
    
    /* InviteTable表中各列字段的定义 */
    public static final String INVITE_TABLE = "InviteTable";
    
    public static final String INVITE_COUNT = "sendCount";
    
    public static final String INVITE_DATE = "date";

    /* Main信息表的各列属性 */
    public static final String MSG_MAIN_TABLE = "MsgMain"; //表名

    /**
     * The message id is "msgId" here, while the color and action tables name their message id
     * column "mId", so a join must map one to the other.
     */
    public static final String MSG_MAIN_MESSAGE_ID = "msgId"; // 消息ID

    public static final String MSG_MAIN_PUSH_ID = "pushId"; // push消息ID

    public static final String MSG_MAIN_PUSH_SUMMARY = "pushSummary"; // push消息概要

    public static final String MSG_MAIN_SENDER = "sender"; // 发送人

    public static final String MSG_MAIN_SENDER_TIME = "sendTime"; // 发送时间

    public static final String MSG_MAIN_RECEIVE_TIME = "receiveTime"; // 接收时间

    public static final String MSG_MAIN_EXPIRED = "expired"; // 过期时间

    public static final String MSG_MAIN_COLOR_COUNT = "colorCount"; // 彩色文字的数量
    
    public static final String MSG_MAIN_URL_COUNT = "urlCount"; // url数量

    public static final String MSG_MAIN_IS_READ = "isRead"; // 消息是否已读

    public static final String MSG_MAIN_CONTENT = "content"; // 消息内容

    /* Msg彩色文字表的各列属性 */
    public static final String MSG_COLOR_WORD_TABLE = "MsgColor"; //表名

    public static final String MSG_COLOR_MESSAGE_ID = "mId"; // 消息ID

    public static final String MSG_COLOR_COLOR_WORD = "colorWord"; // 彩色文字

    public static final String MSG_COLOR_COLOR = "color"; // 彩色文字的颜色

    public static final String MSG_COLOR_COLOR_NO = "colorNo"; // 颜色序号

    /* Msg urlAction表的各个列属性 */
    public static final String MSG_ACTION_TABLE = "MsgAction"; // 表名

    public static final String MSG_ACTION_MESSAGE_ID = "mId"; // 消息ID

    public static final String MSG_ACTION_URL = "url"; // url

    public static final String MSG_ACTION_CLICK = "click"; // 点击标志

    public static final String MSG_ACTION_PARA = "para"; // 参数

    public static final String MSG_ACTION_URL_NO = "urlNo"; // 序号

    /* Msg imgurl表的各列属性 */
    public static final String MSG_IMAGE_TABLE = "MsgImg"; // 表名

    public static final String MSG_IMG_ID = "imgId"; // 图片Id

    public static final String MSG_IMG_URL = "imgUrl"; // 图片url

    public static final String MSG_IMG_NAME = "imgName"; // url对应的图片名字
    
    /* meetme的NDD IDD配置 */
    public static final String NDD_IDD_CONFIG_TABLE = "NDDIDDConfig";
    
    /**
     * The column literal is "CountryId" and differs from the constant name, so SQL must use the
     * literal.
     */
    public static final String NDD_IDD_CCOUNTRY_CODE = "CountryId";
    
    public static final String NDD_IDD_NDD = "NDD";
    
    public static final String NDD_IDD_IDD = "IDD";

    /* sharepreference */
    public static final String SHARED_MEETME_USER = "meetme_user";
    
    /**
     * These two are shared-preferences file names, not tables, and are stored outside the SQLite
     * database.
     */
    public static final String SHARED_MEETME_ERROR = "meetme_error";

    /* Timeout表各表中字段 */
    public static final String TIMEOUT_TABLE = "Timeout"; 
    
    /**
     * "time" also names columns in EnterCountryTable and MeetExceptionTable.
     */
    public static final String TIMEOUT_SIGN_ID = "signId"; // 标示ID
    
    public static final String TIMEOUT_TIME = "time"; // 超时时间
    
    public static final String TIMEOUT_INTERFACE_VERSION = "interfaceVersion"; // 接口版本
    
    /* ExceptionTable表各列定义 */
    public static final String EXCEPTION_TABLE = "MeetExceptionTable";
    
    public static final String EXCEPTION_TIME = "time"; //时间
    
    public static final String EXCEPTION_BILLINGCODE = "billingCode"; //员工编号
    
    public static final String EXCEPTION_ACCESSNUM = "accessNo"; //接入号
    
    public static final String EXCEPTION_ERRORCODE = "errorCode"; //返回的错误码
    
    public static final String EXCEPTION_TYPE = "exceptionType"; // 异常类型

    /* 点对点呼叫记录表的各列字段 */
    public static final String CALLRECORD_TABLE = "CallRecordTable";
    
    public static final String CALLRECORD_NAME = "recordName"; // 该成员的名字
    
    public static final String CALLRECORD_PHONE = "recordPhone"; // 成员手机号码
    
    public static final String CALLRECORD_TIME = "recordTime"; // 通话发生时间
    
    /* ICS 日历文件中各常量字段 */
    public static final String ICS_BEGIN = "BEGIN:VCALENDAR";

    /**
     * ICS_BEGIN and ICS_END are whole lines that enclose the file, and EVENT_BEGIN and EVENT_END
     * must appear nested between them.
     */
    public static final String ICS_END = "END:VCALENDAR";

    /**
     * Constants ending in a colon are line prefixes; a value is appended directly after the colon
     * to form one iCalendar property line.
     */
    public static final String VERSION = "VERSION:";

    public static final String PROD_ID = "PRODID:";

    public static final String EVENT_BEGIN = "BEGIN:VEVENT";

    public static final String EVENT_END = "END:VEVENT";

    public static final String ORGANIZER = "ORGANIZER:";

    public static final String DTSTAMP = "DTSTAMP:";
    
    public static final String DTSTART = "DTSTART:";
    
    public static final String DTEND = "DTEND:";

    public static final String LAST_MODIFY = "LAST-MODIFIED:";

    public static final String CREATED = "CREATED:";
    
    public static final String RRULE = "RRULE:";

    public static final String UID = "UID:";

    public static final String LOCATION = "LOCATION:";

    public static final String SUMMARY = "SUMMARY:";

    public static final String DESCRIPTION = "DESCRIPTION:";

    /**
     * Lowercase and without a colon, so unlike its neighbors it is not an iCalendar property
     * prefix.
     */
    public static final String DURATION = "duration";

    /**
     * A fixed name that is not unique per event, so every write under this name targets the same
     * file.
     */
    public static final String ICS_FILE_NAME = "temp.ics";
    
    /* 日历事件的表和字段  */
    public static final String CONFERENCE_PARTY_TABLE = "ConferenceParty";
    
    /**
     * The Temp names are tables only; the column constants below carry no table prefix, so none of
     * them tells a Temp table from its main table.
     */
    public static final String CONFERENCE_PARTY_TABLE_TEMP = "ConferencePartyTemp";

    public static final String CONFERENCEPARTY_SERVER_ID = "serverId";
    
    public static final String CONFERENCEPARTY_CONFERENCE_ID = "conferenceId";

    public static final String CONFERENCEPARTY_USER_NAME = "userName";

    public static final String CONFERENCEPARTY_EMAIL = "email";

    public static final String CONFERENCEPARTY_PHONE_NUM = "phoneNum";

    public static final String CONFERENCEPARTY_ROLE = "role";

    public static final String CONFERENCEPARTY_IS_SELF = "isSelf";
    
    /**
     * "contactorId" is also the value of CONFERENCE_CONTACTOR_ID and
     * CONFERENCE_RECURRENT_CONTACTOR_ID.
     */
    public static final String CONFERENCEPARTY_CONTACTOR_ID = "contactorId";

    public static final String CONFERENCE_TABLE = "Conference";
    
    public static final String CONFERENCE_TABLE_TEMP = "ConferenceTemp";

    public static final String CONFERENCE_IS_PERIOD = "isPeriod";

    public static final String CONFERENCE_CONFERENCE_NAME = "conferenceName";

    public static final String CONFERENCE_HOST_PWD = "hostPwd";

    public static final String CONFERENCE_STATUS = "conferenceStatus";

    public static final String GLOBAL_ID = "globalId";

    public static final String CONFERENCE_ADDRESS_ID = "addressId";

    public static final String CONFERENCE_CONTACTOR_ID = "contactorId";

    public static final String CONFERENCE_IS_SELF_MANAGED = "isSelfManaged";

    public static final String CONFERENCE_CLIENT_TYPE = "clientType";

    public static final String CONFERENCE_TIME_ZONE = "timeZone";

    public static final String CONFERENCE_START_TIME = "startTime";

    public static final String CONFERENCE_END_TIME = "endTime";

    public static final String CONFERENCE_IS_AUTOMATED = "isAutomated";

    public static final String CONFERENCE_HOST_USER_ID = "hostUserId";

    /**
     * ConferenceRecurrent repeats Conference's column literals under separate constants, so
     * renaming one of them needs the matching change in both groups.
     */
    public static final String CONFERENCE_RECURRENT_TABLE = "ConferenceRecurrent";

    public static final String CONFERENCE_RECURRENT_TIME_ZONE = "timeZone";

    public static final String CONFERENCE_RECURRENT_START_TIME = "startTime";

    public static final String CONFERENCE_RECURRENT_END_TIME = "endTime";

    public static final String CONFERENCE_RECURRENT_NAME = "conferenceName";

    public static final String CONFERENCE_RECURRENT_HOST_PWD = "hostPwd";

    public static final String CONFERENCE_RECURRENT_IS_SELF_MANAGED = "isSelfManaged";

    public static final String CONFERENCE_RECURRENT_IS_PERIOD = "isPeriod";

    public static final String CONFERENCE_RECURRENT_IS_AUTOMATED = "isAutomated";

    /**
     * The same literal is defined again as CONFERENCE_RECURRENT_PROPERTY_ID, and both name a
     * column that refers to RecurrentConferenceProperty.
     */
    public static final String CONFERENCE_RECURRENT_CONFERENCE_PROPERTY_ID = "recurrentConferencePropertyId";

    public static final String CONFERENCE_RECURRENT_ID = "conferenceId";

    public static final String CONFERENCE_RECURRENT_CONTACTOR_ID = "contactorId";

    public static final String RECURRENT_CONFERENCE_PROPERTY_TABLE = "RecurrentConferenceProperty";

    public static final String RECURRENT_TYPE = "recurrentType";

    public static final String RECURRENT_REPEAT_END_DATE = "repeatEndDate";

    public static final String RECURRENT_REPEAT_TIMES = "repeatTimes";

    public static final String RECURRENT_DAY_OF_WEEK_MASK = "dayOfWeekMask";

    public static final String RECURRENT_DAY_OF_MONTH = "dayOfMonth";

    public static final String RECURRENT_INTERVAL = "interval";

    public static final String RECURRENT_INSTANCE = "instance";

    public static final String RECURRENT_CONFERENCE_EXCLUDE_TABLE = "RecurrentConferenceExclude";

    public static final String CONFERENCE_RECURRENT_PROPERTY_ID = "recurrentConferencePropertyId";

    /**
     * From here to EVENT_DESCRIPTOIN the literals match column names of Android's calendar
     * provider, such as hasAlarm, minutes, event_id, method, dtstart, rrule and eventTimezone,
     * rather than tables defined in this class.
     */
    public static final String ALARM_HAS_ALARM = "hasAlarm";

    public static final String ALARM_MINUTES = "minutes";

    public static final String ALARM_EVENT_ID = "event_id";

    public static final String ALARM_METHOD = "method";

    public static final String EVENT_TITLE = "title";

    public static final String EVENT_START_TIME = "dtstart";

    public static final String EVENT_END_TIME = "dtend";

    public static final String EVENT_TIME_ZONE = "eventTimezone";

    public static final String EVENT_RULE = "rrule";

    public static final String EVENT_LOCATION = "eventLocation";

    /**
     * Holds "_id", the same literal as ID.
     */
    public static final String CALENDAR_EVENT_ID = "_id";

    public static final String EVENT_DESCRIPTOIN = "description";
    
    
    /* 接入号表各列定义 */
    public static final String ACCESS_NUMBER_TABLE = "AccessNumber";

    /**
     * AccessNumDao writes "accessNumber" as a literal in its select and reads the result through
     * getColumnIndex of this constant, so the two must stay equal.
     */
    public static final String ACCESSNUM_NUMBER = "accessNumber";

    /**
     * SQLite compares column names without regard to case, so the capitals in "ISOCode" do not
     * matter to queries.
     */
    public static final String ACCESSNUM_ISO_CODE = "ISOCode";

    public static final String ACCESSNUM_AREACODE = "areaCode";

    public static final String ACCESSNUM_PLATFORM = "platform";

    /**
     * AccessNumDao stores the type as an int and passes String.valueOf(type) as the query argument
     * when matching it.
     */
    public static final String ACCESSNUM_TYPE = "type";

    public static final String ACCESSNUM_COUNTRY_CODE = "countryCode";
}
