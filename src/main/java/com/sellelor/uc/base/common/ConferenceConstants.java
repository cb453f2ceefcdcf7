/*
 * Holds the shared codes, string keys and server paths for the conference features: call and
 * connection states, join types, roles, recurrence rules, timeouts, push codes, iCalendar tags,
 * calendar column names, and the field names of requests and replies. Most members are static
 * final primitives or strings, so the compiler copies their values into each class that reads
 * them, and a changed value only takes effect once those classes are recompiled. Numbers repeat
 * across groups (3 is both CONFPART_ROLE_HOST_SPEAKER and CONF_STATE_MEETING), so a value only
 * means something inside the field it came from. The start-minute strings step by five from "00"
 * to "55", so index i holds i * 5 padded to two digits (index 3 is "15"). The one method picks a
 * client download link from the current login.
 */
package com.sellelor.uc.base.common;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * Declared final and holding only static members, so callers read values by qualified name such as
 * ConferenceConstants.JOIN_TYPE_VOIP and no instance state is kept.
 */
public final class ConferenceConstants
{
    /**
     * Codes for why a connection ended: 0 through 5 and 7 through 10 are the named causes, and
     * DISCONNECTREASON_OK sits apart at 101. No constant here uses 6, so a reported 6 maps to none
     * of these names.
     */
    public final static int DISCONNECTREASON_FAILED = 0;
    public final static int DISCONNECTREASON_EMCEEOFF = 1;
    public final static int DISCONNECTREASON_REMOTEOFF = 2;
    public final static int DISCONNECTREASON_NORESPONSE = 3;
    public final static int DISCONNECTREASON_BUSY = 4;
    public final static int DISCONNECTREASON_PORTFULL = 5;
    public final static int DISCONNECTREASON_FULL = 7;
    public final static int DISCONNECTREASON_LOCKED = 8;
    public final static int DISCONNECTREASON_NOCALLOUT = 9;
    public final static int DISCONNECTREASON_ASKFAILED = 10;
    public final static int DISCONNECTREASON_OK = 101;
    
    // 网络类型
    public final static int NETWORKTYPE_WIFI = 1;
    /**
     * Network kinds run 1 to 4 (wifi, 2G, 3G, 4G), and NETWORK_DISABLE below takes 0, so one int
     * field can hold either a network kind or "not used".
     */
    public final static int NETWORKTYPE_2G = 2;
    public final static int NETWORKTYPE_3G = 3;
    public final static int NETWORKTYPE_4G = 4;
    
    // 异常状况
    public final static int EXCEPTIONTYPE_GETLOCATION = 1;// 进入或者退出区域
    /**
     * Alert kinds run 1 to 10 with no gaps and no repeats, so each code maps to exactly one name,
     * and a new kind needs a number outside 1 to 10 to stay distinct in this group.
     */
    public final static int EXCEPTIONTYPE_ENTERCONFERENCE = 2;// 进入会议红
    public final static int EXCEPTIONTYPE_NOISE = 3;// 噪音警报
    public final static int EXCEPTIONTYPE_PSTNDISCON = 4;// pstn接入中断
    public final static int EXCEPTIONTYPE_PLANCONFERENCE = 5;// 预约会议
    public final static int EXCEPTIONTYPE_MONITOR = 6;// 监控警报
    public final static int EXCEPTIONTYPE_MUTE = 7;// 会议静音警报
    public final static int EXCEPTIONTYPE_UNMUTE = 8;// 会议解除静音警报
    public final static int EXCEPTIONTYPE_RECORD = 9;// 会议录音警报
    public final static int EXCEPTIONTYPE_CALLOUT = 10;// 试拨警报
    
    /** 定位的网络类型：0--不使用，1--wifi, 2--2G, 3--3G */
    public final static int NETWORK_DISABLE = 0;
    
    /** 更新数据类型： 0--服务器端回调数据，1--本地缓存数据 */
    public final static int SOURCE_TYPE_SERVER = 0;
    /**
     * 0 marks data from a server callback and 1 data from the local cache; a Java int field starts
     * at 0, so an unset field reads as server data.
     */
    public final static int SOURCE_TYPE_LOCAL = 1;
    
    /** 是否覆盖关联手机设置 1--覆盖，0--不覆盖 */
    public final static int SETTING_PHONE_NUM_COVER = 1;
    /**
     * 1 overwrites the linked phone setting and 0 leaves it alone; as with SOURCE_TYPE_, an unset
     * int field reads as the 0 case, here no overwrite.
     */
    public final static int SETTING_PHONE_NUM_NO_COVER = 0;
    
    /**
     * String request kinds; String.equals compares case, so "noClientSMS" and "noclientsms" are
     * different values.
     */
    public final static String REQUEST_NOCLIENTSMS = "noClientSMS";
    public final static String REQUEST_DIALOUTFAILSMS = "dialOutFailSMS";
    
    /**
     * 2592000 equals 30 * 86400. MONTHLY works out to 31,104,000 and YEARLY to 311,040,000. The L
     * on the first operand makes each product long arithmetic, so scaling these further cannot
     * wrap at the int limit of 2,147,483,647.
     */
    public final static long DIALY_TIMESTAMP = 2592000L;// 每天频率的时间戳
    public final static long WEEKLY_TIMESTAMP = 2592000L;// 每周频率的时间戳
    public final static long MONTHLY_TIMESTAMP = 2592000L * 12;// 每月频率的时间戳
    public final static long YEARLY_TIMESTAMP = 2592000L * 120;// 每年频率的时间戳
    
