/*
 * Puts user, manifest and smart-manifest icons into ImageViews. First TaskListenerAPI may set a
 * member's avatar itself, then a cached member is used, and otherwise the member is loaded
 * asynchronously. Every remote load goes through loadAvatarWithDefault, which falls back to a
 * local drawable resource. The decoded fallback bitmaps are kept in the TaskSdkInitializer image
 * cache under keys derived from the resource id. View tags record the URL or member id that was
 * last requested for a view.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.tasksdk.common.TaskSdkInitializer;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SmartManifest;

/**
 * 功能介绍：用户头像加载工具
 */
public class AvatarLoader {

    private static final String TAG = "AvatarLoader";

    /**
     * 加载用户头像，使用默认头像
     * @param avatarIV 头像控件
     * @param avatarUrl 头像地址
     */
    public static void loadAvatar(ImageView avatarIV, String avatarUrl) {
        loadAvatarWithDefault(avatarIV, avatarUrl, R.drawable.ts_bitmap_default_avatar);
    }

    /**
     * 加载用户头像
     * @param avatarIV 头像控件
     * @param avatarUrl 头像地址
     * @param defaultAvatarId 服务器头像不存在或加载不成功时的默认头像
     */
    public static void loadAvatarWithDefault(ImageView avatarIV, String avatarUrl, int defaultAvatarId) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The fallback drawable is decoded or taken from the cache before the remote load
            // starts.
            Bitmap defaultAvatarBitmap = loadAvatarBitmap(avatarIV.getContext(), defaultAvatarId);
            // Tags the view with the URL it is meant to show.
            avatarIV.setTag(R.id.ts_item_url_tag, avatarUrl);
            // The same fallback bitmap is passed for both bitmap arguments of display.
            TaskSdkInitializer.getImageCache(avatarIV.getContext()).display(avatarIV, avatarUrl, defaultAvatarBitmap, defaultAvatarBitmap);
        } else {
            // With a null or empty URL the cache is skipped and the drawable resource is shown
            // directly.
            avatarIV.setImageResource(defaultAvatarId);
        }
    }

	/**
	 * 设置项目图标
	 * 
	 * @param mfIconIV 项目图标
	 * @param manifest 项目对象
	 * @param isShared 项目类型 true：分享型，false：任务型
	 */
	public static void setManifestAvatar(ImageView mfIconIV, Manifest manifest, boolean isShared)
	{
        int iconResId = getManifestIconRes(manifest, isShared);
        // manifest must not be null here, since mfAvatar is read, although getManifestIconRes
        // accepts null.
        loadAvatarWithDefault(mfIconIV, manifest.mfAvatar, iconResId);
	}

    /**
     * Returns the personal icon for a null manifest. mfType 2 gives one of two icons depending on
     * isShared, e.g. 2 with isShared false gives ts_mf_toassign_select_icon. 3 gives the
     * conference icon. Any other type is split by isSingle.
     */
    public static int getManifestIconRes(Manifest manifest, boolean isShared) {
        int iconResId = R.drawable.ts_mf_personal_icon;
        if (manifest == null) {
            return iconResId;
        }

        if (manifest.mfType == 2) {
            if (isShared) { //分享到项目
                iconResId = R.drawable.ts_mf_type_assign_icon;
            } else {
                iconResId = R.drawable.ts_mf_toassign_select_icon;
            }
        } else if (manifest.mfType == 3) { //项目类型为会议
            iconResId = R.drawable.ts_mf_conf_icon;
        } else {
            if (manifest.isSingle) { //项目类型为个人
                iconResId = R.drawable.ts_mf_personal_icon;
            } else { //项目类型为多人
                iconResId = R.drawable.ts_mf_multimem_icon;
            }
        }
        return iconResId;
    }

    /**
     * 设置智能项目图标
     */
    public static void setSmartManifestAvatar(ImageView iconIV, SmartManifest smartManifest) {
        int iconResId = getSmartManifestIconRes(smartManifest.isSystemDefault, smartManifest.mfType);
        loadAvatarWithDefault(iconIV, smartManifest.mfAvatar, iconResId);
    }

    /**
     * Chooses the icon by mfType alone; types 2 through 9 each have an icon, and any other value,
     * e.g. 1 or 10, falls back to ts_mf_time_custom_icon.
     */
    public static int getSmartManifestIconRes(boolean isSystemDefault, int mfType) {
        int iconResId = R.drawable.ts_mf_time_custom_icon;
        switch (mfType) {
            case 3:
                iconResId = R.drawable.ts_mf_star_icon;
                break;
            case 4:
                iconResId = R.drawable.ts_mf_today_icon;
                break;
            case 5:
                iconResId = R.drawable.ts_mf_week_icon;
                break;
            case 2:
                iconResId = R.drawable.ts_mf_assign_me_icon;
                break;
            case 8:
                iconResId = R.drawable.ts_smartmf_type_create_me_icon;
                break;
            case 6:
                iconResId = R.drawable.ts_smartmf_type_executor_me_icon;
                break;
            case 7:
                iconResId = R.drawable.ts_smartmf_type_attention_me_icon;
                break;
            case 9:
                iconResId = R.drawable.ts_smartmf_type_calendar_icon;
                break;
            default:
                break;
        }
        return iconResId;
    }

	/**
	 * 设置用户头像
	 *
	 * @param avatarIV 头像控件
	 * @param memberId 用户ID
	 */
	public static void setUserAvatar2(final ImageView avatarIV, long memberId)
    {
        int defaultAvatarId = R.drawable.ts_bitmap_default_avatar;
        // A true result means the external handler set the avatar itself, so nothing more is
        // loaded.
        boolean isDefaultAvatar = TaskListenerAPI.instance().setUserAvatar(avatarIV, memberId, defaultAvatarId);
        //如果外部未设置头像,则自动获取头像并显示
        if (!isDefaultAvatar) {
            // A member already held by UserSession is shown at once, and its id goes into the tag.
            Member member = UserSession.getInstance().getMember(memberId);
            if (member != null) {
                avatarIV.setTag(R.id.ts_item_id_tag, memberId);
                loadAvatar(avatarIV, member.avatarUrl);
            } else {
                // The ImageView is passed as an extra so the callback can reach it as extras[0].
                MemberInfoCallback callback = new MemberInfoCallback(avatarIV) {

                    @Override
                    protected void notifyResult(boolean result, Member member, Object... extras) {
                        ImageView imageView = (ImageView) extras[0];
                        Long currentUserId = (Long) imageView.getTag(R.id.ts_item_id_tag);
                        if (result) {
                            // The view may have been tagged with another member since the request.
                            // The avatar is applied only if the tag still equals the loaded
                            // userId. A failed load leaves the default image.
                            if(currentUserId != null && currentUserId.longValue() == member.userId){
                                loadAvatar(imageView, member.avatarUrl);
                            } else {
                                AppLog.debug(TAG, "onMemberLoad->memberId of %s not the original uid %d", currentUserId, member.userId);
                            }
                        }
                    }
                };
                // The tag and the default image are set right after the request, so the view shows
                // the fallback while the member loads.
                callback.loadMemberInfo(memberId);
                avatarIV.setTag(R.id.ts_item_id_tag, memberId);
                avatarIV.setImageResource(defaultAvatarId);
            }
        }
	}

    public static void setMemberAvatar(final ImageView avatarIV , Member member) {
        int defaultAvatarId = R.drawable.ts_bitmap_default_avatar;
        // A null member shows the default avatar without consulting TaskListenerAPI.
        if (member == null) {
            avatarIV.setImageResource(defaultAvatarId);
        } else {
            // Unlike setUserAvatar2, this sets no id tag and never loads the member, since the
            // Member is already given.
            boolean isDefaultAvatar = TaskListenerAPI.instance().setUserAvatar(avatarIV, member.userId, defaultAvatarId);
            if (!isDefaultAvatar) {
                AvatarLoader.loadAvatar(avatarIV, member.avatarUrl);
            }
        }
    }

	/**
	 * 获取头像缓存Bitmap
	 */
	private static Bitmap loadAvatarBitmap(Context context, int avatarId) {
		// The key depends only on the resource id. Each fallback drawable is decoded once and then
		// served from the memory cache.
		String avatarUrl = buildAvatarUrl(avatarId);
		Bitmap bitmap = TaskSdkInitializer.getImageCache(context).getBitmapFromCache(avatarUrl);
		if (bitmap != null) {
			return bitmap;
		}
		bitmap = BitmapFactory.decodeResource(context.getResources(), avatarId);
		TaskSdkInitializer.getImageCache(context).addToMemoryCache(avatarUrl, bitmap);
		return bitmap;
	}

	/**
	 * Makes the cache key string for a drawable id; it is used only for cache lookups in
	 * loadAvatarBitmap.
	 */
	private static String buildAvatarUrl(int avatarId) {
		return "http://com.sellelor.task/avatar/" + avatarId;
	}
}
