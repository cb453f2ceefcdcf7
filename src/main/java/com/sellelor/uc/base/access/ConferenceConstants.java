/*
 * Defines the shared vocabulary of the conference client as static members of one class. It holds
 * numeric operation IDs for server and monitor requests, the field names used to build requests
 * and read replies, and keys for stored user, version and conference data. It also holds status,
 * reason and message codes, timeout lengths and a few lookup tables. Nearly every member is a
 * compile-time constant, and Java copies those into each class that reads them, so changing one
 * needs a rebuild of every reader. Four fields are not final and act as process-wide values that
 * any code can overwrite.
 */
package com.sellelor.uc.base.access;

import android.net.Uri;
import android.os.Environment;

/**
 * Every member is static and the class declares no constructor, so Java supplies a public
 * no-argument one; callers read values as ConferenceConstants.NAME. Members that are not
 * compile-time constants are built once, when the class is first initialized: the external cache
 * path, the preferred-APN Uri and the arrays.
 */
public class ConferenceConstants {

    /** 签名ID */
    public static final int    SIGNID_REGIST                                = 1;                                          // 执行注册流程
    /**
     * Operation IDs in this group run from 1 to 53 with gaps. The values 6, 17, 22, 26, 27, 30, 36
     * to 39, 41, 45, 47 and 49 to 52 are unused. A new operation needs a number not already taken
     * here, because only the number tells two operations apart.
     */
    public static final int    SIGNID_STARTLOGIN                            = 2;                                          // 执行登录
    /**
     * The value 3, like 4 for re-activation and 29 for the desk request, appears by number in
     * HTTPS_REQUEST_LIST. Renumbering any of those three changes what that list covers unless the
     * list is edited to match.
     */
    public static final int    SIGNID_ACTIVE                                = 3;                                          // 手机号码注册激活
    public static final int    SIGNID_REACTIVE                              = 4;                                          // 重新发送激活码
    public static final int    SIGNID_CHECK_VERSION                         = 5;                                          // 版本检测
    public static final int    SIGNID_ADD_CONFERENCE                        = 7;
    public static final int    SIGNID_MODIFY_CONFERENCE                     = 8;
    public static final int    SIGNID_CANCEL_CONFERENCE                     = 9;
    public static final int    SIGNID_REJECT_CONFERENCE                     = 10;
    public static final int    SIGNID_SYNC_CONFERENCE_CONTACTOR             = 11;
    public static final int    SIGNID_GET_CONFERENCE_LIST_FROM_SERVER       = 12;
    public static final int    SIGNID_SYNC_USER_INFO                        = 13;
    public static final int    SIGNID_MODIFY_USER_NAME                      = 14;
    public static final int    SIGNID_MODIFY_COUNTRYCODE_AND_PHONE          = 15;
    public static final int    SIGNID_MODIFY_EMAIL                          = 16;
    public static final int    SIGNID_MODIFY_ENTER_TONE                     = 18;
    public static final int    SIGNID_MODIFY_EXIT_TONE                      = 19;
    public static final int    SIGNID_CHECKPWD                              = 20;
    public static final int    SIGNID_FEEDBACK                              = 21;
    public static final int    SIGNID_ACTIVE_EMAIL                          = 23;
    public static final int    SIGNID_GET_EMAIL_STATUS                      = 24;                                         // 获取邮箱是否激活
    public static final int    SIGNID_SELLTRIAL                             = 25;
    public static final int    SIGNID_SEND_ACTIVE_EMAIL                     = 28;
    /**
     * The value 29 is one of the three numbers in HTTPS_REQUEST_LIST, together with 3 and 4.
     */
    public static final int    SIGNID_GET_DESK_FROM_SERVER                  = 29;                                         // 获取桌面的信息
    public static final int    SIGNID_SYNC_CONFERENCE_CONFIG                = 31;                                         // 会议提醒设置
    public static final int    SIGNID_UPLOAD_CRASHLOG                       = 32;                                         // 上传崩溃日志
    public static final int    SIGNID_UPLOADINVITATE                        = 33;
    public static final int    SIGNID_UPLOADEXCEPTION                       = 34;
    public static final int    SIGNID_UPLOAD_TRACELOG                       = 35;                                         // 上传解决问题追踪日志
    public static final int    SIGNID_UPLOADMCC                             = 40;
    public static final int    SIGNID_EMAILLANGUAGE                         = 42;                                         // 发送邮件，更改邮件语种
    public static final int    SIGNID_CALLFIAILEDSENDMSG                    = 43;                                         // 发送外呼失败是否需要通过短信通知
    public static final int    SIGNID_NOCLIENTSENDMSG                       = 44;                                         // 发送无客户端短信总开关
    public static final int    SIGNID_SENDPWDCHANGEDNOTIFY                  = 46;                                         // 会议密码被修改后，notify
    public static final int    SIGNID_CHECK_IMAGE                           = 48;                                         // 校验图片是否出错
    public static final int    SIGNID_UPMARKETTYPE                          = 53;
    /** 缓存地址 */
    public static final String WELCOME_IMAGE_CACHE_ADDRESS_FOR_SDCARD       = Environment.getExternalStorageDirectory().getPath() + "/cache";
    /**
     * Unlike the external-storage path above, this value ends with a slash. Joining a file name
     * such as a.png therefore needs an added '/' only for the external path, which would otherwise
     * give cachea.png. The external path comes from Environment once, at class initialization, and
     * is not re-read if storage changes while the process runs.
     */
    public static final String WELCOME_IMAGE_CACHE_ADDRESS_FOR_DEVICE       = "/data/data/com.sellelor.meetme/files/";
    public static final String QMEET_USER_MOBILE                            = "";                                         // 用户手机号码
    /**
     * Both log suffixes start with a dot and end in .txt, differing only in the middle word. Code
     * that matches only on the .txt ending cannot tell crash logs from trace logs.
     */
    public static final String CRASHLOGAFTERSTR                             = ".logcrash.txt";
    public static final String LOGAFTERSTR                                  = ".logtraces.txt";
    public static final String LOGPRESTR                                    = "MMM_log_";
    /**
     * Uses plain http with no trailing slash, so text appended to it must supply its own leading
     * '/'.
     */
    public static final String IMAGE_URL_PREFIX                             = "http://service.example/demo";
    /**
     * UTF-8 is a charset that every Java platform must support. Java APIs that take a charset by
     * name still declare UnsupportedEncodingException, and callers must handle it even though it
     * cannot occur for this value.
     */
    public static final String NETWORK_ENCODE                               = "UTF-8";
    /** 时间格式 */
    public static final String ZONE_EAST_EIGHT                              = "GMT+8";
    /**
     * GMT+8 is a custom zone ID that java.util.TimeZone.getTimeZone reads as a fixed offset of
     * +08:00 with no daylight saving. The numbers 1 and 2 select the direction of a conversion:
     * current zone to GMT+8, or GMT+8 back to the current zone. Any other number matches neither
     * direction.
     */
    public static final int    CHANGE_CURRENT_ZONE_TO_EAST_EIGHT            = 1;
    public static final int    CHANGE_EAST_EIGHT_TO_CURRENT_ZONE            = 2;
    /* MQ服务器 */
    public static final String MQ_PREFIX                                    = "MMM_WS_";
    public static final String MQ_ROUTING_KEY_FOR_RECEIVE_PUSH              = "ps_";
    /**
     * MQ_PREFIX, "MMM_WS_", begins with this same "MMM_" text. A startsWith test against "MMM_"
     * therefore accepts strings built from either constant, and the longer prefix has to be tested
     * first to tell them apart.
     */
    public static final String MQ_ROUTING_KEY_FOR_RECEIVE_MONITOR           = "MMM_";
    /**
     * In AMQP, a topic exchange routes by matching routing keys against binding patterns split on
     * dots. There, '*' stands for one word and '#' for zero or more words. The routing-key
     * prefixes here use underscores, not dots, so a key such as "ps_" plus an ID counts as a
     * single word.
     */
    public static final String MQ_EXCHANGE_TYPE                             = "topic";
    public static final String MQ_VIRTUAL_HOST                              = "mmm";
    /**
     * The value follows the same "...ExchangeForClient" pattern as the RETURN_EXCHANGE_* keys
     * further down, and is used under the name as declared.
     */
    public static final String RERURN_EXCHANGE_PUSH_RECEIVE                 = "pushReceiveExchangeForClient";             // 接收推送消息的Exchange
    /* 接口参数 */
    public static final String HTTP_URL                                     = "http://service.example/req.action";
    /**
     * Shares host and path with HTTP_URL and differs only in the scheme. HTTPS_REQUEST_LIST holds
     * the operation numbers 3, 4 and 29, which match SIGNID_ACTIVE, SIGNID_REACTIVE and
     * SIGNID_GET_DESK_FROM_SERVER.
     */
    public static final String HTTPS_URL                                    = "https://service.example/req.action";
    /**
     * "iVersion" is also the value of INTERFACE_VERSION in the conference group.
     * REQUEST_INTERFACE_VERSION below is a different key, "requestInterfaceVersion", so the two
     * version fields are not interchangeable.
     */
    public static final String REQUEST_IVERSION                             = "iVersion";
    public static final String REQUEST_TS                                   = "ts";
    public static final String REQUEST_UT                                   = "ut";
    /**
     * The key "signId" is shared with MONITOR_REQUEST_SIGNID and RETURN_SIGN_ID. The numbers
     * overlap between the two ID groups, though: 3 is SIGNID_ACTIVE here but
     * MONITOR_SIGNID_LEAVECONFERENCE in the monitor group. A number sent under this key means
     * something only alongside the group it was taken from.
     */
    public static final String REQUEST_SIGNID                               = "signId";
    public static final String REQUEST_PWD_CHECKTYPE                        = "checkType";
    /**
     * "userId" is also the value of USER_ID, MONITOR_REQUEST_USERID and RETURN_USER_ID, so one
     * string serves as request key, reply key and stored-field key.
     */
    public static final String REQUEST_USER_USERID                          = "userId";
    public static final String REQUEST_USER_ACTIVECODE                      = "activeCode";
    public static final String REQUEST_USER_SERVICEPROVIDER                 = "serviceProvider";
    /**
     * REQUEST_PHONE_TYPE further down has the same value, "phoneType". Writing both into one
     * key-value structure leaves a single entry, holding whichever was written last.
     */
    public static final String REQUEST_USER_PHONETYE                        = "phoneType";
    public static final String REQUEST_USER_PHONEMODEL                      = "phoneModel";
    public static final String REQUEST_USER_OSLANGUAGE                      = "language";
    public static final String REQUEST_USER_OSVERSION                       = "osversion";
    public static final String REQUEST_USER_ISSETTING                       = "isSetting";
    public static final String REQUEST_MARKETTYPE                           = "marketType";
    public static final String REQUEST_INTERFACE_VERSION                    = "requestInterfaceVersion";                  // 接口版本
    public static final String REQUEST_CONFERENCE_ID                        = "confId";                                   // 会议ID
    /**
     * "hostPwd" is one of the three names in NEED_ENCRYPT_ITEM, along with "pwd" and "partyPwd",
     * and it also equals RETURN_HOST_PWD and RETURN_USER_HOSTPWD.
     */
    public static final String REQUEST_HOST_PWD                             = "hostPwd";                                  // 主持人密码
    public static final String REQUEST_USER_COUNTRYCODE                     = "countryCode";                              // 国家代码
    /**
     * This is a count, not a key, though it sits among the request field names. The limit is 200
     * characters of feedback text.
     */
    public static final int    FEEDBACK_INPUT_MAX                           = 200;                                        // 意见反馈输入字符个数
    public static final String REQUEST_FEEDBACK_MSG                         = "message";                                  // 意见反馈消息
    public static final String REQUEST_PHONE_TYPE                           = "phoneType";                                // 手机平台
    public static final String REQUEST_USER_EMAIL                           = "email";                                    // 邮箱
    public static final String REQUEST_USER_NAME                            = "userName";                                 // 用户名称
    public static final String REQUEST_USER_DEVICETOKEN                     = "deviceToken";                              // 用户的唯一标识
    /**
     * "phoneNum" is also the value of MONITOR_REQUEST_PHONENUM, MONITOR_RETURN_PHONENUM and
     * RETURN_USER_PHONE_NUM. The stored user field is a different key, "userPhone".
     */
    public static final String REQUEST_USER_PHONE                           = "phoneNum";                                 // 电话号码
    public static final String REQUEST_COVERFLAG                            = "coverFlag";
    public static final String REQUEST_TONES_TYPE                           = "tonesType";                                // 提示音类型
    public static final String REQUEST_EXCEPTIONLIST                        = "exceptionList";
    public static final String REQUEST_INVITATELIST                         = "inviteList";
    public static final String REQUEST_APP_TYPE                             = "appType";
    public static final String REQUEST_CLIENT_TYPE                          = "clientType";
    public static final String REQUEST_MCC                                  = "mcc";                                      // 移动国家代码
    public static final String REQUEST_MCCLIST                              = "mccList";                                  // 移动国家代码的列表
    public static final String REQUEST_ACCOUNT_NUM                          = "accountNum";                               // 帐户号码
    /**
     * "pwd" matches MONITOR_REQUEST_PWD and the first entry of NEED_ENCRYPT_ITEM. Changing this
     * value without that array would leave the two out of step.
     */
    public static final String REQUEST_PWD                                  = "pwd";
    public static final String REQUEST_NOCLIENTSMS                          = "noClientSMS";                              // 无客户端短信开关
    public static final String REQUEST_DIALOUTFAILSMS                       = "dialOutFailSMS";                           // 呼叫失败短信开关
    public static final String REQUEST_KEY                                  = "key";
    /* 客户端类型 */
    public static final int    CLIENT_PHONE                                 = 1;
    /**
     * These values are distinct only within their own naming set. CLIENT_PHONE and
     * CLIENT_TYPE_ANDROID are both 1, and PHONE_ANDROID is 3, the same as CLIENT_PC_NOTES. A bare
     * number cannot show which set it came from.
     */
    public static final int    CLIENT_PC_OUTLOOK                            = 2;
    public static final int    CLIENT_PC_NOTES                              = 3;
    public static final int    CLIENT_TYPE_ANDROID                          = 1;
    public static final int    PHONE_ANDROID                                = 3;
    /** USER表字段 */
    public static final String USER_SHARED                                  = "meetme_user";
    /**
     * The user-field keys differ from the request keys for the same data, except for the name.
     * USER_NAME and REQUEST_USER_NAME are both "userName". But "userPhone" pairs with "phoneNum",
     * "userCountryCode" with "countryCode", and "userEmail" with "email". Copying a value between
     * the two needs the right key on each side.
     */
    public static final String USER_ID                                      = "userId";
    public static final String USER_AREACODE                                = "userAreaCode";
    public static final String USER_NAME                                    = "userName";
    public static final String USER_PHONE                                   = "userPhone";
    public static final String USER_HOSTPWD                                 = "userHostPwd";
    public static final String USER_BIZPWD                                  = "userBizPwd";
    public static final String USER_PARTYPWD                                = "userPartyPwd";
    public static final String USER_BEFOREMEET_PWD                          = "beforePwd";
    public static final String USER_PUSHPWD                                 = "userPushPwd";
    public static final String USER_DESKEY                                  = "userDESKey";
    public static final String USER_COUNTRYCODE                             = "userCountryCode";
    public static final String USER_COUNTRYNAME                             = "userCountryName";
    /**
     * The stored key "userLimit400" differs from the reply keys RETURN_LIMIT_400 and
     * RETURN_USER_LIMIT, which are both "limit400".
     */
    public static final String USER_LIMIT                                   = "userLimit400";
    public static final String USER_CALLOUTTONE                             = "callOutTone";
    public static final String USER_CALLINTONE                              = "callInTone";
    public static final String USER_CALLERPAY                               = "userCallerPay";
    public static final String USER_ISTRIAL                                 = "istrial";
    public static final String USER_IMEI                                    = "imei";
    public static final String USER_STATE                                   = "userState";
    public static final String USER_TODAYOUTNUM                             = "todayOutNum";
    public static final String USER_ENTER_PWD                               = "enterPwd";
    public static final String USER_PLATFORM                                = "userPlatForm";
    public static final String USER_COOKIE_KEY                              = "setcookie";
    public static final String USER_CONFTYPE                                = "confType";
    public static final String USER_BILLINGCODE                             = "billingCode";
    public static final String USER_HASUPMarket                             = "hasUpMarket";
    public static final String USER_ENTER_BILLINGCODE                       = "enterBillingCode";                         // 最后一次进入会议输入的账务码
    public static final String USER_COPYEDDATA                              = "isCopyedDB";
    public static final String USER_SENDASKOK                               = "sendAskOK";
    public static final String LOGINERRORNUM                                = "errorNum";
    /**
     * The value's spelling must be kept exactly as written, or data already saved under it is no
     * longer found.
     */
    public static final String IS_NOT_FIRST_ENTER_CONFERENCE_LIST_ACTIVTY   = "isNotFirstEnterConfernceListActivity";
    // 用户状态
    public static final int    USER_STATE_ORIGINAL                          = 0;                                          // 新建用户
    /**
     * The states run 0 to 4 consecutively, in the order of the steps the comments list. 0 is the
     * starting value for a new user and 4 is the last step.
     */
    public static final int    USER_STATE_CHECKEDIMAGE                      = 1;                                          // 对图片验证码校验成功
    public static final int    USER_STATE_AGREED                            = 2;                                          // 在协议界面选择同意
    public static final int    USER_STATE_REGISTED                          = 3;                                          // 注册成功
    public static final int    USER_STATE_LOGINED                           = 4;                                          // 登陆成功
    public static final String USER_EMAIL                                   = "userEmail";
    public static final String USER_EMAILACTIVESTATE                        = "activeState";
    /**
     * The email activation state is a 0/1 pair stored under the key "activeState". Any other
     * number matches neither constant.
     */
    public static final int    USER_EMAIL_NO_ACTIVE                         = 0;                                          // 邮箱未激活
    public static final int    USER_EMAIL_HAS_ACTIVE                        = 1;
    public static final String USER_LASTMEET_HOSTNAME                       = "lastHostName";                             // 最后一次进入会议对应的主持人名字
    public static final String USER_LASTMEET_BILLINGCODE                    = "lastMeetBillingCode";                      // 最后一次进入会议使用的账务码
    public static final String LASTDAIL_TIME                                = "lastDialTime";                             // 最后一次拨号的呼叫时间
    /**
     * Both upper limits are 50.
     */
    public static final int    MANAGERPWDMAXNUM                             = 50;
    public static final int    NUM_PARTYMAXNUM                              = 50;
    public static final int    DELETE_IMAGE_FROM_SDCARAD                    = 1;
    public static final int    DELETE_IMAGE_FROM_DEVICE                     = 2;
    /**
     * All four APN name strings are lowercase. A case-sensitive comparison against a name written
     * in another case will not match unless the input is lowercased first.
     */
    public static final String WAP_3G                                       = "3gwap";
    public static final String CTWAP                                        = "ctwap";
    public static final String CMWAP                                        = "cmwap";
    public static final String UNIWAP                                       = "uniwap";
    // 系统提供的内置URI
    public static final Uri    PREFERRED_APN_URI                            = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * The preferred-APN Uri above is parsed once, at class initialization, into a content URI for
     * the telephony carriers table. The numbers from 1 to 7 form one sequence: 1 to 3 are APN
     * types and 4 to 7 are network kinds.
     */
    public static final int    APN_TYPE_1                                   = 1;
    public static final int    APN_TYPE_2                                   = 2;
    public static final int    APN_TYPE_3                                   = 3;
    public static final int    TYPE_CM_CU_WAP                               = 4;
    public static final int    TYPE_CT_WAP                                  = 5;
    public static final int    TYPE_OTHER_NET                               = 6;
    public static final int    TYPE_2G_NET                                  = 7;
    /**
     * 201 is also MESSAGEWHAT_REGISTEFAILED, and CLEAR_WHAT and CAT_WHAT take 0 and 2. Where both
     * sets of codes reach the same switch, 201 cannot tell a disconnect from a failed
     * registration.
     */
    public static final int    MSG_CALLDISCONNECT                           = 201;
    public static final int    CLEAR_WHAT                                   = 0;
    public static final int    CAT_WHAT                                     = 2;
    /* 外呼状态 */
    public static final int    CONNECTSTATE_DISCONNECT                      = 0;
    /**
     * Outbound-call states fall into two bands, 0 to 5 and 100 to 102. The upper band reuses
     * numbers found in other groups: 100 is MONITOR_MSG_REFRESH and 101 is DISCONNECTREASON_OK.
     */
    public static final int    CONNECTSTATE_DISCONNECTING                   = 1;
    public static final int    CONNECTSTATE_CONNECTING                      = 2;
    public static final int    CONNECTSTATE_HOLD                            = 3;
    public static final int    CONNECTSTATE_MUTE                            = 4;
    public static final int    CONNECTSTATE_UNMUTE                          = 5;
    public static final int    CONNECTSTATE_LISTENING                       = 100;
    public static final int    CONNECTSTATE_SERVICING                       = 101;
    public static final int    CONNECTSTATE_CALLING                         = 102;
    /* 退出状态 */
    public static final int    DISCONNECTREASON_FAILED                      = 0;                                          // 参数错误等
    /**
     * In the reason codes, 0 means failure and the normal case is 101, so a field left at its int
     * default of 0 reads as failure. The value 6 is unused, and the codes run 0 to 5, 7 to 10,
     * then 101.
     */
    public static final int    DISCONNECTREASON_EMCEEOFF                    = 1;                                          // Host Exit
    public static final int    DISCONNECTREASON_REMOTEOFF                   = 2;                                          // RemoteExit
    public static final int    DISCONNECTREASON_NORESPONSE                  = 3;                                          // NoResponse
    public static final int    DISCONNECTREASON_BUSY                        = 4;                                          // 提示正忙
    public static final int    DISCONNECTREASON_PORTFULL                    = 5;                                          // 端口满
    public static final int    DISCONNECTREASON_FULL                        = 7;                                          // 座席满
    public static final int    DISCONNECTREASON_LOCKED                      = 8;                                          // 锁会
    public static final int    DISCONNECTREASON_NOCALLOUT                   = 9;                                          // 呼叫太频繁
    public static final int    DISCONNECTREASON_ASKFAILED                   = 10;                                         // Ask monitor 失败
    public static final int    DISCONNECTREASON_OK                          = 101;                                        // 正常
    /* 异常类型 */
    public static final int    EXCEPTIONTYPE_GETLOCATION                    = 1;
    /**
     * This set continues further down with EXCEPTIONTYPE_MONITOR through EXCEPTIONTYPE_CALLOUT at
     * 6 to 10. A new type should start at 11.
     */
    public static final int    EXCEPTIONTYPE_ENTERCONFERENCE                = 2;
    public static final int    EXCEPTIONTYPE_NOISE                          = 3;
    public static final int    EXCEPTIONTYPE_PSTNDISCON                     = 4;
    public static final int    EXCEPTIONTYPE_PLANCONFERENCE                 = 5;
    /* 消息类型 */
    public static final int    MESSAGEWHAT_REGISTEFAILED                    = 201;
    /**
     * The message codes use every value from 200 to 241 exactly once, 42 codes in all. They are
     * not declared in numeric order: 236 and 235 come before 218, and 237 comes after 219. The
     * next unused value is 242.
     */
    public static final int    MESSAGEWHAT_CLOSEDIALOG                      = 200;

