/*
 * Builds and shows the app's dialogs, toasts, popup windows and the small fly-in animation used
 * when a contact, group or department is added. Most dialog methods first check that the context
 * is non-null and its activity is not destroyed. They then build the dialog with
 * CustomDialog2.Builder or the platform AlertDialog.Builder, show it, and return it so the caller
 * can dismiss it later. Several methods cap a layout's width using the screen width stored in the
 * application's global params under "global_screen_widthpx". The result dialogs close themselves
 * through ThreadUtil.postDelayed. The add*View methods inflate a portrait item into a container
 * and hand it to playItemAnimation, which moves the item, fades it, removes it and pulses a text
 * label.
 */
package com.sellelor.uc.base.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.chat.PopupActionListener;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.adapter.ChatMenuAdapter;
import com.sellelor.uc.adapter.MenuItemAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.base.widget.CommonAlertDialog;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.base.widget.CustomDialog2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.thrift.APITextDetailType;

import java.util.List;

/**
 * dialog weidget helper functions Class
 * 
 */
public class DialogHelper
{
    /**
     * Log tag shared by every LogUtil call in this class, so all of its messages can be filtered
     * together.
     */
    private static final String TAG = "DialogHelper";
    
    /**
     * The class only exposes static helpers, so the private constructor keeps callers from
     * creating instances.
     */
    private DialogHelper()
    {}
    
    /**
     * 显示Alert对话框
     * 
     * @param title String类型
     * @param message String类型，必填
     * @param context Context类型，必填
     */
    public static void showAlertMessage(String title, String message, Context context)
    {
        // Passes null for both listeners and false for closebyBackKey. The dialog therefore gets
        // the default confirm button, no negative item, and cannot be closed with the back key.
        showShortCustomAlertMessage(title, message, context, null, null, false);
    }
    
    
    /**
     * 显示Alert对话框 (1个正向,1个反向功能按钮)
     * 
     * @param message String类型，必填
     * @param title String类型
     * @param positiveAction String类型, 正向功能按钮动作
     * @param positiveListener DialogInterface.OnClickListener类型, 正向功能按钮动作的监听器
     * @param negativeListener DialogInterface.OnClickListener类型, 反向功能按钮动作的监听器
     * @param context Context类型，必填
     * @param closebyBackKey boolean类型，是否允许通过返回按钮关闭Alert对话框
     */
    public static Dialog showCustomAlertMessage(String title, String message,
                                                String positiveAction, String negativeAction, Context context,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener, boolean closebyBackKey)
    {
        // A null context and a destroyed activity both fall to the else branch, which logs the
        // same "context is null" text and returns null. Callers must check the returned dialog for
        // null before using it.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            // A null or empty message aborts before any builder is made, so a dialog is never
            // shown with a title and buttons but no body text.
            if (TextUtils.isEmpty(message))
            {
                LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
                return null;
            }
            
            CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
            if (!TextUtils.isEmpty(title))
            {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // An empty positiveAction falls back to the common confirm string resource. Otherwise
            // the given text is used with 0 as the setButton colour argument.
            if (TextUtils.isEmpty(positiveAction))
            {
                builder.setPositiveButton(R.string.common_confirm_btn_title, positiveListener);
            }
            else
            {
                builder.setButton(positiveAction, 0, positiveListener);
            }
            
            // The negative item is added only when a listener is supplied. Its text falls back to
            // the common cancel string when negativeAction is empty; for example, a listener with
            // negativeAction "" shows the cancel resource text.
            if (negativeListener != null)
            {
                String negativeText =
                    TextUtils.isEmpty(negativeAction) ? context.getString(R.string.common_cancel_btn_title) : negativeAction;
                builder.setItems(new String[] {negativeText}, new DialogInterface.OnClickListener[] {negativeListener});
            }
            else
            {
                // Null arrays are passed explicitly, so the dialog gets no negative items at all.
                builder.setItems(null, null);
            }
            
            // closebyBackKey decides whether the back key can cancel the dialog.
            builder.setCancelable(closebyBackKey);
            
            CustomDialog2 dialog = builder.create();
            // If show() throws, the exception is printed and logged, but the unshown dialog is
            // still returned. A non-null result therefore does not prove the dialog is on screen.
            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
            }
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
    }
    
