/*
 * Sends a selected image list back to the chat screen by launching the chat action intent with
 * FLAG_ACTIVITY_CLEAR_TOP and the given session, then finishing the calling activity.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageForChat extends ImageForWhat
{
    public ImageForChat()
    {
        super(1);
    }

    @Override
    public <T> void forwardToChat(Context context, Bundle session, List<T> imageList)
    {
        Intent it = new Intent("com.sellelor.uc.action.chat");

        // An empty or null list adds no extra; a non-empty list must be an ArrayList at runtime
        // because it is cast directly.
        if(!ListUtil.isEmpty(imageList)){
            it.putExtra("extra_media_content_list", (ArrayList)imageList);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.setIntentSession(it, session);
        // Nothing is started when context is not an Activity.
        if (context instanceof Activity) {
            Activity act = (Activity)context;
            act.startActivity(it);
            act.finish();
        }

    }
}
