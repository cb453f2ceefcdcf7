/*
 * Answers each avatar request with a new CloudAvatarProcessor that looks up and delivers that
 * user's bitmap.
 */
package com.sellelor.uc.biz.cloud;

import com.velvovik.library.imageutils.AvatarCallback;
import com.velvovik.library.imageutils.AvatarProvider;

public class CloudAvatarListener implements AvatarProvider {

    @Override
    public void requestAvatar(int userId, AvatarCallback l) {
        new CloudAvatarProcessor(userId, l).loadAvatar();
    }

}