    /**
     * 显示Alert对话框 (2个反向功能按钮)
     * 
     * @param message String类型，必填
     * @param title String类型
     * @param positiveAction String类型, 正向功能按钮动作
     * @param context Context类型，必填
     * @param closebyBackKey boolean类型，是否允许通过返回按钮关闭Alert对话框
     */
    public static Dialog showCustomAlertMessageThreeButtons(String title, String message,
                                                String positiveAction, String negativeAction1, String negativeAction2, Context context,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener1,
                                                DialogInterface.OnClickListener negativeListener2, boolean closebyBackKey)
    {
        // Same guard as the two-button variant: a null context or destroyed activity logs and
        // returns null.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            // The log text here names showCustomAlertMessage, so log lines from this method look
            // like those of the two-button variant.
            if (TextUtils.isEmpty(message))
            {
                LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
                return null;
            }
            
            CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
            if (!TextUtils.isEmpty(title))
            {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // As in the other variants, an empty positiveAction uses the common confirm string
            // instead of caller text.
            if (TextUtils.isEmpty(positiveAction))
            {
                builder.setPositiveButton(R.string.common_confirm_btn_title, positiveListener);
            }
            else
            {
                builder.setButton(positiveAction, 0, positiveListener);
            }
            
            // Both negative texts and listeners go to the builder as given, with no default-text
            // substitution and no null check. Callers should supply both labels.
            builder.setItems(new String[] { negativeAction1,negativeAction2 }, new DialogInterface.OnClickListener[] { negativeListener1 ,negativeListener2});
            
            builder.setCancelable(closebyBackKey);
            
            CustomDialog2 dialog = builder.create();
            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.e(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
            }
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
    }
    
    /**
     * 显示Alert对话框 (1个正向,1个反向功能按钮)
     * 
     * @param message String类型，必填
     * @param title String类型
     * @param positiveAction String类型, 正向功能按钮动作
     * @param positiveListener DialogInterface.OnClickListener类型, 正向功能按钮动作的监听器
     * @param negativeListener DialogInterface.OnClickListener类型, 反向功能按钮动作的监听器
     * @param context Context类型，必填
     * @param closebyBackKey boolean类型，是否允许通过返回按钮关闭Alert对话框
     */
    public static Dialog showCustomAlertMessageWithColors(String title, String message,
                                                          String positiveAction, String negativeAction, int positiveColor, int negativeColor, Context context,
                                                          DialogInterface.OnClickListener positiveListener,
                                                          DialogInterface.OnClickListener negativeListener, boolean closebyBackKey)
    {
        // Same guard and message check as showCustomAlertMessage; the extra colour arguments
        // affect only the buttons.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            if (TextUtils.isEmpty(message))
            {
                LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
                return null;
            }
            
            CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
            if (!TextUtils.isEmpty(title))
            {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // positiveColor is used only when positiveAction has text. The default confirm button
            // takes no colour argument here.
            if (TextUtils.isEmpty(positiveAction))
            {
                builder.setPositiveButton(R.string.common_confirm_btn_title, positiveListener);
            }
            else
            {
                builder.setButton(positiveAction, positiveColor, positiveListener);
            }
            
            // As in the two-button variant, the negative item exists only when a listener is
            // given, and its text defaults to the common cancel string.
            if (negativeListener != null)
            {
                String negativeText =
                        TextUtils.isEmpty(negativeAction) ? context.getString(R.string.common_cancel_btn_title) : negativeAction;
                int[] colors = null;
                // Only a value above zero is wrapped into the colours array. Zero or a negative
                // value leaves colors null when it is passed to setItemsWithColors.
                if(negativeColor > 0){
                    colors = new int[]{negativeColor};
                }
                builder.setItemsWithColors(new String[] {negativeText},colors, new DialogInterface.OnClickListener[] {negativeListener});
            }
            else
            {
                builder.setItems(null, null);
            }
            
            builder.setCancelable(closebyBackKey);
            
            CustomDialog2 dialog = builder.create();
            // Unlike the other builder variants, show() is not wrapped in a try block here, so an
            // exception from it reaches the caller.
            dialog.show();
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }
    }
    
    /**
     * 显示Alert对话框 (1个正向,1个反向功能按钮)
     * 
     * @param title String类型
     * @param message String类型，必填
     * @param context Context类型，必填
     * 
     * @param positiveListener DialogInterface.OnClickListener类型, 正向功能按钮动作的监听器
     * @param negativeListener DialogInterface.OnClickListener类型, 反向功能按钮动作的监听器
     * 
     * @param closebyBackKey boolean类型，是否允许通过返回按钮关闭Alert对话框
     */
    public static Dialog showShortCustomAlertMessage(String title, String message, Context context,
                                                     DialogInterface.OnClickListener positiveListener,
                                                     DialogInterface.OnClickListener negativeListener, boolean closebyBackKey)
    {
        // Null action texts make showCustomAlertMessage use the common confirm string and, when
        // negativeListener is set, the common cancel string.
        return showCustomAlertMessage(title, message, null, null, context, positiveListener, negativeListener, closebyBackKey);
    }
    
    /**
     * 显示text view view对话框 (title和1个positive功能按钮)
     * 
     * @param title String类型
     * @param view 代替text content的新view视图
     * @param context Context类型，必填
     * 
     * @param positiveListener DialogInterface.OnClickListener类型, 正向功能按钮动作的监听器
     * 
     */
    public static Dialog showViewDialog(String title, View view, Context context, DialogInterface.OnClickListener positiveListener)
    {
        // This method has no context or destroyed-activity check, so callers must pass a live
        // activity context.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // A null or empty title skips setTitle, so the dialog shows no title row.
        if ((title != null) && !"".equals(title))
        {
            builder.setTitle(title);
        }
        // The caller's view takes the place of the text message as the dialog body.
        builder.setView(view);
        
        builder.setPositiveButton(R.string.common_confirm_btn_title, positiveListener);
        // The cancel button has a null listener, so pressing it only closes the dialog.
        builder.setNegativeButton(R.string.common_cancel_btn_title, null);
        builder.setCancelable(true);
        
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    /**
     * 显示多项选择对话框
     * 
     * @param title String类型
     * @param items String[]类型
     * @param context Context类型，必填
     * @param listener 列表选择按钮动作的监听器
     * 
     * @return Dialog dialog型变量
     * 
     */
    public static Dialog showItemsDialog(String title, String[] items, Context context,
                                         DialogInterface.OnClickListener listener)
    {
        // Uses the platform Holo Light theme for the list, rather than the app's custom dialog
        // style.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT);
        /*添加标题*/
        if ((title != null) && !"".equals(title))
        {
            builder.setTitle(title);
        }
        
        // The listener receives the index of the tapped entry in items.
        builder.setItems(items, listener);
        builder.setCancelable(true);
        
        /*显示对话框*/
        Dialog dialog = builder.create();
        // The title lookup below runs after show(), so the platform title view exists by then.
        dialog.show();
        
        /*修改标题颜色*/
        int deviderid =
            dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null,
                null);
        // The platform "android:id/alertTitle" id is resolved at runtime. If no view has that id,
        // tv is null and the colour change is skipped.
        TextView tv = (TextView)dialog.findViewById(deviderid);
        if (tv != null)
        {
            tv.setTextColor(dialog.getContext().getResources().getColor(R.color.holo_blue_light));
        }
        return dialog;
    }
    
    /**
     * 显示消息菜单对话框
     * 
     * @param title String类型
     * @param actions String类型
     * @param context Context类型，必填
     * @param listener 列表选择按钮动作的监听器
     * @param isShowRet 是否显示返回按钮
     */
    public static Dialog showMsgMenu(String title, List<Integer> actions,
                                     Context context, ChatDialogListener listener, boolean isShowRet)
    {
        // Passes null titleDesc, so menu text comes from the actions list alone.
        return showMsgMenuWithTitles(title, actions, null, context, listener, isShowRet);
    }

    /**
     * 显示消息菜单对话框
     *
     * @param title String类型
     * @param actions 功能按钮动作
     * @param titleDesc 菜单项上的显示文本
     * @param context Context类型，必填
     * @param listener 列表选择按钮动作的监听器
     * @param isShowRet 是否显示返回按钮
     */
    public static Dialog showMsgMenuWithTitles(String title, List<Integer> actions,
                                     List<String> titleDesc, Context context, ChatDialogListener listener, boolean isShowRet)
    {
        // A missing screen width becomes 0, which turns off the width cap in showMsgMenuWithWidth.
        Integer itemWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        return showMsgMenuWithWidth(title, actions, titleDesc, context, listener, isShowRet, itemWidth == null ? 0 : itemWidth);
    }
    
    /**
     * 显示消息菜单对话框
     * 
     * @param title String类型
     * @param actions 功能按钮动作
     * @param titleDesc 菜单项上的显示文本
     * @param context Context类型，必填
     * @param listener 列表选择按钮动作的监听器
     * @param isShowRet 是否显示返回按钮
     * @param maxItemWidth 菜单的最大宽度
     */
    public static Dialog showMsgMenuWithWidth(String title, List<Integer> actions,
                                     List<String> titleDesc, Context context, ChatDialogListener listener, boolean isShowRet, int maxItemWidth)
    {
    	 // On a null context or destroyed activity, nothing is built and null is returned after
    	 // logging.
    	 if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
         {
    	     android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	     
    	     // The created dialog is handed to ChatMenuAdapter so that item clicks can act on it.
    	     final android.app.AlertDialog dialog = builder.create();
    	     builder.setCancelable(true);
    	     
    	     LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
    	     
             //加载布局文件(chat_msg_menu_dialog.xml)
             View menuLayout = inflater.inflate(R.layout.chat_msg_menu_dialog, null);
             
             //为title字段显示文本
             if (isShowRet)
             {
                 // 显示标题
                 LinearLayout titleLinearLayout = (LinearLayout)menuLayout.findViewById(R.id.menu_title_ll);
                 // The title row stays hidden unless isShowRet is true. The title text goes into
                 // the first child of menu_title_ll.
                 titleLinearLayout.setVisibility(View.VISIBLE);
                 TextView titleTv = (TextView)titleLinearLayout.getChildAt(0);
                 titleTv.setText(title);
             }
             
             //限制对话框宽度不超过最大宽度
             ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
             // The cap applies only when maxItemWidth is positive, so a missing screen width (0)
             // leaves the layout width alone.
             if (maxItemWidth > 0 && menuLayout.getWidth() > maxItemWidth)
             {
                 layoutParams.width = maxItemWidth;
             }
             
             ListView msgLv = (ListView)menuLayout.findViewById(R.id.msg_menu_list);
             // The adapter receives both actions and titleDesc, so either list can drive the menu
             // entries.
             ChatMenuAdapter adapter = new ChatMenuAdapter(dialog, actions, titleDesc, listener);
             msgLv.setAdapter(adapter);
             
             // show() runs before setContentView, so the custom menu layout replaces the
             // AlertDialog's default content once the dialog exists.
             dialog.show();
             // The height in dp is (entries + 1 when the title row shows) × 60 + 10, then
             // converted to pixels. For example, 3 actions with isShowRet gives (3+1)×60+10 =
             // 250dp. When actions is null, titleDesc's size is used instead, so at least one of
             // the two lists must be non-null.
             if(actions != null){
                 dialog.setContentView(menuLayout, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, (int) DeviceUtil2.dipToPixelFloat(
                         (actions.size() + (isShowRet ? 1 : 0)) * 60 + 10)));
             }else {
            	 // Same height formula, but based on the titleDesc entries. For example, 2 titles
            	 // without a title row give 2×60+10 = 130dp.
            	 dialog.setContentView(menuLayout, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, (int) DeviceUtil2.dipToPixelFloat(
                         (titleDesc.size() + (isShowRet ? 1 : 0)) * 60 + 10)));
			}
             return dialog;
         }
         else
         {
             LogUtil.e(TAG, "showMsgMenu-> execute error, param of context is null!");
             return null;
         }
    }
    
    /**
     * Shows the same menu layout as showMsgMenuWithWidth, with its entries from MenuItem2 objects,
     * and reads the screen-width cap itself. Returns null when the context is unusable or
     * menuItemList is null or empty.
     */
    public static Dialog showAdapterMsgMenu(Context context, String title, List<MenuItemAdapter.MenuItem2> menuItemList, ChatDialogListener listener,
                                 boolean isShowRet)
    {
        // A null or empty menuItemList also takes the else branch, which logs the context message
        // and returns null.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context) && menuItemList != null && !menuItemList.isEmpty())
        {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            final android.app.AlertDialog dialog = builder.create();
            builder.setCancelable(true);
            
            LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            //加载布局文件(chat_msg_menu_dialog.xml)
            View menuLayout = inflater.inflate(R.layout.chat_msg_menu_dialog, null);
            
            //为title字段显示文本
            if (isShowRet)
            {
                // 显示标题
                LinearLayout titleLinearLayout = (LinearLayout)menuLayout.findViewById(R.id.menu_title_ll);
                titleLinearLayout.setVisibility(View.VISIBLE);
                TextView titleTv = (TextView)titleLinearLayout.getChildAt(0);
                titleTv.setText(title);
            }
            
            //限制对话框宽度不超过屏幕宽度
            ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
            // A missing "global_screen_widthpx" value becomes 0, which turns the width cap off.
            Integer itemWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
            int maxItemWidth = itemWidth != null ? itemWidth.intValue() : 0;
            if (maxItemWidth > 0 && menuLayout.getWidth() > maxItemWidth)
            {
                layoutParams.width = maxItemWidth;
            }
            
            
            ListView msgLv = (ListView)menuLayout.findViewById(R.id.msg_menu_list);
            
            // MenuItemAdapter gets the dialog as well as the listener, so a tapped item can act on
            // the dialog.
            MenuItemAdapter menuAdapter = new MenuItemAdapter(context, dialog, menuItemList, listener);
            msgLv.setAdapter(menuAdapter);
            
            dialog.show();
            
            // Height in dp is (items + 1 when the title row shows) × 60 + 10; for example, 4 items
            // with isShowRet give 310dp before conversion to pixels.
            dialog.setContentView(menuLayout, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, (int)DeviceUtil2.dipToPixelFloat((menuItemList.size() + (isShowRet ? 1 : 0)) * 60 + 10)));
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showMsgMenu-> execute error, param of context is null!");
            return null;
        }
    }

    /**
     * toast提示消息
     * 
     * @param content 需要显示的文本信息
     * @param isLong true-长显，false-短显
     * 
     */
    public static void showToast(String content, boolean isLong)
    {
        // Uses the application instance as the toast context, so it can be called without a live
        // activity.
        Toast.makeText(MyApplication.getInstance(), content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Shows the same toast as showToast, through the application instance.
     */
    public static void showToastWithContext(String content, Context context, boolean isLong)
    {
        Toast.makeText(MyApplication.getInstance(), content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示进度提示对话框
     * 
     * @param message String
     * @param context Context 
     * 
     */
    public static Dialog showProgressMessage(String message, Context context, DialogInterface.OnCancelListener cancelListener)
    {
        // On an unusable context, the method logs and returns null without creating a dialog.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            // The dialog uses the app's custom_dialog style rather than a platform theme.
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.custom_dialog).create();
            // The window is shown first, so the size and alpha changes below apply to a live
            // window. The size comes from the DialogWidth and DialogHeight dimension resources.
            dialog.show();
            dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.DialogWidth), (int) context.getResources().getDimension(R.dimen.DialogHeight));
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();//设置透明效果
            // An alpha of 0.6 makes the whole dialog window 60% opaque.
            wl.alpha = 0.6f;
            dialog.getWindow().setAttributes(wl);
            
            LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            //加载布局文件(common_progress_dialog.xml)
            View progressDialogLayout = inflater.inflate(R.layout.common_progress_dialog, null);
            
            Integer itemWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
            ViewGroup.LayoutParams layoutParams = progressDialogLayout.getLayoutParams();
            // Caps the layout at 70% of the stored screen width. For example, a 1080px screen
            // gives a cap of 756px.
            if (itemWidth != null && itemWidth.intValue() > 0 && progressDialogLayout.getWidth() > (itemWidth * 0.7))
            {
                layoutParams.width = (int) (itemWidth * 0.7);
            }
            
            //获取progress的动画
            ImageView animProgress =
                (ImageView)progressDialogLayout.findViewById(R.id.common_progress_bar);
            TextView progressMsg =
                (TextView)progressDialogLayout.findViewById(R.id.common_progress_msg);
            // The progress image's background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable progressAnim = (AnimationDrawable)animProgress.getBackground();
            
            //为文本字段显示文本
            progressMsg.setText(message);

            // The inflated progress layout replaces the default content of the already-shown
            // dialog.
            dialog.setContentView(progressDialogLayout);
            
            // The dismiss listener only writes a verbose log line.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    LogUtil.verbose(TAG, "onDismiss-> progress dialog dismiss");
                }
            });
            
            // With a cancel listener, the back key cancels the dialog and the listener runs.
            // Without one, the dialog cannot be cancelled and the caller must dismiss the returned
            // dialog.
            if (cancelListener != null)
            {
                dialog.setCancelable(true);
                
                dialog.setOnCancelListener(cancelListener);
            }
            else
            {
                dialog.setCancelable(false);// 设置不让点击消失
            }
            
            // The frame animation starts only after the content is in place.
            progressAnim.start();// 开始动画
            
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showProgressMessage-> execute error, param of context is null!");
            return null;
        }
    }

    /**
     * 显示等待Loading背景
     * @param text 显示的文本
     * @param activity 当前Activity
     * @return
     */
    public static PopupWindow showProgressPopupFromActivity(Activity activity, String text) {
        // The activity's decor view is used as the parent, so the popup is centred in the whole
        // window.
        return showProgressPopup(activity, activity.getWindow().getDecorView(), text);
    }

    /**
     * 显示成功背景
     *
     * @param context 上下文
     * @param parent 显示PopupWindow的父视图
     * @param text 显示的文本
     * @return
     */
    public static PopupWindow showSuccessPopup(Context context, View parent, String text) {

        // The success layout is shown as a 120dp square popup at 0.8 view alpha. Setting a
        // background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        View mPopView = LayoutInflater.from(context).inflate(R.layout.common_success_dialog, null);

        /// 透明度

        mPopView.setAlpha(0.8f);
        // The 120dp size is converted to pixels and used for both width and height.
        int w = DensityUtil.dpToPx(120);
        final PopupWindow mPopupWindow = new PopupWindow(mPopView, w, w);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 找到PopupWindow布局里的ImageView
        ImageView ivImg = (ImageView) mPopView.findViewById(R.id.common_progress_bar);
        // The text goes into the layout's common_progress_msg view; the caller gets the popup back
        // to dismiss it.
        TextView textView = (TextView) mPopView.findViewById(R.id.common_progress_msg);
        textView.setText(text);
        // The popup is centred on the parent's window with no offset.
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return mPopupWindow;
    }

    /**
     * 显示失败背景
     *
     * @param context 上下文
     * @param parent 显示PopupWindow的父视图
     * @param text 显示的文本
     * @return
     */
    public static PopupWindow showFailPopup(Context context, View parent, String text) {

        // Same construction as showSuccessPopup, with the fail layout instead of the success
        // layout.
        View mPopView = LayoutInflater.from(context).inflate(R.layout.common_fail_dialog, null);

        /// 透明度

        mPopView.setAlpha(0.8f);
        int w = DensityUtil.dpToPx(120);
        final PopupWindow mPopupWindow = new PopupWindow(mPopView, w, w);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 找到PopupWindow布局里的ImageView
        ImageView ivImg = (ImageView) mPopView.findViewById(R.id.common_progress_bar);
        TextView textView = (TextView) mPopView.findViewById(R.id.common_progress_msg);
        textView.setText(text);

        // No activity-state check is made before showing, unlike showProgressPopup.
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return mPopupWindow;
    }

    /**
     * 显示等待Loading背景
     * @param context 上下文
     * @param parent 显示PopupWindow的父视图
     * @param text 显示的文本
     * @return
     */
    public static PopupWindow showProgressPopup(Context context, View parent, String text) {

        // Uses the same common_progress_dialog layout as showProgressMessage, but in a PopupWindow
        // rather than a dialog.
        View mPopView = LayoutInflater.from(context).inflate(R.layout.common_progress_dialog, null);

        /// 透明度

        mPopView.setAlpha(0.8f);
        int w = DensityUtil.dpToPx(120);
        final PopupWindow mPopupWindow = new PopupWindow(mPopView, w, w);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 找到PopupWindow布局里的ImageView
        ImageView ivImg = (ImageView) mPopView.findViewById(R.id.common_progress_bar);
        TextView textView = (TextView) mPopView.findViewById(R.id.common_progress_msg);
        // The frame animation comes from the progress image's background, which must be an
        // AnimationDrawable.
        AnimationDrawable progressAnim = (AnimationDrawable)ivImg.getBackground();

        textView.setText(text);

        // Activity已销毁或正在结束时不显示
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity)context;
            // When the activity is finishing or destroyed, the popup is returned without being
            // shown and without starting the animation. The caller still gets a non-null popup.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return mPopupWindow;
            }
        }

        // The animation starts right before the popup is shown, so the spinner is already running
        // when it appears.
        progressAnim.start();// 开始动画
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        return mPopupWindow;
    }

    /**
     * Returns a progress dialog that is not shown yet and cannot be cancelled. With a maximum of
     * 100, a progress value of 50 shows as half done.
     */
    public static ProgressDialog createProgressDialog(Context context)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        return progressDialog;
    }
    
    /**
     * 显示进度提示结果对话框，如"发送成功"，"发送失败"等, 一定时间后自动销毁该提示框
     * 
     * @param msgResId 需要显示的信息
     * @param res 结果码，0表示成功
     * @param context Context 
     * @param onDismissListener 对话框消失时的监听器
     * 
     */
    public static void showProgressResultCode(final Context context, final String msgResId, int res, final DialogInterface.OnDismissListener onDismissListener)
    {
        // On an unusable context, the method only logs; nothing is shown and the dismiss listener
        // never runs.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertDialog = inflater.inflate(R.layout.common_alert_dialog, null);
            // 设置提示图标
            ImageView ivImg = (ImageView)alertDialog.findViewById(R.id.common_alert_iv);
            TextView alertMessage =
                (TextView)alertDialog.findViewById(R.id.common_alert_msg);
            
            // The screen width is read from global params for the optional width cap on the alert
            // layout.
            Integer itemWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
            ViewGroup.LayoutParams layoutParams = alertDialog.getLayoutParams();
            if (itemWidth != null && itemWidth.intValue() > 0 &&alertDialog.getWidth() > (itemWidth * 0.07))
            {
                layoutParams.width = (int) (itemWidth * 0.7);
            }
            // Defaults to the error icon shown for 2000ms. A result code of 0 switches to the OK
            // icon and a 500ms display.
            int showTime = 2000;
            int iconResId = R.drawable.dialog_icon_error;
            if (res == 0)
            {
                showTime = 500;
                iconResId = R.drawable.dialog_icon_ok;
            }
            
            // Only code 0 gives the OK icon; -1 and every other value give the error icon. For
            // example, res 5 shows the error icon for 2000ms.
            switch (res)
            {
                case -1:
                    iconResId = R.drawable.dialog_icon_error;
                    break;

                case 0:
                    iconResId = R.drawable.dialog_icon_ok;
                    break;

                default:
                	iconResId = R.drawable.dialog_icon_error;
                	 break;

            }
            final int resId = iconResId;
            ivImg.setBackgroundResource(resId);
            // Despite its name, msgResId is a String and is displayed as given.
            alertMessage.setText(msgResId);
            
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.custom_dialog).create();
            // If the first show() throws, the method logs and returns before scheduling the timed
            // dismissal or attaching the listener.
            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "showProgressResult->exception: %s", e.getMessage());
                return;
            }

            // The size and the 0.6 alpha are applied after show(), when the window exists.
            dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.DialogWidth),(int)context.getResources().getDimension(R.dimen.DialogHeight));
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();//设置透明效果
            wl.alpha = 0.6f;
            dialog.getWindow().setAttributes(wl);
            dialog.setContentView(alertDialog);
            final int showTimeInt = showTime;
            // Closes the dialog after showTime milliseconds. An exception from dismiss, for
            // example when the window is already gone, is printed and swallowed.
            ThreadUtil.postDelayed(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, showTimeInt);
            
            // The listener is attached only when given; it then runs when the timed dismissal
            // closes the dialog.
            if (onDismissListener != null)
            {
                dialog.setOnDismissListener(onDismissListener);
            }
            
            dialog.show();
        }
        else
        {
            LogUtil.e(TAG, "showProgressResult->param of context is null");
        }
    }
    /**
     * 显示进度提示结果对话框，如"发送成功"，"发送失败"等, 一定时间后自动销毁该提示框
     * 
     * @param msgResId 需要显示的信息
     * @param isSuccess 是否成功
     * @param context Context 
     * @param onDismissListener 对话框消失时的监听器
     * 
     */
    public static void showProgressResult(final Context context, final String msgResId, final boolean isSuccess, final DialogInterface.OnDismissListener onDismissListener)
    {
        // Same flow as showProgressResultCode, but success is a boolean and the window alpha is
        // 0.8.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertDialog = inflater.inflate(R.layout.common_alert_dialog, null);
            // 设置提示图标
            ImageView ivImg = (ImageView)alertDialog.findViewById(R.id.common_alert_iv);
            TextView alertMessage =
                (TextView)alertDialog.findViewById(R.id.common_alert_msg);
            
            // True gives the OK icon for 500ms; false gives the error icon for 2000ms.
            int showTime = 2000;
            int iconResId = 0;
            if (isSuccess)
            {
                showTime = 500;
                iconResId = R.drawable.dialog_icon_ok;
            }
            else
            {
                iconResId = R.drawable.dialog_icon_error;
            }
            final int resId = iconResId;
            ivImg.setBackgroundResource(resId);
            alertMessage.setText(msgResId);
            
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.custom_dialog).create();
            try
            {
                // If this show() throws, the method returns before the window is sized or any
                // dismissal is scheduled.
                dialog.show();
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "showProgressResult->exception: %s", e.getMessage());
                return;
            }
            
            dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.DialogWidth),(int)context.getResources().getDimension(R.dimen.DialogHeight));
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();//设置透明效果
            // 0.8 alpha here, versus 0.6 in showProgressResultCode.
            wl.alpha = 0.8f;
            dialog.getWindow().setAttributes(wl);
            dialog.setContentView(alertDialog);
            final int showTimeInt = showTime;
            // The posted runnable closes the dialog after 500 or 2000ms and prints any exception
            // from dismiss.
            ThreadUtil.postDelayed(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, showTimeInt);
            
            // Attached only when given, so a null listener leaves the dialog without a dismiss
            // callback.
            if (onDismissListener != null)
            {
                dialog.setOnDismissListener(onDismissListener);
            }
            
            dialog.show();

        }
        else
        {
            LogUtil.e(TAG, "showProgressResult->param of context is null");
        }
    }
    
    /**
     * Opens the common alert screen through IntentUtil, using the application rather than an
     * activity. It returns early when that alert is already the top activity, or when the top
     * activity is not accepted by DeviceUtil2.isNotExcludedActivity.
     */
    public static void showBackgroundDialog(CommonAlertFrom alertFrom)
    {
        MyApplication app = MyApplication.getInstance();
        Context topContext = app.getTopActivity();
        // Prevents a second common alert from stacking on one that is already showing.
        if (DeviceUtil2.isTopActivity(app, CommonAlertDialog.class.getName()))
        {
            LogUtil.d(TAG, "showBackgroundDialog->alert dialog is already showing");
            return;
        }
        
        // The top activity is logged when it is rejected, so skipped alerts can be traced.
        if (!DeviceUtil2.isNotExcludedActivity(topContext))
        {
            LogUtil.d(TAG, "showBackgroundDialog->not logined activity: %s", topContext);
            return;
        }
        
        IntentUtil.showCommonAlert(app, alertFrom);
    }
    
    public static void showQuitDialog(String msg)
    {
        LogUtil.info(TAG, "showQuitDialog->msg = %s", msg);
        
        // The alert has a null title and the given message, with the remaining arguments null or
        // false. Confirming it triggers the logout in onConfirm.
        CommonAlertFrom alertFrom = new CommonAlertFrom(null, msg, null, null, false)
        {
            @Override
            public void onConfirm()
            {
                LogUtil.info(TAG, "showQuitDialog->will logout and show login activity");
                
                // Logout runs through the application instance, so it does not depend on which
                // activity is on top.
                MyApplication.getInstance().loginOut();
            }
        };
        
        // Routed through showBackgroundDialog, so the duplicate and excluded-activity checks apply
        // to the quit alert too.
        showBackgroundDialog(alertFrom);
    }
    
    /**
     * show alert dialog with copy button
     * 
     * @param context
     * @param title
     * @param message
     * @param copyText
     */
    public static void showCopyDialog(Context context, String title, String message, final String copyText)
    {
        // The confirm button copies copyText to the clipboard and shows a short success toast. The
        // back key is allowed to close the dialog.
        DialogHelper.showShortCustomAlertMessage(title, message, context, new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, int which)
                {
                    DeviceUtil2.copyToClipboard(copyText);
                    
                    // The application context is used for the toast string and toast, so they do
                    // not depend on the dialog's activity.
                    Context context = MyApplication.getInstance();
                    DialogHelper.showToastWithContext(context.getString(R.string.common_copy_success_msg), context, false);
                }
            }, new DialogInterface.OnClickListener()
            {
                
                // The body is empty, but passing a non-null listener is what makes
                // showCustomAlertMessage add the cancel item with default text.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }, true);
    }
    
    /**
     * 显示选择头像对话框
     * 
     * @param context Context
     * 
     */
    public static Dialog showChooseAvatarDialog(int x, int y, Context context, View.OnClickListener onClickListener)
    {
        // On an unusable context, the method logs and returns null.
        if ((context != null) && !ActivityUtil.isActivityDestroyed(context))
        {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            final android.app.AlertDialog dialog = builder.create();
            // The dialog is shown first so that its window attributes can be changed below.
            dialog.show();
            
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // x and y are window offsets. With the TOP gravity set next, y is measured down from
            // the top of the screen.
            lp.x = x; // 新位置X坐标
            lp.y = y; // 新位置Y坐标
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.TOP);
            //加载布局文件(choose_avatar_dialog.xml)
            View progressDialogLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_avatar_dialog, null);
            
            Integer itemWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
            ViewGroup.LayoutParams layoutParams = progressDialogLayout.getLayoutParams();
            // The layout is capped to the stored screen width only when that width is known and
            // positive.
            if (itemWidth != null && itemWidth.intValue() > 0 && progressDialogLayout.getWidth() > itemWidth)
            {
                layoutParams.width = itemWidth;
            }
            
            View chooseBtn = progressDialogLayout.findViewById(R.id.choose_btn);
            View takenBtn = progressDialogLayout.findViewById(R.id.taken_btn);
            View cancelBtn = progressDialogLayout.findViewById(R.id.cancel_btn);
            
            // One listener serves all three buttons, so it must tell them apart by view id
            // (choose_btn, taken_btn, cancel_btn). A null listener leaves every button inactive.
            if (onClickListener != null)
            {
                chooseBtn.setOnClickListener(onClickListener);
                takenBtn.setOnClickListener(onClickListener);
                cancelBtn.setOnClickListener(onClickListener);
            }
            
            // The avatar layout fills the window width and wraps its height.
            dialog.setContentView(progressDialogLayout, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            
            return dialog;
        }
        else
        {
            LogUtil.e(TAG, "showChooseAvatarDialog-> execute error, param of context is null!");
            return null;
        }
    }
    
    /**
     * Same as showHintWithIcon with icon id 0, which shows no icon.
     */
    public static void showHint(View parentView, CharSequence hintText) {
        showHintWithIcon(parentView, hintText, 0);
    }

    /**
     * 使用图标显示消息提示
     * @param parentView
     * @param hintText
     * @param hintIconResId
     */
    public static void showHintWithIcon(View parentView, CharSequence hintText, int hintIconResId) {

        // The alert_message layout's first child must be the TextView that shows the hint.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.alert_message, null);
        final TextView mTextView = (TextView) rl.getChildAt(0);
        mTextView.setText(hintText);
        // Only an id above zero adds an icon, placed at the left of the text.
        if(hintIconResId > 0)
            mTextView.setCompoundDrawablesWithIntrinsicBounds(parentView.getContext().getResources().getDrawable(hintIconResId), null, null, null);

        // The text starts hidden and becomes visible only when its slide-in animation starts.
        mTextView.setVisibility(View.GONE);
        final PopupWindow popup = new PopupWindow(rl, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        // Style 0 turns off the popup window's own animation, so only the text's translate
        // animations play.
        popup.setAnimationStyle(0);
        popup.setBackgroundDrawable(new BitmapDrawable());
        try
        {
            // The hint drops down below parentView and spans the full width.
            popup.showAsDropDown(parentView);
            // Both the slide-in and the slide-out travel 35dp, converted to pixels.
            final int offset = DensityUtil.dpToPx(35);
            popup.update();

            // The text slides from 35dp above its place down to it in 500ms.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -offset, 0);
            animation.setDuration(500);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.startAnimation(animation);
            // 3000ms after the start, the text slides up by the same offset for 500ms, and the
            // popup closes when that ends. The hint is visible for about 3.5 seconds in total.
            mTextView.postDelayed(new Runnable() {
                @Override public void run() {
                    TranslateAnimation exitAnimation = new TranslateAnimation(0, 0, 0, -offset);
                    exitAnimation.setDuration(500);
                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {

                        }

                        @Override public void onAnimationEnd(Animation animation) {
                            // The popup is checked before dismissing, in case it was already
                            // closed while the exit animation ran.
                            if(popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        }

                        @Override public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mTextView.startAnimation(exitAnimation);
                }
            }, 3000);
        }
        catch (Exception e)
        {
            // Any exception while showing or animating is only printed; no hint appears.
            e.printStackTrace();
        }
    }

    /**
     * 添加用户到牙齿动画
     * @param container
     * @param anchor
     * @param text
     * @param name
     * @param contacter
     * @param needShowPost
     */
    public static void addContacterView(final ViewGroup container, View anchor, final TextView text, final String name, Contacter contacter, boolean needShowPost, int startX, int startY, int endY) {
        // Inflates the portrait item with the anchor's context, fills it from the contact, and
        // animates it inside container.
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.portrait, null);
        CircleImageView avatarIv = (CircleImageView)itemLayout.findViewById(R.id.common_portrait_iv);
        TextView nameTv = (TextView) itemLayout.findViewById(R.id.contact_add_item_name_tv);
        // The post line is filled only when needShowPost is true; otherwise it keeps the layout's
        // default.
        if(needShowPost) {
            TextView postTv = (TextView) itemLayout.findViewById(R.id.contact_add_item_post_tv);
            postTv.setText(contacter.title);
        }
        nameTv.setText(contacter.name);
        // The avatar is loaded from the contact's avatarUrl; null is passed as the second
        // argument.
        AvatarUtil.loadAvatarFromUrl(avatarIv, null, contacter.avatarUrl);

        // The item is added to the container before it is positioned, because setX and setY place
        // it within the container.
        container.addView(itemLayout);
        itemLayout.setX(startX);
        itemLayout.setY(startY);
        // The name argument, not contacter.name, is what playItemAnimation later writes into text.
        playItemAnimation(container,anchor, text,itemLayout, name, startX, startY,  endY);
    }

    /**
     * 添加电话联系人到牙齿动画
     * @param container
     * @param anchor
     * @param text
     * @param name
     * @param contacter
     */
    public static void addPhoneContacterView(final ViewGroup container, View anchor, final TextView text, final String name, PhoneContacter contacter, int startX, int startY, int endY) {
        // Phone contacts have no avatar image, so a coloured circle with the name's initials is
        // shown instead.
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.portrait, null);
        CircleImageView avatarIv = (CircleImageView)itemLayout.findViewById(R.id.common_portrait_iv);
        TextView nameTv = (TextView) itemLayout.findViewById(R.id.contact_add_item_name_tv);
        nameTv.setText(contacter.getName());
        TextView tv = (TextView)itemLayout.findViewById(R.id.colorful_show_text);
        tv.setVisibility(View.VISIBLE);
        // The initials text view is made visible and placed over the circle.
        tv.setText(AvatarUtil.getAvatarInitials(contacter.getName()));
        // The circle colour comes from the contact's colour key.
        avatarIv.setImageDrawable(new ColorDrawable(AvatarUtil.getAvatarColor(contacter.getColorKey())));

        container.addView(itemLayout);
        itemLayout.setX(startX);
        itemLayout.setY(startY);
        playItemAnimation(container,anchor, text,itemLayout, name, startX, startY,  endY);

    }

    /**
     * 添加部门讨论组到牙齿
     * @param container
     * @param anchor
     * @param text
     * @param name
     * @param contacter
     */
    public static void addDepartmentView(final ViewGroup container, final View anchor, final TextView text, final String name, Department contacter, int startX, int startY, int endY) {
        // A department has no avatar; the portrait is hidden and only deptName is shown.
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.portrait, null);
        CircleImageView avatarIv = (CircleImageView)itemLayout.findViewById(R.id.common_portrait_iv);
        avatarIv.setVisibility(View.GONE);
        TextView nameTv = (TextView) itemLayout.findViewById(R.id.contact_add_item_name_tv);

        nameTv.setText(contacter.deptName);

        container.addView(itemLayout);
        itemLayout.setX(startX);
        itemLayout.setY(startY);
        playItemAnimation(container,anchor, text,itemLayout, name, startX, startY,  endY);
    }

    /**
     * 添加普通讨论组到牙齿
     * @param container
     * @param anchor
     * @param text
     * @param name
     * @param contacter
     */
    public static void addDiscussionView(final ViewGroup container, final View anchor, final TextView text, final String name, Discussion contacter, int startX, int startY, int endY) {
        // Chooses one of four avatar styles for the discussion before it is animated.
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.portrait, null);
        CircleImageView avatarIv = (CircleImageView)itemLayout.findViewById(R.id.common_portrait_iv);
        TextView nameTv = (TextView) itemLayout.findViewById(R.id.contact_add_item_name_tv);

        // A positive peerId switches to the conference avatar area, with the portrait, cover and
        // number views filled by AvatarUtil.
        if(contacter.peerId > 0) {
            avatarIv.setVisibility(View.GONE);
            ViewGroup avatarContainer = (ViewGroup) itemLayout.findViewById(R.id.conf_msg_logo_area);
            avatarContainer.setVisibility(View.VISIBLE);

            ImageView portrait = (ImageView) itemLayout.findViewById(R.id.conf_avatar_iv);
            ImageView cover = (ImageView) itemLayout.findViewById(R.id.conf_avatar_phone_iv);
            TextView num = (TextView) itemLayout.findViewById(R.id.conf_start_date_tv);
            AvatarUtil.setConferenceAvatar(contacter.avatarUrl, portrait, cover, num, nameTv);
        }else
        if(contacter.isTypeProject()) {
            // Project groups use the project avatar helper with the group's avatarUrl.
            AvatarUtil.setGroupProjectAvatar(avatarIv, contacter.avatarUrl);
        }else if(contacter.avatarUrl != null) {
            // An avatarUrl without a comma is a single group avatar. One with a comma shows the
            // two-image group avatar area instead, filled together with the group id.
            if(!contacter.avatarUrl.contains(",")){
                AvatarUtil.setGroupAvatar(avatarIv, contacter.avatarUrl);
            }else {

                avatarIv.setVisibility(View.GONE);
                ViewGroup groupPortrait = (ViewGroup)itemLayout.findViewById(R.id.common_group_avatar);
                groupPortrait.setVisibility(View.VISIBLE);

                ImageView portrait1 = (ImageView) groupPortrait.getChildAt(0);
                ImageView portrait2 = (ImageView) groupPortrait.getChildAt(1);

                AvatarUtil.setMultiChatAvatarWithOwner(portrait1,portrait2, avatarIv, contacter.avatarUrl, contacter.groupId);
            }
        }
        // Without a peerId, project type or avatarUrl, the default portrait stays, with only the
        // name set.
        nameTv.setText(contacter.name);

        container.addView(itemLayout);
        itemLayout.setX(startX);
        itemLayout.setY(startY);
        // Position and animation match the other add*View methods.
        playItemAnimation(container,anchor, text,itemLayout, name, startX, startY,  endY);
    }

    /**
     * Animates a freshly added item: a short lift and leftward shift, then a slide to endY, then
     * the item is removed. Near the end it fades out, and the text label pulses while showing
     * name. Worked example at density 2 with startY 800 and endY 1340: deltaY is 740, f is 200ms;
     * the slide runs from 150 to 350ms; the fade and the pulse start at 270ms; the item is removed
     * at 350ms.
     */
    private static void playItemAnimation(final ViewGroup container, View anchor,
                                          final TextView text, final ViewGroup itemLayout, final String name, int startX, int startY, int endY) {

        // deltaX is 30dp in pixels and is used both for the lift height and for the sideways
        // shift.
        final int deltaX = DensityUtil.dpToPx(30);
        final int deltaY = startY - deltaX;

        //1
        ValueAnimator animator = ValueAnimator.ofFloat(startY, deltaY);
        // First step: translationY goes from startY up to deltaY in 150ms.
        animator.setTarget(itemLayout);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                itemLayout.setTranslationY(value);
            }
        });

        //2
        ValueAnimator animator2 = ValueAnimator.ofFloat(startX, startX - deltaX * 2/ 3);
        // translationX moves left by deltaX×2/3 in integer maths; for example, 60px gives 40px. It
        // runs alongside the first step.
        animator2.setTarget(itemLayout);
        animator2.setDuration(150);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                itemLayout.setTranslationX(value);
            }
        });

        //3
        int f = (endY - deltaY) / 3;

        // f is one millisecond per 3 pixels of the fall distance, (endY − deltaY)/3. endY must not
        // be below deltaY, since setDuration rejects a negative value.
        ValueAnimator animator3 = ValueAnimator.ofFloat( deltaY, endY);
        animator3.setTarget(itemLayout);
        animator3.setDuration(f);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                itemLayout.setTranslationY(value);
            }
        });

        // The item is removed from the container when the slide ends, so each call leaves no views
        // behind.
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                    // Removal is the only action in this listener; cancelling the slide does not
                    // remove the item.
                    container.removeView(itemLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The item fades from fully opaque to invisible in 30ms.
        ValueAnimator animator4 = ValueAnimator.ofFloat(1, 0);
        animator4.setTarget(itemLayout);
        animator4.setDuration(30);
        animator4.setInterpolator(new LinearInterpolator());
        animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                itemLayout.setAlpha(value);
            }
        });


        // The text scales 1 → 1.5 → 1 over 300ms.
        ValueAnimator animator5 = ValueAnimator.ofFloat(1, 1.5f, 1);
        animator5.setTarget(text);
        animator5.setDuration(300);
        animator5.setInterpolator(new LinearInterpolator());
        animator5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                text.setScaleX(value);
                text.setScaleY(value);
            }
        });
        animator5.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The label changes to name at the moment the pulse starts.
                text.setText(name);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The first two animators start together at time 0.
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(animator).with(animator2);
        // The slide waits for the sideways shift to end and for a 150ms delay, so it starts at
        // 150ms.
        mAnimatorSet.play(animator3).after(animator2).after(150);
        // The fade and the pulse wait for the shift and for f + 70ms, so they start at the later
        // of 150ms and f + 70ms.
        mAnimatorSet.play(animator4).after(animator2).after(f + 70);
        mAnimatorSet.play(animator5).after(animator2).after(f + 70);
        // The set runs on its own; no reference is kept, so callers cannot cancel it.
        mAnimatorSet.start();
    }

    /**
     * 输入框popup
     * @param ctx
     * @param parentView
     * @param title
     * @param listener
     * @return
     */
    public static PopupWindow showEditTextPopup(Context ctx, final View parentView, String title, final PopupActionListener<String> listener) {
        // 用于PopupWindow的View
        final View contentView = LayoutInflater.from(ctx).inflate(R.layout.edittext_popwindow, null);
        // 创建PopupWindow对象，宽高均为WRAP_CONTENT
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable so the EditText can take keyboard input, and outside touches do
        // not dismiss it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        View cancleButton = contentView.findViewById(R.id.cancle);
        View confimButton = contentView.findViewById(R.id.confim);
        final EditText editText = (EditText) contentView.findViewById(R.id.edittext);
        TextView titleTv = (TextView)contentView.findViewById(R.id.title);

        // Cancel reports through onPopupShow with the popup. Neither button dismisses the popup
        // itself, so the listener must do that.
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onPopupShow(popup);
            }
        });
        confimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is trimmed before it is delivered; for example, "  abc "
                // arrives as "abc". An empty field gives "".
                if(listener != null) listener.onPopupItemSelected(popup, editText.getText().toString().trim());
            }
        });

        // A null title keeps the layout's default title text.
        if(title != null){
            titleTv.setText(title);
        }

        // The popup is centred on the window of parentView.
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * Shows the video-room hint layout; its confirm button closes the dialog.
     */
    public static Dialog showVideoRoomHint(Context ctx) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.uc_video_room_hint, null);
        final android.app.AlertDialog dialog = builder.create();
        Button confirm = (Button) view.findViewById(R.id.confirm_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        // show() comes before setContentView, so the hint layout replaces the dialog's default
        // content.
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Shows the help layout in the same way as showVideoRoomHint, with a lighter dim and a
     * transparent window background.
     */
    public static Dialog showHighLevelHelp(Context ctx) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.uc_high_level_help, null);
        final android.app.AlertDialog dialog = builder.create();
        Button confirm = (Button) view.findViewById(R.id.confirm_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        // The screen behind the dialog is dimmed at half strength.
        dialog.getWindow().setDimAmount(0.5f);
        // A transparent window background leaves only the help layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.transparent)));
        return dialog;
    }

    /**
     * Shows an advertisement image loaded from imageUrl. Tapping the image opens content in
     * WebViewUi and closes the dialog.
     */
    public static Dialog showADHint(final Context context, @NonNull final String imageUrl, final String content) {
        LogUtil.info(TAG, "showADHint -> executed.");
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.uc_ad_hint, null);
        final android.app.AlertDialog dialog = builder.create();
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_ad);
    
        final View ivClose = view.findViewById(R.id.iv_close);
        // The close icon stays hidden until the image has been resized.
        ivClose.setVisibility(View.GONE);
        // The posted runnable runs after layout, so getWidth returns the laid-out width. The image
        // is then made square, size × size, before loading.
        iv.post(new Runnable() {
    
            @Override
            public void run() {
                
                int size = iv.getWidth();
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size, size);
                iv.setLayoutParams(params1);
                ivClose.setVisibility(View.VISIBLE);
                //load url
                try {
                    // Glide loads with the application context, so the request is not tied to the
                    // dialog's activity lifecycle.
                    Glide.with(context.getApplicationContext()).load(imageUrl).into(iv);
                } catch (Exception e) {
                    // A load failure is only logged; the dialog stays open with an empty image and
                    // a visible close icon.
                    LogUtil.info(TAG, "showADHint -> load img by glide failed",e);
    
                }
            }
        });
       
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    
        // Opens WebViewUi with auth byte 0, the URL detail type, content as the detail, and the
        // menu icon hidden, then closes the dialog.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, WebViewUi.class);
                i.putExtra("extra_detail_auth", (byte) 0);
                i.putExtra("extra_detail_type", (byte) APITextDetailType.URLType.getValue());
                i.putExtra("extra_detail_content", content);
                i.putExtra("extra_hide_menu_icon", true);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        // show() comes before setContentView, so the ad layout replaces the default content.
        dialog.show();
        dialog.setContentView(view);
        // Touches outside do not close the ad; the close icon and a tap on the image both dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
