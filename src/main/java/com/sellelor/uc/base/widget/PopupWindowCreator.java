/*
 * Drives a floating quick-action menu built from two PopupWindows shown together at one anchor: a
 * background popup whose height shrinks by 60dp per hidden item, and a content popup holding the
 * item rows and a close button. Which items appear is fixed once at construction from the cloud
 * permission and the current user's config. Opening spins the close button, fades in an external
 * mask and slides and fades each enabled item in on staggered timings. Dismissing either popup
 * dismisses the other, runs the close spin once and fades the mask out. Item clicks close the menu
 * and start the matching screen.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.CreateProjectTeamActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.settings.UserInfo;
import com.google.zxing.CaptureActivity;

import io.reactivex.functions.Consumer;

/**
 * PopupWindow 创建
 */
public class PopupWindowCreator implements View.OnClickListener {

    /**
     * External view owned by the caller; fadeIn makes it VISIBLE and fadeOut's end sets it GONE.
     */
    private View maskView;
    private PopupWindow bgPopup;
    private PopupWindow contentPopup;
    private ImageView anchorView;
    private RelativeLayout addConfLayout;
    private ImageView closeBtn;
    private RelativeLayout startChatLayout;
    private RelativeLayout yunkuLayout;
    private RelativeLayout scanLayout;
    private Context context;
    /**
     * layoutRes inflates the background popup; layoutRes2 inflates the content popup with the
     * items and close button.
     */
    private int layoutRes;
    private int layoutRes2;
    private int statusBarHeight;
    private LayoutInflater inflater;
    /**
     * When true, only start chat and scan exist; addConfLayout and yunkuLayout are never looked up
     * and stay null, so every use of them sits behind a !simpleMode check.
     */
    private boolean simpleMode;

    private AnimationSet startChatAnimSet;
    private AnimationSet addConfAnimSet;
    private AnimationSet yunkuAnimSet;
    private AnimationSet scanAnimSet;

    private RotateAnimation openRotate;
    private RotateAnimation closeRotate;
    private AlphaAnimation fadeIn, fadeOut;

    private boolean showYunku;// 是否显示云库菜单
    private boolean showAddConf;// 是否显示添加会议菜单
    private boolean showStartChat;// 是否显示发起聊天
    private boolean showScan;// 是否显示扫一扫
    /**
     * Makes the close spin play once per open; startOpenAnimation clears it and
     * startCloseAnimation sets it.
     */
    private boolean isClosed;

