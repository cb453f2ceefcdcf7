/*
 * Holds references to the child views of one contact row, so an adapter can fill a recycled row
 * without looking the views up again. It only adds public view fields to BaseContacterItem and has
 * no behaviour of its own.
 */
package com.sellelor.uc.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.base.util.BaseContacterItem;
import com.sellelor.uc.base.widget.ShaderAnimLayout;

public final class ContactItemHolder extends BaseContacterItem
{
    public ImageView avatar;
    
    public ImageView badge;
    
    public TextView titleText;
    
    public TextView subText;
    
    public RelativeLayout rootLayout;
    
    public TextView summaryText;
    
    public FrameLayout leftContainer;
    
    public FrameLayout rightContainer;
    
    public ImageView arrowIcon;
    
    public TextView countText;
    
    public TextView statusText;
    
    public TextView extraText;
    
    public TextView timeText;
    
    public ImageView icon;
    
    public TextView nameText;
    
    public ShaderAnimLayout shaderLayout;
}
