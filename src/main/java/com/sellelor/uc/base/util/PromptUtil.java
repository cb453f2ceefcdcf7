/*
 * Static helpers that build and show the app's prompts: confirm/cancel alerts, item menus,
 * progress and result dialogs, toasts, status-bar notifications, and a full-screen overlay asking
 * whether to enter conference monitoring. Most dialog methods create a platform AlertDialog, show
 * it, and only then resize its window and set an inflated layout. Setting the layout after show()
 * lets it replace the content AlertDialog installs when first shown. Several paths reach the UI
 * through the MyApplication instance. Toasts use the application context. The background-dialog
 * methods target the current top activity and check it with DeviceUtil2 before showing anything.
 */
package com.sellelor.uc.base.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.adapter.ChatMsgMenuAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CommonAlertDialog;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.base.widget.CustomDialog;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.LogoutTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PromptUtil {
    /**
     * Log tag used by every method in this class; it is the class's simple name.
     */
    private static final String TAG = PromptUtil.class.getSimpleName();

    private PromptUtil(){

    }

    /**
     * show alert message
     *
     * @param title  message title
     * @param message  message content
     */
    public static void showAlertMessage(String title, String message, Context context) {
        // Delegates with both listeners null and cancelAble false, so only the default confirm
        // button appears. The dialog is not returned, so the caller cannot dismiss it in code.
        showAlertMessage(title, message, context, null, null, false);
    }

    /**
     * show alert message
     * @param title  message title
     * @param message  message content
     */
    public static Dialog showCustomAlertMessage(String title, String message, String posBtnText, String negBtnText,
                                                Context context, DialogInterface.OnClickListener posBtnListener,
                                                DialogInterface.OnClickListener negBtnListener, boolean cancelAble) {
        // Stays null and is returned as null when context is null or message is empty; in those
        // cases nothing is shown.
        Dialog mDialog = null;
        if (null == context) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of context is null!");
            return mDialog;
        }

        // An empty or null message aborts the call, while a missing title is only skipped below.
        if (TextUtils.isEmpty(message)) {
            LogUtil.e(TAG, "showCustomAlertMessage-> param of message is null!");
            return mDialog;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Without custom text the common confirm string resource is used; posBtnListener is passed
        // through either way and may be null.
        if(TextUtils.isEmpty(posBtnText)) {
            builder.setPositiveButton(R.string.common_confirm_btn_title, posBtnListener);
        } else {
            builder.setPositiveButton(posBtnText, 0, posBtnListener);
        }

        // The extra button is added only when a negative listener is given. Its title falls back
        // to the common cancel string when negBtnText is empty; otherwise both arrays passed are
        // null.
        if(null != negBtnListener) {
            String[] btnTitles = TextUtils.isEmpty(negBtnText) ? new String[]{context.getString(R.string.common_cancel_btn_title)} : new String[]{negBtnText};
            DialogInterface.OnClickListener[] mOnClickListeners = new DialogInterface.OnClickListener[]{negBtnListener};
            builder.setOtherBtns(btnTitles, mOnClickListeners);
        } else {
            builder.setOtherBtns(null, null);
        }
        builder.setCancelable(cancelAble);
        // The dialog is already visible when returned, so callers keep it only to dismiss it
        // later.
        mDialog = builder.create();
        mDialog.show();

        return mDialog;
    }

    /**
     * Same as showCustomAlertMessage with null button texts, so the confirm button always uses the
     * common confirm string, and the cancel string labels the second button when one is added.
     */
    public static Dialog showAlertMessage(String title, String message, Context context, DialogInterface.OnClickListener posBtnListener, DialogInterface.OnClickListener negBtnListener, boolean cancelAble) {
        return showCustomAlertMessage(title, message, null, null, context, posBtnListener, negBtnListener, cancelAble);
    }

    /**
     * Wraps contentView in a cancelable dialog with confirm and cancel buttons. Cancel has no
     * listener, so it only closes the dialog. context must be non-null because it is used
     * directly.
     */
    public static Dialog showPasteAlert(String title, View contentView, Context context, DialogInterface.OnClickListener posBtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null or empty title leaves the dialog without a title bar text.
        if ((title != null) && (!"".equals(title))) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.common_confirm_btn_title, posBtnListener);
        builder.setNegativeButton(R.string.common_cancel_btn_title, null);
        builder.setCancelable(true);

        AlertDialog mDialog = builder.create();
        mDialog.show();

        return mDialog;
    }

    /**
     * Shows a plain item list in the holo light theme. The listener gets the clicked item's index
     * as its which argument.
     */
    public static Dialog showMsgMenu(String title, String[] items, Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        if ((title != null) && (!"".equals(title))) {
            builder.setTitle(title);
        }
        builder.setItems(items, listener);
        builder.setCancelable(true);

        AlertDialog mDialog = builder.create();
        mDialog.show();

        // The platform title view is looked up by resource name after show(), once the dialog's
        // views exist. If it is not found, tv is null and the title keeps its default color.
        int titleId = mDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) mDialog.findViewById(titleId);
        if(null != tv) {
            tv.setTextColor(mDialog.getContext().getResources().getColor(R.color.holo_blue_light));
        }

        return mDialog;
    }

    /**
     * Shows the chat-message menu as a list built by ChatMsgMenuAdapter from menuIdList. The
     * adapter also receives the dialog and the listener. Returns null without showing anything
     * when context is null.
     */
    public static Dialog showMsgMenu(String title, List<Integer> menuIdList, Context context, OnMenuClickListener listener) {
        if (null == context) {
            LogUtil.e(TAG, "showChooseAvatarDialog-> execute error, param of context is null!");
            return null;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog menuDialog = builder.create();
        builder.setCancelable(true);
        // The window is shown before it is set to wrap its content and before the menu layout is
        // installed below.
        menuDialog.show();
        menuDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.chat_msg_menu_dialog, null);
        Integer screenWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        ViewGroup.LayoutParams menuLayoutParams = contentView.getLayoutParams();
        if (null != screenWidth && screenWidth > 0) {
            if (contentView.getWidth() > screenWidth) {
                menuLayoutParams.width = screenWidth;
            }
        }

        // One adapter row per id in menuIdList; an empty list gives an empty menu window.
        ChatMsgMenuAdapter chatMsgMenuAdapter = new ChatMsgMenuAdapter(menuDialog, menuIdList, listener);
        ListView menuListView = (ListView) contentView.findViewById(R.id.msg_menu_list);
        menuListView.setAdapter(chatMsgMenuAdapter);

        // Setting the inflated layout after show() replaces the default AlertDialog content with
        // the menu list.
        menuDialog.setContentView(contentView);

        return menuDialog;
    }

    /**
     * Uses the application context, so it can be called without an activity. isLong selects
     * LENGTH_LONG, otherwise LENGTH_SHORT.
     */
    public static void showToastMessage(String message, boolean isLong) {
        Toast.makeText(MyApplication.getInstance(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(String message, Context context, boolean isLong) {
        Toast.makeText(MyApplication.getInstance(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a spinner dialog with message and returns it for the caller to dismiss. Returns null
     * without showing anything when context is null.
     */
    public static Dialog showProgressMessage(String message, Context context, DialogInterface.OnCancelListener cancelListener) {
        if (null == context) {
            LogUtil.e(TAG, "showProgressMessage-> execute error, param of context is null!");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        AlertDialog progressDialog = builder.create();
        progressDialog.show();
        // The window is sized to the DialogWidth and DialogHeight dimensions. The alpha of 0.6
        // below makes the whole window 60% opaque.
        progressDialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.DialogWidth),
                (int) context.getResources().getDimension(R.dimen.DialogHeight));

        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.alpha = 0.6F;
        progressDialog.getWindow().setAttributes(layoutParams);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.common_progress_dialog, null);
        Integer screenWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        ViewGroup.LayoutParams progressLayoutParams = contentView.getLayoutParams();
        if (null != screenWidth && screenWidth > 0) {
            if (contentView.getWidth() > screenWidth * 0.7) {
                progressLayoutParams.width = (int) (screenWidth * 0.7);
            }
        }

        ImageView progressBar = (ImageView) contentView.findViewById(R.id.common_progress_bar);
        TextView progressTV = (TextView) contentView.findViewById(R.id.common_progress_msg);
        // The spinner is the ImageView's background cast to AnimationDrawable, so the layout must
        // give it an animation-list drawable or this cast throws ClassCastException.
        final AnimationDrawable anim = (AnimationDrawable) progressBar.getBackground();
        progressTV.setText(message);
        progressDialog.setContentView(contentView);

        // Stopping the animation on dismiss ends its frame loop together with the dialog; anim is
        // final so this listener can capture it.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "onDismiss-> progress dialog dismiss");
                anim.stop();
            }
        });

        // A cancel listener makes the dialog cancelable by the back key. Without one, it can only
        // be closed by dismiss() from code.
        if (cancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(cancelListener);
        } else {
            progressDialog.setCancelable(false);
        }
        // Started last, after the content view holding the spinner is installed.
        anim.start();

        return progressDialog;
    }

    /**
     * Returns an unshown, non-cancelable ProgressDialog whose maximum is 100, so progress values
     * act as percentages; the caller must show it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog m_loadingDialog = new ProgressDialog(context);
        m_loadingDialog.setCancelable(false);
        m_loadingDialog.setMax(100);

        return m_loadingDialog;
    }

    /**
     *
     * @param resultOpt 0:成功提示
     */
    public static void showProgressResult(Context context, String message, int resultOpt, DialogInterface.OnDismissListener listener) {
        // Shows a transient result dialog with an ok or error icon and message, and hands a
        // dismiss runnable to TimerUtil with a delay. If listener is given, it is set as the
        // dialog's dismiss listener. Returns without showing anything when context is null.
        if (null == context) {
            LogUtil.e(TAG, "showProgressResult->param of context is null");
            return ;
        }

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.common_alert_dialog, null);

        ImageView iconIV = (ImageView) contentView.findViewById(R.id.common_alert_iv);
        TextView msgTV = (TextView) contentView.findViewById(R.id.common_alert_msg);

        Integer screenWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        ViewGroup.LayoutParams progressLayoutParams = contentView.getLayoutParams();
        if (null != screenWidth && screenWidth > 0) {
            if (contentView.getWidth() > screenWidth * 0.07) {
                progressLayoutParams.width = (int) (screenWidth * 0.7);
            }
        }

        // Delay example: resultOpt 0 shows the ok icon with a 500 ms delay; -1, 1 or any other
        // value shows the error icon with a 2000 ms delay.
        int delayTime = 2000;

        if (resultOpt == 0) {
            delayTime = 500;
            iconIV.setBackgroundResource(R.drawable.dialog_icon_ok);
        } else {
            iconIV.setBackgroundResource(R.drawable.dialog_icon_error);
        }

        // The switch picks the same icons as the if above. Case -1 breaks without change, so it
        // keeps the error icon already set.
        switch (resultOpt) {
            case -1:
                break;

            case 0: //success
                iconIV.setBackgroundResource(R.drawable.dialog_icon_ok);
                break;

            default:
                iconIV.setBackgroundResource(R.drawable.dialog_icon_error);
                break;
        }

        msgTV.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // show() can throw, for example when context is an activity whose window token is gone.
        // The method then logs and returns before any dismissal is scheduled.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(TAG, "showProgressResult->exception: %s", e.getMessage());
            return ;
        }
        dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.DialogWidth),
                (int) context.getResources().getDimension(R.dimen.DialogHeight));

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.alpha = 0.6F;
        dialog.getWindow().setAttributes(layoutParams);

        //添加一个layout，在此layout中显示提示
        dialog.setContentView(contentView);
        // TimerUtil gets the dismiss runnable together with delayTime in milliseconds; dialog is
        // final so the runnable can capture it.
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, delayTime);

        if (null != listener){
            dialog.setOnDismissListener(listener);
        }

        dialog.show();
    }

    /**
     * Posts a status-bar notification under notifyId, built on the application context; posting
     * again with the same id replaces the earlier one. It alerts only once, clears itself when
     * tapped, and is not ongoing.
     */
    public static void showNotification(int notifyId, String title, String msg, String statusBarText, boolean lowpriority, long when, Intent intent) {
        final Context context = MyApplication.getInstance();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nbuilder = new Notification.Builder(context);
        nbuilder.setContentTitle(title);
        nbuilder.setContentText(msg);
        nbuilder.setOnlyAlertOnce(true);
        nbuilder.setOngoing(false);
        nbuilder.setAutoCancel(true);

        if(intent != null)
        {
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of starting another; setFlags replaces any flags the caller already set on intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_UPDATE_CURRENT means calls with equal intents share one
            // PendingIntent, whose extras are replaced by the newest intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            nbuilder.setContentIntent(pIntent);
        }

        nbuilder.setSmallIcon(R.drawable.icon);

        // A when of 0 keeps the builder's default timestamp.
        if(when != 0L)
            nbuilder.setWhen(when);

        if(lowpriority)
        {
            try {
                // setPriority is looked up and invoked reflectively. Each listed exception is
                // caught and ignored, so the notification is still posted without the minimum
                // priority.
                Method setpriority = nbuilder.getClass().getMethod("setPriority", int.class);
                setpriority.invoke(nbuilder, Notification.PRIORITY_MIN);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        if(statusBarText != null)
        {
            // The ticker is set only when statusBarText is non-null; a null value leaves it unset.
            nbuilder.setTicker(statusBarText);
        }
        Notification notification = nbuilder.getNotification();
        mNotificationManager.notify(notifyId, notification);
    }

    /**
     * Hands a runnable to TimerUtil with a 2000 ms delay. When it runs, it shows a non-cancelable
     * alert on whichever activity is on top at that moment, if DeviceUtil2 allows it; otherwise it
     * only logs a warning.
     */
    public static void showBackgroundDialog(final String msg, final DialogInterface.OnClickListener posListener) {
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getInstance().getTopActivity();
                if(DeviceUtil2.isNotExcludedActivity(context)) {
                    PromptUtil.showAlertMessage(context.getString(R.string.common_prompt_dialog_title), msg, context, posListener, null, false);
                }else {
                    LogUtil.w(TAG, "showBackgroundDialog->not logining activity: %s", context);
                }
            }
        }, 2000);
    }

    /**
     * Launches CommonAlertDialog through IntentUtil unless it is already the top activity, so
     * repeated calls do not stack alerts. The application context starts it, while the allow check
     * uses the top activity.
     */
    public static void showBackgroundDialog(CommonAlertFrom alertFrom) {
        Context context = MyApplication.getInstance();
        Context topContext = MyApplication.getInstance().getTopActivity();
        if(DeviceUtil2.isTopActivity(context, CommonAlertDialog.class.getName())) {
            LogUtil.w(TAG, "showBackgroundDialog->alert dialog is already showing");
        }else if( DeviceUtil2.isNotExcludedActivity(topContext)) {
            IntentUtil.showCommonAlert(context, alertFrom);
        } else {
            LogUtil.w(TAG, "showBackgroundDialog->not logined activity: %s", topContext);
        }
    }

    public static void showQuitDialog(String msg) {
        LogUtil.i(TAG, "showQuitDialog->msg = %s", msg);

        // Confirm starts a LogoutTask on the common thread pool and at once opens LoginActivity.
        // It does not wait for the task to finish.
        CommonAlertFrom alertFrom = new CommonAlertFrom(null, msg, null, null, false){

            @Override
            public void onConfirmBtnClick() {
                LogUtil.i(TAG, "showQuitDialog->will logout and show login activity");
                new LogoutTask(MyApplication.getInstance(), null, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
        };

        showBackgroundDialog(alertFrom);
    }

    /**
     * Adds a full-screen overlay view directly to the WindowManager, asking whether to enter
     * monitoring of conf. Either button removes the overlay; confirm then starts the conference.
     */
    public static void showMyAskMonitorDialog(Context context,final Conference conf) {
        // "window" is the value of Context.WINDOW_SERVICE.
        final WindowManager wm = (WindowManager) context.getSystemService("window");
        final WindowManager.LayoutParams para = new WindowManager.LayoutParams();
        para.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        para.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        para.format = PixelFormat.RGBA_8888;
        para.flags = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
                | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // TYPE_PHONE places the view above application windows, which requires the system alert
        // window permission.
        para.type = android.view.WindowManager.LayoutParams.TYPE_PHONE;
        para.format = PixelFormat.RGBA_8888;

        LayoutInflater mInflater = LayoutInflater.from(context);
        final View mView = mInflater.inflate(R.layout.common_alert_dialog2,null);
        TextView titleTV = (TextView)mView.findViewById(R.id.common_title_tv);
        TextView msgTV = (TextView)mView.findViewById(R.id.common_alert_msg);
        Button enterMonitorBT = (Button)mView.findViewById(R.id.common_confirm_btn);
        Button cancleMonitorBT = (Button)mView.findViewById(R.id.common_cancel_btn);
        titleTV.setText(context.getString(R.string.monitornotifynote));
        msgTV.setText(context.getString(R.string.askmonitornotemessage));

        //点击主会场进入监视
        enterMonitorBT.setOnClickListener(new View.OnClickListener() {   //click at the control of the hall holder
            @Override
            public void onClick(View v) {
                // Removes the overlay view from the window manager; each call to this method
                // adds its own overlay view.
                wm.removeView(mView);

                // The conference is started from the current top activity, because the overlay
                // itself belongs to no activity.
                Context context = MyApplication.getInstance().getTopActivity();
                IntentUtil.startConference(context, conf, null);

            }
        });
        //点击主会场不进入监视
        cancleMonitorBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wm.removeView(mView);
            }
        });

        // Added last, after both buttons have their listeners.
        wm.addView(mView, para);
    }

    /**
     * copy message alert dialog
     */
    public static void  showCopyDialog(Context context, String title, String message, final String copyInfomation) {
        // Confirm copies copyInfomation to the clipboard through DeviceUtil2 and shows a short
        // success toast; the dialog is cancelable.
        PromptUtil.showAlertMessage(title, message, context, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceUtil2.copyToClipboard(copyInfomation);

                Context context = MyApplication.getInstance();
                PromptUtil.showToastMessage(context.getString(R.string.common_copy_success_msg), context, false);
            }
        }, new DialogInterface.OnClickListener() {

            // The empty listener is still needed, because showCustomAlertMessage adds the cancel
            // button only when the negative listener is non-null.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true);
    }

    /**
     * show choose avatar dialog
     * @return Dialog
     */
    public static Dialog showChooseAvatarDialog(int x, int y, Context context, View.OnClickListener listener) {
        // Shows a full-width dialog of height choose_avatar_dialog_height, offset by x and y
        // pixels, whose choose, take and cancel buttons all share one listener. The listener can
        // tell them apart by the view passed to onClick. Returns null when context is null.
        if (null == context) {
            LogUtil.e(TAG, "showChooseAvatarDialog-> execute error, param of context is null!");
            return null;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        AlertDialog mDialog = builder.create();
        mDialog.show();
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.choose_avatar_dialog_height));
        // With TOP|LEFT gravity, the x and y set below are pixel offsets from the screen's
        // top-left corner.
        mDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);


        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        mDialog.getWindow().setAttributes(layoutParams);


        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.choose_avatar_dialog, null);
        Integer screenWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");
        ViewGroup.LayoutParams chooseAvatarLayoutParams = contentView.getLayoutParams();
        if (null != screenWidth && screenWidth > 0) {
            if (contentView.getWidth() > screenWidth) {
                chooseAvatarLayoutParams.width = screenWidth;
            }
        }

        View chooseBtn = contentView.findViewById(R.id.choose_btn);
        View takenBtn = contentView.findViewById(R.id.taken_btn);
        View cancelBtn = contentView.findViewById(R.id.cancel_btn);

        // A null listener leaves all three buttons without click handlers.
        if (null != listener) {
            chooseBtn.setOnClickListener(listener);
            takenBtn.setOnClickListener(listener);
            cancelBtn.setOnClickListener(listener);
        }

        mDialog.setContentView(contentView);

        return mDialog;
    }
}