    /**
     * Two ways a recurrence stops: after a count of repeats (1) or at an end date (2). The
     * frequency codes that follow are a separate field running 0 to 5, where 1 and 2 mean weekly
     * and monthly rather than a stop rule.
     */
    public final static int RECURRENT_REPEAT_TIME = 1;// 按重复次数
    public final static int RECURRENT_REPEAT_END_DATE = 2;// 按重复结束日期
    public final static int RECURRENT_FREQUENCE_DAILY = 0;// 每日频率--DAILY
    public final static int RECURRENT_FREQUENCE_WEEKLY = 1;// 每周频率--WEEKLY
    public final static int RECURRENT_FREQUENCE_MONTHLY = 2;// 每月频率--MONTHLY
    /**
     * Per the trailing notes, MONTH_NTH and YEARLY_MONTH_NTH place an instance by its week within
     * a month, while MONTHLY and YEARLY_MONTH place it by day of month.
     */
    public final static int RECURRENT_FREQUENCE_MONTH_NTH = 3;// 每月第N周频率--MONTH-NTH
    public final static int RECURRENT_FREQUENCE_YEARLY_MONTH = 4;// 每年周期，日期以月日为定标--YEARLY-MONTH
    public final static int RECURRENT_FREQUENCE_YEARLY_MONTH_NTH = 5;// 每年周期，以哪月第几个周为定标--YEARLY-MONTHNTH
    /**
     * Each weekday gets one bit, Sunday lowest, so a set of days is the bitwise OR of its masks
     * and membership is tested with AND. Example: Monday and Friday give 0x2 | 0x20 = 0x22 (34);
     * 0x22 & MASK_FRADAY is non-zero and 0x22 & MASK_SUNDAY is zero. All seven together make 0x7F
     * (127).
     */
    public final static int MASK_SUNDAY = 0x1;
    public final static int MASK_MONDAY = 0x2;
    public final static int MASK_TUESDAY = 0x4;
    public final static int MASK_WEDNESDAY = 0x8;
    public final static int MASK_THURSDAY = 0x10;
    public final static int MASK_FRADAY = 0x20;
    public final static int MASK_SATURDAY = 0x40;
    
    /**
     * 2 * 365 * 86400 = 63,072,000 seconds, computed in int and well below Integer.MAX_VALUE. Leap
     * days are not counted, so a span that crosses 29 February ends one day short of two calendar
     * years.
     */
    public final static int RECURRENT_CONFERENCE_EXPAND_PERIOD = 2 * 365 * 86400;// 重复会议扩展周期：2年（秒）
                                                                                     
    /**
     * The change flags combine like bits: participants only is 1, other details only is 2, and
     * both is 1 | 2 = 3 = CONF_CHANG_OTHER_PART, so (flag & 1) != 0 is true for both 1 and 3.
     * CONF_FORDWARD_UPDATE takes 4, a bit of its own.
     */
    public final static int CONF_CHANG_DEFAULT = 0; // 缺省. 非会议主持人,不会出现该flag
    public final static int CONF_CHANG_ONLY_OTHER = 2; // 除当前主持人, 修改了其它信息
    public final static int CONF_CHANG_ONLY_PART = 1;// 当前主持人,只修改了参会人
    public final static int CONF_CHANG_OTHER_PART = 3; // 除当前主持人, 修改了参会人
    public final static int CONF_FORDWARD_UPDATE = 4; // 此会议已转发,通知有权限的主持人取消此会议,并通知与会者
    /**
     * These are the "cur" values in the TYPE_ update notes further down: cur = 0, 1 and 2 there
     * mean CUR_TYPE_DEFAULT, CUR_TYPE_DEL and CUR_TYPE_CANCEL.
     */
    public final static int CUR_TYPE_DEFAULT = 0;// 默认值,未变化
    public final static int CUR_TYPE_DEL = 1;// 删除
    public final static int CUR_TYPE_CANCEL = 2;// 状态变化
    
    public static final String DEFAULT_CONF_FROM = "pc-meeting";
    public static final int DEFAULT_CONF_APPID = 2;
    public static final String JOIN_CONF_FROM = "uc";
    /**
     * Participant states held as bytes. The largest, 0x50 (80), is still within the byte range of
     * -128 to 127, so no cast is needed. In decimal they are 0, 1, 16, 32, 64, 80 and 48, matching
     * the joinType list in the comment below, and the JOIN_TYPE_ constants repeat them one for
     * one, so a STATE_ value equals the JOIN_TYPE_ of the same name.
     */
    public final static byte STATE_PSTN = 0x00;
    public final static byte STATE_VOIP = 0x01;
    public final static byte STATE_DATA = 0x10;
    public final static byte STATE_OUT_OF_MEETING = 0x20;
    public final static byte STATE_DATA_VOIP = 0x40;
    public final static byte STATE_CALLING = 0x50;
    public final static byte STATE_DATA_PSTN = 0x30;
    
    // joinType: 0--电话接入,1--VOIP接入,16--DATA高速数据,32--离会,64--混合,80--回拨,48--混合
    public final static byte JOIN_TYPE_PSTN = 0x00;
    /**
     * 0x40 is 64 and 0x30 is 48, which the list above both calls mixed, and 0x50 is 80, call-back.
     * The list gives each as a separate kind, so compare them with == rather than combining them
     * as flags.
     */
    public final static byte JOIN_TYPE_VOIP = 0x01;
    public final static byte JOIN_TYPE_DATA = 0x10;
    public final static byte JOIN_TYPE_OUT_OF_MEETING = 0x20;
    public final static byte JOIN_TYPE_DATE_VOIP = 0x40;
    public final static byte JOIN_TYPE_CALLING = 0x50;
    public final static byte JOIN_TYPE_DATA_PSTN = 0x30;
    
    /**
     * Two sets of states share this prefix and overlap in value: connection states 0 to 5 and 100
     * to 103, and meeting states NOTSTART 1, ABOUT_TO_BEGIN 2, MEETING 3, ENDED 4 and CANCELED 5.
     * For example, MEETHOLD and MEETING are both 3, so a switch cannot list both as case labels (a
     * duplicate case does not compile), and a stored 3 means one or the other only by the field it
     * sits in.
     */
    public final static int CONF_STATE_DISCONNECTED = 0;
    public final static int CONF_STATE_DISCONNETING = 1;
    public final static int CONF_STATE_CONNETING = 2;
    public final static int CONF_STATE_MEETHOLD = 3;
    public final static int CONF_STATE_MEETMUTE = 4;
    public final static int CONF_STATE_HEAR_SPEAK = 5;
    public final static int CONF_STATE_MEETING = 3;
    /**
     * 100 to 103 sit apart from the low numbers, so they never collide with either 0-to-5 set.
     */
    public final static int CONF_STATE_HEAR_MUSIC = 100;
    public final static int CONF_STATE_SERVERING = 101;
    public final static int CONF_STATE_CALLOUTING = 102;
    public final static int CONF_STATE_NOTSTART = 1;
    public final static int CONF_STATE_ENDED = 4;
    public final static int CONF_STATE_CANCELED = 5;
    public final static int CONF_STATE_CALL_HOLD = 103;
    public final static int CONF_STATE_ABOUT_TO_BEGIN = 2;
    
