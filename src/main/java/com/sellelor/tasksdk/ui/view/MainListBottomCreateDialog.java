/*
 * Shows a small dialog pinned to the top-right of the window with two entries, one to create a
 * folder and one to create an item. Tapping either entry dismisses the dialog and then forwards
 * the click to the matching listener given to the constructor. onCreate sizes and places the
 * window, inflates the content, and then wires the buttons in initView.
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
import android.widget.RelativeLayout;

import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;

/**
 * 主列表底部，新建文件夹、新项目dialog
 */
public class MainListBottomCreateDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    private int statusBarHeight;
    private RelativeLayout mCreateFolderBTN;
    private RelativeLayout mCreateMfBTN;
    private View.OnClickListener onCreateFolderClickListener;
    private View.OnClickListener onCreateMfClickListener;

    public MainListBottomCreateDialog(Context context, int statusBarHeight, View.OnClickListener onCreateFolderClickListener, View.OnClickListener onCreateMfClickListener) {
        // The AddDialog style supplies the theme. Either listener may be null; onClick checks
        // before calling.
        super(context, R.style.AddDialog);
        mContext = context;
        this.statusBarHeight = statusBarHeight;
        this.onCreateFolderClickListener = onCreateFolderClickListener;
        this.onCreateMfClickListener = onCreateMfClickListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width 160dp and height 90dp are converted with DensityUtil against the dialog context,
        // while the offsets below use dip2px and the system display density.
        params.width = DensityUtil.dp2px(mContext, 160);
        params.height = DensityUtil.dp2px(mContext, 90);

        // If the platform status_bar_height dimen is not found, this stays -1 and the vertical
        // offset ends up one pixel short of 48dp.
        int statusBarHeight = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        // These offsets are measured from the top-right gravity corner. With density 3 and a 72px
        // status bar, y = (int)144.5 + 72 = 216 and x = (int)24.5 = 24.
        params.y = (int) dip2px(48) + statusBarHeight;
        params.x = (int) dip2px(8);
        window.setAttributes(params);

        View contentView = View.inflate(mContext, R.layout.ts_main_list_bottom_create_dialog, null);
        setContentView(contentView);

        initView(contentView);
    }

    private void initView(View contentView) {
        mCreateFolderBTN = (RelativeLayout) contentView.findViewById(R.id.ts_main_list_bottom_create_folder);
        mCreateMfBTN = (RelativeLayout) contentView.findViewById(R.id.ts_main_list_bottom_create_mf);

        mCreateFolderBTN.setOnClickListener(this);
        mCreateMfBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses first and then calls its listener. Clicks from any other view id
        // are ignored.
        if (v.getId() == R.id.ts_main_list_bottom_create_folder) {
            dismiss();
            if (onCreateFolderClickListener != null) {
                onCreateFolderClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_main_list_bottom_create_mf) {
            dismiss();
            if (onCreateMfClickListener != null) {
                onCreateMfClickListener.onClick(v);
            }
        }
    }

    /**
     * dip转pix
     */
    public static float dip2px(float dipValue) {
        // Adding 0.5 makes a later int cast round to the nearest pixel. For example, 5dp at
        // density 1.5 is 7.5, plus 0.5 gives 8.0, which casts to 8.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

}
