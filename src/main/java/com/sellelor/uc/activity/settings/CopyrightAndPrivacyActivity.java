package com.sellelor.uc.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;

public class CopyrightAndPrivacyActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private TextView versionText;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate sets no layout itself; processExtra picks one from the extra.
        processExtra();
    }

    private void initCopyrightView() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        versionText = (TextView) findViewById(R.id.version);

        titleView.setText(R.string.setting_base_about_cydelix_version_copyright);

        // The app_version string fills the placeholder in the uc_copyright_desc format.
        String version = String.format(getString(R.string.uc_copyright_desc), getString(R.string.app_version));
        versionText.setText(version);
    }

    private void initAgreementView() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        webView = (WebView) findViewById(R.id.show);
        progressBar = (ProgressBar) findViewById(R.id.load_pbar);

        titleView.setText(R.string.setting_base_about_cydelix_version_agreement);

        webView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey));
        /***原生webView所定义的url相应打开方式***/
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在该webView中相应该url
                view.loadUrl(url);
                //返回值为false时，则取决于是否有其他程序打开该url,为true则该url在该webView中被加载
                return true;
            }
        });
        // Progress runs from 0 to 100. The bar hides at 100 and nothing shows it again for later
        // page loads.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                if (progress == 100)
                    progressBar.setVisibility(View.GONE);
            }

        });
       //根据当前应用的语种加载对应版本的协议
        webView.loadUrl(DeviceUtil2.isChineseSimplified(this) ?
                        "http://www.conference.example/terms/" : "http://www.conference.example/terms/en/");
    }

    /**
     * Needs backButton from one of the init methods, so it must run after initCopyrightView or
     * initAgreementView; called first, it would throw NullPointerException.
     */
    private void bindBackButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    private void processExtra() {
        // Defaults to 0, which matches neither case.
        int code = getIntent().getIntExtra("DESCRIPTION:", 0);
        LogUtil.debug("CopyrightAndPrivacyActivity", "processExtra -> extra code = %d", code);
        switch (code) {
            case 1: { //about
                setContentView(R.layout.setting_about_gnet_copyright);
                initCopyrightView();
                bindBackButton();
                break;
            }
            case 2: { //agreement
                setContentView(R.layout.setting_about_gnet_agreement);
                initAgreementView();
                bindBackButton();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }


    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

}