    /**
     * 用PopupWindow实现的浮动菜单
     */
    public PopupWindowCreator(Context ctx, int layout, int layout2, View mask, ImageView anchor,
            int statusBarHeight, boolean simpleMode) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = layout;
        this.layoutRes2 = layout2;
        this.maskView = mask;
        this.anchorView = anchor;
        this.statusBarHeight = statusBarHeight;
        this.simpleMode = simpleMode;
        // Flags are computed before the popups are built because the background height depends on
        // how many items are hidden.
        initState();
    }

    private void initState() {
        // Cloud visibility comes only from the permission check; user config does not override it.
        this.showYunku = CloudFileManager.getInstance().hasCloudPermission();
        this.showAddConf = true;
        this.showScan = true;
        this.showStartChat = true;
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        // With no current user or no config, add conference, scan and start chat keep their
        // default of true.
        if (null != userInfo && null != userInfo.config) {
            this.showAddConf = userInfo.config.isConfEnabled();
            this.showScan = userInfo.config.isAppScanEnabled();
            this.showStartChat = userInfo.config.isChatEnabled();
        }
        initPopupWindows();
        initAnimations();
    }

    /**
     * 初始化整套弹出菜单动画
     */
    private void initAnimations() {
        // Passing true makes each set share its own interpolator with its children, so the
        // accelerate interpolator set below applies to both slide and fade.
        this.startChatAnimSet = new AnimationSet(true);
        this.addConfAnimSet = new AnimationSet(true);
        this.yunkuAnimSet = new AnimationSet(true);
        this.scanAnimSet = new AnimationSet(true);

        // 平移动画
        TranslateAnimation animation1 = new TranslateAnimation(0.0F, DensityUtil.dpToPx(30), 0.0F, 0.0F);
        TranslateAnimation animation2 = new TranslateAnimation(0.0F, DensityUtil.dpToPx(30), 0.0F, 0.0F);
        TranslateAnimation animation3 = new TranslateAnimation(0.0F, DensityUtil.dpToPx(30), 0.0F, 0.0F);
        TranslateAnimation animation4 = new TranslateAnimation(0.0F, DensityUtil.dpToPx(30), 0.0F, 0.0F);
        // 执行累加的时间
        animation1.setDuration(300);
        animation2.setDuration(400);
        animation3.setDuration(500);
        animation4.setDuration(600);

        // 渐现动画
        AlphaAnimation alpha1 = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation alpha2 = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation alpha3 = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation alpha4 = new AlphaAnimation(0.0F, 1.0F);
        // 执行动画间隔
        alpha1.setDuration(500);
        alpha2.setDuration(600);
        alpha3.setDuration(700);
        alpha4.setDuration(800);

        // 将平移和渐现组合成套餐
        startChatAnimSet.addAnimation(animation1);
        addConfAnimSet.addAnimation(animation2);
        yunkuAnimSet.addAnimation(animation3);
        scanAnimSet.addAnimation(animation4);
        startChatAnimSet.addAnimation(alpha1);
        addConfAnimSet.addAnimation(alpha2);
        yunkuAnimSet.addAnimation(alpha3);
        scanAnimSet.addAnimation(alpha4);

        // 加速插值
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        startChatAnimSet.setInterpolator(interpolator);
        addConfAnimSet.setInterpolator(interpolator);
        yunkuAnimSet.setInterpolator(interpolator);
        scanAnimSet.setInterpolator(interpolator);

        startChatAnimSet.setFillAfter(true);
        addConfAnimSet.setFillAfter(true);
        yunkuAnimSet.setFillAfter(true);
        scanAnimSet.setFillAfter(true);

        // Only the start chat set has a listener. When start chat is disabled its set never runs,
        // and the other items are still revealed by openRotate's end handler.
        startChatAnimSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (showStartChat) {
                    startChatLayout.setVisibility(View.VISIBLE);
                }
                if (!simpleMode) {
                    if (showAddConf) {
                        addConfLayout.setVisibility(View.VISIBLE);
                    }
                    if (showYunku) {
                        yunkuLayout.setVisibility(View.VISIBLE);
                    }
                    if (showScan) {
                        scanLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // 旋转动画
        this.openRotate = new RotateAnimation(0, 1485, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.closeRotate = new RotateAnimation(1125, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // 执行累加的时间
        this.openRotate.setDuration(600);
        this.closeRotate.setDuration(400);

        this.openRotate.setFillAfter(true);
        this.closeRotate.setFillAfter(true);

        this.openRotate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Items are hidden while the button spins so they appear only when the staggered
                // sets start at the end of the rotation.
                startChatLayout.setVisibility(View.GONE);
                if (!simpleMode) {
                    addConfLayout.setVisibility(View.GONE);
                    yunkuLayout.setVisibility(View.GONE);
                    scanLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts each enabled item's set, then marks it VISIBLE so it is drawn while
                // animating.
                if (showStartChat) {
                    startChatLayout.startAnimation(startChatAnimSet);
                }
                if (!simpleMode) {
                    if (showAddConf) {
                        addConfLayout.startAnimation(addConfAnimSet);
                    }
                    if (showYunku) {
                        yunkuLayout.startAnimation(yunkuAnimSet);
                    }
                    if (showScan) {
                        scanLayout.startAnimation(scanAnimSet);
                    }
                }

                if (showStartChat) {
                    startChatLayout.setVisibility(View.VISIBLE);
                }
                if (!simpleMode) {
                    if (showAddConf) {
                        addConfLayout.setVisibility(View.VISIBLE);
                    }
                    if (showYunku) {
                        yunkuLayout.setVisibility(View.VISIBLE);
                    }
                    if (showScan) {
                        scanLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        this.closeRotate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Delays the content dismissal by the close spin's 400ms so the menu stays on
                // screen while the button unwinds. That dismissal fires the content listener,
                // which closes the background popup and fades the mask.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        contentPopup.dismiss();
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the fade when the mask was already hidden by an earlier dismissal.
                if (maskView.getVisibility() == View.VISIBLE) {
                    maskView.startAnimation(fadeOut);
                }
            }
        });

        // Mask fades last 500ms each. fadeIn makes the mask visible at start, and fadeOut sets it
        // GONE only when it ends, so it stays drawn while fading.
        this.fadeIn = new AlphaAnimation(0.0F, 1.0F);
        this.fadeOut = new AlphaAnimation(1.0F, 0.0F);

        this.fadeIn.setDuration(500);
        this.fadeOut.setDuration(500);

        this.fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                maskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        this.fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 初始化构建popupwindow
     */
    private void initPopupWindows() {
        // Counts items that will not show; in simple mode cloud and add conference always count as
        // hidden. The background height is 350dp minus 60dp per hidden item. Example: simple mode
        // with chat and scan enabled gives count 2 and 350 - 120 = 230dp. All four hidden leaves
        // 110dp.
        int closeItemCount = 0;
        if (!showStartChat) {
            closeItemCount += 1;
        }
        if (!showYunku || simpleMode) {
            closeItemCount += 1;
        }
        if (!showAddConf || simpleMode) {
            closeItemCount += 1;
        }
        if (!showScan) {
            closeItemCount += 1;
        }

        // 构建关闭背景用于取消事件
        View closePopupView = inflater.inflate(layoutRes, null);
        closePopupView.setDrawingCacheEnabled(false);
        bgPopup = new PopupWindow(closePopupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(350) - DensityUtil.dpToPx(60) * closeItemCount);
        // 设置PopupWindow的View点击空白处弹窗内容是否会消失
        bgPopup.setFocusable(true);
        // A non-null background with outside touch lets a tap outside the popup dismiss it.
        bgPopup.setOutsideTouchable(true);
        bgPopup.setBackgroundDrawable(new BitmapDrawable());
        bgPopup.setAnimationStyle(R.style.popwindow_bg_anim_style);
        // Each popup's dismiss listener dismisses the other only if it is still showing. The
        // second listener then finds the first already closed, so the chain stops after one hop.
        bgPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                startCloseAnimation();
                if ((contentPopup != null) && (contentPopup.isShowing())) {
                    System.out.println("popupPanel -> dismiss");
                    contentPopup.dismiss();
                }
                if (maskView.getVisibility() == View.VISIBLE) {
                    maskView.startAnimation(fadeOut);
                }
            }
        });

        // 选项内容
        View menuPopupView = inflater.inflate(layoutRes2, null);
        menuPopupView.setDrawingCacheEnabled(false);
        RelativeLayout statusBarLayout = (RelativeLayout) menuPopupView.findViewById(R.id.status_bar_area);
        // Sizes the status bar spacer at the top of the content to the caller's statusBarHeight.
        statusBarLayout.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight));

        RelativeLayout closeBtnArea = (RelativeLayout) menuPopupView.findViewById(R.id.close_btn_area);
        closeBtn = (ImageView) menuPopupView.findViewById(R.id.close_btn);
        closeBtn.setDrawingCacheEnabled(false);

        startChatLayout = (RelativeLayout) menuPopupView.findViewById(R.id.msg_menu_startchat);
        startChatLayout.setDrawingCacheEnabled(false);
        // The row and its icon both route to the same start chat case in onClick, so a tap on
        // either works.
        ImageView startChatIv = (ImageView) startChatLayout.findViewById(R.id.chat_iv);

        closeBtnArea.setOnClickListener(this);
        startChatLayout.setOnClickListener(this);

        // Scan is looked up in both modes, unlike add conference and cloud below.
        scanLayout = (RelativeLayout) menuPopupView.findViewById(R.id.msg_menu_scan);
        scanLayout.setOnClickListener(this);
        startChatIv.setOnClickListener(this);

        if (!simpleMode) {
            // 添加会议
            addConfLayout = (RelativeLayout) menuPopupView.findViewById(R.id.msg_menu_addconf);
            addConfLayout.setDrawingCacheEnabled(false);
            addConfLayout.setOnClickListener(this);
            ImageView addConfIv = (ImageView) addConfLayout.findViewById(R.id.conf_iv);
            addConfIv.setOnClickListener(this);

            // 访问云库
            yunkuLayout = (RelativeLayout) menuPopupView.findViewById(R.id.msg_menu_yunku);
            yunkuLayout.setDrawingCacheEnabled(false);
            yunkuLayout.setOnClickListener(this);
        }

        // WRAP_CONTENT height lets the content popup size to the visible rows, while the
        // background popup uses the computed fixed height.
        contentPopup = new PopupWindow(menuPopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentPopup.setOutsideTouchable(true);
        contentPopup.setFocusable(true);
        contentPopup.setBackgroundDrawable(new BitmapDrawable());
        contentPopup.setAnimationStyle(R.style.popwindow_content_anim_style);
        contentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                startCloseAnimation();
                if ((bgPopup != null) && bgPopup.isShowing()) {
                    System.out.println("popupContent -> dismiss");
                    bgPopup.dismiss();
                }
                if (maskView.getVisibility() == View.VISIBLE) {
                    maskView.startAnimation(fadeOut);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes by view id. Item cases dismiss the content popup first, which via its listener
        // also closes the background and fades the mask, then start the target screen.
        switch (view.getId()) {
        case R.id.close_btn_area: {
            // Only starts the close spin; its start handler schedules the actual dismissal 400ms
            // later.
            startCloseAnimation();
            break;
        }
        case R.id.msg_menu_addconf:
        case R.id.conf_iv: {
            contentPopup.dismiss();
            Intent intent = new Intent(context, AddConferenceActivity.class);
            intent.putExtra("extra_share_id", 0);
            context.startActivity(intent);
            break;
        }
        case R.id.msg_menu_scan: {
            contentPopup.dismiss();
            // Requires context to be an Activity; the camera permission request is made through
            // that activity's parent.
            new com.tbruyelle.rxpermissions2.RxPermissions(((Activity) context).getParent())
            .request(android.Manifest.permission.CAMERA)
            .subscribe(new Consumer() {

                @Override
                public void accept(Object o) throws Exception {
                    // The emitted value is cast to Boolean. Granted opens the capture screen with
                    // its app-centre action; denied logs and shows the shared denied toast for
                    // code 6.
                    onCameraPermissionResult((Boolean) o);
                }

                public void onCameraPermissionResult(Boolean isGranted) throws Exception {
                    if (isGranted) {
                        Intent intent = new Intent(context, CaptureActivity.class);
                        intent.putExtra("capture_action_str", CaptureActivity.CaptureAction.APPCENTER.getValue());
                        context.startActivity(intent);
                    } else {
                        LogUtil.d("PopupWindowCreator", "onCreate -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                        PermissionUtil.showDeniedToast(6);
                    }
                }
            });
            break;
        }
        case R.id.msg_menu_startchat:
        case R.id.chat_iv: {
            contentPopup.dismiss();
            Intent intent = new Intent(context, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", new SelectFromStartChat());
            context.startActivity(intent);
            break;
        }
        case R.id.msg_menu_createproject:
        case R.id.project_iv: {
            contentPopup.dismiss();
            Intent intent = new Intent(context, CreateProjectTeamActivity.class);
            context.startActivity(intent);
            break;
        }
        case R.id.msg_menu_yunku: {
            contentPopup.dismiss();
            // Needs context to be an Activity because the library creation flow receives it cast
            // as one.
            CloudFileManager.getInstance().createLibrary((Activity) context);
            break;
        }
        default:
            break;
        }
    }

    /**
     * 显示或隐藏弹窗
     */
    public void toggleMenu(boolean showOrClose) {
        // Opens only when showOrClose is false and the content popup is not showing. In that case
        // a still-open background popup is dismissed instead; otherwise both popups are shown. Any
        // other call dismisses the content popup. Example: toggleMenu(false) from a closed state
        // opens the menu, and a second toggleMenu(false) then closes it.
        if (!showOrClose && (contentPopup == null || !contentPopup.isShowing())) {
            if (bgPopup != null && bgPopup.isShowing()) {
                bgPopup.dismiss();
            } else {
                // Raw pixel offset, not converted from dp. With NO_GRAVITY both popups are placed
                // at x 0, y 60 from the window's top-left.
                int yOffset = 60;
                bgPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, yOffset);
                contentPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, yOffset);
                startOpenAnimation();
            }
        } else {
            contentPopup.dismiss();
        }
    }

    private void startOpenAnimation() {
        // Plays only when both popups actually appeared.
        if ((bgPopup.isShowing()) && (contentPopup.isShowing())) {
            closeBtn.startAnimation(openRotate);
            maskView.setVisibility(View.VISIBLE);
            maskView.startAnimation(fadeIn);
            // Re-arms the close spin for the next dismissal.
            isClosed = false;
        }
    }

    public void startCloseAnimation() {
        // Both dismiss listeners, the close area and the delayed dismissal can reach this. The
        // flag keeps the rotation and its scheduled dismissal from restarting once closing has
        // begun.
        if (!isClosed) {
            closeBtn.startAnimation(closeRotate);
            isClosed = true;
        }
    }
}