    /**
     * These use the same numbers as the connection half of CONF_STATE_ (0 to 5 and 100 to 102), so
     * a number carries over between the two sets unchanged. Nothing here matches
     * CONF_STATE_CALL_HOLD (103).
     */
    public final static int CONNECTSTATE_DISCONNECT = 0;
    public final static int CONNECTSTATE_DISCONNECTING = 1;
    public final static int CONNECTSTATE_CONNECTING = 2;
    public final static int CONNECTSTATE_HOLD = 3;
    public final static int CONNECTSTATE_MUTE = 4;
    public final static int CONNECTSTATE_UNMUTE = 5;
    public final static int CONNECTSTATE_LISTENING = 100;
    public final static int CONNECTSTATE_SERVICING = 101;
    public final static int CONNECTSTATE_CALLING = 102;
    
    /**
     * Which side a conference is processed for, 1 or 2; no constant is 0, so a default int matches
     * neither.
     */
    public final static int PROCESS_CONFERENCE_FOR_CLIENT = 1;
    public final static int PROCESS_CONFERENCE_FOR_OTHER = 2;
    
    // 音频设备
    public final static int AUDIO_MICK = 1;
    /**
     * Audio device codes 1 and 2; as with PROCESS_, 0 names no device.
     */
    public final static int AUDIO_EAR = 2;
    
    // 账号类型
    public final static String COUNTTYPE = "countType";
    /**
     * COUNTTYPE is a key string, while the two ints after it are account type values 1 and 2.
     */
    public final static int COUNTTYPE_OFFICE = 1;
    public final static int COUNTTYPE_TRY = 2;
    
    // 参会人角色: 0--普通参会人，1--发言人，2--会议主持人, 3--主持发言人
    public final static byte CONFPART_ROLE_PART = 0x00;
    /**
     * Roles are built from two bits: speaker is 0x01, host is 0x02, and host-speaker is their OR,
     * 0x03. So (role & CONFPART_ROLE_HOST) != 0 holds for both 2 and 3, and role 0 is a plain
     * participant with neither bit set.
     */
    public final static byte CONFPART_ROLE_SPEAKER = 0x01;
    public final static byte CONFPART_ROLE_HOST = 0x02;
    public final static byte CONFPART_ROLE_HOST_SPEAKER = 0x03;
    /**
     * Identity kinds 1 to 3 for a participant entry (account, email, phone). They reuse the
     * numbers of the role bytes above, so 0x01 here is not the speaker bit, and a role and an
     * identity kind must come from separate fields.
     */
    public final static byte CONFPART_ACCOUNT_TYPE = 0x01;
    public final static byte CONFPART_EMAIL_TYPE = 0x02;
    public final static byte CONFPART_PHONE_TYPE = 0x03;
    
    public final static String CONF_DATA_CHANGE_TYPE = "conf_data_change_type";
    
    /**
     * Custom X-WR- property names used with the ICS tags further down. A match must use the full
     * name: X-WR-PCODE1 and X-WR-PCODE2 differ only in the last character, and here they carry the
     * host password and the conference password, in line with RETURN_HOST_PWD "pcode1" and
     * RETURN_CONF_PWD "pcode2".
     */
    public static final String CUSTOM_EVENT_ID = "X-WR-EVENTID";
    public static final String CUSTOM_CONF_ID = "X-WR-CONFERENCEID";
    public static final String CUSTOM_CONF_USERID = "X-WR-CALNAME";
    public static final String CUSTOM_CONF_PWD = "X-WR-PCODE2";
    public static final String CUSTOM_HOST_ID = "X-WR-HOSTID";
    public static final String CUSTOM_HOST_NAME = "X-WR-HOSTNAME";
    /**
     * From here the names drop the X-WR- prefix and are plain words (LENGTH, DESCRIPTION, CN,
     * PARTSTAT and so on). SUMMARY, LOCATION and DESCRIPTION are also standard iCalendar property
     * names.
     */
    public static final String CUSTOM_REPEAT_DURATION = "LENGTH";
    public static final String CUSTOM_HOST_PWD = "X-WR-PCODE1";
    public static final String CUSTOM_UPD_FLAG = "X-WR-UPD-FLAG";
    public static final String CUSTOM_BILLINGCODE = "X-WR-BILLINGCODE";
    public static final String CUSTOM_HOST_ISGNET = "X-WR-ISGNET";
    public static final String CUSTOM_GROUP_ID = "X-WR-GROUP-ID";
    public static final String CUSTOM_REPEAT_DATE = "X-WR-REPEATDATE";
    public static final String CUSTOM_REPEAT_DESCRIPTION = "DESCRIPTION";
    public static final String CUSTOM_REPEAT_GROUP_ID = "GROUP_ID";
    public static final String CUSTOM_REPEAT_ISGNET = "ISGNET";
    public static final String CUSTOM_REPEAT_LOCATION = "LOCATION";
    public static final String CUSTOM_REPEAT_PARTICIPANT = "PARTICIPANT";
    public static final String CUSTOM_REPEAT_PART_ACCOUNT = "CN";
    public static final String CUSTOM_REPEAT_PART_STAT = "PARTSTAT";
    public static final String CUSTOM_REPEAT_STARTTIME = "STARTTIME";
    public static final String CUSTOM_REPEAT_SUMMARY = "SUMMARY";
    
    /**
     * Default length for an instant conference. 30 is also an entry of durationTime, the list of
     * selectable lengths below.
     */
    public static final int INSTANT_CONF_DURATION = 30;
    // 事件ID
    public static final String CALENDAR_ID = "calendar_id";
    /**
     * Column names spelled as in the Android calendar provider: _id identifies an event row,
     * event_id links a reminder row to that event, and method and minutes describe the reminder.
     */
    public static final String CALENDAR_EVENT_ID = "_id";
    public static final String ALARM_EVENT_ID = "event_id";
    public static final String ALARM_METHOD = "method";
    public static final String ALARM_HAS_ALARM = "hasAlarm";
    public static final String ALARM_MINUTES = "minutes";
    public static final String CATEGORIES = "CATEGORIES";
    // 基本会议信息
    public static final String EVENT_TITLE = "title";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_START_TIME = "dtstart";
    public static final String EVENT_END_TIME = "dtend";
    public static final String EVENT_TIME_ZONE = "eventTimezone";
    public static final String DURATION = "duration";
    public static final String EVENT_ALLDAY = "allDay";
    public static final String EVENT_DESCRIPTOIN = "description";
    public static final String EVENT_RULE = "rrule";
    // 参与人信息
    public static final String ADDRESS_ID = "addressId";
    /**
     * Participant field names. PARTY_NAME is "userName", the same text as REQUEST_USER_ACCOUNT
     * further down, so the two keys name the same entry in any one map.
     */
    public static final String PARTY_ID = "partyId";
    public static final String PARTY_NAME = "userName";
    public static final String PARTY_EMAIL = "email";
    public static final String PARTY_ROLE = "role";
    public static final String PARTY_STATUS = "partyStatus";
    
