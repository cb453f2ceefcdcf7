/*
 * Shows the hardware video guide. It has a title and a guide line built from a string resource,
 * filled with the box password from the intent and the first hardware address in the current
 * user's config. The back button closes the screen through onBackPressed.
 */
package com.sellelor.uc.activity.conf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.biz.settings.UserInfo;

public class ConfHardwareVideoGuideActivity extends BaseActivity implements View.OnClickListener {
    private String boxPassword;
    private ImageView backButton;
    private TextView titleText;
    private TextView guideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_hardware_init_layout);
        initViews();
        showPasswordGuide();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleText = (TextView) findViewById(R.id.common_title_tv);
        guideText = (TextView) findViewById(R.id.uc_conf_guide_txt2);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setText(this.getString(R.string.conf_hardware_video_label));
    }

    private void showPasswordGuide() {
        // Without an intent, boxPassword stays null when it is formatted.
        if (getIntent() != null) {
            boxPassword = getIntent().getStringExtra("extra_hardware_box_pass");
        }

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // The address stays empty when there is no user, no config or an empty address list; only
        // the first address is shown, even when there are several.
        String vmrUrl = "";
        if (user!= null && user.config != null && user.config.hardwareAddresses.size() > 0) {
            vmrUrl = user.config.hardwareAddresses.get(0);
        }

        // Arguments go in the order password then address, which is the order the resource's
        // placeholders receive them.
        String guideContent = String.format(this.getString(R.string.conf_input_hardware_password_and_ip), boxPassword, vmrUrl);

        guideText.setText(guideContent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }
}
