/*
 * Holds only public int constants that give numeric codes for results and failures, and there is
 * no logic that maps, checks or converts them. The codes fall into families marked by name prefix:
 * RESULT_, CONFERENCE_, UCC_, UCAC_, FT_, DATABASE_ and others. Each family draws on its own
 * range, but the ranges overlap across families, so a bare number only has meaning together with
 * the interface that returned it. Several numbers are declared under more than one name, for
 * example 0, -1, 1201 and 1010. All are compile-time constants that javac copies into each
 * caller's class file, so changing a value needs every caller rebuilt.
 */
package com.sellelor.uc.base.common;

/**
 * 错误码常量定义
 * 
 */
public final class ErrorCodeConstants {
    /**
     * 错误码，表示其他的错误
     */
    public static final int ERROR_REQUEST_FAIL = -2;

    /**
     * 错误码，表示参数错误
     */
    public static final int ERROR_CONF_PARAM_ILLEGALL = -1;

    /**
     * 数据库存储空间不足
     */
    public static final int DATABASE_NOSPACE_ERRORCODE = 151;

    /**
     * 数据库权限异常
     */
    public static final int DATABASE_FILEACCESS_ERRORCODE = 153;

    /**
     * 数据库连接失败或者关闭
     */
    public static final int DATABASE_CONNECTION_ERRORCODE = 150;

    /**
     * 表缺失数据某一列
     */
    public static final int DATABASE_NOCOLUMN_ERRORCODE = 152;

    /**
     * 违反数据库约束
     */
    public static final int DATABASE_CONSTRAINT_ERRORCODE = 154;

    /**
     * 数据库忙
     */
    public static final int DATABASE_LOCKED_ERRORCODE = 155;

    /**
     * 数据库SQL语句不可执行
     */
    public static final int DATABASE_SQLEXCEPTION_ERRORCODE = 156;

    /**
     * 数据位置不在正确的位置
     */
    public static final int DATABASE_CURSOR_ERRORCODE = 157;

    /**
     * 在缓存和数据库中没有找到对应的数据
     */
    public static final int DATABASE_NODATA_ERRORCODE = 158;

    /**
     * 数据库操作未知异常
     */
    public static final int DATABASE_ERRORCODE = 159;

    /**
     * 190 is the only code in the 19x band and sits apart from the DATABASE_ codes 150 to 159
     * declared above.
     */
    public static final int MQ_CONNECT_ERRORCODE = 190;
    /**
     * Codes 201 to 204 cover local storage and file access, and each follows the previous one by
     * 1.
     */
    public static final int DISK_NO_SPACE_ERRORCODE = 201;
    public static final int SDCARD_NOT_FOUND_ERRORCODE = 202;
    public static final int FILE_NOTFOUND_ERRORCODE = 203;
    public static final int FILE_NOT_INVALID = 204;
    /**
     * 1201 is also the value of RESULT_CONFERENCE_PRODUCT_NO_SUPPORT and
     * ERROR_CONF_NO_SUPPORT_PRODUCT, so a received 1201 alone can't say which of the three is
     * meant. A switch can list only one of these names as a case label, because duplicate case
     * values won't compile.
     */
    public static final int MESSAGE_CANNOTSAVE_ERRORCODE = 1201;
    /**
     * 联系人忙，请稍候重试
     */
    public static final int RESULT_CONTACTER_UPDATING = 5001;

    /**
     * 找不到联系人
     */
    public static final int RESULT_CONTACTER_NO_THE_CONTACTER = 5002;

    /**
     * 联系人简要信息没有对应的详细信息
     */
    public static final int RESULT_CONTACTER_NO_CONTACTER_DETAIL = 5003;

    /** 操作成功 */
    public static final int RESULT_OK = 0;
    /** 操作失败 */
    public static final int RESULT_FAILURE = -1;

