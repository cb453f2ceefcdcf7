/*
 * Shows a small popup near the top-left of the screen for choosing between two search modes, with
 * a check mark on the current one. onCreate sizes the window and places it below the status bar.
 * initView marks the current choice and wires both rows to onClick, which dismisses the popup
 * before calling the matching listener passed to the constructor.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;

public class SearchSwitchOptionDialog extends AlertDialog implements View.OnClickListener {
    private RelativeLayout mSearchTask;
    private RelativeLayout mSearchMf;

    private boolean isSearchTask = true;//默认搜任务

    private Context mContext;

    private int statusBarHeight;

    private View.OnClickListener onCreateFolderClickListener;
    private View.OnClickListener onCreateMfClickListener;

    public SearchSwitchOptionDialog(Context context, int statusHeight, boolean isSearchTask, View.OnClickListener onCreateFolderClickListener, View.OnClickListener onCreateMfClickListener) {
        super(context, R.style.AddDialog);
        mContext = context;
        this.isSearchTask = isSearchTask;
        this.statusBarHeight = statusHeight;
        this.onCreateFolderClickListener = onCreateFolderClickListener;
        this.onCreateMfClickListener = onCreateMfClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DensityUtil.dpToPx(mContext, 120);
        attributes.height = DensityUtil.dpToPx(mContext, 90);

        // The system status bar height is looked up by resource name; if it is not found, the
        // value stays -1 and the popup sits one pixel higher.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = -1;
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        // Offsets count from the top-left because of the gravity set above. Example at density 3.0
        // with a 72 px status bar: dip2px(44) is 132.5, cast to 132, so y is 204; x is dip2px(13)
        // = 39.5, cast to 39.
        attributes.y = (int) dip2px(44) + statusBarHeight;
        attributes.x = (int) dip2px(13);

        window.setAttributes(attributes);
        View view = View.inflate(mContext, R.layout.ts_search_switch_option_dialog, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View v) {
        mSearchTask = (RelativeLayout) v.findViewById(R.id.ts_search_task);
        mSearchMf = (RelativeLayout) v.findViewById(R.id.ts_search_mf);
        ImageView task_select_iv = (ImageView) v.findViewById(R.id.ts_search_task_select);
        ImageView mf_select_iv = (ImageView) v.findViewById(R.id.ts_search_mf_select);
        // Only one indicator is made visible; the other keeps the visibility it has in the layout.
        if (isSearchTask)
            task_select_iv.setVisibility(View.VISIBLE);
        else
            mf_select_iv.setVisibility(View.VISIBLE);
        mSearchTask.setOnClickListener(this);
        mSearchMf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before invoking its listener; a null listener makes the click only
        // close the popup.
        if (v.getId() == R.id.ts_search_task) {
            dismiss();
            if (onCreateFolderClickListener != null) {
                onCreateFolderClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_search_mf) {
            dismiss();
            if (onCreateMfClickListener != null) {
                onCreateMfClickListener.onClick(v);
            }
        }
    }

    /**
     * dp 转成 像素
     */
    public static float dip2px(float dip) {
        // Adding 0.5 makes the caller's int cast round to the nearest pixel instead of truncating.
        // It uses the system display metrics, not the dialog's context.
        return (dip * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
