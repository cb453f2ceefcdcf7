/*
 * Shows call history and, when CallManager reports calling available, a dial pad, as two pages of
 * a ViewPager with matching tabs and a sliding indicator. It can run alone or inside MainActivity
 * as its child; the extra_is_show_main flag hides the back button and turns off slide-to-finish,
 * and permission requests and back presses go to the parent when there is one. A receiver
 * registered in onCreate and released in onDestroy switches to the dial page on a custom action.
 * Contacts or call permissions are requested before the phone book opens or the dial page is used.
 */
package com.sellelor.uc.activity.call;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录界面
 */
public class CallRecordActivity extends BaseActivity implements View.OnClickListener {
    String TAG = CallRecordActivity.class.getSimpleName();

    private MyViewPager viewPager;
    private View recordTab, keyboardTab;
    private PhoneCallDialFragment keyboardFragment;
    private View scrollLine;
    private TextView chatTabView;
    private TextView dialTabView;
    /**
     * Read from the intent before initViews, which uses it for the back button; it also drives
     * both sliding-finish overrides.
     */
    private boolean showMainFlag;
    private int currentPage;
    private BroadcastReceiver callReceiver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_call_record);
        // Order matters: the flag must be read before initViews uses it, and the receiver is
        // registered last because it uses viewPager, which initViews creates.
        readIntentExtras();
        initViews();
        registerCallReceiver();
    }

    /**
     * 请求拨号权限
     * */
    private void requestCallPermissions(Activity activity){
        // On Xiaomi devices with Android 6.0 or later, CALL_PHONE and RECORD_AUDIO are requested
        // through the platform API with request code 0, and only when either is missing; older
        // Xiaomi versions request nothing. Other devices go through RxPermissions, which reports
        // one combined result for both.
        if (DeviceUtil2.isManufacturer("xiaomi")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED ) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO}, 0);
                }
            }

        } else {
            new com.tbruyelle.rxpermissions2.RxPermissions(activity).request(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                @Override public void accept(Boolean aBoolean) throws Exception {
                    // On denial the audio toast (code 3) is shown if recording is still not
                    // granted; otherwise the phone toast (code 5) is shown.
                    if (!aBoolean) {
                        if (!PermissionUtil.hasRecordAudioPermission()) {
                            LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                            PermissionUtil.showDeniedToast(3);
                        } else {
                            LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.PHONE)");
                            PermissionUtil.showDeniedToast(5);
                        }
                    }
                }
            });
        }
    }

    private void requestCallPermissionsOnHost(){
        // When hosted inside MainActivity, the request is made against the parent so the system
        // dialog and its results belong to the host activity.
        if(getParent() instanceof MainActivity){
            requestCallPermissions(getParent());
        }else {
            requestCallPermissions(this);
        }
    }

    private void initViews() {
        final View backBtn = findViewById(R.id.common_back_btn); // 返回按钮
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(showMainFlag ? View.GONE : View.VISIBLE);

        findViewById(R.id.phone_book).setOnClickListener(this); // 联系人

        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        recordTab = findViewById(R.id.tab_record); // 通话记录Tab
        keyboardTab = findViewById(R.id.tab_keyboard); // 拨号键盘Tab
        recordTab.setOnClickListener(this);
        keyboardTab.setOnClickListener(this);

        scrollLine = findViewById(R.id.scroll_line); // tab 下边的滑动条
        chatTabView = (TextView) findViewById(R.id.tv_chat);
        dialTabView = (TextView) findViewById(R.id.tv_dial);
        // The record page is always index 0; the dial page is added only when CallManager is
        // available, so otherwise index 1 does not exist and its tab and indicator are hidden.
        List<Fragment> fragments = new ArrayList<Fragment>(2);
        Fragment callRecordFragment = new CallRecordListFragment();
        fragments.add(callRecordFragment);

        if (CallManager.getInstance().isAvailable()) {
            keyboardFragment = new PhoneCallDialFragment();
            fragments.add(keyboardFragment);
        } else {
            keyboardTab.setVisibility(View.GONE);
            scrollLine.setVisibility(View.GONE);
        }

        CallPagerAdapter pagerAdapter = new CallPagerAdapter(this, getSupportFragmentManager(), fragments,
                new Integer[2]);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 1 keeps both fragments alive while swiping between them.
        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int index, float posOffset, int posOffsetPx) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollLine.getLayoutParams();
                // The indicator moves by its own width per page: with a width of 360 px, index 0
                // and offset 0.5 put it at 180 px, halfway to the second tab.
                lp.leftMargin = (int) ((posOffset + index) * scrollLine.getMeasuredWidth());
                scrollLine.setLayoutParams(lp);
            }

            @Override public void onPageSelected(int index) {
                currentPage = index;
                hideInputMethodPanel();

                // Page 0 highlights the record tab and greys the dial tab; any other page does the
                // reverse.
                if (0 == index) {
                    chatTabView.setTextColor(getResources().getColor(R.color.action_bar_bg));
                    dialTabView.setTextColor(getResources().getColor(R.color.warm_grey));
                } else {
                    chatTabView.setTextColor(getResources().getColor(R.color.warm_grey));
                    dialTabView.setTextColor(getResources().getColor(R.color.action_bar_bg));
                }
            }

            @Override public void onPageScrollStateChanged(int arg0) {}
        });
    }

    private void readIntentExtras() {
        showMainFlag = getIntent().getBooleanExtra("extra_is_show_main", false);
    }

    private void registerCallReceiver() {
        callReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if ("com.sellelor.uc.action.call.record.none".equals(intent.getAction())) {
                    // The jump to page 1 happens only when the dial page was added in initViews.
                    if (CallManager.getInstance().isAvailable()) {
                        viewPager.setCurrentItem(1);
                        requestCallPermissionsOnHost();
                    }
                }
            }
        };
        BroadcastHelper.registerCustomActionReceiver(callReceiver, "com.sellelor.uc.action.call.record.none");
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_back_btn: // 返回按钮
            onBackPressed();
            break;

        case R.id.phone_book: // 联系人
            // As with call permissions, the request goes to the parent when embedded; on grant
            // PhoneBookActivity opens with SINGLE_TOP so an instance already on top is reused, and
            // on denial the contacts toast (code 4) is shown.
            if(getParent() instanceof MainActivity){
                new com.tbruyelle.rxpermissions2.RxPermissions(getParent()).request(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS)
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                                if (aBoolean) {
                                    Intent intent = new Intent(CallRecordActivity.this, PhoneBookActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                                } else {
                                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CONTACTS)");
                                    PermissionUtil.showDeniedToast(4);
                                }
                            }
                        });
            }else {
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS)
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                                if (aBoolean) {
                                    Intent intent = new Intent(CallRecordActivity.this, PhoneBookActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                                } else {
                                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CONTACTS)");
                                    PermissionUtil.showDeniedToast(4);
                                }
                            }
                        });
            }

            break;

        case R.id.tab_record: // 通话记录
            viewPager.setCurrentItem(0);
            break;

        case R.id.tab_keyboard: // 拨号键盘
            viewPager.setCurrentItem(1);
            // Permissions are requested on every tap of this tab; on Xiaomi the system dialog
            // appears only while one of them is missing.
            requestCallPermissionsOnHost();
            break;

        default:
            break;
        }
    }

    /**
     * Only request codes 4 and 5 are handled here; for 4 the phone book opens when the first entry
     * in the results is granted, whatever the others say.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(this, PhoneBookActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case 5:
                if(grantResults.length>0){
                    int result = grantResults[0];
                }
                break;
        }
    }

    @Override public void onBackPressed() {
        // When embedded, the back press is passed to the host activity instead of finishing this
        // one.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Slide-to-finish is off when shown inside the main screen and on when run standalone.
     */
    @Override public boolean isEnableSildingFinishLayout() {
        return !showMainFlag;
    }

    @Override public boolean isLeftOnlySildingFinishLayout() {
        return !showMainFlag;
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Releases the receiver registered in onCreate so it does not outlive the activity.
        if (callReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(callReceiver);
        }
    }
}
