/*
 * A reusable row view inflated from its layout, holding an avatar, a title with subtitle, a
 * separate single-line title and a selection mark. Callers choose a title style through setTitle
 * or setSingleTitle, set the avatar from a URL, a resource or a bitmap, and toggle the mark.
 * MemberSelectView uses it both for its organization row and for its "none" row.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.AvatarLoader;

/**
 * 组织选择条
 */
public class OrganizationSelectBar extends RelativeLayout {
    private static final String TAG = "OrganizationSelectBar";

    private RelativeLayout orgAreaRL;
    private ImageView avatarIV;
    private TextView titleTV;
    private TextView subtitleTV;
    private TextView singleTitleTV;
    private ImageView selectIV;

    public OrganizationSelectBar(Context context) {
        this(context, null);
    }

    public OrganizationSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrganizationSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the children available to init immediately.
        LayoutInflater.from(context).inflate(R.layout.ts_organization_select_bar, this, true);

        init();
    }

    private void init() {
        orgAreaRL = (RelativeLayout) this.findViewById(R.id.ts_common_item_view);
        avatarIV = (ImageView) this.findViewById(R.id.ts_common_item_avatar_iv);

        titleTV = (TextView) this.findViewById(R.id.ts_common_item_title_tv);
        subtitleTV = (TextView) this.findViewById(R.id.ts_common_item_subtitle_tv);

        singleTitleTV = (TextView) this.findViewById(R.id.ts_common_item_title_single_tv);

        selectIV = (ImageView) this.findViewById(R.id.ts_common_item_select_iv);
    }

    public void setAvatar(String imageUrl) {
        AvatarLoader.loadAvatar(avatarIV, imageUrl);
    }

    public void setAvatar(int resId) {
        avatarIV.setImageResource(resId);
    }

    public void setAvatar(Bitmap bitmap) {
        avatarIV.setImageBitmap(bitmap);
    }

    public void setTitle(CharSequence title) {
        // Also makes the subtitle visible, leaving its text as the layout defines it. Neither
        // title setter hides the other title view.
        titleTV.setVisibility(VISIBLE);
        subtitleTV.setVisibility(VISIBLE);
        titleTV.setText(title);
    }

    public void setTitleColor(int resId) {
        // The value goes straight to setTextColor, so it must be a colour value, not a resource
        // id.
        titleTV.setTextColor(resId);
    }

    @Override
    public void setBackgroundColor(int resId) {
        // Only the inner item area is coloured, and the value is used as a colour. The bar's own
        // background is left alone.
        orgAreaRL.setBackgroundColor(resId);
    }

    public void setSingleTitle(CharSequence singleTitle) {
        singleTitleTV.setVisibility(VISIBLE);
        singleTitleTV.setText(singleTitle);
    }

    public ImageView getAvatarIV() {
        return avatarIV;
    }

    public void setSelectMarkVisible(boolean visible) {
        // GONE also removes the mark from layout, so it takes no space when hidden.
        selectIV.setVisibility(visible ? VISIBLE : GONE);
    }
}
