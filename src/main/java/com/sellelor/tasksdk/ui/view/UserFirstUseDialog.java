/*
 * Shows a feature-introduction dialog built from the support-library AlertDialog. It has a
 * caller-chosen background image, a title, a message, a confirm button and an image used as the
 * close control. The constructor only stores its inputs, and onCreate inflates the layout and
 * applies them through initView. Both controls dismiss the dialog before the matching optional
 * listener gets the tapped view. The window size is left to the BasicDialog style and the layout.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.DeviceUtil2;

/**
 * 首次使用功能介绍对话框
 */
public class UserFirstUseDialog extends AlertDialog implements View.OnClickListener
{

	private Context mContext;
	private TextView mTitleTV, mMessageTV;
	private Button mPositiveBTN;
	private ImageView mNegativeIV;
    private String mTitle,mMessage,mConfirm;
	private View.OnClickListener onPositiveClickListener, onNegativeClickListener;
	private int mImageResId;
	public UserFirstUseDialog(Context context,int imageResId, String title, String message,String confirm,View.OnClickListener onPositiveClickListener, View.OnClickListener onNegativeClickListener)
	{
        // Every argument is only stored here; nothing is applied until onCreate runs.
        super(context, R.style.BasicDialog);
		this.mImageResId = imageResId;
        this.mContext = context;
		this.mTitle = title;
        this.mMessage = message;
		this.mConfirm = confirm;
        this.onPositiveClickListener = onPositiveClickListener;
        this.onNegativeClickListener = onNegativeClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View contentView = View.inflate(mContext, R.layout.ts_common_firstuse_view, null);
        setContentView(contentView);
		initView(contentView);
	}

	private void initView(View parentView)
	{
		RelativeLayout contentRL = (RelativeLayout) parentView.findViewById(R.id.ts_firstuse_area);
		// The caller's drawable id becomes the background of the content area; the id must name a
		// drawable resource.
		contentRL.setBackgroundResource(mImageResId);

		mTitleTV = (TextView)parentView.findViewById(R.id.ts_firstuse_title);
		mMessageTV = (TextView)parentView.findViewById(R.id.ts_firstuse_content);
		mPositiveBTN = (Button)parentView.findViewById(R.id.ts_firstuse_confirm);
		mNegativeIV = (ImageView) parentView.findViewById(R.id.ts_firstuse_cancel);

		// Only on screens that DeviceUtil2 does not report as small are the texts set to 14 and 11
		// sp; otherwise the sizes from the layout stay.
		if(!DeviceUtil2.isSmallScreen())
		{
			mTitleTV.setTextSize(14);
			mMessageTV.setTextSize(11);
		}

		// Each null string keeps the layout's text, so callers can override only some of them.
		if(mTitle != null)
			mTitleTV.setText(mTitle);
		if(mMessage != null)
			mMessageTV.setText(mMessage);
		if(mConfirm != null)
			mPositiveBTN.setText(mConfirm);

		mPositiveBTN.setOnClickListener(this);
		mNegativeIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.ts_firstuse_confirm)
		{
			dismiss();
			// A null listener means the control only closes the dialog.
			if(onPositiveClickListener != null)
				onPositiveClickListener.onClick(v);
		}
		else if(v.getId() == R.id.ts_firstuse_cancel)
		{
			dismiss();
			if(onNegativeClickListener != null)
				onNegativeClickListener.onClick(v);
		}
	}
}
