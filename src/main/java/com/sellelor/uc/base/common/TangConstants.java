/*
 * Holds integer codes for channel connection states, conference, audio and phone message ids and
 * role change types, plus a SparseArray that maps a subset of the message codes back to their
 * constant names for display. The static block fills the map once when the class loads, and
 * getDiaplayCode reads it. Several unrelated constants share the same small numbers, so a value
 * alone does not say which group it belongs to.
 */
package com.sellelor.uc.base.common;

import android.util.SparseArray;

/**
 * 会议消息相关常量定义<br>
 * 
 */
public class TangConstants
{
    /**
     * 返回消息码的显示名称，未登记的消息码返回 " null "
     * 
     * @param key
     *            消息码
     * @return 显示名称
     */
    public static String getDiaplayCode(int key)
    {
        // Looks the code up twice and returns the registered name or " null ";
        // getDiaplayCode(0x1394) gives "AUDIO_MUTE_RES", while PHONE_USER_UNBIND_RES (0x1460) is
        // not registered and gives " null ". Code 1 gives "INTERNEL_CHANNEL_EVENT" even when the
        // caller meant CHANNEL_CONNECTION_CONNECTTING, WEB_ACTIVE or MODIFY_ROLE_TYPE_ADD, which
        // share that value.
        return (displayCodeMap.get(key) == null) ? " null "
                : displayCodeMap.get(key);
    }

    public static final int CHANNEL_CONNECTION_DISCONNECTED = 0;

    public static final int CHANNEL_CONNECTION_CONNECTTING = 1;

    public static final int CHANNEL_CONNECTION_CONNECTTED = 2;

    public static final int RESULT_CODE_OK = 0;

    public static final int INTERNEL_CHANNEL_EVENT = 1;

    public static final int MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK = 32766;

    public static final String KEY_CONF_IS_SHUT_DOWN = "conf_shut_down";

    /**
     * Assigned in the static block below; final, so it cannot be replaced after class loading.
     */
    private static final SparseArray<String> displayCodeMap;

    public static final int MESSAGE_ID_REQUEST_CONF_INFO = 0x0101;

    public static final int MESSAGE_ID_REQUEST_USER_INFO = 0xf1;

    public static final int MESSAGE_ID_ADD_USER_LOCK = 0x51;

    public static final int MESSAGE_ID_CONFERENCE_START_NOTIFY = 0x132;

    public static final int MESSAGE_ID_USER_ADD_CONFERENCE_ACK = 0x152;

    public static final int MESSAGE_ID_SWITCH_USER_ROLE = 0x1d1;

    public static final int MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK = 0x82;

    public static final int MESSAGE_ID_UPDATE_CONFIG_BUFFER = 0x181;

    public static final int AUDIO_START_REQ = 0x13ab;

    public static final int AUDIO_MUTE_REQ = 0x1393;

    public static final int AUDIO_MUTE_RES = 0x1394;

    public static final int AUDIO_DEVICE_STATUS = 0x1397;

    public static final int PHONE_USER_JOIN = 0x1459;

    public static final int PHONE_USER_QUIT = 0x145b;

    public static final int PHONE_CALL_RES = 0x1462;

    public static final int PHONE_USER_BIND_RES = 0x145e;

    public static final int PHONE_USER_UNBIND_RES = 0x1460;

    public static final int MODIFY_ROLE_TYPE_ADD = 1;

    public static final int MODIFY_ROLE_TYPE_REMOVE = 2;

    public static final int MODIFY_ROLE_TYPE_UPDATE = 3;

    /**
     * Eleven values, 5 through 15 inclusive.
     */
    public final static int[] HOST_PERMISSION_LIST = { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

    public final static int RUN_MOD = 0;

    public final static int WEB_ACTIVE = 1;
    
    static
    {
        // append is fastest when keys arrive in rising order; these do not (0x13ab comes before
        // 0x0101), and SparseArray then falls back to a sorted insert, so lookups still work.
        displayCodeMap = new SparseArray<String>();

        // 入会方面
        displayCodeMap.append(AUDIO_START_REQ, "AUDIO_START_REQ");
        displayCodeMap.append(MESSAGE_ID_REQUEST_CONF_INFO,
                "MESSAGE_ID_REQUEST_CONF_INFO");
        displayCodeMap.append(MESSAGE_ID_ADD_USER_LOCK, "MESSAGE_ID_ADD_USER_LOCK");
        displayCodeMap.append(MESSAGE_ID_CONFERENCE_START_NOTIFY,
                "MESSAGE_ID_CONFERENCE_START_NOTIFY");
        displayCodeMap.append(MESSAGE_ID_UPDATE_CONFIG_BUFFER,
                "MESSAGE_ID_UPDATE_CONFIG_BUFFER");
        displayCodeMap.append(MESSAGE_ID_USER_ADD_CONFERENCE_ACK,
                "MESSAGE_ID_USER_ADD_CONFERENCE_ACK");
        displayCodeMap.append(MESSAGE_ID_REQUEST_USER_INFO,
                "MESSAGE_ID_REQUEST_USER_INFO");
        displayCodeMap.append(INTERNEL_CHANNEL_EVENT, "INTERNEL_CHANNEL_EVENT");
        displayCodeMap.append(MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK,
                "MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK");

        // 会议功能方面
        displayCodeMap.append(MESSAGE_ID_SWITCH_USER_ROLE,
                "MESSAGE_ID_SWITCH_USER_ROLE");

        // 杂项
        displayCodeMap.append(PHONE_USER_JOIN, "PHONE_USER_JOIN");
        displayCodeMap.append(AUDIO_MUTE_RES, "AUDIO_MUTE_RES");
        displayCodeMap.append(AUDIO_MUTE_REQ, "AUDIO_MUTE_REQ");
        displayCodeMap.append(PHONE_USER_BIND_RES, "PHONE_USER_BIND_RES");
        displayCodeMap.append(PHONE_CALL_RES, "PHONE_CALL_RES");
        displayCodeMap.append(AUDIO_DEVICE_STATUS, "AUDIO_DEVICE_STATUS");
        // 会议
        displayCodeMap.append(MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK,
                "MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK");
        displayCodeMap.append(PHONE_USER_QUIT, "PHONE_USER_QUIT");
    }

    public static final int TANG_CONF_NOPART_DO_TYPE_REJECTT = 0;

    public static final int TANG_CONF_NOPART_DO_TYPE_ACCEPT = 1;
}
