/*
 * Builds and shows a list dialog of ways to reach a contact: an in-app call item, a dial item for
 * each mobile and work number, a PBX extension item, and a closing cancel item. Each item's type
 * picks the action in onDialogButtonClick. Type 0 requests the camera permission and then starts
 * the in-app call through the activity-level CallUtil, and types 1 and 2 request phone and audio
 * permissions and dial the item's content. Type 3 has no case, so it only dismisses. Number items
 * are added only when CallManager is available, and a cancel item is added only when some other
 * item exists.
 */
package com.sellelor.uc.activity.call;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.adapter.MenuItemAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class UserCallMenu implements ChatDialogListener {

    /** 通话权限 */
    private boolean hasCallPermission = false;
    /** PBX可用权限 */
    private boolean pbxAvailable = false;

    private Activity activity;
    private Contacter contacter;
    List<MenuItemAdapter.MenuItem2> menuItems = new ArrayList<>();

    public UserCallMenu(Activity activity, Contacter contacter) {
        super();
        // A contact with detail and an activity are both required, because buildMenuItems reads
        // the contact's custom tags.
        if (contacter == null || contacter.detail == null || activity == null) {
            throw new NullPointerException("Constructor->Invalid param null, contacter: " + contacter + ", context: " + activity);
        }
        this.activity = activity;
        this.contacter = contacter;

        // Both flags are read once here, so the menu reflects availability at construction time
        // only.
        hasCallPermission = CallUtil.hasCallPermission();
        pbxAvailable = CallManager.getInstance().isAvailable();

        buildMenuItems(activity);
    }

    /**
     * A variant with one given number, where contacter may be null. If CallManager is not
     * available the menu stays empty and show() only toasts.
     */
    public UserCallMenu(Activity activity, Contacter contacter, String phoneNumber) {
        if (activity == null || phoneNumber == null) {
            throw new NullPointerException("Invalid param null, phoneNumber: " + phoneNumber + ", context: " + activity);
        }
        this.activity = activity;
        this.contacter = contacter;

        pbxAvailable = CallManager.getInstance().isAvailable();
        if (pbxAvailable) {
            addPhoneItems(activity, activity.getString(R.string.uc_call_user_mobile_label), phoneNumber);
            if (!menuItems.isEmpty()) {
                addCancelItem();
            }
        }
    }

    /**
     * Item order is default, mobile, work phone, extension, then cancel, and the dialog's which
     * index maps straight onto this list.
     */
    private void buildMenuItems(Activity context) {
        // add default item
        if(hasCallPermission){
            MenuItemAdapter.MenuItem2 actionItem = new MenuItemAdapter.MenuItem2();
            actionItem.type = 0;
            actionItem.title = context.getString(R.string.phone_call_menu_default);
            menuItems.add(actionItem);
        }

        if(pbxAvailable) {
            LogUtil.debug("UserCallMenu", "canUsePbx: ");
        }

        // add phone numbers
        String mobileLabel = context.getString(R.string.setting_base_user_phone);
        CustomTag mobileTag = contacter.detail.findCustomTag("tag_u_mobile");
        // A mobile item needs CallManager available and a non-empty tag value.
        if (pbxAvailable&&mobileTag != null && !TextUtils.isEmpty(mobileTag.tagValue)) {
            LogUtil.debug("UserCallMenu", "1. initPhoneNumber, mobileTag: " + mobileTag.tagValue);
            // The localized label is written onto the tag object returned by findCustomTag itself.
            if ("tag_u_mobile".equals(mobileTag.code)) {
                mobileTag.tagName = mobileLabel;
            }
            addPhoneItems(context, mobileTag.tagName, mobileTag.tagValue);
        }

        // add work phone
        CustomTag phoneTag = contacter.detail.findCustomTag("tag_u_phone");
        if (pbxAvailable && phoneTag != null && !TextUtils.isEmpty(phoneTag.tagValue)) {
            LogUtil.debug("UserCallMenu", "2. initWorkPhone, phoneTag: " + phoneTag.tagValue);

            // The work phone tag gets the mobile label only when its code is tag_u_mobile;
            // otherwise it keeps its own name.
            if ("tag_u_mobile".equals(phoneTag.code)) {
                phoneTag.tagName = mobileLabel;
            }
            addPhoneItems(context, phoneTag.tagName, phoneTag.tagValue);
        }

        // add extension number
        CustomTag pbxExtTag = contacter.detail.findCustomTag("tag_u_pbx_extension");
        if (pbxAvailable&&pbxExtTag != null && !TextUtils.isEmpty(pbxExtTag.tagValue)) {
            LogUtil.debug("UserCallMenu", "3. initPBXExtNumber, pbxExtTag: " + pbxExtTag.tagValue);
            // Outside simplified Chinese the extension's tag name is replaced with the fixed label
            // "PBX Ext".
            if (!DeviceUtil2.isChineseSimplified(context)) {
                pbxExtTag.tagName = "PBX Ext";
            }
            addPbxExtItem(context, pbxExtTag.tagName, pbxExtTag.tagValue);
        }

        // add cancel item
        if (!menuItems.isEmpty()) {
            addCancelItem();
        }
    }

    private void addCancelItem() {
        MenuItemAdapter.MenuItem2 cancelItem = new MenuItemAdapter.MenuItem2();
        cancelItem.type = 3;
        cancelItem.title = activity.getString(R.string.msg_cancel_menu_title);
        menuItems.add(cancelItem);
    }

    private void addPbxExtItem(Context context, String label, String pbxExtension) {
        String dialLabel = context.getString(R.string.contact_card_call_title);

        MenuItemAdapter.MenuItem2 menuItem = new MenuItemAdapter.MenuItem2();
        menuItem.type = 2;
        menuItem.title = dialLabel + " " + label;
        menuItem.content = pbxExtension;
        menuItems.add(menuItem);
    }

    private void addPhoneItems(Context context, String fMobileLabel, String fMuliMobile) {
        // Each entry returned by splitBySlash becomes its own type-1 item with the same title and
        // that entry as content. A null or empty result adds nothing.
        String[] mobiles = CallUtil.splitBySlash(fMuliMobile);
        if (mobiles != null && mobiles.length > 0) {
            String dialLabel = context.getString(R.string.contact_card_call_title);

            for (String mobile : mobiles) {
                MenuItemAdapter.MenuItem2 menuItem = new MenuItemAdapter.MenuItem2();
                menuItem.type = 1;
                menuItem.title = dialLabel + " " + fMobileLabel;
                menuItem.content = mobile;
                menuItems.add(menuItem);
            }
        }
    }

    /** 展示联系人弹框 */
    public void show() {
        // An empty menu, such as a contact with no call permission and no usable numbers, shows a
        // toast and a log instead of an empty dialog.
        if (menuItems.isEmpty()) {
            DialogHelper.showToast(MyApplication.getInstance().getString(R.string.phone_call_number_empty), false);
            LogUtil.e("UserCallMenu", "show->Invalid contacter mobile null, contacter: " + contacter);
            return;
        }

        // This object is passed as the click listener, so taps arrive in onDialogButtonClick with
        // the row index.
        DialogHelper.showAdapterMsgMenu(activity, null, menuItems, this, false);
    }


    private void dialNumber(Context context, String number) {
        // Numbers that fail isPhoneNumber get a toast and are not dialled.
        if (!CallUtil.isPhoneNumber(number)) {
            DialogHelper.showToast(context.getString(R.string.uc_call_invalid_number_msg), false);
            return;
        }

        CallUtil.startCall(context, number, contacter);
    }

    @Override
    public void onDialogButtonClick(Dialog dialog, int which) {
        // which is used directly as an index into menuItems, so the list order must match the
        // dialog's rows.
        final MenuItemAdapter.MenuItem2 item = menuItems.get(which);
        int type = item.type; //1:调用手机,2:调用分机,3:取消
        switch (type){
            case 0:
                // The in-app call needs the camera permission first; if it is denied, nothing
                // happens beyond the dismiss below.
                new com.tbruyelle.rxpermissions2.RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(new
                        Consumer<Boolean>(){
                            @Override
                            public void accept
                                    (Boolean granted) throws
                                    Exception {
                                handleResult(granted);
                            }

                            public void handleResult(Boolean granted) throws Exception {
                                if (granted) {
                                    // Fully qualified because the CallUtil imported here is the
                                    // biz one, while the in-app call lives in the activity-level
                                    // CallUtil.
                                    com.sellelor.uc.activity.call.CallUtil.startCall(activity, contacter);
                                }
                            }
                        });
                break;
            case 1:
            case 2:
                //语音通话
                if (DeviceUtil2.isManufacturer("xiaomi")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE ) == PackageManager
                                .PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager
                                .PERMISSION_GRANTED ){
                            dialNumber(activity, item.content);
                        }else{
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE,Manifest.permission
                                    .RECORD_AUDIO
                            },0);

                        }
                    }
                } else {
                    // RxPermissions request with several permissions emits one Boolean, which is
                    // true only when all of them are granted.
                    new com.tbruyelle.rxpermissions2.RxPermissions(
                            activity).request(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO).subscribe(new
                                Consumer<Boolean>(){
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            handleResult(aBoolean);
                        }

                        public void handleResult(Boolean granted) throws Exception {
                            // On denial, the toast shown depends on
                            // PermissionUtil.isDeniedHandled().
                            if (granted) {
                                dialNumber(activity, item.content);
                            } else if (!granted && !PermissionUtil.isDeniedHandled()) {
                                LogUtil.d(UserCallMenu.class.getSimpleName(), "registerReceiver -> showDeniedToast" +
                                        "(UCPermission.REQ_CODE.PHONE)");
                                PermissionUtil.showDeniedToast(5);
                            } else {
                                LogUtil.d(UserCallMenu.class.getSimpleName(), "registerReceiver -> showDeniedToast" +
                                        "(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                PermissionUtil.showDeniedToast(3);
                            }
                        }
                    });
                }
                break;
        }

        // The dialog is dismissed for every type, including the cancel item, and before any
        // asynchronous permission result arrives.
        dialog.dismiss();
    }
}
