/*
 * Binds one list row for a manifest, folder or smart manifest into a single inflated layout.
 * createView inflates the row, and bindViews caches its child views and original background. The
 * holder is stored as the view's tag so it can be fetched back with getTag and rebound when the
 * row is reused. bindData and bindDataSelectable pick a binder by the item's runtime type. Each
 * binder sets the visibility of the subtitle, new flag, number area and action area itself,
 * because a reused row may still show the state of a different kind of item.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.BadgeUtil;
import com.sellelor.tasksdk.util.ManifestHelper;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.List;

public class ManifestItemHolder {
    public RelativeLayout itemBg;
    public ImageView avatarIv;
    public TextView titleTv;
    public TextView newFlagTv;
    public TextView subtitleTv;
    public ViewGroup numArea;
    public TextView numTv;
    public TextView expireNumTv;
    public ViewGroup actionArea;
    public ImageButton moreBtn;
    public ImageView showBtn;
    public View divider;
    public ImageView selectBox;
    /**
     * Background the layout was inflated with, kept so that a row which showed an archived
     * manifest can get its normal look back when it is rebound to a non-archived one.
     */
    private Drawable defaultItemBg;

    /**
     * Must run before any bind call, since the binders use the fields that bindViews fills in. The
     * row is inflated without a parent, so the root's XML layout params are not applied here.
     */
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ts_mf_list_item, null, false);
        bindViews(view);
        view.setTag(this);
        return view;
    }

    protected void bindViews(View view) {
        itemBg = (RelativeLayout) view.findViewById(R.id.ts_mf_item_bg);
        // Captured once here, before any binding replaces the background.
        defaultItemBg = itemBg.getBackground();
        avatarIv = (ImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
        titleTv = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
        newFlagTv = (TextView) view.findViewById(R.id.ts_common_item_new_flag);
        subtitleTv = (TextView) view.findViewById(R.id.ts_common_item_subtitle_tv);
        numArea = (ViewGroup) view.findViewById(R.id.ts_mf_item_num_area);
        actionArea = (ViewGroup) view.findViewById(R.id.ts_mf_item_action_area);
        numTv = (TextView) view.findViewById(R.id.ts_common_item_num_tv);
        expireNumTv = (TextView) view.findViewById(R.id.ts_mf_item_expire_num_tv);
        moreBtn = (ImageButton) view.findViewById(R.id.ts_common_item_more_btn);
        showBtn = (ImageView) view.findViewById(R.id.ts_common_item_show_btn);
        divider = view.findViewById(R.id.ts_common_item_devider);
        selectBox = (ImageView) view.findViewById(R.id.ts_common_item_select_box);
    }

    /**
     * Items of any other type are ignored, and the row keeps whatever it showed when it was last
     * bound.
     */
    public void bindData(Object item, int numTodo, int numExpire) {
        if (item instanceof Manifest) {
            bindManifest((Manifest) item, numTodo, numExpire);
        } else if (item instanceof Folder) {
            bindFolder((Folder) item);
        } else if (item instanceof SmartManifest) {
            bindSmartManifest((SmartManifest) item, numTodo, numExpire);
        }
    }

    /**
     * Badge counts are passed as zero. Only Manifest rows react to isInSelectMode; folders and
     * smart manifests bind as they do in bindData.
     */
    public void bindDataSelectable(Object item, boolean isInSelectMode) {
        if (item instanceof Manifest) {
            bindManifestSelectable((Manifest) item, 0, 0, isInSelectMode);
        } else if (item instanceof Folder) {
            bindFolder((Folder) item);
        } else if (item instanceof SmartManifest) {
            bindSmartManifest((SmartManifest) item, 0, 0);
        }
    }

    private void bindManifest(Manifest manifest, int numTodo, int numExpire) {
        bindManifestSelectable(manifest, numTodo, numExpire, false);
    }

    private void bindManifestSelectable(Manifest manifest, int numTodo, int numExpire, boolean isInSelectMode) {
        AvatarLoader.setManifestAvatar(avatarIv, manifest, true);
        titleTv.setText(ManifestHelper.getManifestDisplayName(manifest, titleTv.getContext()));
        if (manifest.isSystemDefault) { //默认任务清单不显示
            subtitleTv.setVisibility(View.GONE);
        } else {
            subtitleTv.setVisibility(View.VISIBLE);
            // Cleared first because the lines below build the subtitle with append. Without this,
            // the text would add to what an earlier bind left, e.g. the manager's name, then the
            // me string when the manager is the logged-in user, then the end string.
            subtitleTv.setText("");
            // Conference manifests take their person from thirdManagerId and use the host format
            // string. The me marker compares that id, not managerId, with the session user.
            if (manifest.mfType == 3) {//会议清单，显示主持人
                MemberDisplayUtil.showMemberNameMarkingMeFormatted(subtitleTv, manifest.thirdManagerId, false,
                        R.string.ts_mf_conf_host);
                if (manifest.thirdManagerId == UserSession.getInstance().getUserId()) {
                    subtitleTv.append(subtitleTv.getContext().getString(R.string.ts_common_mf_me));
                }
                subtitleTv.append(subtitleTv.getContext().getString(R.string.ts_common_mf_end));
            } else {
                // A managerId of 0 means no manager, so only the no-manager string is appended and
                // no name lookup or me check is made.
                if (manifest.managerId == 0L) {
                    subtitleTv.append(subtitleTv.getContext().getString(R.string.ts_common_mf_no_manager));
                } else {
                    MemberDisplayUtil.showMemberName(subtitleTv, manifest.managerId);
                    if (manifest.managerId == UserSession.getInstance().getUserId()) {
                        subtitleTv.append(subtitleTv.getContext().getString(R.string.ts_common_mf_me));
                    }
                    subtitleTv.append(subtitleTv.getContext().getString(R.string.ts_common_mf_end));
                }
            }
        }
        if (manifest.isNewFlag) {
            newFlagTv.setVisibility(View.VISIBLE);
        } else {
            newFlagTv.setVisibility(View.GONE);
            // Only when the flag is hidden is the title capped at 230 dp, converted to pixels for
            // this view's context.
            titleTv.setMaxWidth(DensityUtil.dp2px(titleTv.getContext(), 230));
        }
        // Manifest rows show the count badges in place of the folder action area; the to-do count
        // uses the normal badge and the expired count the large one.
        actionArea.setVisibility(View.GONE);
        numArea.setVisibility(View.VISIBLE);

        BadgeUtil.setBadgeNumber(numTv, numTodo);
        BadgeUtil.setLargeBadgeNumber(expireNumTv, numExpire);

        // bindManifest always passes false here, so the select box appears only through
        // bindDataSelectable.
        if (isInSelectMode) {
            selectBox.setVisibility(View.VISIBLE);
        } else {
            selectBox.setVisibility(View.GONE);
        }

        // Archived manifests get the expand colour; others get back the layout's own background.
        if (manifest.isArchived) {
            itemBg.setBackgroundDrawable(new ColorDrawable(itemBg.getResources().getColor(R.color.ts_mf_item_expand_bg)));
        } else {
            itemBg.setBackgroundDrawable(defaultItemBg);
        }
    }

    private void bindFolder(Folder folder) {
        // folderType is compared with the long values 1 and 2; any other value is bound as a
        // normal folder titled by folderName.
        if (folder.folderType == 1L) {  //收件箱文件夹
            titleTv.setText(R.string.ts_inbox);
            avatarIv.setImageResource(R.drawable.ts_folder_inbox_icon);
        } else if (folder.folderType == 2L) {  //会议文件夹
            titleTv.setText(R.string.ts_conf_folder);
            avatarIv.setImageResource(R.drawable.ts_smartmf_type_calendar_icon);
        } else { //普通文件夹
            titleTv.setText(folder.folderName);
            avatarIv.setImageResource(R.drawable.ts_folder_normal_icon);
        }

        //文件夹New标记对收件箱或会议文件夹可用
        if (folder.folderType == 1L || folder.folderType == 2L) {
            // A null child list counts as having no new children. The loop stops at the first
            // child whose isNewFlag is set.
            List<Manifest> childList = folder.getChildList();
            boolean hasNew = false;
            if (childList != null) {
                for (Manifest mf : childList) {
                    if (mf.isNewFlag) {
                        hasNew = true;
                        break;
                    }
                }
            }
            if (hasNew) {
                newFlagTv.setVisibility(View.VISIBLE);
            } else {
                newFlagTv.setVisibility(View.GONE);
            }
        } else {
            newFlagTv.setVisibility(View.GONE);
        }
        // Folder rows show only the title, icon, optional new flag and the action area; the
        // subtitle, badges, divider and select box are all hidden.
        subtitleTv.setVisibility(View.GONE);
        actionArea.setVisibility(View.VISIBLE);
        numArea.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        selectBox.setVisibility(View.GONE);
    }

    /**
     * A smart manifest never shows a subtitle or the new flag. The select box is not changed here.
     */
    private void bindSmartManifest(SmartManifest smartManifest, int numTodo, int numExpire) {
        AvatarLoader.setSmartManifestAvatar(avatarIv, smartManifest);
        titleTv.setText(ManifestHelper.getSmartManifestName(smartManifest, titleTv.getContext()));
        subtitleTv.setVisibility(View.GONE);
        newFlagTv.setVisibility(View.GONE);

        actionArea.setVisibility(View.GONE);
        numArea.setVisibility(View.VISIBLE);

        // Counts are shown the same way as for a manifest row, with the expired count in the large
        // badge.
        BadgeUtil.setBadgeNumber(numTv, numTodo);
        BadgeUtil.setLargeBadgeNumber(expireNumTv, numExpire);
    }
}
