package com.velvovik.cloud.net;

import com.velvovik.cloud.data.MemberData;
import com.velvovik.library.HttpEngine;

// Result callback that only reads the code of a returned member
class ContactMemberFetcher$1 implements HttpEngine.ResultCallback {
    @Override
    public void onResult(int resultCode, Object entity, int requestId) {
        // Request id 1 is ignored. For other ids, the member's code is read and discarded.
        if (requestId == 1) {
            return;
        }
        if (entity != null) {
            ((MemberData) entity).getCode();
        }
    }
}