    /** 用户自定义代码获取失败 */
    public final static int CONFERENCE_CUSTOMCODE_GET_FAILURE = 1008;
    /** 转发视频会议失败 */
    public final static int CONFERENCE_FORWARD_ERROR = 4051;
    /** 邮箱无效 */
    public final static int RESULT_EMAIL_INVALID = 3002;
    /** 未绑定邮箱 */
    public final static int RESULT_EMAIL_NULL = 3001;
    /** 邮箱字符超长 */
    public final static int RESULT_EMAIL_TOOLONG = 3003;
    /** 邮箱最后一个字符是'.' */
    public final static int RESULT_EMAIL_LAST_CHARS_IS_DOT = 3004;
    /** 邮箱中'.'超过最大数量 */
    public final static int RESULT_EMAIL_NOT_TWO_DOT = 3005;
    /** 电话号码不能为空 */
    public final static int RESULT_PHONENUM_NULL = 3006;
    /** 国家码错误 */
    public final static int RESULT_PHONENUM_COUNTRY_CODE_ERROR = 3007;
    /** 分机号错误 */
    public final static int RESULT_PHONENUM_EXT_NO_ERROR = 3008;
    /** 电话号码无效 */
    public final static int RESULT_PHONENUM_INVALID = 3009;
    /** 电话号码长度不合法 */
    public final static int RESULT_PHONENUM_LENGTH_ERROR = 3010;
    /** 用户名为空 */
    public final static int RESULT_USERNAME_NULL = 3011;
    /** 用户名无效 */
    public final static int RESULT_USERNAME_INVALID = 3012;
    /** 用户名超过最大长度 */
    public final static int RESULT_USERNAME_LENGTH_ERROR = 3013;
    /** 密码不能为空 */
    public final static int RESULT_PASSWORD_NULL = 3020;
    /** 密码无效 */
    public final static int RESULT_PASSWORD_INVALID = 2021;
    /** 电话会议-号码不能为空 */
    public final static int RESULT_CONFERENCE_PHONE_EMPTY = -100;
    /** 不支持该产品 */
    public final static int RESULT_CONFERENCE_PRODUCT_NO_SUPPORT = 1201;
    /** 电话会议呼出失败 */
    public final static int RESULT_CONFERENCE_CALL_OUT_FAIL = 1202;
    /** 会议名称不能为空 */
    public final static int RESULT_CONFERENCE_NAME_NULL = 3014;
    /** 会议名称包含非法字符 */
    public final static int RESULT_CONFERENCE_NAME_INVALID = 3015;
    /** 会议名称超过最大长度 */
    public final static int RESULT_CONFERENCE_NAME_LENGTH_ERROR = 3016;

    /** 反馈信息为空 */
    public final static int FEEDBACK_MSG_IS_NULL = 3018;

    /** 用户所在国家为空 */
    public final static int RESULT_USER_RESIDENCE_IS_NULL = 3017;

    /** 群组结果，失败原因描述：群组成员达到限制。 */
    public static final int RESULT_GROUP_MEMBERCOUNT_REACH_LIMIT = 10362;

    /** 群组结果，失败原因描述：群组达到限制。 */
    public static final int RESULT_GROUP_COUNT_REACH_LIMIT = 10363;

    /** 群组过大 */
    public static final int ERROR_GROUP_TOO_LARGE = 10443;

    /**
     * 3019 falls in the input-check band 3001 to 3020, with the email, phone number, user name and
     * conference name codes declared earlier.
     */
    public final static int RESULT_PARTY_PWD_IS_NULL = 3019; // 入会密码为空

