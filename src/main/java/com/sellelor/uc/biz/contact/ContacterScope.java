/*
 * Enumerates contact lookup scopes, each tied to a fixed integer code from 1 to 3.
 */
package com.sellelor.uc.biz.contact;

public enum ContacterScope {
    ORGANIZATION_SCOPE(1),
    ECOSYSTEM_SCOPE(2),
    ALL_SCOPE(3);
    private final int scope;
    ContacterScope(int value) {
        this.scope = value;
    }
    public int getValue() {
        return scope;
    }
}
