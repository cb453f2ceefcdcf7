/*
 * Shows the current user's avatar, name and a QR code. onCreate binds the views, then initData
 * reads the current user. With no user it shows a failure toast and closes. Otherwise it builds a
 * query string from the user's customer code, contacter id and site id plus the device client id,
 * and displays it as a 260 dp square QR bitmap.
 */
package com.sellelor.uc.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.QrCodeGenerator;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.settings.UserInfo;

public class QRCodeShowActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private CircleImageView avatarIv;
    private TextView titleTv;
    private TextView nameTv;
    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_showing_layout);
        findViews();
        initData();
    }

    private void findViews() {
        backIv = (ImageView) findViewById(R.id.back_btn_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        avatarIv = (CircleImageView) findViewById(R.id.qr_civ);
        nameTv = (TextView) findViewById(R.id.qr_name_tv);
        qrCodeView = (ImageView) findViewById(R.id.qr_code_pic_iv);
        titleTv.setText(getString(R.string.uc_info_qr_code));
    }

    /**
     * 显示当前用户的头像、名称和二维码
     */
    private void initData() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // With no current user none of the views are filled; the toast explains why the screen
        // closes at once.
        if (user == null) {
            DialogHelper.showToast(getString(R.string.uc_info_qr_load_failed), false);
            finish();
            return;
        }
        AvatarUtil.loadAvatarFromUrl(avatarIv, null, user.avatarUrl);
        nameTv.setText(user.name);
        // client_type is fixed at 2 and product_name at bee; only the user fields and client id
        // vary.
        String url = "promotion.example/?customer_code=" + user.customCode + "&profile_id=" + user.contacterId
                + "&site_id=" + user.siteId + "&client_type=2&client_id=" + DeviceUtil2.getClientId()
                + "&product_name=bee";
        LogUtil.info("QRCodeShowActivity", "qr_code load url: " + url);
        // Width and height are the same 260 dp converted to pixels, so the code stays square at
        // any screen density.
        Bitmap bitmap = QrCodeGenerator.createQrBitmap(url, DensityUtil.dpToPx(260), DensityUtil.dpToPx(260));
        qrCodeView.setImageBitmap(bitmap);
        // The back listener is attached only on this path, after a user was found and the code was
        // drawn.
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn_iv) {
            onBackPressed();
        }
    }
}
