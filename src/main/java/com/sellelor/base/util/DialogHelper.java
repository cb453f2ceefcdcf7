/*
 * Builds and shows the app's dialogs and popups as static helpers. Alert dialogs go through
 * CustomDialog.Builder. Menu dialogs go through an AlertDialog whose content is replaced by an
 * inflated menu layout backed by a DialogMenuAdapter. Progress, message, help, task and rectangle
 * notices are PopupWindows laid over a parent view, and most of them close themselves after a
 * timeout run through TaskExecutor. The input dialog checks the trimmed text before passing it to
 * an InputCallback. The class holds no state, and every method returns the created dialog or
 * window so the caller can dismiss it.
 */
package com.sellelor.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.CustomDialog;
import com.sellelor.base.widget.DialogMenuAdapter;

import java.util.List;

public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * Shortest alert form: it uses the default confirm title, has no listener and no negative
     * button, and the back key or an outside tap cannot cancel it.
     */
    public static void showAlert(String title, String message, Context mContext) {
        showAlert(title, message, null, null, mContext, null, null, false);
    }

    /**
     * 显示自定义的确认/取消对话框
     *
     * @param title
     * @param message
     * @param positiveBtnTitle
     * @param negativeBtnTitle
     * @param mContext
     * @param okClickListener
     * @param cancelClickListener
     */
    public static Dialog showAlert(String title, String message, String positiveBtnTitle, String negativeBtnTitle, Context mContext, DialogInterface.OnClickListener okClickListener,
                                   DialogInterface.OnClickListener cancelClickListener, boolean cancelable) {
        // A missing context or an empty message is logged and yields null, so callers must check
        // for null before using the result.
        if (mContext == null) {
            AppLog.error(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }

        if (TextUtils.isEmpty(message)) {
            AppLog.error(TAG, "showCustomAlertMessage-> param of message is null!");
            return null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        // A null or empty title leaves the builder's title unset.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);

        // An empty positive title falls back to the shared confirm string resource; a custom title
        // is passed with colour 0.
        if (TextUtils.isEmpty(positiveBtnTitle))
            builder.setPositiveButton(R.string.base_confirm_btn_title, okClickListener);
        else
            builder.setPositiveButton(positiveBtnTitle, 0, okClickListener);

        // A negative button is added only when a cancel listener is given, so a negative title
        // with no listener is ignored and the dialog shows one button.
        if (cancelClickListener != null) {
            if (TextUtils.isEmpty(negativeBtnTitle))
                builder.setOtherBtns(new String[]{mContext.getString(R.string.base_cancel_btn_title)},
                        new DialogInterface.OnClickListener[]{cancelClickListener});
            else
                builder.setOtherBtns(new String[]{negativeBtnTitle}, new DialogInterface.OnClickListener[]{cancelClickListener});
        } else
            builder.setOtherBtns(null, null);

        builder.setCancelable(cancelable);
        CustomDialog dialog = builder.create();

        // A failure in show is logged and swallowed, and the built dialog is still returned even
        // if it never appeared.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(TAG, "showCustomAlertMessage->exception: %s", e.getMessage());
        }
        return dialog;
    }


    /**
     * Same flow as showAlert, plus a text colour for each button. Unlike showAlert, an exception
     * thrown by show is not caught here and reaches the caller.
     */
    public static Dialog showAlertWithButtonStyle(String title, String message, String positiveBtnTitle, String negativeBtnTitle,
                                                  int positiveBtnColor, int negativeBtnColor, Context mContext, DialogInterface.OnClickListener okClickListener,
                                                  DialogInterface.OnClickListener cancelClickListener,
                                                  boolean cancelable) {
        if (mContext == null) {
            AppLog.error(TAG, "showCustomAlertMessage-> param of context is null!");
            return null;
        }

        if (TextUtils.isEmpty(message)) {
            AppLog.error(TAG, "showCustomAlertMessage-> param of message is null!");
            return null;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);

        if (TextUtils.isEmpty(positiveBtnTitle))
            builder.setPositiveButton(R.string.base_confirm_btn_title, okClickListener);
        else
            builder.setPositiveButton(positiveBtnTitle, positiveBtnColor, okClickListener);

        if (cancelClickListener != null) {
            // The negative colour is applied only when it is greater than zero; otherwise
            // textColors stays null and the builder's default colour is kept.
            int[] textColors = null;
            if (negativeBtnColor > 0)
                textColors = new int[]{negativeBtnColor};
            if (TextUtils.isEmpty(negativeBtnTitle))
                builder.setOtherBtns(new String[]{mContext.getString(R.string.base_cancel_btn_title)},
                        textColors,
                        new DialogInterface.OnClickListener[]{cancelClickListener});
            else
                builder.setOtherBtns(new String[]{negativeBtnTitle}, textColors, new DialogInterface.OnClickListener[]{cancelClickListener});
        } else
            builder.setOtherBtns(null, null);

        builder.setCancelable(cancelable);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Convenience form that keeps the default button titles and lets the caller choose the
     * listeners and whether the dialog can be cancelled.
     */
    public static Dialog showAlert(String title, String message, Context mContext, DialogInterface.OnClickListener okClick,
                                   DialogInterface.OnClickListener cancelClick, boolean cancelable) {
        return showAlert(title, message, null, null, mContext, okClick, cancelClick, cancelable);
    }

    /**
     * Shows a menu without the title row, limited to the screen width when the context is an
     * Activity.
     */
    public static Dialog showMenu(String menuTitle, List<Integer> menuRes, Context mContext, DialogMenuAdapter.OnMenuClickListener onMenuClick) {
        return showMenu(menuTitle, menuRes, mContext, onMenuClick, false);
    }

    public static Dialog showMenu(String menuTitle, List<Integer> menuRes, Context mContext, DialogMenuAdapter.OnMenuClickListener onMenuClick,
                                  boolean reverse) {
        return showMenu(menuTitle, menuRes, null, mContext, onMenuClick, reverse);
    }

    /**
     * The reverse flag is passed on as showMenuDialog's showIcon argument, so it decides whether
     * the title row is shown and counted in the height.
     */
    public static Dialog showMenu(String menuTitle, List<Integer> menuRes, List<String> menuModOption, Context mContext,
                                  DialogMenuAdapter.OnMenuClickListener onMenuClick, boolean reverse) {
        // A width of 0 means no limit; it stays 0 for non-Activity contexts because getScreenWidth
        // needs an Activity.
        int maxWidth = 0;
        if (mContext instanceof Activity)
            maxWidth = DeviceUtil.getScreenWidth((Activity)mContext);

        return showMenuDialog(menuTitle, menuRes, menuModOption, mContext, onMenuClick, reverse, maxWidth);
    }

    /**
     * Builds a bare AlertDialog, fills the base_menu_dialog layout with a DialogMenuAdapter over
     * the text resources, and sizes the dialog by item count. The adapter gets the dialog itself,
     * and menuRes must not be null because its size sets the height.
     */
    public static Dialog showMenuDialog(String menuTitle, List<Integer> menuRes, List<String> menuModOption, Context mContext, DialogMenuAdapter.OnMenuClickListener onMenuClick, boolean showIcon, int maxWidth) {
        if (mContext == null) {
            AppLog.error(TAG, "showMenuDialog-> execute error, param of context is null!");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dlg = builder.create();
        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.base_menu_dialog, null);

        // 显示标题栏
        if (showIcon) {
            // The title text is expected to be the first child of the title row; any other layout
            // here would break the cast.
            LinearLayout titleLay = (LinearLayout) view.findViewById(R.id.menu_title_ll);
            titleLay.setVisibility(View.VISIBLE);
            TextView titleText = (TextView) titleLay.getChildAt(0);
            titleText.setText(menuTitle);
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (maxWidth > 0 && view.getWidth() > maxWidth)
            layoutParams.width = maxWidth;

        // 添加menu选项
        DialogMenuAdapter menuAdapter = new DialogMenuAdapter(dlg, menuRes, menuModOption, onMenuClick, true);
        ListView menulistView = (ListView) view.findViewById(R.id.msg_menu_list);
        menulistView.setAdapter(menuAdapter);

        // setContentView must come after show: the AlertDialog installs its own layout when first
        // shown, and that would replace content set earlier.
        dlg.show();
        // Height in dp is 10 plus 60 per row, with the title counting as one row; for example 3
        // items with a title gives 10 + 60 * 4 = 250 dp, converted to pixels.
        int screenHeight = DensityUtil.dip2px(mContext, 10 + 60 * (menuRes.size() + (showIcon ? 1 : 0)));
        dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight));

        return dlg;
    }

    /**
     * Shows a menu with no click listener and zero icon resources, with the title row hidden and
     * modification options switched on, though the option list passed is null.
     */
    public static Dialog showMenu(String menuTitle, List<Integer> menuRes, Context mContext) {
        int maxWidth = 0;
        if (mContext instanceof Activity)
            maxWidth = DeviceUtil.getScreenWidth((Activity)mContext);

        return showMenuDialog(menuTitle, menuRes, 0, 0, null, mContext, null, false, maxWidth, true);
    }


    /**
     * Icon variant: each item gets the normal and pressed icon resources, and modification options
     * are switched off.
     */
    public static Dialog showMenu(String menuTitle, List<Integer> menuRes, Integer iconImage, Integer iconImagePress,
                                  Context mContext,
                                  DialogMenuAdapter.OnMenuClickListener onMenuClick) {
        int maxWidth = 0;
        if (mContext instanceof Activity)
            maxWidth = DeviceUtil.getScreenWidth((Activity)mContext);

        return showMenuDialog(menuTitle, menuRes, iconImage, iconImagePress, null, mContext, onMenuClick, false, maxWidth, false);
    }

    /**
     * 显示Menu对话框
     *
     * @param menuTitle         Menu对话框标题
     * @param menuTextRes       Item的名称Res
     * @param iconImageRes      Item的Icon图片
     * @param iconImagePressRes Item的Icon选中图片
     * @param menuModOption     Item的修改（选中）选项内容
     * @param mContext          当前上下文
     * @param onMenuClick       Item的点击事件
     * @param showIcon          是否显示Menu标题
     * @param isShowModOption   布尔量，表示是否要显示modOption的修改选项
     * @param maxWidth          对话框最大宽度
     */

    public static Dialog showMenuDialog(String menuTitle, List<Integer> menuTextRes,
                                        Integer iconImageRes, Integer iconImagePressRes, List<String> menuModOption,
                                        Context mContext, DialogMenuAdapter.OnMenuClickListener onMenuClick, boolean showIcon, int maxWidth, boolean isShowModOption) {
        if (mContext == null) {
            AppLog.error(TAG, "showMenuDialog-> execute error, param of context is null!");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dlg = builder.create();
        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.base_menu_dialog, null);

        // 显示标题栏
        if (showIcon) {
            LinearLayout titleLay = (LinearLayout) view.findViewById(R.id.menu_title_ll);
            titleLay.setVisibility(View.VISIBLE);
            TextView titleText = (TextView) titleLay.getChildAt(0);
            titleText.setText(menuTitle);
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (maxWidth > 0 && view.getWidth() > maxWidth)
            layoutParams.width = maxWidth;

        // 添加menu选项
        DialogMenuAdapter menuAdapter = new DialogMenuAdapter(dlg, menuTextRes,iconImageRes, iconImagePressRes, menuModOption, onMenuClick, true,isShowModOption);
        ListView menulistView = (ListView) view.findViewById(R.id.msg_menu_list);
        menulistView.setAdapter(menuAdapter);

        dlg.show();
        // The height follows the same 10 + 60 dp per row rule as above; menuTextRes must not be
        // null.
        int screenHeight = DensityUtil.dip2px(mContext, 10 + 60 * (menuTextRes.size() + (showIcon ? 1 : 0)));
        dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight));

        return dlg;
    }

    /**
     * Anchors the progress popup to the activity's decor view, so it is centred on the whole
     * window.
     */
    public static PopupWindow showProgress(Activity mActivity, String message) {
        View rootView = mActivity.getWindow().getDecorView();
        return showProgressPopup(mActivity, rootView, message);
    }

    /**
     * Same as showProgress, but the popup takes no touches, so only a call to dismiss on the
     * returned window can close it.
     */
    public static PopupWindow showProgressNotTouchable(Activity mActivity, String message) {
        View rootView = mActivity.getWindow().getDecorView();
        return showProgressPopupNotTouchable(mActivity, rootView, message);
    }

    /**
     * Shows a 120 dp square, slightly transparent spinner in the centre of parent, with the
     * message below it. It does not dismiss itself; the caller owns the returned window and must
     * dismiss it.
     */
    public static PopupWindow showProgressPopup(final Context mContext, final View parent, String message) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_progress_dialog, null);
        contentView.setAlpha(0.8f);
        int windowWidth = DensityUtil.dip2px(mContext, 120);
        int weindowHeight = windowWidth;
        final PopupWindow window = new PopupWindow(contentView, windowWidth, weindowHeight);
        window.setTouchable(true);
        // Outside touches can dismiss this popup, so a caller may find it already closed.
        window.setOutsideTouchable(true);
        // An empty BitmapDrawable is a non-null background with no visible content; PopupWindow
        // needs a background to handle outside touches and the back key on older platform
        // versions.
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);

        ImageView progressImg = (ImageView) contentView.findViewById(R.id.common_progress_bar);
        TextView progressText = (TextView) contentView.findViewById(R.id.common_progress_msg);

        // The progress image's background in the layout must be an AnimationDrawable, or this cast
        // fails.
        AnimationDrawable anim = (AnimationDrawable) progressImg.getBackground();
        progressText.setText(message);

        // The animation is started before the popup is shown so the spinner is already moving when
        // it appears.
        anim.start();
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);

        return window;
    }

    /**
     * Copy of showProgressPopup in which touch handling and outside-touch dismissal are both off.
     */
    public static PopupWindow showProgressPopupNotTouchable(final Context mContext, final View parent, String message) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_progress_dialog, null);
        contentView.setAlpha(0.8f);
        int windowWidth = DensityUtil.dip2px(mContext, 120);
        int weindowHeight = windowWidth;
        final PopupWindow window = new PopupWindow(contentView, windowWidth, weindowHeight);
        window.setTouchable(false);
        window.setOutsideTouchable(false);
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);

        ImageView progressImg = (ImageView) contentView.findViewById(R.id.common_progress_bar);
        TextView progressText = (TextView) contentView.findViewById(R.id.common_progress_msg);

        AnimationDrawable anim = (AnimationDrawable) progressImg.getBackground();
        progressText.setText(message);

        anim.start();
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);

        return window;
    }

    /**
     * Shows a 300×60 dp message strip just above parent and dismisses it after duration seconds.
     * The returned window is not yet showing, because the show runs in a task posted to parent.
     */
    public static PopupWindow showMessagePopup(final Context mContext, final View parent, String message, int duration) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_popup_msg, null);
        contentView.setAlpha(0.8f);
        int windowWidth = DensityUtil.dip2px(mContext, 300);
        int weindowHeight = DensityUtil.dip2px(mContext, 60);
        final PopupWindow window = new PopupWindow(contentView, windowWidth, weindowHeight);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);
        final TextView msgText = (TextView) contentView.findViewById(R.id.base_pop_msg_tv);
        msgText.setText(message);

        final int y;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // For an Activity, y is parent's vertical offset plus the top of the visible area,
            // minus the popup's own 60 dp height, so the popup's bottom edge meets parent's top.
            // Other contexts use parent's top within its own container.
            y = (int) (ViewHelper.getViewOffsetY(activity, parent) + ViewHelper.getVisibleTop(activity)) - DensityUtil.dip2px(mContext, 60);
        } else {
            y = parent.getTop();
        }

        AppLog.debug(TAG, "show Popup at parent: y=%d, top = %d", y, msgText.getTop());
        // Posting to parent delays the show until parent's message queue runs it, after the
        // current layout pass; y was already computed at call time.
        parent.post(new Runnable() {
            @Override
            public void run() {
                window.showAtLocation(parent, Gravity.TOP, 0, y);

                // A duration of zero or less falls back to 3 seconds; for example duration 0 gives
                // a 3000 ms delay before dismiss.
                int timeout = duration;
                if (timeout <= 0)
                    timeout = 3;

                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.dismiss();
                    }
                }, timeout * 1000);
            }
        });

        return window;
    }


    /**
     * Help variant of showMessagePopup: a 255×59 dp box raised 75 dp above parent's offset and
     * shifted left, closed after the same timeout rule.
     */
    public static PopupWindow showHelpPopup(final Context mContext, final View parent, String message, int duration) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_popup_help_msg, null);
        contentView.setAlpha(0.8f);
        int windowWidth = DensityUtil.dip2px(mContext, 255);
        int weindowHeight = DensityUtil.dip2px(mContext, 59);
        final PopupWindow window = new PopupWindow(contentView, windowWidth, weindowHeight);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);
        final TextView msgText = (TextView) contentView.findViewById(R.id.base_pop_msg_tv);
        msgText.setText(message);

        final int y;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            y = (int) (ViewHelper.getViewOffsetY(activity, parent) + ViewHelper.getVisibleTop(activity)) - DensityUtil.dip2px(mContext, 75);
        } else {
            y = parent.getTop();
        }

        AppLog.debug(TAG, "show Popup at parent: y=%d, top = %d", y, msgText.getTop());
        parent.post(new Runnable() {
            @Override
            public void run() {
                // With only TOP gravity the popup is centred horizontally, and the x of -120 moves
                // it 120 pixels to the left; this offset is in raw pixels, not converted from dp.
                window.showAtLocation(parent, Gravity.TOP, -120, y);

                int timeout = duration;
                if (timeout <= 0)
                    timeout = 3;

                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.dismiss();
                    }
                }, timeout * 1000);
            }
        });

        return window;
    }


    /**
     * Like showHelpPopup, but it shows both a title and a message, is raised by its own 59 dp
     * height, and is shifted 150 pixels left.
     */
    public static PopupWindow showCreateTaskPopup(final Context mContext, final View parent, String title, String message, int duration) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_popup_create_task_msg, null);
        contentView.setAlpha(0.8f);
        int windowWidth = DensityUtil.dip2px(mContext, 255);
        int weindowHeight = DensityUtil.dip2px(mContext, 59);
        final PopupWindow window = new PopupWindow(contentView, windowWidth, weindowHeight);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);
        final TextView msgText = (TextView) contentView.findViewById(R.id.base_pop_msg_tv);
        final TextView msgTitle = (TextView) contentView.findViewById(R.id.base_pop_msg_title_tv);
        msgTitle.setText(title);
        // When the display reports a text size other than normal, the message is set to size 12 so
        // it fits the fixed 59 dp box.
        if (!DisplayUtil.isNormalTextSize()) {
            msgText.setTextSize(12);
        }
        msgText.setText(message);

        final int y;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            y = (int) (ViewHelper.getViewOffsetY(activity, parent) + ViewHelper.getVisibleTop(activity)) - DensityUtil.dip2px(mContext, 59);
        } else {
            y = parent.getTop();
        }

        AppLog.debug(TAG, "show Popup at parent: y=%d, top = %d", y, msgText.getTop());
        parent.post(new Runnable() {
            @Override
            public void run() {
                window.showAtLocation(parent, Gravity.TOP, -150, y);

                int timeout = duration;
                if (timeout <= 0)
                    timeout = 3;

                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.dismiss();
                    }
                }, timeout * 1000);
            }
        });

        return window;
    }


    /**
     * Centred form of showRectanglePopup.
     */
    public static PopupWindow showRectangleMessage(final Context mContext, final View parent, String message, int duration) {
        return showRectanglePopup(mContext, parent, message, duration, true);
    }

    /**
     * Shows a full-width, content-height message bar and dismisses it after the timeout, using the
     * same rule as showMessagePopup.
     */
    public static PopupWindow showRectanglePopup(final Context mContext, final View parent, String message, int duration, final boolean isCenterHorizontal) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.base_common_rectangle_popup_msg, null);
        contentView.setAlpha(0.8f);
        final PopupWindow window = new PopupWindow(contentView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        window.setBackgroundDrawable(bitmapDrawable);
        final TextView msgText = (TextView) contentView.findViewById(R.id.base_pop_msg_tv);
        msgText.setText(message);

        final int y;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // The 30 dp offset is subtracted from parent's position; y is used only in centred
            // mode.
            y = (int) (ViewHelper.getViewOffsetY(activity, parent) + ViewHelper.getVisibleTop(activity)) - DensityUtil.dip2px(mContext, 30);
        } else {
            y = parent.getTop();
        }

        AppLog.debug(TAG, "show Popup at parent: y=%d, top = %d", y, msgText.getTop());

        parent.post(new Runnable() {
            @Override
            public void run() {
                // Centred mode places the bar at y near parent's top; otherwise it drops down
                // directly below parent, and the computed y is ignored.
                if (isCenterHorizontal) {
                    window.showAtLocation(parent, Gravity.TOP, 0, y);
                } else {
                    window.showAsDropDown(parent);
                }

                int timeout = duration;
                if (timeout <= 0)
                    timeout = 3;

                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.dismiss();
                    }
                }, timeout * 1000);
            }
        });

        return window;
    }


    /**
     * @param mContext 显示对话框的context
     * @param title 对话框标题
     * @param defaultInput 默认的输入内容
     * @param canNullHint 输入内容为空时的提示字符串
     * @param singleLine 是否为单行文本输入框
     * @param maxLength 允许输入内容的最大长度
     * @param unavailableHint 输入内容超过最大长度时的提示字符串
     * @param inputCallback 输入回调
     */
    public static void showInputDialog(final Context mContext, String title, String defaultInput, final String canNullHint,
                                       boolean singleLine, final int maxLength, final String unavailableHint, final InputCallback inputCallback) {
        //自定义标题
        View titleView = View.inflate(mContext, R.layout.base_dialog_input_title, null);
        ((TextView) titleView.findViewById(R.id.tv_title)).setText(title);

        // The EditText must carry the id base_dialog_input_et in this layout, because the
        // validation code below reads it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.base_dialog_input, null, false);
        final EditText input = (EditText) v.findViewById(R.id.base_dialog_input_et);
        if (singleLine) {
            input.setSingleLine(true);
        } else {
            input.setSingleLine(false);
            // Multi-line input is capped at 8 visible lines.
            input.setMaxLines(8);
        }
        if (defaultInput != null) {
            input.setText(defaultInput);
            int length = defaultInput.length();
            // The cursor is placed at the end of the prefilled text.
            input.setSelection(length);
        }

        // The positive button gets a null listener here and a real handler in onShow, so a tap
        // that fails validation leaves the dialog open. Because the dialog cannot be cancelled,
        // the back key and outside taps do not close it; only the two buttons do.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCustomTitle(titleView)
                .setView(v)
                .setPositiveButton(mContext.getString(R.string.base_confirm_btn_title), null)
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.base_cancel_btn_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden before dismissing so it does not stay on screen
                        // after the dialog is gone.
                        ViewHelper.hideSoftInput(input.getContext(), input);
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //弹出对话框时打开软键盘
                ViewHelper.showSoftInput(input.getContext(), input);
                // getButton only returns a button once the dialog has been shown, which is why the
                // handler is attached in onShow.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checks run on the trimmed text, and the callback receives that trimmed
                        // text.
                        String content = input.getText().toString().trim();
                        //输入内容不可为空时，如果用户输入内容为空
                        if (TextUtils.isEmpty(content) && canNullHint != null) {
                            input.setError(canNullHint);
                        } else if (CollectionUtils.getTextLength(content) > maxLength && !TextUtils.isEmpty(unavailableHint)) {
                            input.setError(unavailableHint);
                        } else {
                            //输入内容不可为空，用户已输入内容
                            if (inputCallback != null) {
                                inputCallback.onInput(content);
                            }
                            ViewHelper.hideSoftInput(input.getContext(), input);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }


    /**
     * Receives the validated, trimmed text after the confirm button is pressed, just before the
     * input dialog closes.
     */
    public interface InputCallback {
        void onInput(String text);
    }

    /**
     * Wraps a caller-supplied view in a cancellable AlertDialog with confirm and cancel buttons. A
     * null or empty title leaves the title out, and cancel has no listener, so it only closes the
     * dialog.
     */
    public static Dialog showViewDialog(String title, View contentView, Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.base_confirm_btn_title, listener);
        builder.setNegativeButton(R.string.base_cancel_btn_title, null);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

}
