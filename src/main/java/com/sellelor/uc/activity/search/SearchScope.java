/*
 * Holds the set of result types a search asks for as the integer values of SearchScopeType, in a
 * Serializable form that can travel in an Intent extra. Either constructor fills the value array
 * once. Each contains method then tests whether one type's value is present, and isSingleScope
 * tells a source whether to filter its results. Because membership is checked by value, types that
 * share a value cannot be told apart here.
 */
package com.sellelor.uc.activity.search;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;

public class SearchScope implements Serializable {
    private static final long serialVersionUID = -4503029082101831736L;

    private int[] scopeValues;

    public SearchScope(SearchScopeType... scopeTypes) {
        // Values are copied in argument order with duplicates kept. Passing no arguments gives an
        // empty array, so every contains method returns false and isSingleScope is false.
        int length = scopeTypes.length;
        this.scopeValues = new int[length];
        for (int i = 0; i < length; i++) {
            this.scopeValues[i] = scopeTypes[i].getValue();
        }
    }

    /**
     * The scope from flags in the order message, contact, group, org, conference, multichat
     * (the order SearchMsgHolder's "more" entries pass them).
     */
    public SearchScope(boolean message, boolean contact, boolean group, boolean org, boolean conference, boolean multichat) {
        // types[i] pairs with flags[i]: the contact flag maps to SEARCH_SCOPE_ORGANIZATION and the
        // group flag to SEARCH_SCOPE_DISCUSSION.
        SearchScopeType[] types = { SearchScopeType.SEARCH_SCOPE_MESSAGE, SearchScopeType.SEARCH_SCOPE_ORGANIZATION,
                SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_CONFERENCE,
                SearchScopeType.SEARCH_SCOPE_MULTICHAT };
        boolean[] flags = { message, contact, group, org, conference, multichat };
        // The first pass counts the set flags so the array is sized exactly; for example, setting
        // message and org gives a count of 2 and the values {3, 5}.
        int count = 0;
        for (boolean flag : flags) {
            if (flag) {
                count++;
            }
        }
        this.scopeValues = new int[count];
        int j = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                this.scopeValues[j++] = types[i].getValue();
            }
        }
    }

    public boolean containsMessage() {
        // A scope built with SEARCH_SCOPE_MESSAGE_TITLE also reports true here, because both types
        // carry the value 3.
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_MESSAGE.getValue());
    }

    public boolean containsDiscussion() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_DISCUSSION.getValue());
    }

    public boolean containsOrg() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_ORG.getValue());
    }

    public boolean containsHighLevelTagPosition() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION.getValue());
    }

    public boolean containsHighLevelTagRegion() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION.getValue());
    }

    public boolean containsOrganization() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_ORGANIZATION.getValue());
    }

    public boolean containsConference() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_CONFERENCE.getValue());
    }

    public boolean containsMultichat() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_MULTICHAT.getValue());
    }

    public boolean containsCloudGroup() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP.getValue());
    }

    public boolean containsCallRecord() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_CALLRECORD.getValue());
    }

    public boolean containsSpecifiedMessage() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE.getValue());
    }

    public boolean containsPhonebook() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_PHONEBOOK.getValue());
    }

    public boolean containsCountryCode() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_COUNTRYCODE.getValue());
    }

    public boolean containsCloudUser() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_CLOUD_USER.getValue());
    }

    public boolean containsTaskUser() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_TASK_USER.getValue());
    }

    public boolean containsBroadcast() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_BROADCAST.getValue());
    }

    public boolean containsBbs() {
        return ArrayUtils.contains(scopeValues, SearchScopeType.SEARCH_SCOPE_BBS.getValue());
    }


    /**
     * This is true only for exactly one value; an empty scope is not single.
     */
    public boolean isSingleScope() {
        return scopeValues.length == 1;
    }


    /**
     * The internal array itself is returned, so any write by a caller changes this scope.
     */
    public int[] getScopeValues() {
        return scopeValues;
    }

}
