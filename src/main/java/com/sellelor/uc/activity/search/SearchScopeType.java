/*
 * Lists the searchable result types, each pairing the integer a SearchScope stores with the string
 * key under which that type's results are looked up in a result map. Several values are negative,
 * and MESSAGE and MESSAGE_TITLE share the value 3.
 */
package com.sellelor.uc.activity.search;

public enum SearchScopeType {
    SEARCH_SCOPE_MESSAGE(3, "return_msg"), // 消息
    SEARCH_SCOPE_ORGANIZATION(1, "return_contact"),
    SEARCH_SCOPE_DISCUSSION(2, "return_group"),
    SEARCH_SCOPE_MULTICHAT(22, "return_multichat"), // 临时讨论组
    SEARCH_SCOPE_ORG(5, "return_org"),
    SEARCH_SCOPE_CONFERENCE(4, "return_conf"),
    SEARCH_SCOPE_CLOUDGROUP(23, "return_cloud_group"),
    SEARCH_SCOPE_CALLRECORD(-1, "return_call_record"), // 通话记录
    SEARCH_SCOPE_PHONEBOOK(8, "return_phonebook"),
    SEARCH_SCOPE_SPECIFIED_MESSAGE(31, "return_p2p_group_msg"),
    SEARCH_SCOPE_COUNTRYCODE(9, "return_countrycode"),
    SEARCH_SCOPE_CLOUD_USER(14, "return_cloud_user"),
    SEARCH_SCOPE_TASK_USER(15, "return_task_user"),
    SEARCH_SCOPE_MESSAGE_TITLE(3, "chat_history_title"),
    SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION(-2, "msg_search_result_high_level_tag_position"),
    SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION(-3, "msg_search_result_high_level_tag_region"),
    SEARCH_SCOPE_BROADCAST(82, "return_broadcast"),
    SEARCH_SCOPE_BBS(81, "return_bbs"),;

    private int value;
    private String key;

    private SearchScopeType(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares by value only, so SEARCH_SCOPE_MESSAGE matches SEARCH_SCOPE_MESSAGE_TITLE; a null
     * argument gives false.
     */
    public boolean matches(SearchScopeType scopeType) {
        if (null == scopeType) {
            return false;
        }

        return this.getValue() == scopeType.getValue();
    }

}