    // 更新标志 1--新增:cur = 0 new = 1 or cur = 2 new = 1
    public static final int TYPE_UPDATE = 1;
    // 更新标志 2--删除:cur = 1
    public static final int TYPE_DELETE = 2;
    // 更新标志 3--新增单个:cur = 0 and new !=1
    public static final int TYPE_ADD_SINGLE = 3;
    /**
     * TYPE_ codes run 1 to 4. Per the notes above, an item whose cur is CUR_TYPE_DEL (1) maps to
     * TYPE_DELETE (2), while cur 0 or 2 with new = 1 maps to TYPE_UPDATE (1).
     */
    public static final int TYPE_ADD_MANY = 4;
    
    // ///////////////////////////ICS文件标签对应常量//////////////////////////////////
    public static final String ICS_BEGIN = "BEGIN:VCALENDAR";
    /**
     * Prefixes of iCalendar content lines. Each property constant already ends with its colon, so
     * a line is prefix + value, such as DTSTART followed by a time string, with no extra
     * separator.
     */
    public static final String VERSION = "VERSION:";
    public static final String PROD_ID = "PRODID:";
    public static final String UID = "UID:";
    public static final String CREATED = "CREATED:";
    public static final String RRULE = "RRULE:";
    public static final String DESCRIPTION = "DESCRIPTION:";
    public static final String SUMMARY = "SUMMARY:";
    public static final String DTSTAMP = "DTSTAMP:";
    public static final String DTSTART = "DTSTART:";
    public static final String DTEND = "DTEND:";
    public static final String LAST_MODIFY = "LAST-MODIFIED:";
    public static final String LOCATION = "LOCATION:";
    public static final String ORGANIZER = "ORGANIZER:";
    /**
     * A calendar opens with ICS_BEGIN and closes with ICS_END, and each event sits between
     * EVENT_BEGIN and EVENT_END inside them; iCalendar requires the BEGIN and END pairs to nest in
     * that order.
     */
    public static final String ICS_END = "END:VCALENDAR";
    public static final String EVENT_BEGIN = "BEGIN:VEVENT";
    public static final String EVENT_END = "END:VEVENT";
    public static final String ICS_FILE_NAME = "temp.ics";
    
    // 时间选择选项
    public static int[] durationTime = {15, 30, 45, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600,
        660, 720};
    // 开始邀请时提前的时间
    public final static int CONF_PROMPT_BEFORESTART_MINUTES = 3;
    