    public static final int MESSAGEWHAT_ACTIVEFAILED                        = 202;

    public static final int MESSAGEWHAT_AUTOMATEDMEET                       = 203;

    public static final int MESSAGEWHAT_PWDERROR                            = 204;

    public static final int MESSAGEWHAT_SENDOK                              = 205;

    public static final int MESSAGEWHAT_SETEMAILLANGUAGEOK                  = 206;

    public static final int MESSAGEWHAT_SETEMAILLANGUAGEFAILED              = 207;

    public static final int MESSAGEWHAT_SETCALLSENDSMSEOK                   = 208;

    public static final int MESSAGEWHAT_SETNOCLIENTSENDSMSEOK               = 209;

    public static final int MESSAGEWHAT_SETCALLSENDSMSEFAILED               = 210;

    public static final int MESSAGEWHAT_SETNOCLIENTSENDSMSEFAILED           = 211;

    public static final int MESSAGEWHAT_SENDFAILED                          = 212;

    public static final int MESSAGEWHAT_NOFORCEUPDATE                       = 213;

    public static final int MESSAGEWHAT_FORCEUPDATE                         = 214;

    public static final int MESSAGEWHAT_TRYCOUNT                            = 215;

    public static final int MESSAGEWHAT_OFFICECOUNT                         = 216;

