package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;

/**
 * The filter of the board list: all (0), tasks (1) or posts (2), the values of IBroadActivity's
 * FILTER_ constants. The chosen value goes to the callback and the popup closes.
 */
public class BoardFilterPopWindow
{
    private static final int[] LABELS = { R.string.uc_common_filter, R.string.uc_bbs_type_task, R.string.uc_bbs_type_bbs };

    private final PopupWindow popupWindow;

    public BoardFilterPopWindow(Context context, int currentType, final FinishCallback<Integer> callback)
    {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int type = 0; type < LABELS.length; type++)
        {
            TextView item = new TextView(context);
            item.setText(LABELS[type]);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setSelected(type == currentType);
            item.setTextColor(context.getResources().getColor(type == currentType ? R.color.base_bg_dark_blue : android.R.color.black));
            final int chosen = type;
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissPopup();
                    if (callback != null)
                    {
                        callback.onFinish(chosen);
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void showPopup(View anchor)
    {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismissPopup()
    {
        if (popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }
}
