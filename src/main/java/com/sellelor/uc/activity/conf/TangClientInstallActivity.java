/*
 * A prompt screen that offers to install a client app for a conference. The install button opens a
 * download URL taken from ConferenceConstants through DeviceUtil2, and the close button leaves the
 * screen. The conference is read from "extra_conference" at creation and cleared in onDestroy,
 * while the start, stop and destroy callbacks log and delegate. The screen stays open after the
 * download link is opened.
 */
package com.sellelor.uc.activity.conf;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.common.DisplayStrings;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.conf.Conference;

public class TangClientInstallActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TangClientInstallActivity";

    private Button usePhoneButton;
    private Button installButton;
    private ImageView closeButton;
    private Conference conference;
    private boolean downloadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_tangclient_install);
        // Views are looked up before listeners are bound, since bindListeners uses them.
        findViews();
        readConference();
        bindListeners();
        LogUtil.info(TAG, "onCreate");
    }

    private void findViews() {
        closeButton = (ImageView) findViewById(R.id.common_close_btn);
        installButton = (Button) findViewById(R.id.common_install_btn);
        usePhoneButton = (Button) findViewById(R.id.tang_usephone_btn);
    }

    private void readConference() {
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
    }

    private void bindListeners() {
        installButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        LogUtil.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        conference = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every click is logged with its view id before it is dispatched.
        LogUtil.info(TAG, "onclick->v.id = %d", view.getId());
        switch (view.getId()) {
            case R.id.common_close_btn: {
                onBackPressed();
                break;
            }
            case R.id.common_install_btn: {
                String clientUrl = ConferenceConstants.getTangClientDownloadURL();
                // The URL is parsed and handed off with this activity as the context.
                DeviceUtil2.openUri(Uri.parse(clientUrl), this);
                downloadStarted = true;
                LogUtil.info(TAG, "onClick->start download tangclient from url: %s", clientUrl);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