    public static final int MESSAGEWHAT_LOGINFAILED                         = 217;

    public static final int MESSAGEWHAT_MEETEND                             = 236;                                        // 会议结束

    public static final int MESSAGEWHAT_MEETNOSTART                         = 235;                                        // 会议未开始

    public static final int MESSAGEWHAT_GETACTIVEOK                         = 218;

    public static final int MESSAGEWHAT_HOLDMUTESTATE                       = 219;

    /**
     * 237 pairs with HOLDMUTESTATE at 219, although the numbers are far apart.
     */
    public static final int MESSAGEWHAT_HOLDUNMUTESTATE                     = 237;

    public static final int MESSAGEWHAT_UPLOADTRACELOGFAILED                = 220;

    public static final int MESSAGEWHAT_UPLOADTRACELOGOK                    = 221;

    public static final int MESSAGEWHAT_VEVIFYCLIENTOK                      = 222;

    public static final int MESSAGEWHAT_LOGINOK                             = 223;

    public static final int MESSAGEWHAT_COUNTFAILED                         = 224;

    public static final int MESSAGEWHAT_COUNTOK                             = 225;

    public static final int MESSAGEWHAT_SETCALLSENDSMSNONET                 = 226;

    public static final int MESSAGEWHAT_SETNOCLIENTSENDSMSNONET             = 227;

