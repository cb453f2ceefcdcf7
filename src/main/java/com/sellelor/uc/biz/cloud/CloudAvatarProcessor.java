/*
 * Resolves one user's avatar bitmap for the SDK's callback. It finds the avatar URL in the contact
 * cache, falls back to a full contact lookup, and then uses only an already cached thumbnail for
 * that URL. A failed lookup, an empty URL or a missing cached thumbnail each end in the default
 * avatar, and every path delivers exactly once.
 */
package com.sellelor.uc.biz.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.velvovik.library.imageutils.AvatarCallback;

public class CloudAvatarProcessor {
    private int userId;

    private AvatarCallback avatarCallback;

    public CloudAvatarProcessor(int userId, AvatarCallback l) {
        this.userId = userId;
        this.avatarCallback = l;
    }

    public void loadAvatar() {
        // get avatar url
        String avatarUrl = ContacterCache.getInstance().getAvatarUrl(userId);
        // An empty cached URL is not final: the contact record is fetched and its URL checked
        // again before giving up.
        if (TextUtils.isEmpty(avatarUrl)) {
            ReturnMessage result = ContacterCache.getInstance().getContacterInfo(userId);
            if (!result.isSuccess()) {
                LogUtil.info("CloudAvatarProcessor", "getImageWithBitmap->get contacter failure, errorCode = %d", result.errorCode);
                deliverDefaultAvatar();
                return;
            }

            // Assumes a successful result carries a Contacter in body; any other type makes the
            // cast throw ClassCastException.
            Contacter contacter = (Contacter) result.body;
            avatarUrl = contacter.avatarUrl;

            if (TextUtils.isEmpty(avatarUrl)) {
                LogUtil.info("CloudAvatarProcessor", "getImageWithBitmap->avatarUrl null of userId = %d", userId);
                deliverDefaultAvatar();
                return;
            }
        }

        // get thumb bitmap with avatar url
        Bitmap bitmap = MediaUtil.getCachedThumb(avatarUrl);
        if (bitmap != null) {
            deliverResult(bitmap);
        }
        else {
            deliverDefaultAvatar();
        }
    }

    private void deliverResult(Bitmap bitmap) {
        // A null callback only logs a warning, so the bitmap is dropped.
        if (avatarCallback != null) {
            avatarCallback.onAvatarLoaded(bitmap, userId);
        }
        else {
            LogUtil.warn("CloudAvatarProcessor", "setResult->invalid callback null, userId = %d", userId);
        }
    }

    private void deliverDefaultAvatar() {
        deliverResult(AvatarUtil.getDefaultAvatarBitmap());
    }
}
