/*
 * Builds, shows and sizes the app's alert, progress and settings dialogs. Each alert helper builds
 * an EasiioAlertDialog through its Builder, using FindRes to look up icon, label, layout and view
 * ids by name. It then creates and shows the dialog and only afterwards resizes the window with a
 * sizing helper, which measures the Activity's default display. Every button handler dismisses the
 * dialog first and then calls the caller's listener, if one was given. The two settings dialogs
 * read the current value from EasiioApplication, pre-check the matching radio button and write the
 * chosen value back on Save.
 */
package com.pritedex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.FindRes;
import com.pritedex.android.media.EchoType;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.utils.widgets.EasiioAlertDialog;

/**
 * Static helpers only, with no fields. Calls share nothing except the EasiioApplication settings
 * that the two settings dialogs read and write.
 */
public class DialogUtils {

    /**
     * Callback for the positive (left) button. The show methods call it after the dialog has been
     * dismissed, and a null listener is skipped.
     */
    public interface OnClickConfirmButtonListener {
        public void onClick();
    }

    /**
     * Callback for the negative (right) button. It runs after dismissal in the same way as the
     * positive callback, and a null listener is skipped.
     */
    public interface OnClickCancelButtonListener {
        public void onClick();
    }

    /**
     * 提示窗口的宽度，默认高度为适应内容
     * @param context
     * @param dialog
     */
    public static void setDialogWidth(Activity context, Dialog dialog) {
        //获取屏幕宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Width is 90% of the display width in pixels, truncated by the int cast, so a 1080-pixel
        // display gives 972. The fallback only applies when the product is zero or less, which
        // happens when the display reports a width of 1 or less.
        params.width = width;
        // WRAP_CONTENT lets the height follow the dialog's content, so only the width is forced.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的宽度，默认高度为适应内容
     * @param context
     * @param dialog
     */
    public static void setDialogWidth(Context context, Dialog dialog) {
        //获取屏幕宽度
        Activity activity = (Activity) context;
        // The cast runs before this check, so the context must be an Activity or null. A null
        // context casts without error and returns here, leaving the dialog at its current size.
        if (activity == null) return;
        // getWindowManager() belongs to Activity, which is why the Context has to be cast first.
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Gives the same result as the Activity overload: for a 720-pixel display, 720 * 0.9 = 648
        // pixels.
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的宽度，默认高度为适应内容
     * @param context
     * @param dialog
     */
    public static void setDialogWidthBig(Activity context, Dialog dialog) {
        //获取屏幕宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Despite the separate name, this computes exactly what setDialogWidth does: 90% of the
        // display width, with the height following the content.
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的宽度，默认高度为适应内容
     * @param context
     * @param dialog
     */
    public static void setDialogWidthBig(Context context, Dialog dialog) {
        //获取屏幕宽度
        Activity activity = (Activity) context;
        // The cast happens before this null check, as in setDialogWidth(Context, Dialog).
        if (activity == null) return;
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Gives the same 90% width, so a 1440-pixel display yields 1296. showEchoTypeSettingDialog
        // reaches this overload.
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的大小，高度占屏幕80%，宽度占屏幕90%
     *
     * @param context
     * @param dialog
     */
    public static void setDialogWidthHeight(Activity context, Dialog dialog) {
        //获取屏幕宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //设置高度
        int height =(int) (display.getHeight() * 0.80);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Height has its own 400-unit fallback, separate from the 250 used for width, so each
        // dimension falls back independently.
        if (height <= 0) height = DensityUtils.dp_px(400);
        // Unlike setDialogWidth, both dimensions are fixed: a 1080 by 1920 display yields a 972 by
        // 1536 window, whatever the content's size.
        params.width = width;
        params.height = height;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的大小，高度占屏幕80%，宽度占屏幕90%
     *
     * @param context
     * @param dialog
     */
    public static void setDialogWidthHeight(Context context, Dialog dialog) {
        //获取屏幕宽度
        Activity activity = (Activity) context;
        // A null context returns here. Any other non-Activity Context has already failed at the
        // cast.
        if (activity == null) return;
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //设置高度
        int height =(int) (display.getHeight() * 0.80);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // The fallbacks match the Activity overload: 250 for width and 400 for height, each passed
        // through DensityUtils.dp_px.
        if (height <= 0) height = DensityUtils.dp_px(400);
        params.width = width;
        params.height = height;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 提示窗口的大小，高度占屏幕60%，宽度占屏幕90%
     *
     * @param context
     * @param dialog
     */
    public static void setDialogWidthHeightMin(Context context, Dialog dialog) {
        //获取屏幕宽度
        Activity activity = (Activity) context;
        if (activity == null) return;
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取Dialog布局
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        //设置宽度
        int width = (int) (display.getWidth() * 0.9);
        //设置高度
        int height =(int) (display.getHeight() * 0.60);
        //容错处理
        if (width <= 0) width = DensityUtils.dp_px(250);
        // Only the height ratio differs from setDialogWidthHeight: 60% of a 1920-pixel display is
        // 1152. The height fallback stays at 400, the same as in the 80% variant.
        if (height <= 0) height = DensityUtils.dp_px(400);
        params.width = width;
        params.height = height;
        //应用到Dialog上
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 显示只有一个确定按钮的提示框
     * @param context
     * @param title
     * @param message
     * 文案为字符串
     */
    public static void showEasiioAlertDialog(Context context, String title, String message) {
        // FindRes resolves resources by name at run time, so the icon and the OK label are looked
        // up as ids here rather than taken from compiled constants.
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));
        // The OK button only dismisses the dialog, since this overload takes no callback.
        builder.setPositiveButton(findRes.string("easiio_dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        try {
            // Create, show and resize share one try block with an empty catch. Any exception,
            // including a failed cast inside setDialogWidth, is dropped without a trace. If the
            // failure happens after show(), the dialog stays up at its default size.
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            // Resizing runs after show(), on the window of the dialog just shown.
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * 显示只有一个确定按钮的提示框
     * @param context
     * @param title
     * @param message
     * 文案资源id
     */
    public static void showEasiioAlertDialog(Context context, int title, int message) {
        // Same flow as the String overload, but the title and message are string resource ids
        // handed to the builder.
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));
        builder.setPositiveButton(findRes.string("easiio_dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Failures are swallowed here as in the String overload.
        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     *
     * @param context
     * @param title 资源id
     * @param message 资源id
     * @param listener
     */
    public static void showEasiioAlertDialog(Context context, int title, int message,
                                             final OnClickConfirmButtonListener listener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));

        builder.setPositiveButton(findRes.string("easiio_dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal happens before the listener runs, so the listener can open another
                // dialog without this one still in front.
                dialog.dismiss();

                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            // Made non-cancelable after show(), so the back key cannot close it and the OK button,
            // which runs the listener, is the user's way out. Apart from the overloads with a
            // cancelable flag, the other helpers do not call setCancelable.
            menuDialog.setCancelable(false);
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Two-button variant. The positive label comes from the caller's string id, while the negative
     * label is always the looked-up cancel string. leftListener belongs to the positive button and
     * rightListener to the negative one.
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, int messageRes, int positiveTextRes,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));


        // positiveTextRes goes straight to the builder as an id, so it must be a string resource
        // id, not text.
        builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        // The negative button always uses the looked-up cancel label in this overload.
        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });
        // Errors during create, show or resize are swallowed as in the single-button helpers.
        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Two-button variant with the stock OK and cancel labels. Either listener may be null, in
     * which case its button only closes the dialog.
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, int messageRes,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));


        builder.setPositiveButton(findRes.string("easiio_dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });
        // Resized after show(). Any exception here is swallowed.
        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Same as the previous overload, plus a cancelable flag.
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, int messageRes, boolean cancelable,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));


        builder.setPositiveButton(findRes.string("easiio_dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });
        try {
            EasiioAlertDialog menuDialog = builder.create();
            // setCancelable is applied before show(), whereas the single-button overload applies
            // it after. Passing false stops the back key from closing the dialog, so the user has
            // to pick a button.
            menuDialog.setCancelable(cancelable);
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Takes the message as ready text but the title and both button labels as string resource ids.
     * rightTetRes labels the negative button.
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, String message,
                                             int leftTextRes, int rightTetRes,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        builder.setTitle(titleRes);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));

        builder.setPositiveButton(leftTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });

        // The negative label id comes from the caller, so neither label is looked up through
        // FindRes in this overload.
        builder.setNegativeButton(rightTetRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });
        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Same as the overload above, except the negative label is fixed to the looked-up cancel
     * string.
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, String message,
                                             int leftTextRes,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        builder.setTitle(titleRes);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));

        builder.setPositiveButton(leftTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });

