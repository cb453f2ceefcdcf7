/*
 * Shows a viewer page for a meeting's live stream. It reads the stream URL and an optional
 * password from the launching intent and shows the password when one is given. Tapping the copy
 * button copies the URL to the system clipboard. readIntent must run before initContent, because
 * initContent decides from streamPwd whether to reveal the password line.
 */
package com.sellelor.uc.activity.conf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.StringUtil2;

/**
 * 会议直播观众版操作界面
 */
public class ConfWebcastingActivity extends BaseActivity implements View.OnClickListener
{

    private TextView titleTV;

    private ImageView backButton;

    private TextView pwdTV;

    private Button copyButton;

    private String streamUrl;

    private String streamPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_webcasting_layout);
        initViews();
        readIntent();
        initContent();
    }

    private void initViews()
    {
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        backButton = (ImageView)findViewById(R.id.common_back_btn);
        pwdTV = (TextView)findViewById(R.id.webcasting_pwd_tv);
        copyButton = (Button)findViewById(R.id.webcasting_copy_btn);
        titleTV.setText(getString(R.string.uc_conf_webcasting_show_label));
    }

    private void initContent()
    {
        // An empty or missing password leaves the password view in its layout state.
        if (!StringUtil2.isEmpty(streamPwd))
        {
            pwdTV.setVisibility(View.VISIBLE);
            String pwdText = String.format(getString(R.string.uc_conf_webcasting_watching_pwd), streamPwd);
            pwdTV.setText(pwdText);
        }
        
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    private void readIntent()
    {
        Intent intent = getIntent();
        if (intent == null)
        {
            // A missing intent leaves both stream fields null.
            return;
        }
        streamUrl = intent.getStringExtra("extra_conf_stream_url");
        streamPwd = intent.getStringExtra("extra_conf_stream_password");

    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (viewId == R.id.webcasting_copy_btn)
        {
            // If the clipboard service is unavailable, nothing is copied and no toast appears.
            ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only names the clip; the copied text is the raw stream URL read from the
            // intent.
            ClipData labledUrl = ClipData.newPlainText("webcastingUrl", streamUrl);
            if (copy != null)
            {
                copy.setPrimaryClip(labledUrl);
                DialogHelper.showToast(getString(R.string.uc_conf_webcasting_copy_succ), true);
            }
        }
    }

}
