/*
 * Forwards one conference to the chosen contacts. The constructors store the conference, its
 * forward type and a mode, and doneSelect passes these together with the selection to
 * ConfForwardTask, which runs on the shared thread pool.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.activity.conf.ConfForwardTask;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;

/**
 *会议转发
 * 
 */
public class SelectFromConfForward extends SelectFromWhere {
    private static final long serialVersionUID = -6292803582708521339L;
    private int confType;//会议类型
    private Conference conference;//转发的会议对象
    /**
     * Passed unchanged to ConfForwardTask; the no-argument constructor keeps 0 and leaves
     * conference null.
     */
    private int mode = 0;

    public SelectFromConfForward() {
        super(7, new SelectScope(false, true, true, true, true, true));
    }

    /**
     * 会议转发
     * @param confForwardType 会议转发类型
     * @param conf 转发的会议详细信息
     * @param mode 转发模式
     * @param isRecent 选择范围标志
     */
    public SelectFromConfForward(int confForwardType, Conference conf, int mode, boolean isRecent) {
        super(7, new SelectScope(false, true, true, true, isRecent, true));
        this.confType = confForwardType;
        this.conference = conf;
        this.mode = mode;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        // Hands the whole selection over without checking it for null or empty.
        ConfForwardTask task = new ConfForwardTask(context, mode, conference, confType, selectedList, false, null);
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[] {});
    }

}
