/*
 * Builds a UserEntity for one contact id off the main thread and hands it to a CallFragment when
 * done. The background step takes the fragment from the first execute argument, sets the id, then
 * the name and recipient type from the contact cache, and then an avatar bitmap, falling back to
 * the default avatar. The completion step passes the filled entity to refreshUserProfile. The
 * background result is always null, so userEntity and callFragment are fields written in the
 * background and read on completion.
 */
package com.sellelor.uc.activity.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

public class AvatarLoadTask extends AsyncTask {
    private static String TAG = "UserEntityTask";

    private long userId;
    private UserEntity userEntity;
    private CallFragment callFragment;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadUserEntity(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ReturnMessage)result);
    }

    /**
     * @param userId 联系人id
     */
    public AvatarLoadTask(long userId) {
        this.userId = userId;
    }

    protected ReturnMessage loadUserEntity(Object... params) {
        // The CallFragment must be the first execute argument; another type there throws
        // ClassCastException.
        callFragment = (CallFragment) params[0];
        ReturnMessage returnMessage = null;
        userEntity = new UserEntity();
        userEntity.setUserId(Long.toString(userId));

        Contacter contacter = ContacterCache.getInstance().fetchContacter((int) userId);
        if (contacter == null) {
            // On a cache miss, the cache is asked again with the extra 0, 0 arguments, and only a
            // successful message body is taken as the contact.
            returnMessage = ContacterCache.getInstance().fetchContacter((int) userId, 0, 0);
            if (returnMessage != null && returnMessage.isSuccess()) {
                contacter = (Contacter) returnMessage.body;
            }
        }


        if (contacter != null) {
            userEntity.setUserName(contacter.name);
            userEntity.setUserType(UserType.Recipient);
        }

        String nick = ContacterCache.getInstance().getNick((int) userId);
        String avatarUrl = "";
        // A second lookup through getContacterInfo runs when the nickname is empty, no contact was
        // found, or the contact has no avatar URL; otherwise the cached contact's URL is used as
        // is.
        if (TextUtils.isEmpty(nick) || contacter == null || TextUtils.isEmpty(contacter.avatarUrl)) {
            returnMessage = ContacterCache.getInstance().getContacterInfo((int) userId);
            // On either early return the entity keeps any name set above and gets the default
            // avatar, and onPostExecute still refreshes the fragment.
            if (!returnMessage.isSuccess()) {
                LogUtil.debug(TAG, "getImageWithBitmap->get contacter failure, errorCode = %d", returnMessage.errorCode);
                setDefaultAvatar();
                return null;
            }

            contacter = (Contacter) returnMessage.body;
            avatarUrl = contacter.avatarUrl;

            if (TextUtils.isEmpty(avatarUrl)) {
                LogUtil.debug(TAG, "getImageWithBitmap->avatarUrl null of userId = %d", userId);
                setDefaultAvatar();
                return null;
            }
        } else {
            avatarUrl = contacter.avatarUrl;
        }
        // When getCachedThumb returns null the default avatar is used, so every path leaves the
        // entity with some avatar.
        final Bitmap thumb = MediaUtil.getCachedThumb(avatarUrl);
        if (thumb != null) {
            userEntity.setAvatar(thumb);
        } else {
            setDefaultAvatar();
        }
        return null;
    }

    protected void handleResult(ReturnMessage result) {
        // Runs on the main thread through onPostExecute; if no fragment was passed in, the entity
        // is built but never shown.
        super.onPostExecute(result);
        if (callFragment != null) {
            callFragment.refreshUserProfile(userEntity);
        }
    }

    private void setDefaultAvatar() {
        userEntity.setAvatar(AvatarUtil.getDefaultAvatarBitmap());
    }
}