    /**
     * The 91xx codes come in success and failure pairs one apart, from MODIFY_USERNAME at
     * 9100/9101 up to 9116. The delete pair 9117/9118 and 9119 come after CHECK_VERSION_FAILURE
     * numerically, even though they are declared above it.
     */
    public final static int MODIFY_EMAIL_SUCCESS = 9102; // 修改邮箱成功
    public final static int MODIFY_EMAIL_FAILURE = 9103; // 修改邮箱失败
    public final static int MODIFY_COUNTRYCODE_PHONE_SUCCESS = 9104; // 修改国家码和手机号成功
    public final static int MODIFY_COUNTRYCODE_PHONE_FAILURE = 9105; // 修改国家码和手机号失败
    public final static int ADD_PARTY_PWD_SUCCESS = 9106; // 添加会议室入会密码成功
    public final static int ADD_PARTY_PWD_FAILURE = 9107; // 添加会议室入会密码失败
    public final static int MODIFY_PARTY_PWD_SUCCESS = 9108; // 修改会议室入会密码成功
    public final static int MODIFY_PARTY_PWD_FAILURE = 9109; // 修改会议室入会密码失败
    public final static int DEL_PARTY_PWD_SUCCESS = 9117; // 删除入会密码成功
    public final static int DEL_PARTY_PWD_FAILURE = 9118; // 删除入会密码失败
    /**
     * 9119 has no matching success code in this class, unlike the pairs around it.
     */
    public final static int REBIND_HOST_PWD_FAILURE = 9119; // 重新绑定主持人密码失败
    public final static int SUBMIT_FEEDBACK_SUCCESS = 9110; // 提交反馈成功
    public final static int SUBMIT_FEEDBACK_FAILURE = 9111; // 提交反馈失败
    public final static int SET_CALLIN_TONE_SUCCESS = 9112; // 设置音频会议来话铃声成功
    public final static int SET_CALLIN_TONE_FAILURE = 9113; // 设置音频来话铃声失败
    public final static int SET_CALLOUT_TONE_SUCCESS = 9114; // 设置音频会议去话铃声成功
    public final static int SET_CALLOUT_TONE_FAILURE = 9115; // 设置音频会议去话铃声失败
    /**
     * 9116 stands alone as a failure code and has no success partner.
     */
    public final static int CHECK_VERSION_FAILURE = 9116; // 检查软件的最新版本失败

    /**
     * 9100 and 9101 are the lowest values of the 91xx pairs that begin at MODIFY_EMAIL_SUCCESS.
     */
    public final static int MODIFY_USERNAME_SUCCESS = 9100;
    public final static int MODIFY_USERNAME_FAILURE = 9101;
    /**
     * 1006 belongs to the 10xx conference band, which also holds CONFERENCE_SERVER_CONNECT_FAILURE
     * at 1007 and the user-defined code failure at 1008.
     */
    public final static int CONFERENCE_ACCOUNT_NOT_BINDING = 1006;
    /**
     * This is one of the few negative codes. Comparing a result with zero or with RESULT_FAILURE
     * (-1) won't isolate it.
     */
    public final static int CONFERENCE_GROUPMEM_ALL_PATLIST = -7028;
    /** 会议不存在 */
    public final static int CONFERENCE_IS_NOT_EXITS = 1010;

    /** 用户不存在 */
    public static final int USER_NOT_EXIST = 6004;

    /** 该账号已参加其他会议，不能重复加入 */
    public final static int CONFERENCE_ACCOUNT_ALREADY_IN_USE = 1031;
    /** 系统错误 */
    public static final int UCC_BUSINESS_ERRORCODE = 175;

    /** 该主持人账号已在会议中 */
    public final static int CONFERENCE_HOSTER_IN_MEETING = 1045;
    /** 会议提前开始时间超出限制 */
    public final static int CONFERENCE_START_OVER_45MIN = 1044;
    /** 会议正在进行中 */
    public final static int CONFREENCE_IN_PROGRESS = 1013;
    /** 会议记录不存在。 */
    public final static int CONFERENCE_RECORD_NOT_EXIST = 1015;

    /** 该与会者已在会议中 */
    public final static int CONFERENCE_MEMBER_IN_MEETING = 1046;
    /** 服务器连接失败 */
    public final static int CONNECTION_SERVER_FAILURE = 30001;
    /** 连接超时 */
    public final static int CONNECTION_TIME_OUT = 30002;

