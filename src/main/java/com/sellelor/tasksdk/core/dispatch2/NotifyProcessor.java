package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

/**
 * 根据 dataSubType 定义 Processor, 用于处理对应类型的的消息
 */
public interface NotifyProcessor {

    /**
     * Called once per notify by the dispatcher, before the notify may be saved.
     */
    void process(NotifyInternal notifyInternal);
}