    public static final int MESSAGEWHAT_BUILDCONNECTOK                      = 228;

    public static final int MESSAGEWHAT_BUILDCONNECTFAILED                  = 229;

    public static final int MESSAGEWHAT_MODIFYNUMOK                         = 230;

    public static final int MESSAGEWHAT_REGISTOK                            = 231;

    public static final int MESSAGEWHAT_OPERATEFAILED                       = 232;

    public static final int MESSAGEWHAT_BINDOK                              = 233;

    public static final int MESSAGEWHAT_VERIFYPWDOK                         = 234;

    public static final int MESSAGEWHAT_REBUILDOK                           = 238;

    public static final int MESSAGEWHAT_PARTYPWDCHANGED                     = 239;

    public static final int MESSAGEWHAT_SENDPWDCHANGEDOK                    = 240;

    public static final int MESSAGEWHAT_SENDBINDHOSTPWDOK                   = 241;

    /* 取得Monitor 事件 */
    public static final int MONITOR_MSG_REFRESH                             = 100;

    /**
     * Monitor event codes cover 100 to 131 except 110, 31 values in all. Declaration order differs
     * from numeric order: 112 comes before 111, and 114 before 113. These numbers also appear in
     * other groups, such as CONNECTSTATE_LISTENING at 100 and DISCONNECTREASON_OK at 101.
     */
    public static final int MONITOR_MSG_LEAVEOK                             = 101;

    public static final int MONITOR_MSG_LEAVEFAILED                         = 102;

    public static final int MONITOR_MSG_NEWENTER                            = 103;

    public static final int MONITOR_MSG_FEEDBACK                            = 104;

    public static final int MONITOR_MSG_CONTACTSERVICEFAILED                = 105;

    public static final int MONITOR_MSG_CONTACTSERVICEOK                    = 106;

    public static final int MONITOR_MSG_CONTACTSERVICEOVER                  = 107;

    public static final int MONITOR_MSG_STARTRECORDFAILED                   = 108;

    public static final int MONITOR_MSG_STOPRECORDFAILED                    = 109;

    public static final int MONITOR_MSG_ALLMUTE                             = 112;

    public static final int MONITOR_MSG_LOCKED                              = 111;

    public static final int MONITOR_MSG_ASKMONITORFAILED                    = 114;

    public static final int MONITOR_MSG_MEETOVER                            = 113;

    public static final int MONITOR_MSG_ASKMONITOROK                        = 115;

    public static final int MONITOR_MSG_CALLOUTFAILED                       = 116;

    public static final int MONITOR_MSG_MUTEFAILED                          = 117;

    public static final int MONITOR_MSG_UNMUTEFAILED                        = 118;

    public static final int MONITOR_MSG_PARTYLEAVE                          = 119;

    public static final int MONITOR_MSG_CALLEND                             = 120;

    public static final int MONITOR_MSG_MUTESTATE                           = 121;

    public static final int MONITOR_MSG_UNMUTESTATE                         = 122;

    public static final int MONITOR_MSG_STARTRECORDOK                       = 123;

    public static final int MONITOR_MSG_STOPRECORDOK                        = 124;

    /**
     * The value 125 sits in the middle of the monitor event range.
     */
    public static final int MONITOR_MSG_FOR_PUSH                            = 125;

    public static final int MONITOR_MSG_NOMESSAGEOUT                        = 126;

    public static final int MONITOR_MSG_NERCALLENTER                        = 127;

    public static final int MONITOR_MSG_CALLENTERFAILED                     = 128;

    public static final int MONITOR_MSG_CONNECTSERVICEASKING                = 129;

    public static final int MONITOR_MSG_PARYNAME                            = 130;

    public static final int MONITOR_MSG_MQSHUTDOWN                          = 131;

    /* Monitor 返回ID */
    public static final int MONITOR_RETURN_ID_MEETOVER                      = 1;

    /**
     * Monitor reply IDs run 1 to 15, then jump to 25 and 26; 16 to 24 are unused. A new ID can
     * take a free number in that gap or continue at 27.
     */
    public static final int MONITOR_RETURN_ID_LOCKED                        = 2;

    public static final int MONITOR_RETURN_ID_RECORD                        = 3;

    public static final int MONITOR_RETURN_ID_MUTESTATECHANGED              = 4;

    public static final int MONITOR_RETURN_ID_CONNECTSERVICE                = 5;

    public static final int MONITOR_RETURN_ID_LEAVECONFERENCE               = 6;

    public static final int MONITOR_RETURN_ID_NEWCALLENTER                  = 7;

    public static final int MONITOR_RETURN_ID_MONITORSTATE                  = 8;

    public static final int MONITOR_RETURN_ID_MONITOR                       = 9;

    public static final int MONITOR_RETURN_ID_CALLOUTFAILED                 = 10;

    public static final int MONITOR_RETURN_ID_LEAVEFAILED                   = 11;

    public static final int MONITOR_RETURN_ID_ALLMUTE                       = 12;

    public static final int MONITOR_RETURN_ID_PARTYNAME                     = 13;

    public static final int MONITOR_RETURN_ID_NOISE                         = 14;

    public static final int MONITOR_RETURN_ID_CALLOUTOK                     = 15;

    /**
     * Together with 26 below, this is one of the two IDs above the gap.
     */
    public static final int MONITOR_RETURN_ID_LEAVEOUTTIME                  = 25;

    public static final int MONITOR_RETURN_ID_GETMONITORMSGEXCEPTION        = 26;
    /* 呼出参数 */
    public static final String MONITOR_REQUEST_CALLLIST                     = "phoneNumList";
    /**
     * The reply side uses the same names: MONITOR_RETURN_CALLOUTTIME is also "timeStamp" and
     * MONITOR_RETURN_BILLINGCODE is also "billingCode". Request and reply fields for a call-out
     * therefore share spellings.
     */
    public static final String MONITOR_REQUEST_CALLOUTTIME                  = "timeStamp";
    public static final String MONITOR_REQUEST_BILLINGCODE                  = "billingCode";
    /* Monitor 请求参数 */
    public static final String MONITOR_REQUEST_PWD                          = "pwd";
    /**
     * MONITOR_REQUEST_OTHERPARTYID is "mutePartyId" while MONITOR_REQUEST_PARTYID is "partyId", so
     * the two party IDs travel under different keys. "pwd" here matches REQUEST_PWD and the first
     * entry of NEED_ENCRYPT_ITEM.
     */
    public static final String MONITOR_REQUEST_USERID                       = "userId";
    public static final String MONITOR_REQUEST_OTHERPARTYID                 = "mutePartyId";
    public static final String MONITOR_REQUEST_PARTYID                      = "partyId";
    public static final String MONITOR_REQUEST_SIGNID                       = "signId";
    public static final String MONITOR_REQUEST_PHONENUM                     = "phoneNum";
    /* Monitor 操作序号 */
    public static final int    MONITOR_SIGNID_ASK                           = 1;
    /**
     * Monitor operation numbers run 1 to 11 with no gaps. They reuse numbers from the SIGNID set
     * under the same "signId" key name. For example, 2 is MONITOR_SIGNID_CALLOUT here but
     * SIGNID_STARTLOGIN there.
     */
    public static final int    MONITOR_SIGNID_CALLOUT                       = 2;
    public static final int    MONITOR_SIGNID_LEAVECONFERENCE               = 3;
    public static final int    MONITOR_SIGNID_CONNECTSERVICE                = 4;
    public static final int    MONITOR_SIGNID_STARTRECORD                   = 5;
    public static final int    MONITOR_SIGNID_STOPRECORD                    = 6;
    public static final int    MONITOR_SIGNID_MUTESELF                      = 7;
    public static final int    MONITOR_SIGNID_UNMUTESELF                    = 8;
    public static final int    MONITOR_SIGNID_MUTEOTHER                     = 9;
    public static final int    MONITOR_SIGNID_UNMUTEOTHER                   = 10;
    public static final int    MONITOR_SIGNID_MONITORSTATE                  = 11;
    /* 返回信令 */
    public static final String MONITOR_RETURN_SIGNID                        = "rMsgId";
    /* 请求结果字段 */
    public static final String MONITOR_RETURN_ERRORCODE                     = "errorCode";
    /* 等待时间 */
    public static final int    OUTTIME_ASKMONITOR                           = 30 * 1000;
    /**
     * Each wait time is written as seconds times 1000. That gives 30000 for asking the monitor,
     * 90000 for a call-out, 5000 for mute and for leaving, 30000 for recording and 15000 for
     * contacting service. The largest value is far inside int range.
     */
    public static final int    OUTTIME_CALLOUT                              = 90 * 1000;
    public static final int    OUTTIME_MUTE                                 = 5 * 1000;
    public static final int    OUTTIME_LEAVECONF                            = 5 * 1000;
    public static final int    OUTTIME_RECORD                               = 30 * 1000;
    public static final int    OUTTIME_CONTACTSERVICE                       = 15 * 1000;
    /**
     * 30 * 60 * 1000 = 1,800,000, the longest wait in this group. The next value, 13 * 1000, gives
     * 13,000.
     */
    public static final int    OUTTIME_MEETSTART                            = 30 * 60 * 1000;
    public static final int    OUTTIME_SHOWMONITORNOTE                      = 13 * 1000;
    /* Monito返回数据字段 */
    public static final String MONITOR_RETURN_CANCALLOUT                    = "dailOutEnable";
    /**
     * The reply keys do not follow the constant names. MONITOR_RETURN_CANCALLOUT reads
     * "dailOutEnable", MONITOR_RETURN_NOEMCEECAN reads "quickStart", and MONITOR_RETURN_MEETGOON
     * reads "hostChairDisc". A lookup must use these exact strings.
     */
    public static final String MONITOR_RETURN_NOEMCEECAN                    = "quickStart";
    public static final String MONITOR_RETURN_MEETGOON                      = "hostChairDisc";