    /**
     * The 201xx codes come from the account and password path. Most plain 101xx password codes
     * below have a counterpart with the _CAS suffix, for example NOTSAMEASOLD_ERROR 10126 against
     * 20117.
     */
    public static final int UCC_CODESEND_FREQUENTLY_HOUR = 20136;
    /**
     * 20137 comes right after the hourly send-limit code 20136, while the general send-frequency
     * code is 20109.
     */
    public static final int UCC_CODESEND_EXPIRE_ERROR = 20137;
    public static final int UCC_CODESEND_FREQUENTLY_ERROR = 20109;
    public static final int UCC_FORGOTPWD_CODEINPUT_ERROR = 20114;
    public static final int UCC_PWDMODIFY_OLDPWD_ERROR = 10110;
    public static final int UCC_PWDMODIFY_NOTSAMEASOLD_ERROR = 10126;
    public static final int UCC_PWDMODIFY_NOTSAMEAS_NOLD_ERROR = 10130;
    /**
     * 20103 is also UCC_FORGOTPWD_ACCOUNT_ERROR, so a password lookup failure and a
     * forgotten-password account error arrive as the same number.
     */
    public static final int UCC_LOOKUP_PWD_ERROR_CAS = 20103;
    public static final int UCC_LOGIN_SITEURL_UNDEFINED_CAS = 20105;
    /**
     * 10109 sits just below UCC_PWDMODIFY_OLDPWD_ERROR at 10110. Its _CAS form is 20121.
     */
    public static final int UCC_PWDMODIFY_FAILURE = 10109;
    public static final int UCC_NOT_ALLOWCHANGE_PASSWORD = 20113;
    public static final int UCC_PWDMODIFY_NOTSAMEASOLD_ERROR_CAS = 20117;
    public static final int UCC_PWDMODIFY_NOTSAMEAS_NOLD_ERROR_CAS = 20120;
    public static final int UCC_PWDMODIFY_FAILURE_CAS = 20121;

    /**
     * The length check and the three TYPE checks use the consecutive codes 10146 to 10149. Their
     * _CAS forms are 20126, then 20128 to 20130.
     */
    public static final int UCC_PWDMODIFY_LENGTH_INVALID = 10146;
    public static final int UCC_PWDMODIFY_TYPE1_INVALID = 10147;
    public static final int UCC_PWDMODIFY_TYPE2_INVALID = 10148;
    public static final int UCC_PWDMODIFY_TYPE3_INVALID = 10149;
    /**
     * Between the _CAS length code 20126 and TYPE1 at 20128, no name in this class uses 20127.
     */
    public static final int UCC_PWDMODIFY_LENGTH_INVALID_CAS = 20126;
    public static final int UCC_PWDMODIFY_TYPE1_INVALID_CAS = 20128;
    public static final int UCC_PWDMODIFY_TYPE2_INVALID_CAS = 20129;
    public static final int UCC_PWDMODIFY_TYPE3_INVALID_CAS = 20130;

    /**
     * 10128 reports a wrong login password. The UCC_PWDMODIFY_ codes cover a failed password
     * change instead.
     */
    public static final int UCC_LOGIN_PWD_ERROR = 10128;
    /**
     * This has the same value as UCC_LOOKUP_PWD_ERROR_CAS, 20103.
     */
    public static final int UCC_FORGOTPWD_ACCOUNT_ERROR = 20103;
    public static final int UCC_FORGOTPWD_CODESEND_ERROR = 10426;
    public static final int UCC_FORGOTPWD_MOBILE_IS_NOT_EXIST = 20125;
    public static final int UCC_FORGOTPWD_CODESEND_ACCOUNT_ERROR = 20104;
    /**
     * 10428 is close to UCC_FORGOTPWD_CODESEND_ERROR at 10426, but the two come from different
     * steps of the password flow.
     */
    public static final int UCC_PWDMODIFY_ERROR = 10428;
    public static final int UCC_LOGIN_ACCOUNT_PATTERN_ERROR = 10135;
    /**
     * The login-check codes 10134, 10135 and 10136 cover an empty field, a bad account pattern and
     * a failed lookup.
     */
    public static final int UCC_LOGIN_PARAM_EMPTY = 10134;
    public static final int UCC_LOGIN_LOOKUP_FAILURE = 10136;
    /**
     * 10101 is also the value of UCC_RESPONSE_SESSION_TIMOUT, which is documented as needing a
     * fresh login. A check for either name matches both.
     */
    public static final int UCC_LOGIN_SESSION_TIMEOUT = 10101;
    public static final int UCC_LOGIN_SITEURL_UNDEFINED = 10437;
    /**
     * The login account codes 1001 to 1003 sit just below CONFERENCE_CONFLICT_WITH_OTHER_MEETING
     * at 1004.
     */
    public static final int UCC_LOGIN_PWD_EXPIRED = 1001;
    public static final int UCC_LOGIN_PWD_COMPLEX_ERROR = 1002;
    public static final int UCC_LOGIN_ACCOUNT_DISABLE = 1003;

