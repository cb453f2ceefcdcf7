/*
 * Passes analytics calls, namely setup, login and logout, event tracking, timed events and view
 * tagging, to the app router from RouterInjector. Every method does nothing when that router is
 * null.
 */
package com.sellelor.common.baselib.util

import android.content.Context
import android.view.View
import com.sellelor.common.baselib.router.RouterInjector
import org.json.JSONObject

object SensorsManager {

  /**
   * Read once when the object is first used, so a null result stays null from then on.
   */
  private val appRouter = RouterInjector.getCalenderAppRouter()

  fun init(context: Context) {
    appRouter?.initSensors(context)
  }

  fun login(loginId: String) {
    appRouter?.loginSensors(loginId)
  }

  fun logout() {
    appRouter?.logoutSensors()
  }

  fun track(eventName: String) {
    appRouter?.track(eventName)
  }

  /**
   * The three track overloads differ only in how event properties are passed, as none, a
   * JSONObject or a Map.
   */
  fun track(eventName: String, properties: JSONObject) {
    appRouter?.track(eventName, properties)
  }

  fun track(eventName: String, map: Map<String, Any>) {
    appRouter?.track(eventName, map)
  }

  fun trackTimerStart(eventName: String) {
    appRouter?.trackTimerStart(eventName)
  }

  fun trackTimerEnd(eventName: String, properties: JSONObject) {
    appRouter?.trackTimerEnd(eventName, properties)
  }

  fun setViewID(view: View, viewID: String) {
    appRouter?.setViewID(view, viewID)
  }

  fun setViewProperties(context: Context, view: View, properties: JSONObject) {
    appRouter?.setViewProperties(context, view, properties)
  }
}
