/*
 * Static helpers that put avatars, presence states and file-type icons into Android views. Images
 * reach the views in one of three ways. MediaUtil.setCachedImage loads a URL with a default bitmap
 * as the placeholder. Background tasks run on ThreadPools.AVATAR_THREAD_POOL when ContacterCache
 * does not yet hold the contact or group data. Glide, in setHybridAvatar, falls back to a coloured
 * initial letter. Default bitmaps are decoded from resources once and kept in the MediaUtil cache
 * under the fixed keys in the static URL fields; view tags record which user, group or session a
 * recycled view shows, and failedAvatarUrls is state shared by every caller.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.activity.contact.ContacterPortraitTask;
import com.sellelor.uc.activity.contact.DiscussionAvatarTask;
import com.sellelor.uc.activity.contact.GroupAvatarTask;
import com.sellelor.uc.adapter.SessionListAdapter;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 头像工具类
 * 
 */
public class AvatarUtil {

    private static final String TAG = "AvatarUtil";
    /**
     * Fixed keys under which the get...Bitmap methods store their decoded default bitmaps in the
     * MediaUtil cache; in this class they serve only as cache keys and are never loaded as
     * addresses.
     */
    public static String defaultAvatarUrl = "http://com.sellelor.uc/file/2131233434";
    public static String defaultGroupProjectUrl = "http://com.sellelor.uc/file/2131233016";
    public static String defaultCloudGroupUrl = "http://com.sellelor.uc/file/2131231223";
    public static String defaultAlbumsUrl = "http://com.sellelor.uc/file/2131230846";
    public static String defaultGroupUrl = "http://com.sellelor.uc/file/2131233011";

    /**
     * URLs whose most recent Glide load failed. setHybridAvatar adds a URL on failure and removes
     * it on success, and a URL found here makes the initial-letter view show at once instead of
     * after the request fails. It is a plain HashSet shared by all callers.
     */
    public static HashSet<String> failedAvatarUrls = new HashSet<>();

