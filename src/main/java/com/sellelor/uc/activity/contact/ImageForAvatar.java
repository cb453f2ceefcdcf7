/*
 * Hands a chosen avatar image back to the calling screen. forwardToChat takes the first MediaInfo
 * in the list and puts its file name in a result intent under "extra_file_name". It then finishes
 * the activity with RESULT_OK.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.activity.chat.ImageForWhat;
import com.sellelor.library.im.media.MediaInfo;
import com.sellelor.uc.base.util.ListUtil;

import java.util.List;

public class ImageForAvatar extends ImageForWhat
{
    public ImageForAvatar()
    {
        super(2);
    }

    @Override
    public <T> void forwardToChat(Context context, Bundle bundle, List<T> listData)
    {
        // An empty list returns without setting any result.
        if (ListUtil.isEmpty(listData))
        {
            return;
        }
        MediaInfo avatarInfo = (MediaInfo)listData.get(0);

        Intent intent = new Intent();
        intent.putExtra("extra_file_name", avatarInfo.fileName);

        // Only an Activity context can carry the result back; with any other context the intent is
        // built but never delivered.
        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
