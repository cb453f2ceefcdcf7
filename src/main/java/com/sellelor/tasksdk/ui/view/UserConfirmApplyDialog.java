/*
 * Shows a centered confirmation dialog whose message and button views come from the
 * ts_common_user_confirm_apply_dialog layout, and forwards the user's choice. onCreate inflates
 * the layout, wires both buttons to this dialog through initView, then fixes the window at 275 by
 * 236 dp. A tap on either button dismisses the dialog and then calls the matching listener if one
 * was given.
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

public class UserConfirmApplyDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private View.OnClickListener onPositiveClickListener;
    private View.OnClickListener onNegativeClickListener;

    private TextView mMessageTV;
    private Button mPositiveBTN;
    private TextView mPositiveTV;
    private Button mNegativeBTN;
    private TextView mNegativeTV;

    public UserConfirmApplyDialog(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context, R.style.UserConfirmDialog);
        mContext = context;
        onPositiveClickListener = positiveListener;
        onNegativeClickListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(mContext,
                R.layout.ts_common_user_confirm_apply_dialog, null);
        setContentView(view);

        initView(view);

        // The size is applied after setContentView, and the attributes are written back with
        // setAttributes so that they take effect.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = DensityUtil.dp2px(mContext, 236);
        lp.width = DensityUtil.dp2px(mContext, 275);
        window.setAttributes(lp);
    }

    private void initView(View view) {

        mMessageTV = (TextView) view.findViewById(R.id.ts_task_transfer_manager_message_tv);
        mPositiveBTN = (Button) view.findViewById(R.id.ts_task_transfer_manager_positive_btn);
        mPositiveTV = (TextView) view.findViewById(R.id.ts_task_transfer_manager_positive_tv);
        mNegativeBTN = (Button) view.findViewById(R.id.ts_task_transfer_manager_negative_btn);
        mNegativeTV = (TextView) view.findViewById(R.id.ts_task_transfer_manager_negative_tv);

        mPositiveBTN.setOnClickListener(this);
        mNegativeBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by id, so a click from any other view does nothing; dismissal
        // happens before the listener runs.
        if (v.getId() == R.id.ts_task_transfer_manager_positive_btn) {
            this.dismiss();
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_task_transfer_manager_negative_btn){
            this.dismiss();
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }

    /**
     * Uses the system display density rather than this dialog's context, adding 0.5 for rounding
     * but still returning a float; at density 3.0, 10dp gives 30.5.
     */
    public static float dip2px(float dipValue) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.density * dipValue + 0.5f;
    }

}
