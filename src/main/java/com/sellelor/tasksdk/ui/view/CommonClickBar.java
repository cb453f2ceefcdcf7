/*
 * A reusable row with an avatar, a title and a detail arrow, inflated from a fixed layout and
 * configured through setters that act directly on those three child views.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.AvatarLoader;

public class CommonClickBar extends RelativeLayout{
    private static final String TAG = "CommonClickBar";

    private ImageView avatarIV;
    private ImageView detailArrow;
    private TextView titleTV;

    public CommonClickBar(Context context) {
        this(context, null);
    }

    public CommonClickBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonClickBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ts_common_click_bar, this, true);
        init();
    }

    private void init(){
        avatarIV = (ImageView) findViewById(R.id.ts_common_item_avatar_iv);
        titleTV = (TextView) findViewById(R.id.ts_common_item_title_tv);
        detailArrow = (ImageView) findViewById(R.id.ts_common_item_detail_iv);
    }

    /**
     * The three setAvatar overloads load the avatar from a URL through AvatarLoader, from a
     * drawable resource id, or from a bitmap already in memory.
     */
    public void setAvatar(String avatarUrl){
        AvatarLoader.loadAvatar(avatarIV, avatarUrl);
    }

    public void setAvatar(int id){
        avatarIV.setImageResource(id);
    }

    public void setAvatar(Bitmap avatar){
        avatarIV.setImageBitmap(avatar);
    }

    public void setTitle(CharSequence title){
        titleTV.setText(title);
    }

    public void setTitleColor(int color){
        titleTV.setTextColor(color);
    }

    /**
     * Hidden views use GONE, so they give up their space in the row instead of leaving a blank
     * gap.
     */
    public void setDetailIconVisible(boolean visible){
        detailArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Exposes the avatar view itself for any setting the setters here do not cover.
     */
    public ImageView getAvatarIV(){
        return avatarIV;
    }

    public void setAvatarVisible(boolean visible){
        avatarIV.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
