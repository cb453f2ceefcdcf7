/*
 * Declares listener interfaces for inbox rule results: one rule, a String, a rule list and an
 * added rule. InboxRuleAllCallbacks joins all four into a single listener type.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

/**
 * Description : 收件箱规则相关回调接口
 */

public class InboxRuleCallbacks {
    public interface InboxRuleCallback {
        void onInboxRuleLoad(int code, ReturnData<InboxRule> retData);
    }

    public interface InboxRuleStringCallback {
        /**
         * The String payload is passed through as is; nothing here constrains its content.
         */
        void onInboxRuleStringLoad(int code, ReturnData<String> retData);
    }

    public interface InboxRuleListCallback {
        void onInboxRuleListLoad(int code, ReturnData<List<InboxRule>> retData);
    }

    public interface InboxRuleAddCallback {
        void onInboxRuleAdd(int code, ReturnData<InboxRule> retData);
    }

    public interface InboxRuleAllCallbacks extends InboxRuleAddCallback, InboxRuleStringCallback, InboxRuleListCallback, InboxRuleCallback {
    }
}