    /**
     * 3002 is also RESULT_EMAIL_INVALID, so a password complexity failure and an invalid email
     * share one value.
     */
    public static final int UCC_PWDMODIFY_COMPLEX_ERROR = 3002;
    /** 获取接入号码失败 */
    public static final int ERROR_GET_ACESS_NUM_FAIL = 4001;
    /**
     * 7031 differs from ERROR_LOGIN_FAILED at 7037, even though the names are close. Pick one by
     * its value.
     */
    public static final int ERROR_LOGINFAILED = 7031;
    /**
     * 4002 follows 4001, which two names share: ERROR_GET_ACESS_NUM_FAIL and ERROR_MONITOROUTTIME.
     */
    public static final int ERROR_PSTNDISCONNECT = 4002;
    /**
     * The 80xx codes, including 8014 and 8040 further down, belong to the conference and monitor
     * path.
     */
    public static final int ERROR_MEETERNUMOUT = 8051;
    public static final int ERROR_CONNECTSERVICEASKING = 8052;
    public static final int ERROR_PWDERROR = 8014;
    /**
     * 6007 shares the 60xx band with USER_NOT_EXIST at 6004.
     */
    public static final int ERROR_COUNTFAILED = 6007;
    /**
     * 7029 and 7030 sit just below ERROR_LOGINFAILED at 7031.
     */
    public static final int ERROR_LOGIN_OUTTIME = 7029;
    public static final int ERROR_NOLOGIN = 7030;

    /**
     * 4050 is one below CONFERENCE_FORWARD_ERROR at 4051.
     */
    public static final int ERROR_REJECT_CONF_IS_NOT_EXIST = 4050;

    /** 会议操作错误 */
    public static final int ERROR_CONF_DO_ERROR = 1202;
    /**
     * 1203 and 1206 extend the 120x codes, where 1201 has three names and 1202 has two.
     */
    public static final int ERROR_CONF_NO_OWNERSHIP = 1203;
    public static final int ERROR_CONF_PART_PASSWORD_ERROR = 1206;

    /** 会议被锁定 */
    public static final int ERROR_MEETLOCKED = 8040;
    /** 会议室无权限 */
    public static final int CONFERENCE_NO_PERSSION = 1051;

    /** 主持人同一时间入不同视频会议 */
    public final static int CONFERENCE_USER_IN_MEETING = 1035;

    /** 邮箱已激活 */
    public static final int EMAIL_HAS_ALREADY_ACTIVED = 9021;

    /**
     * The group and document codes 301 to 303 are three-digit values and come one after another.
     */
    public static final int UCC_GROUP_QUIT_ERROR = 301;
    public static final int UCC_GROUP_END_ERROR = 302;
    public static final int UCC_DOCUMENT_INVALID_ERROR = 303;

    /**
     * The 102xx and 104xx codes cover conversation and messaging. Quitting a group in messaging is
     * 10450, while the standalone quit code is 301.
     */
    public static final int UCC_CONVERSATION_ERROR = 10240;
    public static final int UCC_SENDMSG_GROUPEND_ERROR = 10243;
    public static final int UCC_SENDMSG_GROUPQUIT_ERROR = 10450;
    /**
     * 10509 reports an existing contact, which differs from the RESULT_CONTACTER_ codes at 5001 to
     * 5003.
     */
    public static final int UCC_CONTACTERADD_ALREADY_EXIST = 10509;
    public static final int UCC_FILE_NOT_EXIST_ERROR = 10902;
    /**
     * 4010 is a four-digit code even though its name carries the UCC_ prefix that mostly marks
     * five-digit codes.
     */
    public static final int UCC_QUERY_MSGLIST_ERROR = 4010;
    /**
     * 1053 is the opposite case of CONFERENCE_GRANT_RELATIONSHIP_NOTEXIST at 1060.
     */
    public static final int CONFERENCE_GRANT_RELATIONSHIP_EXIST = 1053;

    /**
     * 10369 sits near the group limits 10362 and 10363 and counts multi-person chats.
     */
    public static final int RESULT_MULTICHAT_COUNT_REACH_LIMIT = 10369;

