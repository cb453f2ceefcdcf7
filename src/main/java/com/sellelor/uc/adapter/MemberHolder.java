/*
 * Holds the view references of one member row: an optional section header, a left-swipe delete
 * area, and the member's avatar, owner tag and the text views for name, postion and department. It
 * only stores references and has no behavior.
 */
package com.sellelor.uc.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.base.widget.ShaderAnimLayout;

/**
 * 成员信息
 */
public final class MemberHolder {
	public ViewGroup headSectionView;
	public TextView headTextView;

	public LinearLayout leftDeleteLayout; //左滑出现的删除按钮；
	public ShaderAnimLayout deleteLayout;
	public ImageView deleteIV;
	public FrameLayout memberInfoLayout; //成员item，包括头像、名字、部门信息、职位等；
	public FrameLayout avatarLayout;
	public ImageView avatar;
	public ImageView ownerTagIV;
	public RelativeLayout deptNameLayout;
	public TextView name;
	public TextView postion;
	public TextView depName;
}