    public static final String MONITOR_RETURN_ISLOCK                        = "isLock";

    public static final String MONITOR_RETURN_PARTYLIST                     = "partyList";
    /**
     * "partyId" is also PARTY_ID and MONITOR_REQUEST_PARTYID, so party identifiers use the same
     * key in both directions.
     */
    public static final String MONITOR_RETURN_PARTYID                       = "partyId";
    public static final String MONITOR_RETURN_PARTYNAME                     = "partyName";
    public static final String MONITOR_RETURN_PHONENUM                      = "phoneNum";
    public static final String MONITOR_RETURN_ROLE                          = "role";
    public static final String MONITOR_RETURN_CALLOUTRESULT                 = "result";

    /**
     * This three-value set is separate from the CONNECTSTATE_ group above. Mute is 1 here but 4
     * there, and 1 there means disconnecting, so the two sets cannot be mixed.
     */
    public static final int    MONITOR_CONNECTSTATE_MUTE                    = 1;

    public static final int    MONITOR_CONNECTSTATE_NUMUTE                  = 2;

    public static final int    MONITOR_CONNECTSTATE_LEAVE                   = 3;

    public static final String MONITOR_RETURN_RECORDSTATE                   = "recordState";
    public static final String MONITOR_RETURN_CANRECORD                     = "recordEnable";

    public static final String MONITOR_RETURN_NOISE                         = "noise";
    public static final String MONITOR_RETURN_CALLOUTTIME                   = "timeStamp";
    public static final String MONITOR_RETURN_BILLINGCODE                   = "billingCode";
    /**
     * These reply keys carry the conference-wide mute settings: "confMute", the two override flags
     * for host and guest, and "muteByHost".
     */
    public static final String MONITOR_RETURN_CONFMUTE                      = "confMute";
    public static final String MONITOR_RETURN_ALLOWHOST                     = "allowHostMuteOverride";
    public static final String MONITOR_RETURN_ALLOWGESTMUTE                 = "allowGuestMuteOverride";
    public static final String MONITOR_RETURN_SECURE                        = "secure";
    public static final String MONITOR_RETURN_MUTEBYHOST                    = "muteByHost";
    public static final String MONITOR_RETURN_OPERHELPERSTATE               = "operHelpReq";
    public static final String MONITOR_RETURN_ISCALLIN                      = "isCallIn";
    public static final String MONITOR_RETURN_DISCONNECTREASON              = "disConnectReason";
    public static final String MONITOR_RETURN_MUTESTATE                     = "muteState";
    public static final String MONITOR_RETURN_CONNECTSTATE                  = "connectState";
    public static final String MONITOR_RETURN_CONFERENCE                    = "conference";
    public static final String MONITOR_RETURN_CONFERENCENAME                = "confName";
    // 本地信令
    public static final String NETWORK_REQ                                  = "req=";
    /**
     * The key value is spelled "dilogStyle" and the next key is
     * "isNeedShowDialogForNoForoceUpdate". Readers must use these exact strings.
     */
    public static final String DIALOG_STYLE                                 = "dilogStyle";
    public static final String IS_NNED_SHOW_DIALOG_FOR_NO_FORCE_UPDATE      = "isNeedShowDialogForNoForoceUpdate";
    /**
     * Dialog styles run 1 to 6 consecutively; 6, the monitor prompt, is the latest.
     */
    public static final int    DIALOG_STYLE_FORCEUPDATE                     = 1;
    public static final int    DIALOG_STYLE_NOFORCEUPDATE                   = 2;
    public static final int    DIALOG_STYLE_CLIENTCANNOTUSE                 = 3;
    public static final int    DIALOG_STYLE_COUNTFAILED                     = 4;
    public static final int    DIALOG_STYLE_PARTYPWDCHANGED                 = 5;
    public static final int    DIALOG_STYLE_ASK_MONITOR                     = 6;
    public static final String USER_COUNTRYCODE_ID                          = "userCountryCodeId";
    public static final String COUNTRY_CODE_INDEX                           = "countryCodeIndex";
    // 国家信息
    public static final String COUNTRY_NAME                                 = "countryName";
    /**
     * "countryCode" is also REQUEST_USER_COUNTRYCODE and RETURN_COUNTRY_CODE. CHINA_COUNTRY_CODE
     * below is an ISO 3166-1 two-letter code, the same as ISOCODE_DEFAULT at the end of the class.
     */
    public static final String COUNTRY_CODE                                 = "countryCode";
    public static final String CHINA_COUNTRY_CODE                           = "CN";
    // 版本检测
    public static final int    CLIENT_NOT_UPDATE                            = 1;
    /**
     * Update states 1 to 3 run from no update, to optional, to forced, and 7 stands apart from
     * them. SOFTWARE_VERSION is a key, not a state.
     */
    public static final int    CLIENT_NOT_FORCE_UPDATE                      = 2;
    public static final int    CLIENT_FORCE_UPDATE                          = 3;
    public static final int    UPDATE_NEW_VERSION                           = 7;
    public static final String SOFTWARE_VERSION                             = "softwareVersion";
    /**
     * Password-check modes run 1 to 5 consecutively: rebind, bind and verify for the host
     * password, then verify and new for the party password.
     */
    public static final int    VERIFY_PWD_REBIND_HOST_PWD                   = 1;
    public static final int    VERIFY_PWD_BIND_HOST_PWD                     = 2;
    public static final int    VERIFY_PWD_VERIFY_HOST_PWD                   = 3;
    public static final int    VERIFY_PWD_VERIFY_PARTY_PWD                  = 4;
    public static final int    VERIFY_PWD_NEW_PARTY_PWD                     = 5;
    public static final String MODIFY_USER_ID                               = "modifyUserId";
    public static final String ENTER_HOSTNAME                               = "confHostName";
    public static final String COUNTTYPE                                    = "countType";
    public static final int    COUNTTYPE_OFFICE                             = 1;
    public static final int    COUNTTYPE_TRY                                = 2;
    /**
     * The source strings are not uniform. FROM_SPLASH is "fromeSplash" and FROM_MESSAGE is
     * "fromeMsg", while FROM_SPLASHY is "fromSplashy". Two near-identical names therefore hold
     * different values and cannot be swapped.
     */
    public static final String FROM_MINE                                    = "frommine";
    public static final String FROM_CALENDAR                                = "fromCalendar";
    public static final String FROM_USERINFO                                = "fromUserInfo";
    public static final String FROM_SETTING                                 = "fromSetting";
    public static final String FROM_SPLASH                                  = "fromeSplash";
    public static final String FROM_SPLASHY                                 = "fromSplashy";
    public static final String FROM_MESSAGE                                 = "fromeMsg";
    /**
     * These screen sources are ints from 1 to 3, separate from the string sources just above.
     */
    public static final int    FROM_ADD_CONFERENCE_ACTIVITY                 = 1;
    public static final int    FROM_ADD_PARTYPWD_ACTIVITY                   = 2;
    public static final int    FROM_SEND_FEEDBACK_ACTIVITY                  = 3;
    // 是否覆盖
    public static final int    SETTING_PHONE_NUM_COVER                      = 1;
    public static final int    SETTING_PHONE_NUM_NO_COVER                   = 0;

    /** 会议 */
    public static final String INTERFACE_VERSION                            = "iVersion";
    /**
     * CONFERENCE_ID is "conferenceId" while CONFERENCE_CONF_ID below is "confId", the same value
     * as REQUEST_CONFERENCE_ID. The two conference ID keys are different fields.
     */
    public static final String CONFERENCE_INFO                              = "conferenceInfo";
    public static final String CONFERENCE_ID                                = "conferenceId";
    public static final String CONFERENCE_NEW_PARTY                         = "newParty";
    public static final String CONFERENCE_KEY                               = "conferenceKey";
    public static final String CONFERENCE_NEED_DECRYPE                      = "needDecrypt";