    // 会议开始时间
    public static final String[] CONF_START_TIME_STRINGS = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45",
        "50", "55"};
    
    // 重复会议类型
    public static final int CONFERENCE_TYPE_SINGLE = 1;
    /**
     * Single conferences are 1 and recurring ones 2; neither is 0, so an unset type matches
     * neither constant.
     */
    public static final int CONFERENCE_TYPE_RECURRENT = 2;
    
    // 通知修改的操作代码
    public static final String CONF_DETAIL_PART_ACTION = "conf_detail_part_action";
    public static final String CONF_DETAIL_PART_ID = "conf_detail_part_id";// 参会人id
    public static final String CONF_DETAIL_PART_NAME = "conf_detail_part_name";// 参会人name
    public static final String ACTION_CONF_DATA_CHANGED = "uc.action.conf_data_changed";
    
    // 页面请求码
    public final static int REQUEST_CODE_FORWARD_CONF = 25;
    public final static int REQUEST_CODE_GET_CONTECT = 32;
    public final static int REQUEST_CODE_EDIT_CONF = 33;
    public final static int REQUEST_CODE_RELATE_CISCUSSION = 34;
    public final static int REQUEST_CODE_STOP_COFE = 34;
    
    public final static String ORIGINAL_INSTANCE_TIME = "originalInstanceTime";
    public final static String MODIFY_USER_ID = "modifyUserId";
    
    /**
     * Timeouts in milliseconds, as the note on OUTTIME_MEETSTART shows: 1000 * 60 * 30 =
     * 1,800,000, thirty minutes. OUTTIME_CONTACTSERVICE is 15,000 (15 s), and two timeouts are
     * derived from it, so editing it moves them too.
     */
    public final static int OUTTIME_CONTACTSERVICE = 15000;
    /**
     * 6 * 15,000 = 90,000 ms, ninety seconds.
     */
    public final static int OUTTIME_CALLOUT = OUTTIME_CONTACTSERVICE * 6;
    public final static int OUTTIME_LEAVECONF = 5000;
    public final static int OUTTIME_MUTE = 5000;
    public final static int OUTTIME_ASKMONITOR = 20000;
    public final static int OUTTIME_SHOWMONITORNOTE = 13000;
    public final static int OUTTIME_MEETSTART = 1800000;// 1800000=1000*60*30
    /**
     * 2 * 15,000 = 30,000 ms, thirty seconds.
     */
    public final static int OUTTIME_RECORD = OUTTIME_CONTACTSERVICE * 2;
    
    /**
     * -1 stands for "no call"; compare against this constant so the marker is defined in one
     * place.
     */
    public final static int CONFERENCE_CALL_ID_NO_CALL = -1;
    
    // 会议监控相关--Start
    public final static int MONITOR_CONNECTSTATE_MUTE = 1;
    /**
     * Monitor-side connection states: 1 mute, 2 unmute, 3 leave. CONNECTSTATE_ uses 4 for mute and
     * 5 for unmute, so values must not be mixed between the two sets.
     */
    public final static int MONITOR_CONNECTSTATE_NUMUTE = 2;
    public final static int MONITOR_CONNECTSTATE_LEAVE = 3;
    
    /**
     * Monitor message codes run 100 to 130, with 110 unused. They overlap CONF_STATE_ and
     * CONNECTSTATE_ (100 to 103) and DISCONNECTREASON_OK (101), so a code here only has meaning as
     * a monitor message.
     */
    public final static int MONITOR_MSG_REFRESH = 100;
    public final static int MONITOR_MSG_LEAVEOK = 101;
    public final static int MONITOR_MSG_LEAVEFAILED = 102;
    public final static int MONITOR_MSG_NEWENTER = 103;
    public final static int MONITOR_MSG_FEEDBACK = 104;
    public final static int MONITOR_MSG_CONTACTSERVICEFAILED = 105;
    public final static int MONITOR_MSG_CONTACTSERVICEOK = 106;
    public final static int MONITOR_MSG_CONTACTSERVICEOVER = 107;
    public final static int MONITOR_MSG_STARTRECORDFAILED = 108;
    public final static int MONITOR_MSG_STOPRECORDFAILED = 109;
    public final static int MONITOR_MSG_LOCKED = 111;
    public final static int MONITOR_MSG_ALLMUTE = 112;
    public final static int MONITOR_MSG_MEETOVER = 113;
    public final static int MONITOR_MSG_ASKMONITORFAILED = 114;
    public final static int MONITOR_MSG_ASKMONITOROK = 115;
    public final static int MONITOR_MSG_CALLOUTFAILED = 116;
    public final static int MONITOR_MSG_MUTEFAILED = 117;
    public final static int MONITOR_MSG_UNMUTEFAILED = 118;
    public final static int MONITOR_MSG_PARTYLEAVE = 119;
    public final static int MONITOR_MSG_CALLEND = 120;
    public final static int MONITOR_MSG_MUTESTATE = 121;
    public final static int MONITOR_MSG_UNMUTESTATE = 122;
    public final static int MONITOR_MSG_STARTRECORDOK = 123;
    public final static int MONITOR_MSG_STOPRECORDOK = 124;
    public final static int MONITOR_MSG_FOR_PUSH = 125;
    public final static int MONITOR_MSG_NOMESSAGEOUT = 126;
    public final static int MONITOR_MSG_NERCALLENTER = 127;
    public final static int MONITOR_MSG_CALLENTERFAILED = 128;
    public final static int MONITOR_MSG_CONNECTSERVICEASKING = 129;
    public final static int MONITOR_MSG_PARYNAME = 130;
    
    /**
     * Keys sent with monitor requests. Some share their exact text with the reply keys below
     * (billingCode, timeStamp, partyId, phoneNum), so the same name appears in both directions.
     */
    public final static String MONITOR_REQUEST_BILLINGCODE = "billingCode";
    public final static String MONITOR_REQUEST_CALLLIST = "phoneNumList";
    public final static String MONITOR_REQUEST_CALLOUTTIME = "timeStamp";
    public final static String MONITOR_REQUEST_OTHERPARTYID = "mutePartyId";
    public final static String MONITOR_REQUEST_PARTYID = "partyId";
    public final static String MONITOR_REQUEST_PHONENUM = "phoneNum";
    public final static String MONITOR_REQUEST_PWD = "pwd";
    public final static String MONITOR_REQUEST_SIGNID = "signId";
    public final static String MONITOR_REQUEST_USERID = "userId";
    
    /**
     * Keys read from monitor replies. String keys are compared case-sensitively, so each must stay
     * exactly as spelled here, including "dailOutEnable" and "rMsgId".
     */
    public final static String MONITOR_RETURN_ALLOWGESTMUTE = "allowGuestMuteOverride";
    public final static String MONITOR_RETURN_ALLOWHOST = "allowHostMuteOverride";
    public final static String MONITOR_RETURN_BILLINGCODE = "billingCode";
    public final static String MONITOR_RETURN_CALLOUTRESULT = "result";
    public final static String MONITOR_RETURN_CALLOUTTIME = "timeStamp";
    public final static String MONITOR_RETURN_CANCALLOUT = "dailOutEnable";
    public final static String MONITOR_RETURN_CANRECORD = "recordEnable";
    public final static String MONITOR_RETURN_CONFERENCE = "conference";
    public final static String MONITOR_RETURN_CONFERENCENAME = "confName";
    public final static String MONITOR_RETURN_CONFMUTE = "confMute";
    public final static String MONITOR_RETURN_CONNECTSTATE = "connectState";
    public final static String MONITOR_RETURN_DISCONNECTREASON = "disConnectReason";
    public final static String MONITOR_RETURN_ERRORCODE = "errorCode";
    public final static String MONITOR_RETURN_ISCALLIN = "isCallIn";
    public final static String MONITOR_RETURN_ISLOCK = "isLock";
    public final static String MONITOR_RETURN_MEETGOON = "hostChairDisc";
    public final static String MONITOR_RETURN_MUTEBYHOST = "muteByHost";
    public final static String MONITOR_RETURN_MUTESTATE = "muteState";
    public final static String MONITOR_RETURN_NOEMCEECAN = "quickStart";
    public final static String MONITOR_RETURN_NOISE = "noise";
    public final static String MONITOR_RETURN_OPERHELPERSTATE = "operHelpReq";
    public final static String MONITOR_RETURN_PARTYID = "partyId";
    public final static String MONITOR_RETURN_PARTYLIST = "partyList";
    public final static String MONITOR_RETURN_PARTYNAME = "partyName";
    public final static String MONITOR_RETURN_PHONENUM = "phoneNum";
    public final static String MONITOR_RETURN_RECORDSTATE = "recordState";
    public final static String MONITOR_RETURN_ROLE = "role";
    public final static String MONITOR_RETURN_SECURE = "secure";
    public final static String MONITOR_RETURN_SIGNID = "rMsgId";
    
    /**
     * Ids of monitor reply kinds run 1 to 15 in sequence, and LEAVEOUTTIME then jumps to 25, so an
     * array indexed by id needs 26 slots, not 16.
     */
    public final static int MONITOR_RETURN_ID_MEETOVER = 1;
    public final static int MONITOR_RETURN_ID_LOCKED = 2;
    public final static int MONITOR_RETURN_ID_RECORD = 3;
    public final static int MONITOR_RETURN_ID_MUTESTATECHANGED = 4;
    public final static int MONITOR_RETURN_ID_CONNECTSERVICE = 5;
    public final static int MONITOR_RETURN_ID_LEAVECONFERENCE = 6;
    public final static int MONITOR_RETURN_ID_NEWCALLENTER = 7;
    public final static int MONITOR_RETURN_ID_MONITORSTATE = 8;
    public final static int MONITOR_RETURN_ID_MONITOR = 9;
    public final static int MONITOR_RETURN_ID_CALLOUTFAILED = 10;
    public final static int MONITOR_RETURN_ID_LEAVEFAILED = 11;
    public final static int MONITOR_RETURN_ID_ALLMUTE = 12;
    public final static int MONITOR_RETURN_ID_PARTYNAME = 13;
    public final static int MONITOR_RETURN_ID_NOISE = 14;
    public final static int MONITOR_RETURN_ID_CALLOUTOK = 15;
    public final static int MONITOR_RETURN_ID_LEAVEOUTTIME = 25;
    
    /**
     * Signal ids for monitor requests, 1 to 11. They are numbered apart from MONITOR_RETURN_ID_,
     * where 1 means meet-over rather than ask.
     */
    public final static int MONITOR_SIGNID_ASK = 1;
    public final static int MONITOR_SIGNID_CALLOUT = 2;
    public final static int MONITOR_SIGNID_LEAVECONFERENCE = 3;
    public final static int MONITOR_SIGNID_CONNECTSERVICE = 4;
    public final static int MONITOR_SIGNID_STARTRECORD = 5;
    public final static int MONITOR_SIGNID_STOPRECORD = 6;
    public final static int MONITOR_SIGNID_MUTESELF = 7;
    public final static int MONITOR_SIGNID_UNMUTESELF = 8;
    public final static int MONITOR_SIGNID_MUTEOTHER = 9;
    public final static int MONITOR_SIGNID_UNMUTEOTHER = 10;
    public final static int MONITOR_SIGNID_MONITORSTATE = 11;
    // 会议监控相关--End
    
    // 会议服务器接口路径
    public final static String URL_CONF_LIST_ACTION = "/conference/getConferenceList";
    /**
     * Paths relative to a server base, each starting with "/", under three prefixes: /conference/,
     * /conferencepc3/ and /confsummary/.
     */
    public final static String URL_CONF_MEETING_INVITE = "/conference/saveInvitedAttendByConferenceId";
    public final static String URL_CONF_MEETING_DELUSER = "/conference/deIUserFormConf";
    public final static String URL_CONF_MEETING_REFUSAL = "/conference/refusalConference";
    public final static String URL_CONF_CANCEL_ACTION = "/conferencepc3/cancelReservConference_new";
    public final static String URL_CONF_FORWARD_ACTION = "/conference/forwardConference_new";
    public final static String URL_CONF_DETAIL_ACTION = "/conference/getConferenceInfoByIds";
    public final static String URL_CONF_HANDLE_INVITATION_ACTION =
        "/conference/processConferenceInvitation";
    public final static String URL_CALL_OUT_JOIN_CONF = "/conferencepc3/ice2pg";
    public final static String URL_HANG_UP_JOIN_CONF = "/conferencepc3/hangupParty";
    public final static String URL_GET_ACCESS_NUM_ACTION = "/conferencepc3/getPhoneAccessNum";
    /**
     * Unlike the others, this path ends with "/", so text appended to it needs no separator of its
     * own. URL_INSTANTCONF_JOIN_ACTION below ends in a fixed segment, /2, instead.
     */
    public static final String URL_CONF_JOIN_ACTION = "/conferencepc3/join_reserv/";
    public static final String URL_INSTANTCONF_CREATE_ACTION = "/conference/createRealtimeConference";
    public static final String URL_INSTANTCONF_JOIN_ACTION = "/conference/joinForNow/2";
    public static final String URL_CONF_SUMMARY_ACTION = "/confsummary/getConfSummaryListByConfId";
    public static final String URL_CONF_BY_GROUPID_ACTION = "/confsummary/getConfListByGroupId";
    public static final String URL_CONF_CONF_SUMMARY_INFO =
        "/confsummary/viewConfSummary";
    public static final String URL_CONF_SHARELIST_ACTION = "/conference/getShareList";
    public static final String URL_CONF_CONFPART_ACTION = "/conference/getNoAddParticipants";
    public static final String URL_CONF_CREATE_ACTION =
        "/conferencepc3/CreateReservConference_new";
    public static final String URL_CONF_UPDATE_ACTION =
        "/conferencepc3/updateReservConference_new";
    
    // net请求属性名
    public final static String REQUEST_APPID = "appId";
    /**
     * Several names below share one string, so two constants can address the same field.
     */
    public final static String REQUEST_FEEDBACK_MSG = "message";
    public final static String REQUEST_USER_ID = "userId";
    public final static String REQUEST_USER_PASSWORD = "password";
    public final static String REQUEST_USER_SERVICEPROVIDER = "serviceProvider";
    public final static String REQUEST_USER_ACCOUNT = "userName";
    public final static String REQUEST_USER_ACTIVECODE = "activeCode";
    public final static String REQUEST_MCCLIST = "mccList";
    public final static String REQUEST_SESSION_ID = "sessionId";
    public final static String REQUEST_PAGENUM = "page";
    public final static String REQUEST_STATUS = "status";
    public final static String REQUEST_LIMIT = "limit";
    public final static String REQUEST_CONF_EVENT_ID = "eventId";
    public final static String REQUEST_HOST_PWD = "hostPwd";
    public final static String REQUEST_HOST_ID = "hostId";
    public final static String REQUEST_CONF_TIMEZONE = "timezone";
    public final static String REQUEST_IS_CYCLE = "isCycle";
    public final static String REQUEST_CONF_PARTS = "participantsLists";
    /**
     * Same text "isCycle" as REQUEST_IS_CYCLE, so writing both in one request sets that field
     * twice.
     */
    public final static String REQUEST_CONF_ISRECURRENT = "isCycle";
    public final static String REQUEST_CONF_INTERAVAL = "interaval";
    public final static String REQUEST_CONF_ROLE = "cycleRole";
    public final static String REQUEST_CONF_STRATEGY = "strategy";
    public final static String REQUEST_CONF_REPEATCOUNT = "repeatCount";
    public final static String REQUEST_CONF_NAME = "title";
    public final static String REQUEST_CONF_ID = "conferenceId";
    /**
     * REQUEST_CONF_ID and REQUEST_CONFERENCE_ID are both "conferenceId", while RETURN_CONF_ID
     * further down is "conferenceid" in lower case. Keys are case-sensitive, so requests and
     * replies spell this field differently.
     */
    public final static String REQUEST_CONFERENCE_ID = "conferenceId";
    public final static String REQUEST_CONF_PHONE = "phone";
    public final static String REQUEST_START_TIME = "startTime";
    public final static String REQUEST_END_TIME = "endTime";
    public final static String REQUEST_CONF_DURATION = "length";
    public final static String REQUEST_CONF_REPEAT_END_DATA = "repeatEndDate";
    public final static String REQUEST_USER_ISSETTING = "isSetting";
    public final static String REQUEST_CONF_CONFSUMMARYID = "summaryId";
    public final static String REQUEST_TONES_TYPE = "tonesType";
    public final static String REQUEST_MCC = "mcc";
    public final static String REQUEST_CONF_LANGUAGE = "language";
    public final static String REQUEST_CONF_LOCATION = "location";
    public final static String REQUEST_CONF_SUMMARY = "summary";
    public final static String REQUEST_CONF_CATEGORY = "categories";
    public final static String REQUEST_CONF_PARTYID = "partyList";
    public final static String REQUEST_COVERFLAG = "coverFlag";
    public final static String REQUEST_EMAIL_LANGUAGE = "email_language";
    public final static String REQUEST_CONFPART_ID = "user";
    public final static String REQUEST_CONFPART_NAME = "name";
    public final static String REQUEST_CONFPART_TYPE = "type";
    public final static String REQUEST_ORI_START = "ori_start";
    public final static String REQUEST_CONF_ISGNET = "isGnet";
    public final static String REQUEST_PARTICIPANTOBJ = "participantsObj";
    // 注册接口获取临时会议号 --Start
    public final static String REQUEST_CONF_ACFLAG = "acFlag";
    public final static String REQUEST_IVERSION = "iVersion";
    public final static String REQUEST_TS = "ts";
    public final static String REQUEST_UT = "ut";
    // 注册接口获取临时会议号 --End
    // 参会人改变接口 start
    public final static String REQUEST_PARTICIPANTSLIST = "participantsLists";
    /**
     * Repeats "participantsLists" from REQUEST_CONF_PARTS, so both constants address one field.
     */
    public final static String REQUEST_RELATE_GROUPID = "groupId";
    // 参会人改变接口 end
    // 会议模块相关--Start
    public final static String REQUEST_CONF_CLIENT_TYPE = "clientType";
    /**
     * "partyList" again: REQUEST_CONF_PARTYID, this constant and MONITOR_RETURN_PARTYLIST all use
     * the same text.
     */
    public final static String REQUEST_CONF_PARTYLIST = "partyList";
    public final static String REQUEST_EVENT_IDS = "eventIds";
    public final static String REQUEST_CONF_BRIDGENAME = "bridgeName";
    public final static String REQUEST_CONF_BILLINGCODE = "billingCode";
    // 会议模块相关--End
    // 会议召开相关--Start
    public final static String REQUEST_JOINCONF_TEMPCONFID = "tempConfId";
    /**
     * REQUEST_JOINCONF_USERNAME ("name") shares its text with REQUEST_CONFPART_NAME, and
     * REQUEST_JOINCONF_PASSWORD ("pwd") shares its text with MONITOR_REQUEST_PWD.
     */
    public final static String REQUEST_JOINCONF_TEMPUSERID = "tempUserId";
    public final static String REQUEST_JOINCONF_FROM = "from";
    public final static String REQUEST_JOINCONF_HOMEURL = "url";
    public final static String REQUEST_JOINCONF_PASSWORD = "pwd";
    public final static String REQUEST_JOINCONF_USERNAME = "name";
    public final static String REQUEST_JOINCONF_NEWNAME = "new_name";
    public final static String REQUEST_JOINCONF_DOMAIN = "domain";
    
    // 会议召开相关--End
    public final static String REQUEST_CALL_OUT_CONF_ROLE = "role";
    public final static String REQUEST_CALL_OUT_CONF_PHONE = "phone";
    public final static String REQUEST_CALL_OUT_CONF_USERID = "userId";
    
    public final static String REQUEST_INVITATELIST = "inviteList";
    public final static String REQUEST_EXCEPTIONLIST = "exceptionList";
    
    public final static String REQUEST_SHARE_USER_ID = "shareUserId";
    
    // 返回属性名
    public final static String RETURN_CONF_ID = "conferenceid";
    /**
     * Case matters in these reply keys: RETURN_CONF_ID and RETURN_EVENT_ID are all lower case,
     * RETURN_INSTANT_CONF_ID is "conferenceId", and RETURN_BILLINGCODE is "billingcode" while
     * MONITOR_RETURN_BILLINGCODE is "billingCode".
     */
    public final static String RETURN_EVENT_ID = "eventid";
    public final static String RETURN_JOIN_CONF_INFO = "confInfo";
    public final static String RETURN_GROUP_ID = "groupId";
    public final static String RETURN_JOIN_TANG_URL = "tangUrl";
    public static final String RETURN_BILLINGCODE = "billingcode"; // 获取临时会议号返回计费代码
    public static final String RETURN_INSTANT_CONF_ID = "conferenceId";
    public static final String RETURN_STATUS = "status";
    public static final String RETURN_CONF_PWD = "pcode2";
    public static final String RETURN_HOST_PWD = "pcode1";
    public static final String RETURN_OWER_ID = "owner";
    public static final String RETURN_OTHER_ID = "other";
    public static final String RETURN_CONF_STATUS = "confStatus";
    public static final String RETURN_SUMMARY_ID = "summaryId";
    public static final String RETURN_SUMMARY_DOC = "summaryDoc";
    public static final String RETURN_SUMMARY_QUETION = "confSummary";
    public static final String RETURN_SUMMARY_DECISION = "confDecision";
    public static final String RETURN_PAGE_COUNT = "pagecount";
    public static final String RETURN_CONFERENCE_TITLE = "conferenceTitle";
    public static final String RETURN_ICALENDAR = "icalendar";
    public static final String RETURN_RECORD = "Record";
    public static final String RETURN_USER_STATUS = "userStatus";
    public static final String RETURN_SUMMARY_CREATOR = "creator";
    /**
     * Per-participant list outcomes as ints, 1 added, 2 removed, 3 kept, unlike the string keys
     * around them.
     */
    public static final int RETURN_PARTY_LIST_ADD = 1;
    public static final int RETURN_PARTY_LIST_DEL = 2;
    public static final int RETURN_PARTY_LIST_KEEP = 3;
    // 创建会议请求时返回参数--创建开始
    public static final String RETURN_ACCESS_CONF_NUM = "accessno";
    public static final String RETURN_ACCESS_CONF_USERID = "userId";
    public static final String RETURN_ACCESS_CONF_CALLSEQ = "callSeq";
    public static final String RETURN_ACCESS_CONF_ROLE = "role";
    public static final String RETURN_ACCESS_CONF_RESULT = "result";
    public static final String RETURN_ACCESS_CONF_PHONE = "phone";
    public static final String RETURN_ACCESS_CONF_STATUS = "status";
    public static final String RETURN_ACCESS_CONF_PARTYID = "partyId";
    
    // 创建会议请求时返回参数--创建结束
    // 会议纪要相关参数--Start
    public static final String RETURN_SUMMARY_CONF_ID = "conferenceId";
    public static final String RETURN_SUMMARY_CONF_OWNERID = "ownerId";
    public static final String RETURN_SUMMARY_CONF_OWNERNAME = "ownerName";
    public static final String RETURN_SUMMARY_CONF_STARTTIME = "confStartTime";
    public static final String RETURN_SUMMARY_CONF_POSTION = "confLocation";
    public static final String RETURN_SUMMARY_CONF_PARTS = "confAttends";
    public static final String RETURN_SUMMARY_CONF_CREATETIME = "createTime";
    public static final String RETURN_SUMMARY_CONF_UPDATETIME = "updateTime";
    public static final String RETURN_SUMMARY_CONF_COMPLETETIME = "completeTime";
    public static final String RETURN_SUMMARY_CONF_DOCURL = "summaryDocUrl";
    public static final String RETURN_SUMMARY_CONF_TASKID = "taskId";
    public static final String RETURN_SUMMARY_CONF_TASKDESC = "taskDesc";
    
    /**
     * Same text as RETURN_GROUP_ID and RETURN_STATUS.
     */
    public static final String RETURN_SUMMARY_GROUP_ID = "groupId";
    public static final String RETURN_SUMMARY_STATUS = "status";
    // 会议纪要相关参数--End
    
    // PUSH接口添加常量start
    public final static int PUSH_NEW_CONFERENCE_MESSAGE = 71;
    /**
     * Push message codes run 71 to 79, 81 to 89, then 101 to 104; 80 and 90 to 100 have no
     * constant. 101 equals DISCONNECTREASON_OK and MONITOR_MSG_LEAVEOK, so a push code is only
     * meaningful when read from push data.
     */
    public final static int PUSH_MODIFY_CONFERENCE_MESSAGE = 72;
    public final static int PUSH_DELETE_CONFERENCE_MESSAGE = 73;
    public final static int PUSH_USING_FREQUENCY_DECREASE_MESSAGE = 74;
    public final static int PUSH_ONE_MONTH_NOT_USER_MESSAGE = 75;
    public final static int PUSH_GUIDE_USER_INSTALL_PC_PLUGIN_MESSAGE = 76;
    public final static int PUSH_REMIND_HOST_MESSAGE = 77;
    public final static int PUSH_HOST_PWD_CHANGED_MESSAGE = 78;
    public final static int PUSH_REJECT_CONFERENCE_MESSAGE = 79;
    public final static int PUSH_AFTER_RECORDING_MESSAGE = 81;
    public final static int PUSH_USE_TO_EXPIRE_MESSAGE = 82;
    public final static int PUSH_USE_FOR_EXPIRE_MESSAGE = 83;
    public final static int PUSH_TWO_MONTH_PROMOTION_MESSAGE = 84;
    public final static int PUSH_MARKETING_MESSAGE = 85;
    public final static int PUSH_AFTER_USE_IT_MESSAGE = 86;
    public final static int PUSH_RECOMMEND_FRIENDS_MESSAGE = 87;
    public final static int PUSH_INSTALLED_BUT_NOT_USE_MESSAGE = 88;
    public final static int PUSH_JUST_ONLY_INSTALLED_CLIENT_MESSAGE = 89;
    public final static int PUSH_LOGIN_WELCOM_MEESAGE = 101;
    public final static int PUSH_INVITE_FRIENDS_MESSAGE = 102;
    public final static int PUSH_INPUT_ACCOUTN_MEESAGE = 103;
    public final static int PUSH_TRY_ACCOUNT_MEESAGE = 104;
    
    /**
     * Each pair uses 0 for false and 1 for true, except PUSH_MSG_TYPE_, where 1 adds and 2
     * modifies.
     */
    public final static int PUSH_MSG_TYPE_ADD = 1;
    public final static int PUSH_MSG_TYPE_MODIFY = 2;
    public final static int PUSH_MSG_IS_OVER_FALSE = 0;
    public final static int PUSH_MSG_IS_OVER_TRUE = 1;
    public final static int PUSH_MSG_HAS_MSG_FASE = 0;
    public final static int PUSH_MSG_HAS_MSG_TRUE = 1;
    /**
     * PUSH_INPUT_TYPE is a key, and PUSH_INPUT_TYPE_GET_PUSH_MSG (1) and PUSH_INPUT_TYPE_FEEDBACK
     * (2) are ints named after it.
     */
    public final static String PUSH_INPUT_TYPE = "type";
    public final static String PUSH_INPUT_DEVICE_TOKEN = "deviceToken";
    public final static int PUSH_INPUT_TYPE_GET_PUSH_MSG = 1;
    public final static int PUSH_INPUT_TYPE_FEEDBACK = 2;
    // PUSH接口添加常量end
    
    public final static boolean TEST = false;
    
    /**
     * A package and class pair for the external phone client, the two parts an explicit Android
     * intent takes; the activity name is the package plus ".MainActivity".
     */
    public final static String TANGCLIENT_PACKAGE_NAME = "com.cydelix.tangphone";
    public final static String TANGCLIENT_MAIN_ACTIVITY = "com.cydelix.tangphone.MainActivity";
    
    public final static String TANGCLIENT_LOGIN_USERNAME = "username";
    public final static String TANGCLIENT_LOGIN_PASSWORD = "password";
    public final static String TANGCLIENT_LOGIN_CONFPWD = "pcode";
    
    /**
     * getTangClientDownloadURL picks the _D link only for a logged-in user whose config enables
     * cloud meetings, and the other link in every other case.
     */
    public final static String TANGCLIENT_DOWNLOAD_URL =
        "http://meet.example/new/faq/downloadPhoneClient/0/WEB";
    public final static String TANGCLIENT_DOWNLOAD_URL_D =
        "http://meet.example/demo/faq/downloadPhoneClient/0/WEB";
    /**
     * Minimum client versions as dotted strings. Compare them part by part as numbers: as plain
     * strings "1.0.150" sorts before "1.0.97", even though 150 is greater than 97.
     */
    public final static String TANGCLIENT_MIN_VERSION_C = "1.0.97";
    public final static String TANGCLIENT_MIN_VERSION_D = "1.0.150";
    
    /**
     * Reads the current user from the application singleton on each call, so the result follows
     * whoever is logged in at that moment. With no user it returns TANGCLIENT_DOWNLOAD_URL.
     * Otherwise getConfig() is called without a null check, so a null config throws
     * NullPointerException, and isCloudMeetingEnabled() chooses the _D link when true and the
     * default link when false.
     */
    public static final String getTangClientDownloadURL() {
        UserInfo loginAccount = MyApplication.getInstance().getCurrentUser();
        String downloadUrl;
        // Null means nobody is logged in, and that case gets the default link rather than an
        // exception.
        if (loginAccount == null)
            downloadUrl = TANGCLIENT_DOWNLOAD_URL;
        else if (loginAccount.getConfig().isCloudMeetingEnabled())
            downloadUrl = TANGCLIENT_DOWNLOAD_URL_D;
        else
            downloadUrl = TANGCLIENT_DOWNLOAD_URL;
        return downloadUrl;
    }
    
}
