/*
 * Shows a full-screen PopupWindow at the bottom of an activity, holding an optional title, up to
 * three configurable menu buttons and a cancel button. The first constructor inflates the panel
 * with all menu buttons and the title hidden, and setMenu1 to setMenu3 and setTitle reveal them
 * before show is called. Cancel, a touch low enough on the panel, or any other dismissal of the
 * window all end in dismiss. That method drops the window and view references, so an instance is
 * shown only once.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

public class MsgPopupMenu {
    private static final String TAG = MsgPopupMenu.class.getSimpleName();
    private Activity context;
    private View menuPanel; 
    private PopupWindow pWin;
    private TextView titleTV;
    private Button menuCancel;
    private Button menu1;
    private Button menu2;
    private Button menu3;
    private Button menu4;
    /**
     * Set by show and cleared only by dismiss; isShowing reports this flag rather than asking the
     * window.
     */
    private boolean showing;
    

    public MsgPopupMenu(Activity context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuPanel = inflater.inflate(R.layout.msg_optionsmenu_panel, null);
        titleTV = (TextView)menuPanel.findViewById(R.id.common_menu_title_tv);
        
        menuCancel = (Button)menuPanel.findViewById(R.id.common_cancel_btn);
        menu1 = (Button)menuPanel.findViewById(R.id.common_menu_btn1);
        menu2 = (Button)menuPanel.findViewById(R.id.common_menu_btn2);
        menu3 = (Button)menuPanel.findViewById(R.id.common_menu_btn3);
        menu4 = (Button)menuPanel.findViewById(R.id.common_menu_btn4);
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        menu4.setVisibility(View.GONE);
        
        titleTV.setVisibility(View.GONE);
        
        menuCancel.setVisibility(View.VISIBLE);
        menuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Full-screen and focusable, so the popup takes touches and key input while it is shown.
        pWin = new PopupWindow(menuPanel,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        menuPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches whose y, in the panel's coordinates, is greater than the panel's top
                // dismiss the window; every touch is consumed.
                int h = menuPanel.getTop();
                int y=(int) event.getY();
                if(y>h){
                    pWin.dismiss();
                }
                return true;
            }
        });
        // PopupWindow needs a background drawable to dismiss on outside touches and the back key;
        // an empty BitmapDrawable supplies one without drawing anything.
        pWin.setBackgroundDrawable(new BitmapDrawable());
        pWin.setOutsideTouchable(true);
        // Routing every dismissal through dismiss() keeps the cleanup and the showing flag in step
        // however the window closes.
        pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.d(TAG, "onDismiss");
                dismiss();
            }
        });
        
        showing = false;

    }
    
    /**
     * Wraps a caller-supplied view, full width and as tall as its content; the buttons and title
     * are never looked up here, so only show, isShowing and dismiss apply.
     */
    public MsgPopupMenu(Activity context, View view) {
        this.context = context;
        pWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showing = false;
    }

    public void setMenu1(String menuTitle, View.OnClickListener listener) {
        menu1.setVisibility(View.VISIBLE);
        menu1.setText(menuTitle);
        menu1.setOnClickListener(listener);
    }
    
    /**
     * Also applies a fixed text color; changeColor only decides whether the background is swapped
     * as well.
     */
    public void setMenu1(String menuTitle, View.OnClickListener listener, boolean changeColor) {
        menu1.setVisibility(View.VISIBLE);
        menu1.setText(menuTitle);
        menu1.setTextColor(Color.parseColor("#51647a"));
        menu1.setOnClickListener(listener);
        if(changeColor) {
            menu1.setBackgroundResource(R.drawable.msg_cancel_bg);
        }
    }
    
    public void setMenu2(String menuTitle, View.OnClickListener listener) {
        menu2.setVisibility(View.VISIBLE);
        menu2.setText(menuTitle);
        menu2.setOnClickListener(listener);
    }
    
    public void setMenu2(String menuTitle, View.OnClickListener listener, boolean changeColor) {
        menu2.setVisibility(View.VISIBLE);
        menu2.setText(menuTitle);
        menu2.setTextColor(Color.parseColor("#51647a"));
        menu2.setOnClickListener(listener);
        if(changeColor) {
            menu2.setBackgroundResource(R.drawable.msg_cancel_bg);
        }
    } 
    
    public void setMenu3(String menuTitle, View.OnClickListener listener) {
        menu3.setVisibility(View.VISIBLE);
        menu3.setText(menuTitle);
        menu3.setOnClickListener(listener);
    }
    
    public void setMenu3(String menuTitle, View.OnClickListener listener, boolean changeColor) {
        menu3.setVisibility(View.VISIBLE);
        menu3.setText(menuTitle);
        menu3.setTextColor(Color.parseColor("#51647a"));
        menu3.setOnClickListener(listener);
        if(changeColor) {
            menu3.setBackgroundResource(R.drawable.msg_cancel_bg);
        }
    }
    
    public void setCancelMenuVisibility(boolean visible) {
        if (visible) {
            menuCancel.setVisibility(View.VISIBLE);
        } else {
            menuCancel.setVisibility(View.GONE);
        }
    } 
    
    public void setTitle(String title) {
        // A null or empty title leaves the title as it was, whether hidden or showing an earlier
        // value.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(String.valueOf(title));
        }
    }
    
    public void show() {   
        // The activity's decor view serves only as the anchor; the gravity places the popup at the
        // bottom center.
        View parentView = context.getWindow().getDecorView();
        pWin.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pWin.update();  
        showing = true;
    }
    
    public boolean isShowing() {
        return showing;
    }
    
    /**
     * Dismissing the window fires the listener, which re-enters this method before pWin is cleared
     * and runs the same cleanup. Once pWin is null, later calls do nothing.
     */
    public void dismiss() {
        Log.d(TAG, "dismiss");
        if(pWin != null) {
            pWin.dismiss();  
            context = null;
            titleTV = null;
            menuCancel = null; 
            menu1 = null; 
            menu2 = null; 
            menu3 = null; 
            showing = false;
            pWin = null;
            Log.d(TAG, "dismiss ok");
        }
    }
}
