package com.sellelor.uc.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.AppBootstrap;

/**
 * uc版本描述
 */
public class AboutGnetActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleTv;
    
    private TextView optionTv;
    
    private TextView versionNumberTv;
    
    private ImageView backBtn;
    
    private RelativeLayout copyrightArea;
    
    private RelativeLayout newVersionArea;
    
    private TextView newVersionTv;
    
    private RelativeLayout privacyArea;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_gnet);
        initViews();
        initVersionInfo();
    }
    
    private void initViews()
    {
        titleTv = (TextView)findViewById(R.id.common_title_tv);
        optionTv = (TextView)findViewById(R.id.common_option_tv);
        versionNumberTv = (TextView)findViewById(R.id.version_number);
        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        
        titleTv.setText(R.string.setting_base_about_cydelix);
        copyrightArea = (RelativeLayout)findViewById(R.id.copyright);
        privacyArea = (RelativeLayout)findViewById(R.id.privacy);
        newVersionArea = (RelativeLayout)findViewById(R.id.new_version_prompt_area);
        newVersionTv = (TextView)findViewById(R.id.new_version_prompt_tv);
        
        // Each of these five views reports to the same onClick, which switches on view id, so a
        // new clickable view needs both a listener here and a matching case there; note the prompt
        // text view, not its surrounding area, is the one made clickable.
        backBtn.setOnClickListener(this);
        copyrightArea.setOnClickListener(this);
        privacyArea.setOnClickListener(this);
        newVersionTv.setOnClickListener(this);
        optionTv.setOnClickListener(this);
        
        backBtn.setVisibility(View.VISIBLE);
        optionTv.setVisibility(View.VISIBLE);
        optionTv.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        optionTv.setTextSize(15);
        optionTv.setText(R.string.setting_version_record);
        
        if (DeviceUtil2.isChineseSimplified(this))
        {
            ((TextView)findViewById(R.id.copyright_zh)).setText(R.string.setting_base_about_cydelix_version_company);
        }
        else
        {// 国际英文
            findViewById(R.id.copyright_zh).setVisibility(View.GONE);
        }
    }
    
    private void initVersionInfo()
    {
        String version = getString(R.string.app_version);
        
        versionNumberTv.setText(getString(R.string.setting_base_about_cydelix_version, version));
        
        // The custom_client boolean resource hides the whole view with id parent, independent of
        // the version text set just above.
        if (getResources().getBoolean(R.bool.custom_client))
        {
            findViewById(R.id.parent).setVisibility(View.GONE);
        }
        
        // 新版本提示
        if (AppBootstrap.needUpgrade(Constants.NEW_VERSION, false))
        {
            newVersionArea.setVisibility(View.VISIBLE);
            String newVerExist = getString(R.string.setting_new_version_exist);
            String updateNow = getString(R.string.setting_app_update_now);
            // The prompt is the two strings joined, and the span colours from one past the first
            // string's end up to, but not including, the final character; for example lengths 10
            // and 6 give a 16-character text coloured at indices 11 through 14. The second string
            // needs at least two characters so the span start does not pass its end.
            SpannableString subText = new SpannableString(newVerExist + updateNow);
            int tmpcol = subText.length();
            subText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.soft_blue)),
                newVerExist.length() + 1,
                tmpcol - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            newVersionTv.setText(subText);
        }
        else
        {
            newVersionArea.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_tv:// 版本更新记录
                Intent iIntent = new Intent(this, VersionRecordActivity.class);
                startActivity(iIntent);
                break;
            case R.id.copyright:
                Intent intent = new Intent(this, CopyrightAndPrivacyActivity.class);
                intent.putExtra("DESCRIPTION:", 1);
                startActivity(intent);
                break;
            case R.id.new_version_prompt_tv:
                LogUtil.debug("AboutGnetActivity", "start update");
                AppBootstrap.tryUpgradeWithCheck(this, true, false);
                break;
            case R.id.privacy:
                Intent intent1 = new Intent(this, CopyrightAndPrivacyActivity.class);
                intent1.putExtra("DESCRIPTION:", 2);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
    
}
