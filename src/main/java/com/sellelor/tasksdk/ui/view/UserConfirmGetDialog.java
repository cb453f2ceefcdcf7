/*
 * Shows a centred, fixed-size dialog with a caller-supplied message and a single acknowledge
 * button. onCreate inflates the layout, initView binds the message and the button label, and then
 * the window is sized. A tap on the button dismisses the dialog before the optional listener
 * receives the tapped view.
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
public class UserConfirmGetDialog extends AlertDialog implements View.OnClickListener
{

	private Context mContext;
	private TextView mMessageTV, mPositiveTV;
	private Button mPositiveBTN;
    private String mMessage;
	private View.OnClickListener onPositiveClickListener;
    public UserConfirmGetDialog(Context context,String message,View.OnClickListener onPositiveClickListener)
	{
        // Shares the UserConfirmDialog style with the two-button dialog.
        super(context, R.style.UserConfirmDialog);
        this.mContext = context;
        this.mMessage = message;
        this.onPositiveClickListener = onPositiveClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View contentView = View.inflate(mContext, R.layout.ts_common_user_confirm_get_dialog, null);
        setContentView(contentView);

		initView(contentView);
        Window window = getWindow();
        // The size is changed after setContentView. It is 275 by 163 dp, converted to the pixels
        // that the layout params take.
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

		// If the message is null, the layout's default text stays.
		if(mMessage != null)
			mMessageTV.setText(mMessage);
		// The label goes on a TextView beside the button, not on the Button itself.
		mPositiveTV.setText(R.string.ts_common_got_it);

		mPositiveBTN.setOnClickListener(this);
	}

	/**
	 * Converts with the system display density. The extra 0.5 rounds only when the caller
	 * truncates, e.g. 10 at density 3.0 gives 30.5, which truncates to 30.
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
			// A null listener leaves the tap as a plain dismiss.
			if(onPositiveClickListener != null)
				onPositiveClickListener.onClick(v);
		}
	}
}
