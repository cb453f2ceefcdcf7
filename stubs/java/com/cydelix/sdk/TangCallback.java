// Stand-in for the meeting SDK (not served): result callback of TangInterface calls.
package com.cydelix.sdk;

public interface TangCallback<T> {
    void onCallback(BaseResp<T> resp);
}
