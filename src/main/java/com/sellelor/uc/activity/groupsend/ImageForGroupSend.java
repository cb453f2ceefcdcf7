/*
 * Same forwarding as ImageForGroupAdd, except that 2 is passed to the ImageForWhat constructor.
 * With CLEAR_TOP and SINGLE_TOP, a targetClass instance already on the back stack gets the intent
 * through onNewIntent and the activities above it close.
 */
package com.sellelor.uc.activity.groupsend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.chat.ImageForWhat;
import com.sellelor.uc.base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageForGroupSend extends ImageForWhat {

    Class targetClass;

    public ImageForGroupSend(Class targetClass) {
        super(2);
        this.targetClass = targetClass;
    }

    @Override
    public <T> void forwardToChat(Context context, Bundle extras, List<T> contentList) {
        Intent intent = new Intent(context, targetClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!ListUtil.isEmpty(contentList)) {
            // The cast requires contentList to actually be an ArrayList.
            intent.putExtra("extra_media_content_list", (ArrayList<T>) contentList);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