    public static final String CONFERENCE_CONF_ID                           = "confId";
    public static final String CONFERENCE_CONF_NAME                         = "confName";
    public static final String CONFERENCE_GLOBAL_ID                         = "globalId";
    /**
     * "confType" also appears as CONFERENCE_CONF_TYPE, USER_CONFTYPE and RETURN_USER_CONFTYPE.
     */
    public static final String CONFERENCE_TYPE                              = "confType";
    public static final String CONFERENCE_OWNER_USER_ID                     = "confOwnerUserId";
    public static final String CONFERENCE_START_TIME                        = "startTime";
    public static final String CONFERENCE_END_TIME                          = "endTime";
    public static final String CONFERENCE_EVENT_TYPE                        = "eventType";
    /**
     * Single and recurrent are 1 and 2. The status codes that follow reuse those numbers: 1 is
     * also "unknown for add" and 2 "unknown for edit", so a type and a status cannot share one
     * field.
     */
    public static final int    CONFERENCE_TYPE_SINGLE                       = 1;
    public static final int    CONFERENCE_TYPE_RECURRENT                    = 2;
    /**
     * In the status codes, 0 is OK, 1 to 4 match add, edit, cancel and reject in that order, and 5
     * marks an invalid conference.
     */
    public static final int    CONFERENCE_TYPE_OK                           = 0;
    public static final int    CONFERENCE_TYPE_UNKNOW_FOR_ADD               = 1;
    public static final int    CONFERENCE_TYPE_UNKNOW_FOR_EDIT              = 2;
    public static final int    CONFERENCE_TYPE_UNKNOW_FOR_CANCEL            = 3;
    public static final int    CONFERENCE_TYPE_UNKNOW_FOR_REJECT            = 4;
    public static final int    CONFERENCE_TYPE_INVALID                      = 5;
    public static final int    PROCESS_CONFERENCE_FOR_CLIENT                = 1;
    public static final int    PROCESS_CONFERENCE_FOR_OTHER                 = 2;

    public static final String CONFERENCE_REPEAT_TYPE                       = "repeatType";
    public static final String CONFERENCE_RECURRENCE_TYPE                   = "recurrenceType";
    public static final int    RECURRENT_REPEAT_TIME                        = 1;
    public static final int    RECURRENT_REPEAT_END_DATE                    = 2;

    public static final String CONFERENCE_IS_PERIOD                         = "isPeriod";
    /**
     * CONFERENCE_MMP equals CONFERENCE_TYPE_MMP at 2, and CONFERENCE_AUTOMATED equals
     * CONFERENCE_TYPE_AUTOMATED at 1; each pair holds the same value under two names. Host and
     * party roles are 1 and 2.
     */
    public static final int    CONFERENCE_MMP                               = 2;
    public static final int    CONFERENCE_HOST                              = 1;
    public static final int    CONFERENCE_PARTY                             = 2;
    public static final String CLEAR_CONFERENCE_EXPIRED_TIMESTAMP           = "clear_conference_expired_timestamp";
    public static final int    CONFERENCE_AUTOMATED                         = 1;

    /** 参与者 */
    public static final String CONFERENCE_PARTY_LIST                        = "conference_party_list";
    /**
     * CONFERENCE_PARTY_LIST is "conference_party_list" but CONFERENCE_PARTYLIST further down is
     * "partyList". PARTY_NAME uses "userName", not a party-specific key.
     */
    public static final String PARTY_ID                                     = "partyId";
    public static final String PARTY_NAME                                   = "userName";
    public static final String PARTY_ROLE                                   = "role";
    public static final String PARTY_STATUS                                 = "partyStatus";
    public static final String PARTY_EMAIL                                  = "email";

    public static final String CONFERENCE_DAY_OF_MONTH                      = "dayOfMonth";
    public static final String CONFERENCE_MONTH_OF_YEAR                     = "monthOfYear";
    public static final String CONFERENCE_DAY_OF_WEEK_MASK                  = "dayOfWeekMask";
    public static final String CONFERENCE_REPEAT_TIMES                      = "repeatTimes";
    public static final String CONFERENCE_REPEAT_END_DATE                   = "repeatEndDate";
    public static final String CONFERENCE_INTERVAL                          = "interval";
    public static final String CONFERENCE_CONF_TYPE                         = "confType";
    public static final String CONFERENCE_PEROID_PROPERTY                   = "peroidProperty";
    public static final String CONFERENCE_INSTANCE                          = "instance";
    public static final String CONFERENCE_PARTYLIST                         = "partyList";
    /**
     * Recurrence frequencies run 0 to 3: daily, weekly, monthly, and a day in the nth week of the
     * month.
     */
    public static final int    RECURRENT_FREQUENCE_DAILY                    = 0;
    public static final int    RECURRENT_FREQUENCE_WEEKLY                   = 1;
    public static final int    RECURRENT_FREQUENCE_MONTHLY                  = 2;
    public static final int    RECURRENT_FREQUENCE_MONTH_NTH                = 3;
    /**
     * The day masks are single bits from Sunday = 1 to Saturday = 64, so days combine with bitwise
     * OR. For example, Monday, Wednesday and Friday give 2 | 8 | 32 = 42, and all seven days give
     * 127. A day is present when (mask & MASK_x) != 0. For 42 and Wednesday, 42 & 8 = 8, which is
     * present.
     */
    public static final int    MASK_SUNDAY                                  = 1;
    public static final int    MASK_MONDAY                                  = 2;
    public static final int    MASK_TUESDAY                                 = 4;
    public static final int    MASK_WEDNESDAY                               = 8;
    public static final int    MASK_THURSDAY                                = 16;
    public static final int    MASK_FRADAY                                  = 32;
    public static final int    MASK_SATURDAY                                = 64;
    /**
     * 2 * 365 * 24 * 60 * 60 = 63,072,000, two years of exactly 730 days with no leap day, in
     * seconds. Scaling it to milliseconds in int arithmetic gives 63,072,000,000, which exceeds
     * Integer.MAX_VALUE (2,147,483,647), so it must be widened to long before multiplying.
     */
    public static final int    RECURRENT_CONFERENCE_EXPAND_PERIOD           = 2 * 365 * 24 * 60 * 60;
    public static final String ADDRESS_BOOK_INFO                            = "addressbookInfo";
    public static final String NEW_ADDRESS_BOOK                             = "newAddressBook";
    public static final String CANCEL_ADDRESS_BOOK_INFO                     = "cancelAddressbookInfo";
    public static final String ADDRESS_ID                                   = "addressId";
    /**
     * Reference-count changes use 0 to add and 1 to delete. Push message kinds use 1 to add and 2
     * to modify, so the two pairs differ by one.
     */
    public static final int    UPDATE_CONTACTOR_REFERENCE_COUNT_ADD         = 0;
    public static final int    UPDATE_CONTACTOR_REFERENCE_COUNT_DEL         = 1;
    public static final int    PUSH_MSG_TYPE_ADD                            = 1;
    public static final int    PUSH_MSG_TYPE_MODIFY                         = 2;
    /**
     * These response codes are 102, 130, 127 and 126. The modify code, 126, is declared after the
     * cancel code, 127.
     */
    public static final int    SELECT_PARTY_RESPONSE_CODE                   = 102;
    public static final int    BIND_HOST_PWD_RESPONSE_CODE                  = 130;
    public static final int    CANCEL_PUSH_FOR_CONFERENCE_DETAIL            = 127;
    public static final int    MODIFY_PUSH_FOR_CONFERENCE_DETAIL            = 126;
    public static final String SELECT_PARTY_NAME_LIST                       = "selectPartyNameList";
    public static final String SELECT_PARTY_LIST                            = "selectPartyList";
    public static final String OTHER_CONTACTOR                              = "otherContactor";

    /**
     * Not final: this is a single process-wide flag that starts as false when the class
     * initializes, and any code may change it.
     */
    public static boolean      isMonitoring                                 = false;

    /**
     * These codes continue EXCEPTIONTYPE_GETLOCATION through EXCEPTIONTYPE_PLANCONFERENCE, which
     * are 1 to 5, so the whole set runs 1 to 10.
     */
    public static final int    EXCEPTIONTYPE_MONITOR                        = 6;
    public static final int    EXCEPTIONTYPE_MUTE                           = 7;
    public static final int    EXCEPTIONTYPE_UNMUTE                         = 8;
    public static final int    EXCEPTIONTYPE_RECORD                         = 9;
    public static final int    EXCEPTIONTYPE_CALLOUT                        = 10;

    /**
     * Like isMonitoring, this is a non-final shared flag that starts as false.
     */
    public static boolean      receiveMonitor                               = false;

