/*
 * Returns picked media to targetClass: forwardToChat starts it with CLEAR_TOP and SINGLE_TOP, adds
 * the list under extra_media_content_list only when it is non-empty, then finishes the calling
 * activity if it is one.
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

public class ImageForGroupAdd extends ImageForWhat {

    Class targetClass;

    public ImageForGroupAdd(Class targetClass) {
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
