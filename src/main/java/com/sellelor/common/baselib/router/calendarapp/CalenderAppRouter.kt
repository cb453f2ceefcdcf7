/*
 * Service interface, found through ARouter as an IProvider, for analytics: setup, binding and
 * clearing a login id, tagging views for visual tracking, sending named events, and timing events.
 */
package com.sellelor.common.baselib.router.calendarapp

import android.content.Context
import android.view.View
import com.alibaba.android.arouter.facade.template.IProvider
import org.json.JSONObject

interface CalenderAppRouter : IProvider {
    /**
     * sensorsdata初始化
     */
    fun initSensors(context: Context)

    fun loginSensors(loginId: String)

    /**
     * 当前用户登出时调用此方法
     */
    fun logoutSensors()

    /**
     * 可视化埋点，设置view的id
     */
    fun setViewID(view: View, viewID: String)

    /**
     * 可视化埋点，设置view的Properties
     */
    fun setViewProperties(context: Context, view: View, properties: JSONObject)

    /**
     * 页面的数据采集
     */
    fun track(eventName: String)

    /**
     * Overloads with a Map or a JSONObject send event properties along with the name.
     */
    fun track(eventName: String, map: Map<String, Any>)

    fun track(eventName: String, properties: JSONObject)

    /**
     * 事件时长统计
     */
    fun trackTimerStart(eventName: String)

    /**
     * Ends the timer that trackTimerStart began for the same eventName, and properties are passed
     * only here.
     */
    fun trackTimerEnd(eventName: String, properties: JSONObject)
}