    /**
     * 10151 and 10152 come one after another. 10155, declared below, belongs to the same 1015x
     * band.
     */
    public static final int UCC_COMMIT_PARAM_ERROR = 10151;
    public static final int UCC_VERSION_NEED_UPDATE = 10152;

    /**
     * The 17x codes fill 170 to 176, plus 178 and 179, and cover network, server response, parsing
     * and system failures.
     */
    public static final int UCC_NETWORK_CONNECT_ERRORCODE = 171;
    /**
     * 170 is one below the network connect code 171.
     */
    public static final int UCC_NONETWORK_ERRORCODE = 170;

    public static final int UCC_ACCOUNTVERIFY_IS_LDAP_AUTHORIZE = 10155;
    /** 错误码，监控超时 */
    public static final int ERROR_MONITOROUTTIME = 4001;
    /** 系统错误 */
    public static final int UCC_LOCAL_BUSINESS_ERRORCODE = 176;

    /**
     * This is 7037, not 7031 as used by ERROR_LOGINFAILED.
     */
    public static final int ERROR_LOGIN_FAILED = 7037;

    /**
     * 1016 lies inside the 1010 to 1036 conference band declared around it.
     */
    public static final int CONFERENCE_MEMBERS_GT_200 = 1016;
    public static final int CONFERENCE_CREATE_FAILURE = 1018;
    public static final int CONFERENCE_ALREADY_ENDED = 1020;
    public static final int CONFERENCE_CANCEL_FAILURE = 1021;
    public static final int CONFREENCE_NOT_START = 1012;
    public static final int CONFREENCE_OUT_DATE = 1014;
    public static final int CONFERENCE_IN_MEETING = 1055;
    /**
     * 1010 is also CONFERENCE_IS_NOT_EXITS, so either name matches the same result.
     */
    public static final int CONFERENCE_NOT_EXIST = 1010;
    public static final int CONFERENCE_UPDATE_FAILURE = 1019;
    public static final int CONFERENCE_JOIN_NOT_START = 1030;
    /**
     * 1023 reports a cancelled conference, while 1021 reports a failed cancel.
     */
    public static final int CONFERENCE_ALREADY_CANCELED = 1023;
    public static final int CONFERENCE_MEMBER_ALREADY_JOIN = 1025;
    /**
     * 1034 is close to CONFERENCE_PWD_ERROR at 1028, but the two cases differ.
     */
    public static final int CONFERENCE_PASSWORD_NOT_EXIST = 1034;

    public static final int CONFERENCE_PWD_ERROR = 1028;
    public static final int CONFERENCE_MEMBERS_FULL = 1029;
    /**
     * 1018 is also CONFERENCE_CREATE_FAILURE, so a calendar failure and a failed conference
     * creation look alike.
     */
    public static final int CALENDAR_OPERATE_FAILURE = 1018;
    public static final int CONFERENCE_ACCOUNT_NOTMATCH_CONFID = 1026;
    public static final int CONFERENCE_CONFLICT_WITH_OTHER_MEETING = 1004;
    /**
     * 1017 falls between 1016 and 1018 among the conference creation checks.
     */
    public static final int CONFREENCE_TIME_NOT_GT_CURRENTTIME = 1017;
    /**
     * 1032 is a different code from CONFERENCE_START_OVER_45MIN at 1044, even though both limit an
     * early start.
     */
    public static final int CONFERENCE_BEFORESTART_GT_30MIN = 1032;
    /**
     * 1033 follows 1032 and covers the length limit, not the start time.
     */
    public static final int CONFERENCE_DURATION_GT_24HOUR = 1033;
    public static final int CONFERENCE_NOT_ALLOW_JOIN = 1036;
    public static final int CONFERENCE_GRANT_RELATIONSHIP_NOTEXIST = 1060;
    /**
     * 1048 reports an already locked conference, while ERROR_MEETLOCKED at 8040 reports that a
     * conference is locked.
     */
    public static final int CONFERENCE_ALREADY_LOCKED = 1048;

    /**
     * 500 is the only code in the 5xx band here, apart from the request method code 405.
     */
    public static final int SUBMIT_WEIBO_NO_RIGHT = 500;

