/*
 * Builds a bottom-anchored options sheet from an inflated panel inside a full-screen, focusable
 * PopupWindow. Callers construct it with an Activity, reveal optional rows with setMenuBtn1,
 * setMenuBtn2 and setTitle, then call show. Each row starts hidden and is made visible only by its
 * setter. The cancel button, the popup's own dismiss listener and any touch above the topmost
 * visible row all end in dismiss, with contentTop locating that row.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;

/**
 * 消息选项菜单
 */
public class MessageOptionsMenu {

    private static final String TAG = "MessageOptionsMenu";
    /**
     * Used for inflation in initView, and for the destroyed or finishing check and the decor view
     * in show.
     */
    private Activity activity;
    private View panelView;
    private PopupWindow popupWindow;
    private Button menuBtn1;
    private Button menuBtn2;
    private Button menuBtn3;
    private Button menuBtn4;
    private Button menuBtn5;
    private Button cancelBtn;
    private TextView titleTv;

    /**
     * Builds the view tree and popup immediately, so the Activity must already be able to supply a
     * layout inflater.
     */
    public MessageOptionsMenu(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        panelView = inflater.inflate(R.layout.msg_optionsmenu_panel, null);
        titleTv = (TextView) panelView.findViewById(R.id.common_menu_title_tv);
        cancelBtn = (Button) panelView.findViewById(R.id.common_cancel_btn);
        menuBtn1 = (Button) panelView.findViewById(R.id.common_menu_btn1);
        menuBtn2 = (Button) panelView.findViewById(R.id.common_menu_btn2);
        menuBtn3 = (Button) panelView.findViewById(R.id.common_menu_btn3);
        menuBtn4 = (Button) panelView.findViewById(R.id.common_menu_btn4);
        menuBtn5 = (Button) panelView.findViewById(R.id.common_menu_btn5);
        // Optional rows and the title start GONE and cancel starts VISIBLE, so an untouched menu
        // shows only the cancel button.
        menuBtn1.setVisibility(View.GONE);
        menuBtn2.setVisibility(View.GONE);
        menuBtn3.setVisibility(View.GONE);
        menuBtn4.setVisibility(View.GONE);
        menuBtn5.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Full-screen in both dimensions, so panelView receives touches over the whole screen,
        // including the empty area above the rows.
        popupWindow = new PopupWindow(panelView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Always returns true, so no touch passes through. A touch whose y, measured in panel
        // coordinates, is above the topmost visible title or button closes the menu.
        panelView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = contentTop();
                int y = (int) event.getY();
                if (y < height) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * Starts from the panel height and takes the smallest window-y offset of any visible view
     * relative to the panel; with nothing visible it returns the panel height. Example: panel at
     * window y 100, title hidden, button 1 at 900 and cancel at 1050 gives min(height, 800, 950) =
     * 800, so a touch at panel y 500 dismisses.
     */
    private int contentTop() {
        int[] panelLoc = new int[2];
        panelView.getLocationInWindow(panelLoc);
        int top = panelView.getHeight();
        int[] loc = new int[2];
        for (View view : new View[]{titleTv, menuBtn1, menuBtn2, menuBtn3, menuBtn4, menuBtn5, cancelBtn}) {
            if (view.getVisibility() == View.VISIBLE) {
                view.getLocationInWindow(loc);
                top = Math.min(top, loc[1] - panelLoc[1]);
            }
        }
        return top;
    }

    public void setMenuBtn1(String text, View.OnClickListener listener) {
        menuBtn1.setVisibility(View.VISIBLE);
        menuBtn1.setText(text);
        menuBtn1.setOnClickListener(listener);
    }

    /**
     * Adds a fixed text color to the two-argument form; isValid only adds the msg_cancel_bg
     * background, and false leaves the button's current background.
     */
    public void setMenuBtn1(String text, View.OnClickListener listener, boolean isValid) {
        menuBtn1.setVisibility(View.VISIBLE);
        menuBtn1.setText(text);
        menuBtn1.setTextColor(Color.parseColor("#51647a"));
        menuBtn1.setOnClickListener(listener);

        if (isValid) {
            menuBtn1.setBackgroundResource(R.drawable.msg_cancel_bg);
        }
    }

    public void setMenuBtn2(String text, View.OnClickListener listener) {
        menuBtn2.setVisibility(View.VISIBLE);
        menuBtn2.setText(text);
        menuBtn2.setOnClickListener(listener);
    }

    public void setMenuBtn2(String text, View.OnClickListener listener, boolean isValid) {
        menuBtn2.setVisibility(View.VISIBLE);
        menuBtn2.setText(text);
        menuBtn2.setTextColor(Color.parseColor("#51647a"));
        menuBtn2.setOnClickListener(listener);

        if (isValid) {
            menuBtn2.setBackgroundResource(R.drawable.msg_cancel_bg);
        }

    }

    public void setCancelVisible(boolean isVisible) {
        if (isVisible) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty titles are ignored, leaving the title hidden or still showing its earlier
     * text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(String.valueOf(title));
        }
    }

    public void show() {
        // Returns without showing when the activity is finishing, or when it is destroyed on API
        // 17 and later.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // Posting runs showAtLocation on a later pass of the UI thread's queue, when the decor
        // view is attached and can supply a window token.
        decorView.post(new Runnable() {

            @Override
            public void run() {
                popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        popupWindow.update();
    }

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
