/*
 * Shows a centred dialog with a caller-supplied message and confirm and cancel buttons. The
 * constructor only stores the message and the two listeners. onCreate inflates the layout, binds
 * the views through initView and then fixes the window size. A tap on either button first
 * dismisses the dialog and then passes the tapped view to the matching listener.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;

/**
 * 用户确认对话框
 */
public class UserConfirmDialog extends AlertDialog implements View.OnClickListener
{

	private Context mContext;
	private TextView mMessageTV, mPositiveTV, mNegativeTV;
	private Button mPositiveBTN, mNegativeBTN;
    private String mMessage;
	private View.OnClickListener onPositiveClickListener, onNegativeClickListener;
    public UserConfirmDialog(Context context,String message,View.OnClickListener onPositiveClickListener, View.OnClickListener onNegativeClickListener)
	{
        // The UserConfirmDialog style goes in through the two-argument AlertDialog constructor;
        // mContext is kept for inflating the layout and converting sizes in onCreate.
        super(context, R.style.UserConfirmDialog);
        this.mContext = context;
        this.mMessage = message;
        this.onPositiveClickListener = onPositiveClickListener;
        this.onNegativeClickListener = onNegativeClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View contentView = View.inflate(mContext, R.layout.ts_common_user_confirm_dialog, null);
        setContentView(contentView);

		initView(contentView);
        // The window attributes are set after setContentView. The layout params take pixels, so
        // the 275 by 163 dp size goes through DensityUtil.dpToPx first.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.height = DensityUtil.dpToPx(mContext,163);
		layoutParams.width = DensityUtil.dpToPx(mContext,275);
        window.setAttributes(layoutParams);
	}

	private void initView(View parentView)
	{
		mMessageTV = (TextView)parentView.findViewById(R.id.ts_task_transfer_manager_message_tv);
		mPositiveBTN = (Button)parentView.findViewById(R.id.ts_task_transfer_manager_positive_btn);
		mPositiveTV = (TextView)parentView.findViewById(R.id.ts_task_transfer_manager_positive_tv);
		mNegativeBTN = (Button)parentView.findViewById(R.id.ts_task_transfer_manager_negative_btn);
		mNegativeTV = (TextView)parentView.findViewById(R.id.ts_task_transfer_manager_negative_tv);

		// A null message leaves the layout's own text in place.
		if(mMessage != null)
			mMessageTV.setText(mMessage);
		// The labels are set on separate TextViews, not on the Button views.
		mPositiveTV.setText(R.string.ts_common_confirm);
		mNegativeTV.setText(R.string.ts_common_cancel);

		mPositiveBTN.setOnClickListener(this);
		mNegativeBTN.setOnClickListener(this);
	}

	/**
	 * Uses the system display density rather than mContext. The added 0.5 only rounds once a
	 * caller truncates the result, e.g. 163 at density 1.5 gives 244.5 + 0.5 = 245.0.
	 */
	public static float dip2px(float value)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return value * metrics.density + 0.5F;
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.ts_task_transfer_manager_positive_btn)
		{
			dismiss();
			// With a null listener the tap only closes the dialog.
			if(onPositiveClickListener != null)
				onPositiveClickListener.onClick(v);
		}
		else if(v.getId() == R.id.ts_task_transfer_manager_negative_btn)
		{
			dismiss();
			if(onNegativeClickListener != null)
				onNegativeClickListener.onClick(v);
		}
	}
}