    /** 语音会议起始时间错误 */
    public final static int ERROR_START_TIME_ERROR = 50502;

    /** 语音会议结束日期错误 */
    public final static int ERROR_END_DATE_ERROR = 50505;

    /** 建立会议与监控失败 */
    public final static int MONITOR_CONF_JNIJOIN_ERROR = 8001;
    /** 联系服务器失败 */
    public final static int MONITOR_CONTACTSERVICEFAILED = 8023;

    /**
     * 错误码，表示连接UMS失败
     */
    public static final int UCC_CONNECT_UMS_ERROR = 2001;

    /**
     * 错误码，表示连接数据库失败
     */
    public static final int UCC_CONNECT_DB_ERROR = 3001;

    /**
     * 错误码该接口不允许的请求方法
     */
    public static final int UCC_REQUEST_METHOD_ERROR = 405;

    /**
     * 错误码，表示json的转换错误
     */
    public static final int UCC_JSON_PARSE_ERRORCODE = 174;

    /**
     * 错误码，表示ICALENDAR的转换错误
     */
    public static final int UCC_ICALENDAR_PARSE_ERRORCODE = 179;

    /**
     * 错误码，表示WEB登录登录连接成功
     */
    public static final int UCAC_WEB_CONNECT_SUCCESS = 10;

    /**
     * 错误码，表示服务器返回调用是失败
     */
    public static final int UCC_HTTP_RESPONSE_ERROR = 178;
    /**
     * 错误码，表示服务器响应异常
     */
    public static final int UCC_SERVER_RESPONSE_ERRORCODE = 173;

    /**
     * 错误码，表示调用失败
     */
    public static final int UCAC_FAILURE = -1;

    /**
     * 错误码，表示调用是成功
     */
    public static final int UCAC_SUCCESS = 0;

    /**
     * 错误码，调用接口时传递错误参数
     */
    public static final int UCAC_INPUT_ERROR = 1;

    /**
     * 发送消息异常
     */
    public static final int UCAC_SEND_ERROR = 4;

    /**
     * 错误码，响应超时
     */
    public static final int UCC_RESPONSE_TIMEOUT_ERRORCODE = 172;

    /**
     * 表示SDK与UCAS连接成功，可以使用登录接口
     */
    public static final int UCAC_UCAS_CONNECT_SUCCESS = 11;

    /**
     * The UCAC_ connection codes run 10, 11, 15, 16 and 17, and the codes 2 to 9 and 12 to 14 lie
     * between them. The low numbers overlap the FT_ transfer codes, for example 5 and 6.
     */
    public static final int UCAC_US_CONNECT_FAILED = 15;

    /**
     * 错误码，表示会话超时，需要重新登录，做注销操作
     */
    public static final int UCC_RESPONSE_SESSION_TIMOUT = 10101;

    /**
     * 错误码，表示会议不属于GNET
     */
    public static final int ERROR_CONF_IS_NOT_GNET = -1104;

    /**
     * 错误码，表示没有获取到用户信息
     */
    public static final int LOGIN_GET_USERINFO_FAILURE = 1101;

    /**
     * 错误码，表示连接数据中心失败
     */
    public static final int UCAC_DS_CONNECT_FAILED = 16;

    /**
     * 错误码，表示正在连接
     */
    public static final int UCAC_DS_CONNECTING = 17;

    /*
     * 错误码表示无效的调用对象
     */
    public static final int UCAC_INVALID_OBJECT = 2;

    /*
     * 错误码表示呼叫发生错误
     */
    public static final int UCAC_CALL_ERROR = 3;

    /*
     * 错误码表示http断开连接
     */
    public static final int UCAC_HTTP_DISCONNECT = 6;

    /*
     * 错误码表示网络不可用
     */
    public static final int UCAC_NET_DISABLED = 7;

    /*
     * 错误码表示无效的CNAME
     */
    public static final int UCAC_CNAME_INVALID = 8;

    /*
     * 错误码表示无效的sessionid
     */
    public static final int UCAC_SESSIONID_INVALID = 9;

    /*
     * 错误码表示无效的队列
     */
    public static final int UCAC_QUEUE_INVALID = 12;

    /**
     * 所需资源不足
     */
    public static final int UCAC_SHORT_RESOURCE = 13;

