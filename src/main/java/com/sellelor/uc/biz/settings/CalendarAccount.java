/*
 * Calendar account record whose extra attributes live in a JSON string. The account counts as the
 * current user's when its name equals the device client id. That choice picks the bind label and,
 * combined with the local flag, decides whether the account is bound locally.
 */
package com.sellelor.uc.biz.settings;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAccount {
  public long accountId;
  public String accountName;
  public long version = -1;
  public String extraJson;
  /** Id of the phone calendar the account is bound to (-1: not looked up yet). */
  public long calendarId = -1;
  private boolean localFlag = false;

  public CalendarAccount(boolean isLocal) {
    this.localFlag = isLocal;
  }

  public boolean isCurrentUser() {
    return accountName != null && accountName.equals(DeviceUtil2.getClientId());
  }

  public int getBindStringRes() {
    if (isCurrentUser()) {
      return R.string.setting_base_calendar_setting_local_bind;
    }
    return R.string.setting_base_calendar_setting_remote_bind;
  }

  public String getTitle() {
    try {
      // Malformed extraJson ends in the catch and returns null, while a missing key yields an
      // empty string rather than null.
      JSONObject object = new JSONObject(this.extraJson);
      return object.optString("title");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public String getSourceId() {
    try {
      JSONObject object = new JSONObject(this.extraJson);
      return object.optString("sourceId");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public boolean isLocalBound() {
    return localFlag && isCurrentUser();
  }
}
