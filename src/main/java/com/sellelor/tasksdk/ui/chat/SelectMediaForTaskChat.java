/*
 * Media picker settings for task chat: one item at a time, no video, preview on, select type 1.
 * When picking ends, onFinish logs the chosen list and closes the calling screen if it is an
 * Activity; the list is not passed anywhere else.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.media.SelectForWhat;

import java.util.List;


public class SelectMediaForTaskChat extends SelectForWhat {

    public SelectMediaForTaskChat() {
        setMultiSelect(false);
        setAllowVideo(false);
        setShowPreview(true);
        setSelectType(1);
    }

    @Override
    public void onFinish(final Context context, Bundle bundle, final List<BaseData> list) {
        AppLog.info(TAG, "mediaList: %s", list);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