    public static final String EXPAND_RECURRENT_CONF_TIMESTAMP              = "expand_recurrent_conf_timestamp";

    /**
     * These repeat the values of CONFERENCE_MMP at 2 and CONFERENCE_AUTOMATED at 1.
     */
    public static final int    CONFERENCE_TYPE_MMP                          = 2;
    public static final int    CONFERENCE_TYPE_AUTOMATED                    = 1;

    /** 获取列表 */
    public static final int    GET_CONFERENCE_LSIT_IS_NOT_INIT              = 0;

    /**
     * List-fetch flags are 0, 1 and 2: not initial, initial, and list not needed. The completion
     * flags below are 0 and 1, and are returned under the keys "initFlag" and "overFlag".
     */
    public static final int    GET_CONFERENCE_LSIT_IS_INIT                  = 1;

    public static final int    GET_CONFERENCE_NOT_NEED_LIST                 = 2;

    public static final int    GET_LIST_IS_NOT_OVER                         = 0;

    public static final int    GET_LIST_IS_OVER                             = 1;

    /** 使用HTTPS的请求签名ID */
    public static final int[]  HTTPS_REQUEST_LIST                           = { 3, 4, 29 };

    /** 需要加密的字段 */
    public static final String[] NEED_ENCRYPT_ITEM                          = { "pwd", "hostPwd", "partyPwd" };

    /**
     * The two arrays above are final only as references; any code can reassign their elements. For
     * example, HTTPS_REQUEST_LIST[0] = 5 would drop 3 from the list for the whole process.
     * NEED_ENCRYPT_ITEM holds "pwd", "hostPwd" and "partyPwd", which match REQUEST_PWD,
     * REQUEST_HOST_PWD and RETURN_PARTY_PWD.
     */
    public static final String RETURN_INIT_FLAG                             = "initFlag";
    public static final String RETURN_OVER_FLAG                             = "overFlag";
    public static final String RETURN_PARTY_PWD                             = "partyPwd";
    /**
     * Party-list changes are 1 to add, 2 to delete and 3 to keep.
     */
    public static final int    RETURN_PARTY_LIST_ADD                        = 1;
    public static final int    RETURN_PARTY_LIST_DEL                        = 2;
    public static final int    RETURN_PARTY_LIST_KEEP                       = 3;
    /**
     * The key text is spelled "lastSyncConfListTimeStamp", although the constant's name reads
     * SYCN.
     */
    public static final String LAST_SYCN_CONF_LIST_TIME_STAMP               = "lastSyncConfListTimeStamp";
    public static final String UPDATE_TIME_STAMP                            = "updateTimeStamp";
    public static final String CLIENT_TIME_STAMP                            = "clientTimeStamp";
    public static final String STARTTIMESTAMP                               = "startTimeStamp";
    public static final String ENDTIMESTAMP                                 = "endTimeStamp";

    public static final String RETURN_CANCEL_INFO                           = "cancelConfInfo";
    public static final String RETURN_CONF_INFO                             = "confInfo";
    public static final String RETURN_ACCESS_NO_INFO                        = "accessNoInfo";
    public static final String RETURN_TIMEOUT_INFO                          = "timeOutInfo";

    /** 接入码参数 */
    public static final String ACCESSNO_VERSION_TS                          = "accessNoVersionTS";
    public static final String TIMEOUT_VERSION_TS                           = "timeOutVersionTS";
    /**
     * Access-number validity is 0 for invalid and 1 for valid, so an int left at its default reads
     * as invalid.
     */
    public static final int    ACCESSNUMBER_INVALIAD                        = 0;
    public static final int    ACCESSNUMBER_VALIAD                          = 1;
    /**
     * Each MQ URL and port comes in a plain key and a key ending in "HTTP". For example,
     * "appMQPortForClient" pairs with "appMQPortForClientHTTP". Reading the wrong member of a pair
     * gives the other endpoint.
     */
    public static final String RETURN_APPMQPORT                             = "appMQPortForClient";
    public static final String RETURN_APP_HTTP_PORT                         = "appMQPortForClientHTTP";
    public static final String RETURN_RESULTSTATUS                          = "returnStatus";
    public static final String RETURN_URL_MQCLIENT                          = "pushMQUrlForClient";
    public static final String RETURN_URL_MQCLIENT_FOR_RPC                  = "pushMQUrlForClientHTTP";
    public static final String RETURN_URL_APPCLIENT                         = "appMQUrlForClient";
    public static final String RETURN_URL_APPCLIENT_FOR_RPC                 = "appMQUrlForClientHTTP";
    /**
     * Exchange and routing-key names come in matching sets for app send, app receive and push
     * send. A push-for-app variant of each ends in "PushForClient".
     */
    public static final String RETURN_EXCHANGE_APPSEND                      = "appSendExchangeForClient";
    public static final String RETURN_EXCHANGE_APPRECEIVE                   = "appReceiveExchangeForClient";
    public static final String RETURN_EXCHANGE_PUSH_SEND                    = "pushSendExchangeForClient";
    public static final String RETURN_EXCHANGE_PUSH_SEND_FOR_APP            = "appSendExchangePushForClient";
    public static final String RETURN_ROUTINGKEY_APPSEND                    = "appSendRoutingKeyForClient";
    public static final String RETURN_ROUTINGKEY_PUSH_SEND                  = "pushSendRoutingKeyForClient";
    public static final String RETURN_ROUTINGKEY_PUSH_SEND_FOR_APP          = "appSendRoutingKeyPushForClient";
    public static final String RETURN_PUSHMQPORT                            = "pushMQPortForClient";
    public static final String RETURN_PUSH_HTTP_PORT                        = "pushMQPortForClientHTTP";
    public static final String RETURN_COUNTRY_CODE                          = "countryCode";
    public static final String RETURN_ISO_CODE                              = "isoCode";
    public static final String RETURN_ACCESS_TYPE                           = "accessNoType";
    public static final String RETURN_ACCESS_ID                             = "accessId";
    public static final String RETURN_ACCESS_NO                             = "accessNo";
    public static final String RETURN_SOFTWARE_FLAG                         = "software";
    public static final String RETURN_VALID_FLAG                            = "validFlag";
    /**
     * Version replies give a maximum and a minimum version plus a download address under
     * "softwareVersionInfo".
     */
    public static final String RETURN_SOFTWAREINFO                          = "softwareVersionInfo";
    public static final String RETURN_MAXSOFTVERSION                        = "maxVersion";
    public static final String RETURN_MINSOFTVERSION                        = "minVersion";
    public static final String RETURN_DOWNLOADADDRESS                       = "downloadAddress";
    public static final String RETURN_HOSTUSERNAME                          = "hostUserName";
    public static final String RETURN_HOST_USER_ID                          = "hostUserId";
    public static final String RETURN_HOST_NAME                             = "hostName";
    public static final String RETURN_HOST_PWD                              = "hostPwd";
    public static final String RETURN_STARTTIME                             = "startTime";
    public static final String RETURN_ENDTIME                               = "endTime";
    public static final String RETURN_SIGN_ID                               = "signId";
    public static final String RETURN_TIMEOUT                               = "timeOut";
    /**
     * Unlike its neighbours, this key's name has no RETURN_ prefix, though it is another reply
     * field.
     */
    public static final String ERROROUTTIME                                 = "erroroutTime";
    public static final String RETURN_PLATFORM                              = "platForm";
    public static final String RETURN_BILLING_CODE                          = "billingCode";
    public static final String RETURN_CALLER_PAY                            = "callerPay";
    public static final String RETURN_LIMIT_400                             = "limit400";
    public static final String RETURN_AREAR_CODE                            = "areaCode";

