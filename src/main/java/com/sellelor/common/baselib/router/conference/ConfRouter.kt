/*
 * ARouter service interface for conference data: a state code for one event at a start time, and a
 * user's list of today's conferences.
 */
package com.sellelor.common.baselib.router.conference

import com.alibaba.android.arouter.facade.template.IProvider
import com.sellelor.common.baselib.router.conference.bean.ConferenceBean

interface ConfRouter : IProvider {
    fun queryConfState(eventId: Long, startTime: Long): Int

    //获取今天的conf
    fun getTodayConfList(currentTime: Long, userId: Int): List<ConferenceBean>
}