        // Only the negative label is looked up by name here. The positive one is the caller's id.
        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });

        try {
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Most general fixed-type form: title id, literal message, both label ids and the cancelable
     * flag. As in the other cancelable overload, the flag is set before show().
     */
    public static void showEasiioAlertDialog(Context context, int titleRes, String message, int positiveTextRes, int negativeTextRes,
                                             boolean cancelable,
                                             final OnClickConfirmButtonListener leftListener,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(titleRes);
        builder.setMessage(message);
        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));
        builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        builder.setNegativeButton(negativeTextRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });

        try {
            EasiioAlertDialog menuDialog = builder.create();
            // Cancelability is set on the created dialog before it becomes visible.
            menuDialog.setCancelable(cancelable);
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * Convenient method to show a Dialog without buttons.
     * Any of the parameter should be Integer or String type.
     * @param context
     * @param title Dialog title, can be Integer(resource id) or String(text content)
     * @param message Dialog message body, can be Integer(resource id) or String(text content)
     */
    public static void showEasiioAlertDialog(Context context, Object title, Object message) {
        // Passes null for every button argument, so both button checks in the delegate fail and
        // the dialog has no buttons. Plain int or String arguments resolve to the (int, int) or
        // (String, String) overloads first. This overload is reached with Object-typed arguments
        // or a mix, such as an int title with a String message.
        showEasiioAlertDialog(context, title, message, null, null, null, null);
    }

    /**
     * Convenient method to show an Easiio styled Dialog, all buttons are optional.
     * Any of the parameter should be Integer or String type.
     * @param context
     * @param title Dialog title, can be Integer(resource id) or String(text content)
     * @param message Dialog message body, can be Integer(resource id) or String(text content)
     * @param positiveText Positive button text, note that if this is omitted, the positive button will default to "OK"
     * @param leftListener Left button click listener, if this and positiveText are null, the left button will not be displayed
     * @param negativeText Negative button text, note that if this is omitted, the negative button will default to "Cancel"
     * @param rightListener Right button click listener, if this and negativeText are null, the right button will not be displayed
     */
    public static void showEasiioAlertDialog(Context context, Object title, Object message, Object positiveText,
                                             final OnClickConfirmButtonListener leftListener, Object negativeText,
                                             final OnClickCancelButtonListener rightListener) {
        FindRes findRes = FindRes.getInstance(context);
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);

        // Title and message accept only an Integer id or String text. Any other type, null
        // included, makes the method return before anything is shown, with no error reported.
        if (title instanceof Integer) {
            builder.setTitle((Integer)title);
        } else if (title instanceof String) {
            builder.setTitle((String)title);
        } else {
            return;
        }

        if (message instanceof Integer) {
            builder.setMessage((Integer)message);
        } else if (message instanceof String) {
            builder.setMessage((String)message);
        } else {
            return;
        }

        int positiveTextRes = 0;
        int negativeTextRes = 0;
        // Only an Integer label is used. A String passed as positiveText is not shown as text and
        // falls back to the OK id, but because it is non-null it still makes the button appear.
        if (positiveText instanceof Integer) {
            positiveTextRes = (Integer)positiveText;
        } else {
            positiveTextRes = findRes.string("easiio_dialog_ok");
        }

        // Same rule for the negative label: either an Integer id or the looked-up cancel string.
        if (negativeText instanceof Integer) {
            negativeTextRes = (Integer)negativeText;
        } else {
            negativeTextRes = findRes.string("easiio_dialog_cancel");
        }

        builder.setIcon(findRes.drawable("easiio_icon_dialog_title"));

        // A button is added when either its label or its listener is given. For example, (ctx,
        // title, msg, null, listener, null, null) gives a single OK button and no cancel button.
        if (positiveText != null || leftListener != null) {
            builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (leftListener != null) {
                        leftListener.onClick();
                    }
                }
            });
        }
        if (negativeText != null || rightListener != null) {
            builder.setNegativeButton(negativeTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (rightListener != null) {
                        rightListener.onClick();
                    }
                }
            });
        }
        try {
            // Shown and resized inside a try with an empty catch, like the fixed-type overloads.
            EasiioAlertDialog menuDialog = builder.create();
            menuDialog.show();
            setDialogWidth(context, menuDialog);
        } catch (Exception e) {}
    }

    /**
     * 进度提示框
     * @param context
     * @param messageRes
     * @param cancelable
     * @param onCancelListener
     * @return
     */
    public static Dialog showProgressDialog(Context context, int messageRes, boolean cancelable, final OnProgressDialogCancelListener onCancelListener) {
        // Shows the dialog at once. It stays open until the caller dismisses it or, when
        // cancelable, the user cancels it.
        return showProgressDialog(context, messageRes, cancelable, onCancelListener, true);
    }


    public static Dialog showProgressDialog(Context context, int messageRes, boolean cancelable,
                                            final OnProgressDialogCancelListener onCancelListener, boolean show) {
        FindRes findRes = FindRes.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so the layout params it gets come from the
        // MATCH_PARENT params passed to setContentView below.
        View progressView = inflater.inflate(findRes.layout("easiio_dialog_progressing"), null);
        TextView textView = (TextView) progressView
                .findViewById(findRes.id("loading_text_view"));
        // messageRes must be a string resource id, since the int overload of setText is used.
        textView.setText(messageRes);

        // A plain Dialog with the loading style is used instead of the alert builder, so there is
        // no title and there are no buttons.
        final Dialog dialog = new Dialog(context, findRes.style("easiio_loading_dialog"));
        dialog.setCancelable(cancelable);
        dialog.setContentView(progressView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The cancel listener fires when the dialog is canceled, for example by the back key while
        // cancelable. It does not fire when the caller closes the dialog with dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onCancelListener != null) {
                    onCancelListener.onProgressDialogCancel();
                }
            }
        });
        // When show is false, the dialog is returned unshown and unsized. The 250-unit width is
        // applied only in this branch, so a caller that shows the dialog later does not get that
        // width.
        if (show) {
            dialog.show();
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            // The width is the value DensityUtils.dp_px gives for 250, independent of screen
            // width, while the height wraps the text.
            attrs.width = DensityUtils.dp_px(250);
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(attrs);
        }

        // The caller owns the returned dialog and is responsible for dismissing it.
        return dialog;
    }

    /**
     * Same construction without a cancel listener, for callers that do not need to react to a
     * cancel.
     */
    public static Dialog showProgressDialog(Context context, int messageRes, boolean cancelable, boolean show) {
        FindRes findRes = FindRes.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View progressView = inflater.inflate(findRes.layout("easiio_dialog_progressing"), null);
        TextView textView = (TextView) progressView
                .findViewById(findRes.id("loading_text_view"));
        textView.setText(messageRes);

        final Dialog dialog = new Dialog(context, findRes.style("easiio_loading_dialog"));
        dialog.setCancelable(cancelable);
        dialog.setContentView(progressView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The same 250-unit sizing is applied only when the dialog is shown here.
        if (show) {
            dialog.show();
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.width = DensityUtils.dp_px(250);
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(attrs);
        }

        return dialog;
    }

    /**
     * Show audio mode setting dialog
     */
    public static void showAudioModeDialog(Context context) {
        FindRes findRes = FindRes.getInstance(context);
        // The current audio mode comes from EasiioApplication and is compared against the
        // AudioManager mode constants.
        int audioModeValue = EasiioApplication.getAudioMode();

        LayoutInflater inflater= LayoutInflater.from(context);
        int layoutId = findRes.layout("easiio_dialog_audio_mode");
        View echoSettingsView = inflater.inflate(layoutId, null);

        final RadioButton inCommunicationModeRb = (RadioButton) echoSettingsView.findViewById(findRes.id("audio_mode_in_communication"));

        final RadioButton incallModeRb = (RadioButton) echoSettingsView.findViewById(findRes.id("audio_mode_in_call"));

        final RadioButton normalModeRb = (RadioButton) echoSettingsView.findViewById(findRes.id("audio_mode_normal"));

        // If the stored mode is none of the three, this code checks no button.
        if (audioModeValue == AudioManager.MODE_IN_COMMUNICATION) {
            inCommunicationModeRb.setChecked(true);
        } else if (audioModeValue == AudioManager.MODE_IN_CALL) {
            incallModeRb.setChecked(true);
        } else if (audioModeValue == AudioManager.MODE_NORMAL) {
            normalModeRb.setChecked(true);
        }

        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(findRes.string("easiio_audio_mode"));
        builder.setContentView(echoSettingsView);

        builder.setPositiveButton(findRes.string("easiio_dialog_save"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the selection is read. The RadioButton references
                // remain usable because they are final locals captured by the handler.
                dialog.dismiss();
                int audioMode = AudioManager.MODE_IN_COMMUNICATION;
                if (inCommunicationModeRb.isChecked()) {
                    audioMode = AudioManager.MODE_IN_COMMUNICATION;
                } else if (incallModeRb.isChecked()) {
                    audioMode = AudioManager.MODE_IN_CALL;
                } else if (normalModeRb.isChecked()) {
                    audioMode = AudioManager.MODE_NORMAL;
                } else {
                    // With no button checked, the handler returns without calling updateAudioMode,
                    // so the stored mode stays as it was.
                    return;
                }

                // The chosen AudioManager mode is handed to EasiioApplication, which is also where
                // getAudioMode read it from.
                EasiioApplication.updateAudioMode(audioMode);
            }
        });

        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Unlike the alert helpers, create, show and resize are not in a try block here, so any
        // exception reaches the caller.
        EasiioAlertDialog dialog = builder.create();
        dialog.show();
        setDialogWidth(context, dialog);
    }

    /**
     * Show echo type setting dialog
     */
    public static void showEchoTypeSettingDialog(Context context) {
        FindRes findRes = FindRes.getInstance(context);
        // echoMode is compared against the EchoType constants to decide which radio button to
        // pre-check.
        int echoMode = EasiioApplication.getEchoType();

        LayoutInflater inflater= LayoutInflater.from(context);
        int layoutId = findRes.layout("easiio_dialog_echo_settings_layout");
        View echoSettingsView = inflater.inflate(layoutId, null);

        final RadioButton defaultRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_default_radio"));

        final RadioButton speexRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_speex_radio"));

        final RadioButton simpleRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_simple_radio"));

        final RadioButton algoRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_algo_radio"));

        final RadioButton noLockRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_no_lock_radio"));

        final RadioButton useSimpleFifoRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_use_simple_fifo_radio"));

        final RadioButton useSwEchoRadioBtn = (RadioButton) echoSettingsView.findViewById(findRes.id("echo_use_sw_echo_radio"));

        // Simple is checked before the comparisons, so a stored value matching none of the seven
        // constants still shows a selection.
        simpleRadioBtn.setChecked(true);

        // echo type values: 0 default, 1 speex, 2 simple, 15 algo, 16 no lock, 32 simple fifo, 64 sw echo
        if (echoMode == EchoType.PJMEDIA_ECHO_DEFAULT) {
            defaultRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_SPEEX) {
            speexRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_SIMPLE) {
            simpleRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_ALGO_MASK) {
            algoRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_NO_LOCK) {
            noLockRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_USE_SIMPLE_FIFO) {
            useSimpleFifoRadioBtn.setChecked(true);
        } else if (echoMode == EchoType.PJMEDIA_ECHO_USE_SW_ECHO) {
            useSwEchoRadioBtn.setChecked(true);
        }

        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        // The title is a literal string rather than a FindRes lookup.
        builder.setTitle("Echo Type");
        builder.setContentView(echoSettingsView);

        builder.setPositiveButton(findRes.string("easiio_dialog_save"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // falls back to the simple type when nothing is checked
                int echoType = EchoType.PJMEDIA_ECHO_SIMPLE;
                // Buttons are tested in a fixed order, and the first checked one decides the type.
                if (defaultRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_DEFAULT;
                } else if (speexRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_SPEEX;
                } else if (simpleRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_SIMPLE;
                } else if (algoRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_ALGO_MASK;
                } else if (noLockRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_NO_LOCK;
                } else if (useSimpleFifoRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_USE_SIMPLE_FIFO;
                } else if (useSwEchoRadioBtn.isChecked()) {
                    echoType = EchoType.PJMEDIA_ECHO_USE_SW_ECHO;
                }

                // The new type is stored before the SIP restart is requested. The restart is
                // requested on every Save, even when the selection did not change.
                EasiioApplication.updateEchoType(echoType);
                PBXProxy.getInstance().restartSip();
            }
        });
        builder.setNegativeButton(findRes.string("easiio_dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        EasiioAlertDialog dialog = builder.create();
        dialog.show();

        // Sized with setDialogWidthBig, which gives the same 90% width as setDialogWidth. As in
        // the audio dialog, exceptions are not caught here.
        setDialogWidthBig(context, dialog);
    }
}