    /** 用户返回信息 */
    public static final String RETURN_USER_BIZlOGINNAME                     = "appUserName";
    /**
     * The reply keys for credentials differ from the stored keys. "appPwd" pairs with the stored
     * "userBizPwd", and "pushPwd" with "userPushPwd". Of these reply keys, only "partyPwd" and
     * "hostPwd" appear in NEED_ENCRYPT_ITEM.
     */
    public static final String RETURN_USER_BIZPWD                           = "appPwd";
    public static final String RETURN_USER_PUSHLOGINNAME                    = "pushUserName";
    public static final String RETURN_USER_PUSHPWD                          = "pushPwd";
    public static final String RETURN_USER_CALLINTONE                       = "callInTone";
    public static final String RETURN_USER_CALLOUTTONE                      = "callOutTone";
    public static final String RETURN_USER_CALLERPAY                        = "callerPay";
    public static final String RETURN_USER_CONFTYPE                         = "confType";
    public static final String RETURN_USER_EMAIL                            = "email";
    public static final String RETURN_USER_NAME                             = "userName";
    public static final String RETURN_USER_PARTPWD                          = "partyPwd";
    public static final String RETURN_USER_ROLE                             = "role";
    public static final String RETURN_USER_HOSTPWD                          = "hostPwd";
    /**
     * The reply key "desKey" pairs with the stored key "userDESKey".
     */
    public static final String RETURN_USER_DESKEY                           = "desKey";
    public static final String RETURN_USER_ACCOUNTTYPE                      = "accountType";
    public static final String RETURN_USER_ID                               = "userId";
    public static final String RETURN_USER_EXPIRETIME                       = "expireTime";
    public static final String RETURN_USER_SESSIONID                        = "sessionId";
    public static final String RETURN_USER_DIALOUT                          = "dialOut";
    public static final String RETURN_USER_EMAIL_ACTIVE                     = "emailActive";
    public static final String RETURN_USER_PLATFORM                         = "platForm";
    public static final String RETURN_USER_AREACODE                         = "areaCode";
    public static final String RETURN_USER_PHONE_NUM                        = "phoneNum";
    public static final String RETURN_USER_BILLINGCODE                      = "billingCode";
    public static final String RETURN_USER_LIMIT                            = "limit400";
    /**
     * VERSION_SHARED and the version keys below it, including VERSION_TIMEOUT, use snake_case
     * values, unlike the camelCase request fields.
     */
    public static final String VERSION_SHARED                               = "meetme_version";
    public static final String VERSION_CLIENT                               = "version_client";
    public static final String VERSION_ACCESS_NO                            = "version_access_no";

    /** 时间间隔 */
    public static int[]        durationTime                                 = { 15, 30, 45, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720 };

    /**
     * The durationTime array above has 17 ascending entries, from index 0 = 15 to index 16 = 720.
     * The steps are 15 up to 60, then 30 up to 180, then 60 up to 720. The field is neither final
     * nor copied, so any change to it or its elements is seen by every reader.
     */
    public static final String VERSION_TIMEOUT                              = "version_timeout";

    /** 是否是消息界面 */
    public static boolean      CURRENT_ACTIVITY_IS_MESSAGE_ACTIVITY         = false;

    /** 广播 */
    public static final String BROADCAST_ACTION_MESSAGE                     = "Has_New_Message";
    /**
     * Broadcast actions are matched by exact string, so senders and receivers must use these
     * constants rather than retyped text. The message-screen flag above is another non-final
     * static that starts as false.
     */
    public static final String BROADCAST_ACTION_UPDATE_ICON                 = "New_Message_for_update";

    /** 推送消息 */
    public static final String PUSH_INPUT_DEVICE_TOKEN                      = "deviceToken";
    /**
     * Push input types are 1 to fetch messages and 2 to send feedback. The has-message and is-over
     * fields are each a 0/1 pair where 1 means true.
     */
    public static final String PUSH_INPUT_TYPE                              = "type";
    public static final int    PUSH_INPUT_TYPE_GET_PUSH_MSG                 = 1;
    public static final int    PUSH_INPUT_TYPE_FEEDBACK                     = 2;
    public static final int    PUSH_MSG_HAS_MSG_FASE                        = 0;
    public static final int    PUSH_MSG_HAS_MSG_TRUE                        = 1;
    public static final int    PUSH_MSG_IS_OVER_FALSE                       = 0;
    public static final int    PUSH_MSG_IS_OVER_TRUE                        = 1;
    /**
     * These keys name the fields of a pushed message, its list wrappers, and the counts of colours
     * and URLs inside it.
     */
    public static final String PUSH_RETURN_CLICK                            = "click";
    public static final String PUSH_RETURN_COLOR                            = "color";
    public static final String PUSH_RETURN_COLOR_COUNT                      = "colorCount";
    public static final String PUSH_RETURN_COLOR_WORD                       = "colorWord";
    public static final String PUSH_RETURN_CONTENT                          = "content";
    public static final String PUSH_RETURN_EXPIRED                          = "expired";
    public static final String PUSH_RETURN_HAS_MSG                          = "hasMsg";
    public static final String PUSH_RETURN_IF_OVER                          = "ifOver";
    public static final String PUSH_RETURN_MSG_BODY                         = "msgBody";
    public static final String PUSH_RETURN_MSG_ID                           = "msgId";
    public static final String PUSH_RETURN_MSG_SUMMARY                      = "msgSummary";
    public static final String PUSH_RETURN_PARA                             = "para";
    public static final String PUSH_RETURN_PUSH_ID                          = "pushId";
    public static final String PUSH_RETURN_PUSH_ID_LIST                     = "pushIdList";
    public static final String PUSH_RETURN_PUSH_LIST                        = "pushList";
    public static final String PUSH_RETURN_SENDER                           = "sender";
    public static final String PUSH_RETURN_SENDE_TIME                       = "sendTime";
    public static final String PUSH_RETURN_URL                              = "url";
    public static final String PUSH_RETURN_URL_COUNT                        = "urlCount";
    /**
     * Push actions use 2 to 6 and 8 to 9; 1 and 7 are not defined.
     */
    public static final int    PUSH_ACTION_SEND_EMAIL                       = 2;
    public static final int    PUSH_ACTION_SEND_TRAIL                       = 3;
    public static final int    PUSH_ACTION_TRY_HOST                         = 4;
    public static final int    PUSH_ACTION_HOST_LOGIN                       = 5;
    public static final int    PUSH_ACTION_SHOW_IMAGE                       = 6;
    public static final int    PUSH_ACTION_CALL_SERVICE                     = 8;
    public static final int    PUSH_ACTION_OPEN_BROWSER                     = 9;
    /**
     * Push message kinds run 71 to 79 and 81 to 89, with 80 unused, then a separate band from 101
     * to 104. The value 102 is also SELECT_PARTY_RESPONSE_CODE in another group.
     */
    public static final int    PUSH_NEW_CONFERENCE_MESSAGE                  = 71;
    public static final int    PUSH_MODIFY_CONFERENCE_MESSAGE               = 72;
    public static final int    PUSH_DELETE_CONFERENCE_MESSAGE               = 73;
    public static final int    PUSH_USING_FREQUENCY_DECREASE_MESSAGE        = 74;
    public static final int    PUSH_ONE_MONTH_NOT_USER_MESSAGE              = 75;
    public static final int    PUSH_GUIDE_USER_INSTALL_PC_PLUGIN_MESSAGE    = 76;
    public static final int    PUSH_REMIND_HOST_MESSAGE                     = 77;
    public static final int    PUSH_HOST_PWD_CHANGED_MESSAGE                = 78;
    public static final int    PUSH_REJECT_CONFERENCE_MESSAGE               = 79;
    public static final int    PUSH_AFTER_RECORDING_MESSAGE                 = 81;
    public static final int    PUSH_USE_TO_EXPIRE_MESSAGE                   = 82;
    public static final int    PUSH_USE_FOR_EXPIRE_MESSAGE                  = 83;
    public static final int    PUSH_TWO_MONTH_PROMOTION_MESSAGE             = 84;
    public static final int    PUSH_MARKETING_MESSAGE                       = 85;
    public static final int    PUSH_AFTER_USE_IT_MESSAGE                    = 86;
    public static final int    PUSH_RECOMMEND_FRIENDS_MESSAGE               = 87;
    public static final int    PUSH_INSTALLED_BUT_NOT_USE_MESSAGE           = 88;
    public static final int    PUSH_JUST_ONLY_INSTALLED_CLIENT_MESSAGE      = 89;
    public static final int    PUSH_LOGIN_WELCOM_MEESAGE                    = 101;
    public static final int    PUSH_INVITE_FRIENDS_MESSAGE                  = 102;
    public static final int    PUSH_INPUT_ACCOUTN_MEESAGE                   = 103;
    public static final int    PUSH_TRY_ACCOUNT_MEESAGE                     = 104;

    /**
     * Area codes are kept as strings so leading zeros survive. Integer.parseInt("010") would give
     * 10.
     */
    public static final String AREACODE_DEFAULT                             = "010";
    public static final String AREACODE_FZZ                                 = "400";
    public static final String AREACODE_DEFAULT_BJ_CN                       = "1000";
    public static final String AREACODE_DEFAULT_BJ_FR                       = "2000";
    public static final String ISOCODE_DEFAULT                              = "CN";
    /**
     * The access numbers come in EN and CN pairs named ONE, TWO and FOUR. Each is a '+' followed
     * only by digits.
     */
    public static final String ACCESSNUM_SUMMITONE_EN                       = "+861000000001";
    public static final String ACCESSNUM_SUMMITONE_CN                       = "+861000000002";
    public static final String ACCESSNUM_SUMMITTWO_EN                       = "+861000000003";
    public static final String ACCESSNUM_SUMMITTWO_CN                       = "+861000000004";
    public static final String ACCESSNUM_SUMMITFOUR_EN                      = "+85200000001";
    public static final String ACCESSNUM_SUMMITFOUR_CN                      = "+85200000002";

}
