/*
 * Shows one phone-book contact's avatar, name, company and phone numbers. Tapping a number starts
 * a call, and the conference button opens conference creation with that contact. onCreate runs
 * initViews before bindData, because bindData fills the views that initViews looks up, and the
 * contact comes from a Serializable intent extra. A tap on a number needs both CALL_PHONE and
 * RECORD_AUDIO, checked directly on Xiaomi devices and requested through RxPermissions elsewhere.
 */
package com.sellelor.uc.activity.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.adapter.PhoneNumberAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PhoneBookDetailActivity
 * @Description: 手机号码电话簿联系人详细信息界面
 */
public class PhoneBookDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static String TAG = PhoneBookDetailActivity.class.getSimpleName();
    private Context context;
    private ImageView backButton;// 标题左上方返回按钮
    private TextView titleView;// 标题名字
    private CircleImageView headImage;// 头像
    private TextView headText;// 头像文字显示
    private TextView nameView;// 联系人姓名
    private TextView companyView;// 联系人公司
    private ListView phoneListView;// 联系人电话号码列表
    private PhoneNumberAdapter phoneAdapter;// 电话号码listview适配器
    private View addConferenceButton;// 添加会议
    /**
     * Null when the extra is missing; then no adapter is set, so no number can be tapped, and the
     * conference button does nothing.
     */
    private PhoneContacter phoneContacter;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_phone_detail_layout);
        initViews();
        bindData();
    }

    /**
     * @Title: initViews
     * @Description: 初始化界面控件
     */
    private void initViews() {
        context = this;
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        headImage = (CircleImageView) findViewById(R.id.head_circle_img);
        headText = (TextView) findViewById(R.id.head_show_text);
        nameView = (TextView) findViewById(R.id.contacter_name_tv);
        companyView = (TextView) findViewById(R.id.company_text);
        phoneListView = (ListView) findViewById(R.id.telephone_listview);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.contact_phoneuser_detail));
        addConferenceButton = findViewById(R.id.add_conference);
        addConferenceButton.setOnClickListener(this);
        // Both flags read the same isCallEnabled setting, so the conference button is made visible
        // when a user and config exist and calling is enabled; otherwise it keeps the visibility
        // set by the layout.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        boolean videoCallEnable = false;
        boolean voiceCallEnable = false;
        if (user != null && user.config != null) {
            videoCallEnable = user.config.isCallEnabled();
            voiceCallEnable = user.config.isCallEnabled();
        }
        if (videoCallEnable && voiceCallEnable) {
            addConferenceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Title: bindData
     * @Description: 通过传递过来的联系人信息，为各个控件绑定对应数据
     */
    private void bindData() {
        // The back listener is set before the intent checks, so back still works when the contact
        // is missing.
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 获取intent传递的数据
        Serializable phoneData = intent.getSerializableExtra("extra_phone_details");
        phoneContacter = (PhoneContacter) phoneData;

        // 给界面控件设值和绑定事件
        if (phoneContacter == null) {
            LogUtil.e(TAG, "phoneDetail is null");
            return;
        } else {
            // The photo is used only when both a photo URI and a bitmap are present; otherwise the
            // name's initials are drawn over a color chosen from the contact id.
            if (!TextUtils.isEmpty(phoneContacter.getPhotoUri()) && phoneContacter.getPhoto() != null) {
                headText.setVisibility(View.GONE);
                headImage.setImageBitmap(phoneContacter.getPhoto());
            } else {
                headText.setVisibility(View.VISIBLE);
                String displayName = AvatarUtil.getAvatarInitials(phoneContacter.getName());
                headText.setText(displayName);
                ColorDrawable logo = new ColorDrawable(AvatarUtil.getAvatarColor(phoneContacter.getContactId()));
                headImage.setImageDrawable(logo);
            }

            nameView.setText(phoneContacter.getName());
            companyView.setText(phoneContacter.getCompany());

            phoneAdapter = new PhoneNumberAdapter(context);
            phoneListView.setAdapter(phoneAdapter);
            phoneListView.setOnItemClickListener(this);

            // The number list is set first, then the main number and the extra number are appended
            // when non-empty; one notifyDataSetChanged covers all three changes.
            phoneAdapter.setNumbers(phoneContacter.getPhoneNumbers());

            if (!TextUtils.isEmpty(phoneContacter.getMainNumber())) {
                phoneAdapter.addNumber(phoneContacter.getMainNumber());
            }

            if (!TextUtils.isEmpty(phoneContacter.extraNumber)) {
                phoneAdapter.addExtraNumber(phoneContacter.extraNumber);
            }

            phoneAdapter.notifyDataSetChanged();
        }

    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
     * widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.verbose(TAG, "onItemClick->start calling id: " + id);
        // Header rows are not numbers, so taps on them are ignored.
        boolean isHeader = this.phoneAdapter.isHeader(position);
        if (!isHeader) {
            final String phoneNum = (String) phoneAdapter.getItem(position);

            // 小米设备直接校验权限
            if (DeviceUtil2.isManufacturer("xiaomi")) {
                // On Android M and later, both permissions are checked directly; the call starts
                // only if both are granted, otherwise the system request is shown and the number
                // must be tapped again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isPhonePermission = ContextCompat.checkSelfPermission(PhoneBookDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    boolean isAudioPermission = ContextCompat.checkSelfPermission(PhoneBookDetailActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (isPhonePermission && isAudioPermission) {
                        CallUtil.startCall(context, phoneNum, phoneContacter);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO}, 0);
                    }
                }
            } else {
                // RxPermissions emits true only when every requested permission is granted. On a
                // denial, a missing CALL_PHONE permission shows the toast for code 5; otherwise
                // the missing permission is taken to be RECORD_AUDIO and code 3 is shown.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            CallUtil.startCall(context, phoneNum, phoneContacter);
                        } else if (!granted && !PermissionUtil.hasCallPhonePermission()) {
                            LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.PHONE)");
                            PermissionUtil.showDeniedToast(5);
                        } else {
                            LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                            PermissionUtil.showDeniedToast(3);
                        }
                    }
                });
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn: {
                onBackPressed();
                break;
            }
            case R.id.add_conference: {
                if (phoneContacter != null) {
                    Intent intent = new Intent(PhoneBookDetailActivity.this, AddConferenceActivity.class);
                    // The conference screen takes a list, so the single contact is wrapped in a
                    // one-element ArrayList, which is Serializable.
                    List<PhoneContacter> listContacter = new ArrayList<PhoneContacter>(1);
                    listContacter.add(phoneContacter);
                    intent.putExtra("extra_phone_contacter_data", (Serializable) listContacter);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

}
