/*
 * Records how one event was synchronised: source type, external id, server and local event ids,
 * and sync time. It is built either from explicit values or from a JSON object.
 */
package com.sellelor.uc.biz.settings;

import org.json.JSONObject;

public class EventSyncInfo {
  public int sourceType = 0;
  public String externalId = null;
  public long eventId = -1;
  public long localEventId = -1;
  public long syncTime;

  public EventSyncInfo(int sourceType, long syncTime, String externalId, long eventId, long localEventId) {
    this.sourceType = sourceType;
    this.syncTime = syncTime;
    this.externalId = externalId;
    this.eventId = eventId;
    this.localEventId = localEventId;
  }

  public EventSyncInfo(long syncTime, String externalId, long eventId) {
    this.syncTime = syncTime;
    this.externalId = externalId;
    // This form uses one id for both the server event and the local event.
    this.eventId = this.localEventId = eventId;
  }

  public EventSyncInfo(JSONObject params) {
    // A null object keeps the field defaults. Missing keys give 0 for the numbers (not -1) and an
    // empty string for externalId.
    if (params != null) {
      sourceType = params.optInt("sourceType");
      syncTime = params.optLong("syncTime");
      externalId = params.optString("externalId");
      eventId = params.optLong("eventId");
      localEventId = params.optLong("localEventId");
    }
  }

  public boolean hasExternalId() {
    // A literal "null" string, in any case, counts as absent, just as null does.
    return externalId != null && !"null".equalsIgnoreCase(externalId);
  }

}
