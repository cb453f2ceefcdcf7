package com.sellelor.uc.activity.select;

import java.io.Serializable;

/**
 * Where a contact picker may pick from, as each SelectFromWhere sets it: the flags in the order of
 * the constructor.
 */
public class SelectScope implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Departments are listed one level only (no opening of sub-departments). */
    private final boolean singleLevel;
    /** Recent chats are offered. */
    private final boolean recent;
    /** Contacts of other tenants (partner organizations) are offered. */
    private final boolean crossTenant;
    /** A whole department may be picked. */
    private final boolean selectDept;
    /** A user may be picked more than once (one entry per client). */
    private final boolean multiPc;
    /** Starred contacts are offered. */
    private final boolean starred;

    public SelectScope(boolean singleLevel, boolean recent, boolean crossTenant, boolean selectDept, boolean multiPc,
                       boolean starred) {
        this.singleLevel = singleLevel;
        this.recent = recent;
        this.crossTenant = crossTenant;
        this.selectDept = selectDept;
        this.multiPc = multiPc;
        this.starred = starred;
    }

    public boolean isSingleLevel() {
        return singleLevel;
    }

    public boolean containsRecent() {
        return recent;
    }

    public boolean isCrossTenant() {
        return crossTenant;
    }

    public boolean canSelectDept() {
        return selectDept;
    }

    public boolean isMultiPc() {
        return multiPc;
    }

    public boolean containsStarred() {
        return starred;
    }

    /**
     * The picker's header entries. The web API hands its show-scope flags (contacts, node, group)
     * to the recent, cross-tenant and dept slots; the conference pickers hand "include external
     * contacts" to the multi-PC slot.
     */
    public boolean isOrgTreeVisible() {
        return recent;
    }

    public boolean isMyDeptVisible() {
        return crossTenant;
    }

    public boolean isDiscussionVisible() {
        return selectDept;
    }

    public boolean isExternalContactVisible() {
        return multiPc;
    }
}
