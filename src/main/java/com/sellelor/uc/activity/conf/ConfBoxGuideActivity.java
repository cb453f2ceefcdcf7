/*
 * Shows the setup guide for a box device: a title, a guide line with the box password from the
 * intent filled into a string resource, and a button that opens the box download page through
 * DeviceUtil2.openUri. The back button and the system back key both close the screen through
 * onBackPressed.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DeviceUtil2;

public class ConfBoxGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed page opened by the download button; it is static and shared by every instance.
     */
    private static String boxUrl = "http://meetservice.example/boxs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_box_init_layout);
        initViews();
    }

    private void initViews() {

        ImageView backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        TextView titleTv = (TextView) this.findViewById(R.id.common_title_tv);
        Button startBtn = (Button) this.findViewById(R.id.start_download_btn);
        TextView confGuideTxt2 = (TextView) this
                .findViewById(R.id.uc_conf_guide_txt2);

        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(this.getString(R.string.conf_box_video_label));
        Intent intent = getIntent();
        // Without an intent the guide line keeps the text from the layout; with an intent but no
        // password extra, null is passed to String.format.
        if (intent != null) {
            String boxPassword = intent.getStringExtra("extra_hardware_box_pass");
            confGuideTxt2.setText(String.format(
                    this.getString(R.string.conf_box_input_conf_password),
                    boxPassword));
        }
        backBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.start_download_btn:
                DeviceUtil2.openUri(Uri.parse(boxUrl), this);
                break;

            default:
                break;
        }
    }
}
