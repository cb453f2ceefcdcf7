/*
 * Asks the user to confirm copying tasks, with an include-members option and, depending on the
 * counts passed in as normal, relevance and complete, a relevance option. The five-argument
 * constructor builds a copy-only variant with both relevance controls hidden. onCreate inflates
 * the layout, and initView fills the texts, decides which relevance controls apply and sizes the
 * window. Either button dismisses the dialog first and then calls its listener; the positive one
 * passes both checkbox states.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;

public class TaskCopyConfirmDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private String mTitle;
    private String mMessage;
    private View.OnClickListener onNegativeClickListener;

    private TextView mTitleTV;
    private TextView mMessageTV;
    private Button mPositiveBTN;
    private TextView mPositiveTV;
    private Button mNegativeBTN;
    private TextView mNegativeTV;
    private CheckBox mIsIncludeMemberCB;
    private CheckBox mIsRelevanceCB;
    private OnTaskCopyConfirmListener onTaskCopyConfirmListener;

    private int mNormalNum;
    private int mRelevanceNum;
    private int mCompleteNum;
    /**
     * True only when the copy-only constructor is used; the three counts then stay 0 and are never
     * read.
     */
    private boolean isOnlyCopy = false;

    public TaskCopyConfirmDialog(Context context, String title, String msg, int normalNum, int relevanceNum, int completeNum,
                                 OnTaskCopyConfirmListener positiveListener, View.OnClickListener negativeListener) {
        super(context, R.style.UserConfirmDialog);
        mContext = context;
        mTitle = title;
        mMessage = msg;
        mNormalNum = normalNum;
        mRelevanceNum = relevanceNum;
        mCompleteNum = completeNum;
        onTaskCopyConfirmListener = positiveListener;
        onNegativeClickListener = negativeListener;
    }

    public TaskCopyConfirmDialog(Context context, String title, String msg,
                                 OnTaskCopyConfirmListener positiveListener, View.OnClickListener negativeListener) {
        super(context, R.style.UserConfirmDialog);
        mContext = context;
        isOnlyCopy = true;
        mTitle = title;
        mMessage = msg;
        onTaskCopyConfirmListener = positiveListener;
        onNegativeClickListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(mContext,
                R.layout.ts_common_task_copy_confirm_dialog, null);
        setContentView(view);

        initView(view);
    }

    private void initView(View view) {

        mTitleTV = (TextView) view.findViewById(R.id.ts_task_copy_confirm_title);
        mMessageTV = (TextView) view.findViewById(R.id.ts_task_copy_confirm_msg);
        mPositiveBTN = (Button) view.findViewById(R.id.ts_common_positive_btn);
        mPositiveTV = (TextView) view.findViewById(R.id.ts_common_positive_tv);
        mNegativeBTN = (Button) view.findViewById(R.id.ts_common_negative_btn);
        mNegativeTV = (TextView) view.findViewById(R.id.ts_common_negative_tv);
        mIsIncludeMemberCB = (CheckBox) view.findViewById(R.id.ts_task_copy_confirm_include_member);
        mIsRelevanceCB = (CheckBox) view.findViewById(R.id.ts_task_copy_confirm_relevance);
        TextView mNotAllowTV = (TextView) view.findViewById(R.id.ts_task_copy_confirm_not_allow);
        // The window height is 223dp while this is true and 294dp otherwise; the branches below
        // clear it when the not-allow message is shown and in the fallback case.
        boolean isSmallDialog = true;

        if (mTitle != null) {
            mTitleTV.setText(mTitle);
        }

        if (mMessage != null) {
            mMessageTV.setText(mMessage);
        }

        mPositiveTV.setText(R.string.ts_common_confirm);
        mNegativeTV.setText(R.string.ts_common_cancel);

        // Branches are checked in order, so with both relevance and complete above zero the first
        // wins whatever the normal count. Example: relevance 2, complete 0, normal 3 reaches the
        // second branch, shows the message with 2, and leaves the relevance box unchecked and
        // disabled in the tall dialog.
        if(!isOnlyCopy){
            if (mRelevanceNum > 0 && mCompleteNum > 0) {
                mNotAllowTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_relevance_and_complete, mRelevanceNum, mCompleteNum));
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
                isSmallDialog = false;
            } else if (mRelevanceNum > 0 && mNormalNum > 0) {
                mNotAllowTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_only_relevance, mRelevanceNum));
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
                isSmallDialog = false;
            } else if (mCompleteNum > 0 && mNormalNum > 0) {
                mNotAllowTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_only_complete, mCompleteNum));
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
                isSmallDialog = false;
            } else if ((mRelevanceNum > 0 || mCompleteNum > 0) && mNormalNum <= 0) {
                // Reached when relevance or complete tasks exist but no normal ones, e.g.
                // relevance 0, complete 4, normal 0: the relevance box is hidden and the dialog
                // stays short, while the not-allow text keeps whatever the layout defines.
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setVisibility(View.GONE);
            } else {
                // Covers all counts zero or only normal tasks: the relevance box keeps its layout
                // state and stays enabled, and the dialog uses the tall height.
                isSmallDialog = false;
            }
        }else{
            // Copy-only mode hides the not-allow text and the relevance box without changing the
            // box's checked state, and keeps the short height.
            mNotAllowTV.setVisibility(View.GONE);
            mIsRelevanceCB.setVisibility(View.GONE);
        }

        mPositiveBTN.setOnClickListener(this);
        mNegativeBTN.setOnClickListener(this);

        // The window attributes are changed after setContentView and written back with
        // setAttributes so that the new gravity and size take effect.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        if (isSmallDialog) {
            lp.height = DensityUtil.dp2px(mContext, 223);
        } else {
            lp.height = DensityUtil.dp2px(mContext, 294);
        }
        lp.width = DensityUtil.dp2px(mContext, 275);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ts_common_positive_btn) {
            // Dismissed before notifying, so the listener runs with the dialog already closing; a
            // disabled or hidden relevance box reports the checked state last set on it.
            this.dismiss();
            if (onTaskCopyConfirmListener != null) {
                onTaskCopyConfirmListener.onTaskCopyConfirmResult(v, mIsIncludeMemberCB.isChecked(), mIsRelevanceCB.isChecked());
            }
        } else if (v.getId() == R.id.ts_common_negative_btn){
            this.dismiss();
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }

    /**
     * Converts density-independent pixels with the system display density, adding 0.5 for rounding
     * but still returning a float; at density 2.0, 10dp gives 20.5.
     */
    public static float dip2px(float dipValue) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.density * dipValue + 0.5f;
    }

    public interface OnTaskCopyConfirmListener {
        public void onTaskCopyConfirmResult(View v, boolean isIncludeMember, boolean isRelevance);
    }

}
