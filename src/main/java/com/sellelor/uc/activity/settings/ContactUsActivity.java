/*
 * Shows the support contact screen, where the email and phone rows open the device's mail client
 * or dialer with the address or number taken from string resources. startActivity is overridden so
 * such intents are first checked for a handling app, and a message dialog replaces the launch when
 * none exists.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;

import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    TextView titleView;
    ImageView backButton;
    RelativeLayout phoneLayout;
    RelativeLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_contact_us);
        context = this;
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView.setText(R.string.setting_base_contact_us);

        phoneLayout = (RelativeLayout) findViewById(R.id.service_phone);
        emailLayout = (RelativeLayout) findViewById(R.id.service_email);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);

    }

    /**
     * Any intent whose string form contains mailto, tel or http anywhere is checked with
     * PackageManager before launch, since super.startActivity throws ActivityNotFoundException
     * when no activity matches. All other intents go straight through.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.toString().indexOf("mailto") != -1
                || intent.toString().indexOf("tel") != -1
                || intent.toString().indexOf("http") != -1) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(intent, 0);
            if (resolveinfoList == null || resolveinfoList.size() == 0) {
                LogUtil.warn("ContactUsActivity", "can't found activity for this intent->%s", intent.toString());
                // Shows the message and returns, leaving the user on this screen.
                DialogHelper.showProgressResultCode(context, getString(R.string.setting_no_email_client_found), -1, null);
                return;
            }
        }
        super.startActivity(intent);
    }

    /**
     * Empty override, so the base class implementation does not run for this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.service_email: {
                Uri uri = Uri.parse("mailto:" + getString(R.string.setting_base_contact_us_email));
                // ACTION_SENDTO with a mailto URI resolves only to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            }
            break;
            case R.id.service_phone: {
                Uri uri = Uri.parse("tel:" + getString(R.string.setting_base_contact_us_phone_detail));
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("ContactUsActivity", "onDestroy");
        // Clears the reference the dialog path uses, so it is not held after destroy.
        context = null;
        super.onDestroy();
    }
}
