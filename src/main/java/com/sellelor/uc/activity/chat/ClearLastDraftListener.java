/*
 * Callback for clearing the last saved chat draft.
 */
package com.sellelor.uc.activity.chat;

/**
 * 清除草稿
 */
public interface ClearLastDraftListener {
    void clearLastDraft();
}