    /*
     * 错误码表示http服务器未接受调用方法
     */
    public static final int UCAC_METHOD_NOT_ALLOWED = 14;

    /**
     * 接收异常
     */
    public static final int UCAC_RECEIVE_ERROR = 5;

    /**
     * 7039 and 7040 continue the 70xx band after ERROR_LOGIN_FAILED at 7037.
     */
    public static final int ERROR_NUM_MANAGEROTHER = 7039;

    public static final int ERROR_NUM_ENTEROTHER = 7040;

    /**
     * 1007 sits between CONFERENCE_ACCOUNT_NOT_BINDING at 1006 and the user-defined code failure
     * at 1008.
     */
    public static final int CONFERENCE_SERVER_CONNECT_FAILURE = 1007;
    /**
     * This is the third name for 1201, with MESSAGE_CANNOTSAVE_ERRORCODE and
     * RESULT_CONFERENCE_PRODUCT_NO_SUPPORT.
     */
    public static final int ERROR_CONF_NO_SUPPORT_PRODUCT = 1201;

    /**
     * 错误码，文件目录不存在
     */
    public static final int PARAM_DIRNOTEXIST_ERRORCODE = 104;

    /**
     * 错误码，文件不存在
     */
    public static final int PARAM_FILENOTEXIST_ERRORCODE = 103;

    /**
     * 错误码，文件合法性验证不通过
     */
    public static final int PARAM_PATTERN_ERRORCODE = 102;

    /**
     * 错误码，参数为空
     */
    public static final int PARAM_EMPTY_ERRORCODE = 101;

    /**
     * 服务器空间已满
     */
    public static final int FT_ERROR_SPACE_NOT_ENOUGH = 5;

    /**
     * 服务器异常
     */
    public static final int FT_ERROR_SERVER_EXCEPTION = 6;
    /**
     * 传输参数错误
     */
    public static final int FT_ERROR_PARAMETER = 11;
    /**
     * 网络会话异常
     */
    public static final int FT_ERROR_NETSESSION_EXCEPTION = 3;
    /**
     * 33 is a different code from the session code FT_ERROR_NETSESSION_EXCEPTION at 3.
     */
    public static final int FT_ERROR_NETCONNECT_EXCEPTION = 33;

    /**
     * 安全文件系统服务未开启
     */
    public static final int FT_ERROR_FS_SERVICE_NOTOPEN = 20;

    /**
     * 安全文件系统权限不足
     */
    public static final int FS_ERROR_DEL_PERMISSION = 21;
    /**
     * p2p传输系统服务未开启
     */
    public static final int FT_ERROR_P2P_SERVICE_NOTOPEN = 21;

    /** P2P回调成功 */
    public static final int FT_P2P_CALLBACK_OK = 1;

    /**
     * 没有可用空闲工作线程
     */
    public static final int FT_ERROR_NO_IDLE_WORK_THREAD = 23;
    /**
     * 任务不存在
     */
    public static final int FT_ERROR_TASK_NOT_EXIST = 22;
    /**
     * 24 and 25 follow the thread and task codes 23 and 22 in the worker band.
     */
    public static final int FT_ERROR_WORK_EVENT_EXCEPTION = 24;
    public static final int FT_ERROR_WORK_THREAD_EXCEPTION = 25;
    /**
     * 0 is also RESULT_OK and UCAC_SUCCESS, so success reads the same across these families.
     */
    public static final int FT_OK = 0;
    /**
     * FT_FAIL, FT_FINISH and FT_P2P_CALLBACK_OK all equal 1, so a value of 1 alone doesn't say
     * which of them applies.
     */
    public static final int FT_FAIL = 1;
    public static final int FT_FINISH = 1;
    /**
     * FT_WAIT (2) and FT_SUCCEED_FINISH (3) reuse the small numbers of the FT_ error codes, for
     * example 3 is also FT_ERROR_NETSESSION_EXCEPTION.
     */
    public static final int FT_WAIT = 2;
    public static final int FT_SUCCEED_FINISH = 3;
    /**
     * 7 sits between the error codes 6 and 11 but reports an interrupted upload.
     */
    public static final int FT_UPLOAD_INTERRUPT = 7;

}