    /**
     * Shows the image at url in avatarIV, with the default portrait bitmap as both the loading and
     * the error image; an empty or null url shows the default portrait resource directly, without
     * any load.
     */
    public static void loadAvatarFromUrl(ImageView avatarIV, String resName, String url) {
        if (avatarIV == null) {
            LogUtil.d(TAG, "avatarIV is null");
            return;
        }
        avatarIV.setTag(0);
        avatarIV.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            MediaUtil.setCachedImage(avatarIV, url, AvatarUtil.getDefaultAvatarBitmap(),
                    AvatarUtil.getDefaultAvatarBitmap());
        } else {
            // Each branch in this class that shows a local resource instead of calling
            // MediaUtil.setCachedImage first nulls this tag, so the view carries no
            // tag_display_task value from an earlier URL load.
            avatarIV.setTag(R.id.tag_display_task, null);
            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
        }
    }

    /**
     * Same as loadAvatarOrDrawable, with msg_apply as the fallback drawable.
     */
    public static void showAvatarWithDefault(ImageView avaterIv, String avatarUrl) {
        loadAvatarOrDrawable(avaterIv, avatarUrl, R.drawable.msg_apply);
    }

    /**
     * For a non-empty URL, resId is decoded synchronously on the calling thread into a fresh
     * bitmap on every call, without the caching the get...Bitmap defaults use. That bitmap is both
     * the placeholder and the error image; an empty URL shows resId as a plain resource instead.
     */
    public static void loadAvatarOrDrawable(ImageView avatarIv, String avatarUrl, final int resId) {
        if (avatarIv == null) {
            return;
        }
        avatarIv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Resources res = MyApplication.getInstance().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            MediaUtil.setCachedImage(avatarIv, avatarUrl, bitmap, bitmap);
        } else {
            avatarIv.setTag(R.id.tag_display_task, null);
            avatarIv.setImageResource(resId);
        }
    }

    /**
     * Shows a fixed resource and clears the display-task tag, the same fallback path the URL
     * loaders take when they have no URL.
     */
    public static void setAvatarResource(ImageView avatarIv, int resId) {
        if (avatarIv == null) {
            return;
        }

        avatarIv.setVisibility(View.VISIBLE);
        avatarIv.setTag(R.id.tag_display_task, null);
        avatarIv.setImageResource(resId);
    }

    /**
     * Looks up url in the MediaUtil memory cache. On a miss it builds a thumbnail with
     * MediaUtil.getThumbnail, shows it and stores it under the same url, so the next call for that
     * url is a cache hit. avatarIV must not be null, because, unlike the other loaders here, this
     * method does not check it.
     */
    public static void loadCachedAvatar(ImageView avatarIV, String url) {
        avatarIV.setTag(R.id.tag_display_task, null);
        Bitmap bitmap = MediaUtil.getBitmapFromCache(url, false);
        if (bitmap == null) {
            bitmap = MediaUtil.getThumbnail(url);
            avatarIV.setImageBitmap(bitmap);
            MediaUtil.putBitmapCache(url, bitmap);
        } else {
            avatarIV.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the default portrait lazily and keeps it in the MediaUtil cache under
     * defaultAvatarUrl. Later calls return the cached bitmap; if the cache has dropped it, it is
     * decoded and stored again. The four default-bitmap methods below follow the same pattern with
     * their own key and drawable.
     */
    public static Bitmap getDefaultAvatarBitmap() {
        Bitmap bitmap = MediaUtil.getBitmapFromCache(defaultAvatarUrl, false);
        if (bitmap == null) {
            Resources res = MyApplication.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.im_contacter_card_default_portrait);
            MediaUtil.putBitmapCache(defaultAvatarUrl, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getDefaultGroupProjectBitmap() {
        Bitmap bitmap = MediaUtil.getBitmapFromCache(defaultGroupProjectUrl, false);
        if (bitmap == null) {
            Resources res = MyApplication.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.group_project_default_icon);
            MediaUtil.putBitmapCache(defaultGroupProjectUrl, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getDefaultAlbumsBitmap() {
        Bitmap bitmap = MediaUtil.getBitmapFromCache(defaultAlbumsUrl, false);
        if (bitmap == null) {
            Resources res = MyApplication.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.albums_default_icon);
            MediaUtil.putBitmapCache(defaultAlbumsUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Also serves as the loading image in setGroupAvatar(ImageView, String) and in the single-logo
     * branch of setMultiChatAvatarWithOwner.
     */
    public static Bitmap getDefaultGroupBitmap() {
        Bitmap bitmap = MediaUtil.getBitmapFromCache(defaultGroupUrl, false);
        if (bitmap == null) {
            Resources res = MyApplication.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.group_default_icon);
            MediaUtil.putBitmapCache(defaultGroupUrl, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getDefaultCloudGroupBitmap() {
        Bitmap bitmap = MediaUtil.getBitmapFromCache(defaultCloudGroupUrl, false);
        if (bitmap == null) {
            Resources res = MyApplication.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.cloud_group_default_icon);
            MediaUtil.putBitmapCache(defaultCloudGroupUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Scales bm uniformly so its width becomes newWidth and keeps the aspect ratio. For example, a
     * 200x100 bitmap with newWidth 50 gives scale 0.25 and a 50x25 result. bm must have a non-zero
     * width, and the last createBitmap argument turns filtering on.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth) {
        float scale = ((float) newWidth) / (float) bm.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Uses the avatar URL that ContacterCache holds for userID. When the cache has none and userID
     * is positive, a ContacterPortraitTask on the avatar pool fetches it instead. A null URL with
     * userID of 0 or less goes to loadAvatarFromUrl, which then shows the default portrait.
     */
    public static void loadContacterAvatar(ImageView avatarIV, int userID) {
        if (avatarIV == null) {
            return;
        }

        String url = ContacterCache.getInstance().getAvatarUrl(userID);
        if (url == null && userID > 0) {
            new ContacterPortraitTask(avatarIV, userID, null).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        } else {
            avatarIV.setTag(0);
            AvatarUtil.loadAvatarFromUrl(avatarIV, null, url);
        }
    }

    /**
     * Runs a ContacterInfoTask for userID on the caller's executor, whereas the other async
     * loaders here always use the avatar pool.
     */
    public static <T extends BaseContacterItem> void loadAvatarAsync(T holder,
            int userID, ResultCallback<Contacter> callback, Executor executor) {
        new ContacterInfoTask<T>(holder, userID, callback).executeOnExecutor(executor);
    }

    /**
     * Always starts a portrait task and does not consult ContacterCache first, as
     * loadContacterAvatar does.
     */
    public static void loadContacterAvatarAsync(ImageView avatarIV, int userID, FinishCallback<Contacter> callback) {
        new ContacterPortraitTask(avatarIV, userID, callback).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
    }

    /**
     * Loads an application's logo through an AppLogoTask on the avatar pool.
     */
    public static void loadAppInfoAvatarAsync(ImageView avatarIV, int appId, FinishCallback<AppInfo> callback) {
        new AppLogoTask(avatarIV, appId, callback).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
    }

    /**
     * Encodes the conference's display state for the current app user as
     * "canceled#hosted#startTime", with each flag 1 or 0. For example, a conference that is not
     * canceled, is hosted by the user and has startTime 5000 gives "0#1#5000". setConferenceAvatar
     * parses this same format.
     */
    public static String buildConferenceAvatarKey(Conference conf) {
        String key;
        int isCanceled = conf.isCanceled(MyApplication.getInstance().getAppUserId()) ? 1 : 0;
        int isHosted = conf.isHoster(MyApplication.getInstance().getAppUserId()) ? 1 : 0;
        key = isCanceled + "#" + isHosted + "#" + conf.startTime;
        return key;
    }

    /**
     * Decodes a key built by buildConferenceAvatarKey and styles the row from it. A key with fewer
     * than three fields or with non-numeric parts throws from the array index or from the parse
     * calls.
     */
    public static void setConferenceAvatar(String avatar, ImageView avatarIV,
            ImageView imStateIV, TextView hintTV, TextView titleTV) {
        if (TextUtils.isEmpty(avatar)) {
            LogUtil.d(TAG, "conference avater is null");
            return;
        }
        String[] avatars = avatar.split("#");
        boolean isHosted = Integer.parseInt(avatars[1]) == 1;
        boolean hasCanceled = Integer.parseInt(avatars[0]) == 1;
        // Canceled is tested before hosted, so a canceled conference that the user hosts still
        // shows as canceled, with a struck-through title.
        if (hasCanceled) {
            avatarIV.setImageResource(R.drawable.msg_conf_canceled_icon);
            imStateIV.setVisibility(View.GONE);
            titleTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (isHosted) {
            avatarIV.setImageResource(R.drawable.msg_gnet_conf_icon);
            imStateIV.setVisibility(View.VISIBLE);
            titleTV.getPaint().setFlags(0);
        } else {
            avatarIV.setImageResource(R.drawable.msg_common_conf_icon);
            imStateIV.setVisibility(View.GONE);
            titleTV.getPaint().setFlags(0);
        }
        // setFlags above replaces every paint flag, anti-aliasing included, so anti-aliasing must
        // be turned back on after it.
        titleTV.getPaint().setAntiAlias(true);
        hintTV.setSingleLine(true);
        // The third field is read as seconds and multiplied by 1000 for TimeUtil.formatTime; for
        // example, "1#0#60" formats the time 60000 ms.
        hintTV.setText(TimeUtil.formatTime(MyApplication.getInstance(), Long.parseLong(avatars[2]) * 1000));
    }

    /**
     * Gives a session-list row the same placeholder that setDefaultConfMsgAvatar gives a message
     * row: the canceled-conference icon, the phone badge hidden and, when there is no session
     * title, the conference id as the title.
     */
    public static void bindSessionViewHolder(SessionListAdapter.ViewHolder holder,
            SessionInfo item) {
        holder.confAvatar.setImageResource(R.drawable.msg_conf_canceled_icon);
        holder.confPhoneAvatar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.sessionTitle)) {
            // The shift keeps the upper 32 bits of the value from getConfId; for example,
            // 0x0000000500000009 gives the id 5.
            int confId = (int) (MessageHelper.getConfId(item.lastMsg) >> 32);
            holder.titleText.setText(String.valueOf(confId));
        }
    }

    /** The conference row of the message list before its conference is loaded. */
    public static void setDefaultConfMsgAvatar(SessionMsgAdapter.SessionMsgItem holder,
            SessionInfo item) {
        holder.confAvatarIV.setImageResource(R.drawable.msg_conf_canceled_icon);
        holder.confPhoneIV.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.sessionTitle)) {
            // The conference id is the upper 32 bits of the value from getConfId.
            int confId = (int) (MessageHelper.getConfId(item.lastMsg) >> 32);
            holder.titleTV.setText(String.valueOf(confId));
        }
    }

    /**
     * Shows a contact's presence (a PresenceType value) on statusIV; floatIV, the cover over the
     * avatar, shows only while the contact is offline.
     */
    public static void setContacterState(ImageView statusIV, ImageView floatIV, int state) {
        if (statusIV != null) {
            // PresenceType.findByValue turns the raw int into the enum, and PresenceManager
            // supplies the icon for that type.
            statusIV.setImageResource(PresenceManager.getPresenceIcon(PresenceType.findByValue(state)));
            statusIV.setVisibility(View.VISIBLE);
        }
        if (floatIV != null) {
            floatIV.setVisibility(state == Constants.CONTACTER_STATE_OFFLINE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Variant without a name-initial view, with cared set to true.
     */
    public static void setContacterInfo(final ImageView avatarIV, final TextView fNameTv, final int userId, final Object adapter) {
        setContacterInfoWithView(avatarIV, null, fNameTv, userId, adapter, true);
    }

    /**
     * With a cached avatar and name for userId, it fills the views at once. Otherwise it tags
     * fNameTv with userId, blanks the name and starts a ContacterPortraitTask, but not while
     * ContacterCache reports this user as already loading. The callback writes the name only if
     * fNameTv still carries this userId, then refreshes the adapter if one is given.
     */
    public static void setContacterInfoWithView(final ImageView avatarIV, @Nullable final TextView avatarNameView, @NonNull final TextView fNameTv, final int userId, final Object adapter, boolean cared) {
        String[] avatarList = ContacterCache.getInstance().getAvatarAndName(userId);
        if (avatarList != null) {
            // avatarList[0] is the avatar URL and avatarList[1] is the display name.
            fNameTv.setText(avatarList[1]);
            // Tag 0 marks the view as filled from the cache. A task still pending for a positive
            // user id then fails the tag check in its callback and leaves the name alone.
            fNameTv.setTag(0);
            if (avatarNameView == null) {
                AvatarUtil.loadAvatarFromUrl(avatarIV, null, avatarList[0]);
            } else {
                AvatarUtil.setHybridAvatarDefault(avatarIV, avatarList[0], avatarNameView, avatarList[1]);
            }
        } else {
            fNameTv.setTag(userId);
            fNameTv.setText("");
            if (ContacterCache.getInstance().isLoading(userId)) {
                LogUtil.info(TAG, "setContacterInfo->ContacterAvatarTask is already loaded, userID = %d", userId);
                // The row keeps its blank name. It depends on the task already started for this
                // user, which refreshes only its own adapter, or on a later rebind that finds the
                // cache filled.
                return;
            }
            ContacterCache.getInstance().setLoading(userId);
            LogUtil.info(TAG, "setContacterInfo->no cache found of userID = %d", userId);
            new ContacterPortraitTask(avatarIV, avatarNameView, userId, new FinishCallback<Contacter>() {
                @Override
                public void onFinish(Contacter result) {
                    // The tag check drops results for a view that has been rebound since. For
                    // example, the tag is set to 42 for user 42, then the recycled row sets it to
                    // 7 for user 7, so the late result for 42 is only logged.
                    if (result != null && Integer.valueOf(userId).equals(fNameTv.getTag())) {
                        fNameTv.setText(result.name);
                        if (adapter != null) {
                            // Each supported adapter type is refreshed through its own
                            // notifyDataSetChanged; an adapter of any other type is not refreshed.
                            if (adapter instanceof BaseAdapter) {
                                ((BaseAdapter) adapter).notifyDataSetChanged();
                            } else if (adapter instanceof BaseExpandableListAdapter) {
                                ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
                            } else if (adapter instanceof RecyclerView.Adapter) {
                                ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
                            }
                        }
                    } else {
                        LogUtil.info(TAG, "setContacterInfo->unexpected variable fNameTv = %s, result = %s",
                                    fNameTv, result);
                    }
                }
            }, cared ).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        }
    }

    /**
     * Maps a presence to its label. Call, Meeting_Ctrl and Meeting_Phone share the call label, and
     * any other value gets the online label and is logged. A null userStatus throws a
     * NullPointerException from the switch.
     */
    public static String getPresenceText(Context context, PresenceType userStatus) {
        String statusStr;
        switch (userStatus) {
            case Online: {
                statusStr = context.getString(R.string.common_userstatus_online);
                break;
            }
            case Busy: {
                statusStr = context.getString(R.string.common_userstatus_busy);
                break;
            }
            case Away: {
                statusStr = context.getString(R.string.common_userstatus_away);
                break;
            }
            case Meeting: {
                statusStr = context.getString(R.string.common_userstatus_meeting);
                break;
            }
            case Offline: {
                statusStr = context.getString(R.string.common_userstatus_offline);
                break;
            }
            case Call:
            case Meeting_Ctrl:
            case Meeting_Phone: {
                statusStr = context.getString(R.string.common_userstatus_call);
                break;
            }
            default: {
                statusStr = context.getString(R.string.common_userstatus_online);
                LogUtil.d(TAG, "getStatusStr -> err userStatus :" + userStatus);
                break;
            }
        }
        return statusStr;
    }

    /**
     * avatarUrl holds member user ids separated by commas, not URLs. The cached avatar URLs of the
     * first two ids are shown and may be null. No task is started for ids missing from the cache,
     * so those views show the default portrait through loadAvatarFromUrl. firMemIV is tagged with
     * sessionId.
     */
    public static void setMultiChatAvatarFromString(ImageView firMemIV, ImageView secMemIV, String avatarUrl, int sessionId) {
        if(StringUtil2.isEmpty(avatarUrl))
            return;
        String[] avatarList = avatarUrl.split(",");
        if (avatarList == null) {
            return;
        }
        List<String> defaultAvatarUrlList = new ArrayList<>(avatarList.length);
        for (int index = 0, len = Math.min(2, avatarList.length); index < len; index++) {
            defaultAvatarUrlList.add(ContacterCache.getInstance().getAvatarUrl(StringUtil2.parseInt(avatarList[index])));
        }
        firMemIV.setTag(R.id.multichat_avatar_tag, sessionId);
        setMultiChatAvatarBitmaps(firMemIV, secMemIV, defaultAvatarUrlList);
    }

    /**
     * A comma in avatarUrl means it lists member ids: the two member views show the cached avatars
     * of the first two ids, and ownerIV is hidden. Without a comma the value is shown as a group
     * logo in ownerIV through setAvatarWithBitmap, and nothing happens when ownerIV is null.
     */
    public static void setMultiChatAvatarWithOwner(ImageView firMemIV, ImageView secMemIV, ImageView ownerIV,String avatarUrl, int sessionId) {
        if(StringUtil2.isEmpty(avatarUrl)){
            LogUtil.d(TAG,"setMultiChatAvatar-> avatarUrl=%s",avatarUrl);
            return;
        }

        if (firMemIV == null || secMemIV == null) {
            LogUtil.d(TAG, "setMultiChatAvatar-> ownerIV or firMemIV is null");
            return;
        }

        // Set to false when a positive id has no cached URL. A GroupAvatarTask is then started
        // after the cached avatars are shown.
        boolean isAllAvatarInCache = true;

        if (avatarUrl.contains(",")) {
            firMemIV.setVisibility(View.VISIBLE);
            secMemIV.setVisibility(View.VISIBLE);
            if (ownerIV != null) {
                ownerIV.setVisibility(View.GONE);
            }
            String[] avatarList = avatarUrl.split(",");
            ContacterCache contacterCache = ContacterCache.getInstance();
            List<String> defaultAvatarUrlList = new ArrayList<>(avatarList.length);
            // Only the first two entries are read. An entry that StringUtil2.parseInt turns into 0
            // or less adds nothing to the list. So if the first id parses to 0 and the second to
            // 5, the list holds only user 5's URL, and the second view gets the default portrait.
            for (int index = 0, len = 2; index < len; index++) {
                if (index < avatarList.length) {
                    String url;
                    int userId = StringUtil2.parseInt(avatarList[index]);
                    if(userId > 0){
                        url = contacterCache.getAvatarUrl(userId);
                        defaultAvatarUrlList.add(url);
                        if(url == null){
                            isAllAvatarInCache = false;
                        }
                    }
                }
            }

            // multichat_avatar_tag is the same key that setMultiChatAvatarAsync sets with a
            // discussion id; here it carries the session id.
            firMemIV.setTag(R.id.multichat_avatar_tag, sessionId);
            setMultiChatAvatarBitmaps(firMemIV, secMemIV, defaultAvatarUrlList);
            if (!isAllAvatarInCache) {
                // The task receives the whole original id string, not just the first two ids.
                new GroupAvatarTask(firMemIV, secMemIV, avatarUrl).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
            }
        } else {
            if (ownerIV != null) {
                firMemIV.setVisibility(View.GONE);
                secMemIV.setVisibility(View.GONE);
                ownerIV.setVisibility(View.VISIBLE);

                setAvatarWithBitmap(ownerIV, avatarUrl, AvatarUtil.getDefaultGroupBitmap(),
                        R.drawable.group_default_icon);
            }
        }
    }

    /**
     * A string that StringUtil2.isUrl accepts is loaded, with defaultBitmap as both the loading
     * and the error image. Anything else shows defaultResId at once and clears the display-task
     * tag.
     */
    public static void setAvatarWithBitmap(ImageView avatarIV, String avatarUrl,
            Bitmap defaultBitmap, int defaultResId) {
        avatarIV.setVisibility(View.VISIBLE);
        if (StringUtil2.isUrl(avatarUrl)) {
            MediaUtil.setCachedImage(avatarIV, avatarUrl, defaultBitmap, defaultBitmap);
        } else {
            avatarIV.setTag(R.id.tag_display_task, null);
            avatarIV.setImageResource(defaultResId);
        }
    }

    /**
     * Group avatar with the group default bitmap and icon as fallbacks.
     */
    public static void setGroupAvatar(ImageView groupAvatarIV, String avatarUrl) {
        setAvatarWithBitmap(groupAvatarIV, avatarUrl, AvatarUtil.getDefaultGroupBitmap(),
                R.drawable.group_default_icon);
    }

    /**
     * Fills a grid with the avatars of a group's members; avatarUrl holds their user ids, e.g.
     * "12,34". The grid is tagged with the group id.
     */
    public static void setGroupAvatar(final GridView groupAvatarGV, String avatarUrl, int groupId) {
        groupAvatarGV.setTag(R.id.group_avatar_tag, groupId);
        final List<Integer> userIds = new ArrayList<>();
        if (!TextUtils.isEmpty(avatarUrl)) {
            for (String id : avatarUrl.split(",")) {
                int userId = StringUtil2.parseInt(id);
                if (userId > 0) {
                    userIds.add(userId);
                }
            }
        }
        groupAvatarGV.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With no valid id the grid still shows one cell, holding the group default icon,
                // and getItem then returns null.
                return userIds.isEmpty() ? 1 : userIds.size();
            }

            @Override
            public Object getItem(int position) {
                return userIds.isEmpty() ? null : userIds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused; any other convertView is replaced with a new
                // ImageView.
                ImageView avatarIV = convertView instanceof ImageView ? (ImageView) convertView
                        : new ImageView(parent.getContext());
                avatarIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (userIds.isEmpty()) {
                    avatarIV.setImageResource(R.drawable.group_default_icon);
                } else {
                    // Each cell goes through loadContacterAvatar, so a positive id missing from
                    // ContacterCache starts a portrait task on the avatar pool when the cell is
                    // drawn.
                    loadContacterAvatar(avatarIV, userIds.get(position));
                }
                return avatarIV;
            }
        });
    }

    /**
     * Project-group avatar with the project default bitmap and icon as fallbacks.
     */
    public static void setGroupProjectAvatar(ImageView groupAvatarIV, String avatarUrl) {
        setAvatarWithBitmap(groupAvatarIV, avatarUrl, AvatarUtil.getDefaultGroupProjectBitmap(),
                R.drawable.group_project_default_icon);
    }

    /**
     * Tags the view with the discussion id under group_avatar_tag, the same key the grid form of
     * setGroupAvatar uses for a group id. A DiscussionAvatarTask then loads the image.
     */
    public static void setDiscussionAvatarAsync(ImageView avatarIv, int discussionId, FinishCallback<Discussion> callback) {
        avatarIv.setTag(R.id.group_avatar_tag, discussionId);
        avatarIv.setVisibility(View.VISIBLE);
        new DiscussionAvatarTask(avatarIv, discussionId, callback).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
    }

    /**
     * Cloud-group avatar with the cloud-group default bitmap and icon as fallbacks.
     */
    public static void setCloudGroupAvatar(ImageView groupAvatarIV, String avatarUrl) {
        setAvatarWithBitmap(groupAvatarIV, avatarUrl, AvatarUtil.getDefaultCloudGroupBitmap(),
                R.drawable.cloud_group_default_icon);
    }

    /**
     * 根据成员信息获取用作生成群聊头像或群logo的字符串
     */
    public static String buildDiscussionLogo(Discussion discussion) {
        String newLogo = null;
        if (discussion == null || ListUtil.isEmpty(discussion.members) || discussion.type < 0) {
            return newLogo;
        }

        List<MemberInfo> children = new ArrayList<>(0);
        for (MemberInfo member : discussion.members) {
            // Only members whose memberStatus is 0 count toward the logo.
            if (member.memberStatus == 0) {
                children.add(member);
            }
        }
        if (ListUtil.isEmpty(children)) {
            return newLogo;
        }

        int childSize = children.size();
        //只有一个成员
        if (childSize < 2) {
            newLogo = String.valueOf(children.get(0).userId);
            return newLogo;
        }

        String desc;
        int memberId1 = 0;
        int memberId2 = 0;
        // As owner, it takes the first active member as memberId1 and the next one as memberId2.
        // Otherwise memberId1 is the discussion's ownerType value and memberId2 is the first
        // active member whose id differs from it. The loop stops once both are positive; for
        // example, as owner with active ids 3 and 8 the logo is "3,8".
        for (int i = 0; i < childSize; i++) {
            MemberInfo member = children.get(i);
            if (discussion.isOwner) {
                memberId1 = member.userId;
                if (i < childSize - 1) {
                    memberId2 = children.get(i + 1).userId;
                }
            } else {
                memberId1 = discussion.ownerType;
                if (member.userId != discussion.ownerType) {
                    memberId2 = member.userId;
                }
            }

            if (memberId1 > 0 && memberId2 > 0) {
                break;
            }
        }

        // When only one id is positive the logo is that id alone; when neither is, the logo is
        // null.
        if (memberId1 > 0) {
            desc = memberId2 > 0 ? (memberId1 + "," + memberId2) : String.valueOf(memberId1);
        } else {
            desc = memberId2 > 0 ? String.valueOf(memberId2) : null;
        }
        newLogo = desc;

        LogUtil.info(TAG, "getNewLogoFromMembers -> name:%s,avatar:%s", discussion.name, desc);
        return newLogo;
    }

    /**
     * The logo of a multi-chat from the member ids the server lists in group_logo ("7,9,12"):
     * the first two positive ids ("7,9"), or the only one. Null when the list holds none.
     */
    public static String getNewLogoFromAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        StringBuilder logo = new StringBuilder();
        int count = 0;
        for (String id : avatar.split(",")) {
            // Each part is trimmed before parsing, so " 7, 9" still yields "7,9".
            int userId = StringUtil2.parseInt(id.trim());
            if (userId > 0) {
                if (count > 0) {
                    logo.append(',');
                }
                logo.append(userId);
                // The pre-increment counts only accepted ids; entries that parse to 0 or less are
                // skipped without being counted and do not stop the scan.
                if (++count == 2) {
                    break;
                }
            }
        }
        return count == 0 ? null : logo.toString();
    }

    /**
     * Gives the same result as the one-argument overload; groupId and joinState are only written
     * to the log.
     */
    public static String getNewLogoFromAvatar(int groupId, String avatar, boolean joinState) {
        String newLogo = getNewLogoFromAvatar(avatar);
        LogUtil.info(TAG, "getNewLogoFromAvatar -> groupId:%d, joinState:%b, avatar:%s, logo:%s", groupId, joinState,
                avatar, newLogo);
        return newLogo;
    }

    /**
     * Tags avatarIV1 with the discussion id under multichat_avatar_tag, then hands all three views
     * to a GroupAvatarTask on the avatar pool.
     */
    public static void setMultiChatAvatarAsync(ImageView avatarIV1, ImageView avatarIV2, ImageView avatarIV,
            int discussionId, FinishCallback<Discussion> callback) {
        avatarIV1.setTag(R.id.multichat_avatar_tag, discussionId);
        new GroupAvatarTask(avatarIV1, avatarIV2, avatarIV, discussionId, callback)
                .executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
    }

    /**
     * Four-view variant that also passes globalView to the GroupAvatarTask; only avatarIV1 is
     * tagged with the discussion id.
     */
    public static void setMultiChatAvatarAsyncFour(View globalView, ImageView avatarIV1, ImageView avatarIV2,
 ImageView avatarIV3, int discussionId, FinishCallback<Discussion> callback){
        avatarIV1.setTag(R.id.multichat_avatar_tag, discussionId);
        new GroupAvatarTask(globalView, avatarIV1, avatarIV2, avatarIV3, discussionId, callback)
            .executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
    }

    /**
     * Both views are always made visible. An empty list shows the default portrait in both, a
     * single URL fills the first view and leaves the default in the second, and two or more URLs
     * fill both from the first two. A null entry reaches loadAvatarFromUrl, which shows the
     * default portrait resource.
     */
    public static void setMultiChatAvatarBitmaps(ImageView firMemIV, ImageView secMemIV,
            List<String> defaultAvatarUrlList) {
        firMemIV.setVisibility(View.VISIBLE);
        secMemIV.setVisibility(View.VISIBLE);
        if (ListUtil.isEmpty(defaultAvatarUrlList)) {
            // 设置一个默认的头像
            firMemIV.setImageBitmap(getDefaultAvatarBitmap());
            secMemIV.setImageBitmap(getDefaultAvatarBitmap());
        } else {
            loadAvatarFromUrl(firMemIV, null, defaultAvatarUrlList.get(0));
            if (defaultAvatarUrlList.size() < 2) {
                // 设置一个默认的头像
                secMemIV.setImageBitmap(getDefaultAvatarBitmap());
            } else {
                loadAvatarFromUrl(secMemIV, null, defaultAvatarUrlList.get(1));
            }
        }
    }

    /**
     * Waits for ServerApi to download avatarUrl into the avatar directory as the generated name
     * plus ".png". It returns only the generated name, so a caller needs
     * DirectoryManager.getAvatarDir() and ".png" to rebuild the full path. It returns null for an
     * empty URL or a failed download.
     */
    public static String downloadAvatarToFile(String avatarUrl, String prefix) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return null;
        }

        String fileName;
        if (!TextUtils.isEmpty(prefix)) {
            fileName = FileNameUtil.generateName(prefix);
        } else {
            fileName = FileNameUtil.generateName();
        }

        String logoPath = DirectoryManager.getAvatarDir() + fileName + ".png";
        if (!ServerApi.getInstance().downloadFile(avatarUrl, logoPath).isSuccess()) {
            return null;
        }
        return fileName;
    }

    /**
     * Same icon choice as setFileTypeIcon, without a suffix label.
     */
    public static void setFileIcon(ImageView iconIV, String fileName) {
        setFileTypeIcon(iconIV,null,fileName);
    }

    /**
     * The extension is the text after the last dot. A name without a dot, or an empty name, has an
     * empty extension and reaches the final else branch, which shows the label with empty text.
     * The label shows, uppercased, for image, video and audio files and for unrecognised
     * extensions. For example, "a.tar.gz" gives "gz", which, unless the media or code checks
     * accept it, shows the default icon with the label "GZ".
     */
    public static void setFileTypeIcon(ImageView iconIV, TextView tvSuffix, String fileName) {
        int iconResourceID = R.drawable.file_type_default;
        String fileFormat = "";
        boolean isShowSuffix = false;
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf('.');
            if (index >= 0) {
                fileFormat = fileName.substring(index + 1);
            }
        }
        // Formats compare case-insensitively. Office formats are tested before the MediaType
        // checks, so they always get their own icon.
        if ("DOC".equalsIgnoreCase(fileFormat) || "DOCX".equalsIgnoreCase(fileFormat) || "RTF".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_word;
        } else if ("XLS".equalsIgnoreCase(fileFormat) || "XLSX".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_xls;
        } else if ("PPT".equalsIgnoreCase(fileFormat) || "PPTX".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_ppt;
        } else {
            // The media checks receive the full file name, not the extracted extension.
            if (MediaType.isImageFileType(fileName)) { //图片类
                isShowSuffix = true;
                iconResourceID = R.drawable.file_type_image;
            } else if (MediaType.isVideoFileType(fileName)) { //视频类
                isShowSuffix = true;
                iconResourceID = R.drawable.file_type_video;
            } else if (MediaType.isAudioFileType(fileName)) { //音频类
                isShowSuffix = true;
                iconResourceID = R.drawable.file_type_audio;
            } else if(FileUtil.isCodeFile(MyApplication.getInstance(),fileFormat)){
                iconResourceID = R.drawable.file_type_code;
            } else if("TXT".equalsIgnoreCase(fileFormat)){
                iconResourceID = R.drawable.file_type_txt;
            } else if ("PDF".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_pdf;
            } else if ("DMG".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_dmg;
            } else if ("ISO".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_iso;
            } else if ("IPA".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_ipa;
            } else if ("APK".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_apk;
            } else if ("MD".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_markdown;
            } else if ("CDR".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_cdr;
            } else if ("GKNOTE".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_gknote;
            } else if ("AI".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_ai;
            } else if ("PSD".equalsIgnoreCase(fileFormat)) {
                iconResourceID = R.drawable.file_type_psd;
            }else {
                isShowSuffix = true;
            }
        }

        if (tvSuffix != null && isShowSuffix) {
            tvSuffix.setVisibility(View.VISIBLE);
            tvSuffix.setText(fileFormat.toUpperCase());
        } else if (tvSuffix != null) {
            tvSuffix.setVisibility(View.GONE);
        }
        iconIV.setImageResource(iconResourceID);
    }

    /**
     * Small-icon counterpart of setFileTypeIcon, set as the view's background rather than its
     * image. It recognises fewer formats and shows no label, and the code check comes after TXT
     * and PDF here. For names without a dot, fileFormat stays null; equalsIgnoreCase with a null
     * argument is false, so those names fall through to the media and code checks.
     */
    public static void setFileBackgroundIcon(ImageView iconIV, String fileName) {
        int iconResourceID = R.drawable.file_type_default_small;
        String fileFormat = null;
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf('.');
            if (index >= 0) {
                fileFormat = fileName.substring(index + 1);
            }
        }
        if ("DOC".equalsIgnoreCase(fileFormat) || "DOCX".equalsIgnoreCase(fileFormat) || "RTF".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_word_small;
        } else if ("XLS".equalsIgnoreCase(fileFormat) || "XLSX".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_xls_small;
        } else if ("PPT".equalsIgnoreCase(fileFormat) || "PPTX".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_ppt_small;
        } else if (MediaType.isImageFileType(fileName)) {
            iconResourceID = R.drawable.file_type_image_small;
        } else if (MediaType.isVideoFileType(fileName)) {
            iconResourceID = R.drawable.file_type_video_small;
        } else if ("TXT".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_txt_small;
        } else if ("PDF".equalsIgnoreCase(fileFormat)) {
            iconResourceID = R.drawable.file_type_pdf_small;
        } else if(FileUtil.isCodeFile(MyApplication.getInstance(), fileFormat)){
            iconResourceID = R.drawable.file_type_code_small;
        }
        iconIV.setBackgroundResource(iconResourceID);
    }

    /**
     * Picks a colour from the head_portrait_color array by taking the code of the lowercased last
     * character modulo the array length, so the same name always gets the same colour. An empty or
     * null name takes the first colour. For example, with a four-entry array, a name ending in 'B'
     * uses 'b' = 98, 98 % 4 = 2, the third colour.
     */
    public static int getAvatarColor(String name) {
        int[] colorArr = MyApplication.getInstance().getResources()
                .getIntArray(R.array.head_portrait_color);
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            char value = name.charAt(name.length() - 1);
            index = Character.toLowerCase(value) % colorArr.length;
        }
        return colorArr[index];
    }

    /**
     * Names of up to two characters come back whole. Longer names give their last two characters
     * when StringUtil2.isChinese accepts them and their first two otherwise; for example, a
     * rejected "Alice" gives "Al".
     */
    public static String getAvatarInitials(String name) {
        if (StringUtil2.isEmpty(name)) {
            return "";
        }
        int len = name.length();
        if (len <= 2) {
            return name;
        }
        if (StringUtil2.isChinese(name)) {
            return name.substring(len - 2, len);
        } else {
            return name.substring(0, 2);
        }
    }

    /**
     * 设置终端默认头像||联系人头像
     *
     * @param avatarIV
     */
    public static void setPhoneContacterAvatar(ImageView avatarIV, TextView avatarTV,
            PhoneContacter contacter) {
        // A null contacter shows the default portrait without initials. A contacter without a
        // photo shows initials over a colour chosen from getColorKey(), and one with a photo shows
        // the photo with the initials hidden.
        if (contacter == null) {
            avatarTV.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.im_contacter_default_portrait);
        } else {
            if (contacter.getPhoto() == null) {
                avatarTV.setVisibility(View.VISIBLE);
                avatarTV.setText(getAvatarInitials(contacter.getName()));
                avatarIV.setImageDrawable(new ColorDrawable(getAvatarColor(contacter.getColorKey())));
            } else {
                avatarTV.setVisibility(View.GONE);
                avatarIV.setImageBitmap(contacter.getPhoto());
            }
        }
    }

    /**
     * 混合头像
     *
     * @param avatarIV   头像
     * @param avatarUrl  头像链接
     * @param avatarTV   头像名称TextView
     * @param avatarName 头像名称内容text
     * @param strict     true 使用2dp圆角背景，false 使用1dp圆角背景
     */
    public static void setHybridAvatar(@Nullable final ImageView avatarIV, @Nullable final String avatarUrl, @Nullable final TextView avatarTV,
            @Nullable final String avatarName, final boolean strict) {
        if (avatarIV == null) {
            return;
        }
        final Context context = avatarIV.getContext();
        if (avatarTV != null) {
            // Tagging avatarTV with the name lets the Glide callbacks, which can arrive after the
            // view has been rebound, check that it still shows this name before changing it.
            avatarTV.setTag(avatarName);
            // The initial starts hidden. It is shown at once only for a URL that failed before;
            // otherwise it waits for onException.
            avatarTV.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(avatarName)) {
                // Only the first character is used, uppercased; for example, "bob" shows "B".
                String first = "" + avatarName.charAt(0);
                avatarTV.setText(first.toUpperCase());
                if (avatarUrl !=null && failedAvatarUrls.contains(avatarUrl)) {
                    avatarTV.setVisibility(View.VISIBLE);
                    int bgId = strict ? getCorner2dpBackground(avatarName) : getCorner1dpBackground(avatarName);
                    avatarTV.setBackgroundResource(bgId);
                }
            }
        }

        // Exceptions thrown while building or starting the request, for example
        // IllegalArgumentException from Glide.with for a destroyed activity, are only logged, and
        // the views keep what was set above.
        try {
            // Both listener callbacks return false, so Glide still applies the shared placeholder
            // and error drawable or the loaded bitmap to the target. The listener only adjusts the
            // initial view and failedAvatarUrls.
            Glide.with(context).load(avatarUrl).asBitmap().listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                    LogUtil.warn(TAG, "setHybridAvatar -> onException, url = %s", avatarUrl);
                    // Skipped when the context's activity is destroyed or avatarTV now carries
                    // another name; the initial is shown only if the text set earlier is
                    // non-blank.
                    if (!ActivityUtil.isActivityDestroyed(context) && avatarTV != null
                            && avatarTV.getTag() instanceof String && avatarTV.getTag().equals(avatarName)) {
                        if (!TextUtils.isEmpty(avatarTV.getText().toString().trim())) {
                            avatarTV.setVisibility(View.VISIBLE);
                            int bgId = strict ? getCorner2dpBackground(avatarName) : getCorner1dpBackground(avatarName);
                            avatarTV.setBackgroundResource(bgId);
                        }
                    }
                    // Recorded even when the view update was skipped, so the next bind of this URL
                    // shows the initial immediately.
                    failedAvatarUrls.add(avatarUrl);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target,
                                 boolean isFirstResource, boolean isFromMemoryCache) {
                    if (!ActivityUtil.isActivityDestroyed(context) && avatarTV != null
                            && avatarTV.getTag() instanceof String
                            && avatarTV.getTag().equals(avatarName)
                            && avatarTV.getVisibility() == View.VISIBLE) {
                        avatarTV.setVisibility(View.GONE);
                    }
                    // A success clears the URL, so a later bind hides the initial and waits for
                    // the load again.
                    failedAvatarUrls.remove(avatarUrl);
                    return false;
                }
            }).placeholder(R.drawable.uc_single_default_avatar).error(
                R.drawable.uc_single_default_avatar).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatarIV) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    avatarIV.setImageBitmap(bitmap);
                }
            });
        } catch (IllegalArgumentException e) {
            LogUtil.info(TAG, "setHybridAvatar -> exception: ", e);
        } catch (Exception e) {
            LogUtil.info(TAG, "setHybridAvatar -> exception: ", e);
        }
    }

    /**
     * Uses the 2dp rounded background for the initial.
     */
    public static void setHybridAvatarDefault(@Nullable final ImageView avatarIV, @Nullable final String avatarUrl,
            @Nullable final TextView avatarTV, @Nullable final String avatarName) {
        setHybridAvatar(avatarIV, avatarUrl, avatarTV, avatarName, true);
    }

    /**
     * Chooses one of four 2dp rounded backgrounds by the same last-character rule as
     * getAvatarColor, so a name keeps the same background. For example, a name ending in 'A' gives
     * 'a' = 97, 97 % 4 = 1, the greeny-blue one. An empty or null name takes the first.
     */
    public static int getCorner2dpBackground(String name) {
        int[] resIds = new int[] { R.drawable.lightblue_2dp_corner_bg,
                R.drawable.greeny_blue_2dp_corner_bg, R.drawable.peachy_pink_2dp_corner_bg,
                R.drawable.pale_purple_2dp_corner_bg };
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            char key = name.charAt(name.length() - 1);
            index = Character.toLowerCase(key) % resIds.length;
        }

        return resIds[index];
    }

    /**
     * 1dp counterpart with the same index for the same name, so switching strict in
     * setHybridAvatar changes only the corner size.
     */
    public static int getCorner1dpBackground(String name) {
        int[] resIds = new int[] { R.drawable.lightblue_1dp_corner_bg,
                R.drawable.greeny_blue_1dp_corner_bg, R.drawable.peachy_pink_1dp_corner_bg,
                R.drawable.pale_purple_1dp_corner_bg };
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            char key = name.charAt(name.length() - 1);
            index = Character.toLowerCase(key) % resIds.length;
        }

        return resIds[index];
    }
}
