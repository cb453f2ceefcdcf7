/*
 * Shows the cache size and lets the user clear the cache. A "computing" placeholder is shown
 * first, YKConfig fills in the size asynchronously, and the size is computed again after the
 * clear-cache dialog reports success.
 */
package com.velvovik.yunku.embed.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.yunku.embed.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_setting);
        setContentView(R.layout.activity_setting);

        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size_tv);
        findViewById(R.id.setting_clear_cache_ll).setOnClickListener(this);

        refreshCacheSize();
    }

    private void refreshCacheSize() {
        // The placeholder is set first so the text reads as pending until the callback replaces it
        // with a formatted size.
        cacheSizeText.setText(R.string.computing);
        YKConfig.calculateCacheSize(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The result is parsed from its string form, so it must print as a whole number
                // that fits in a long; for example, "2048" becomes 2048 and is passed to
                // AppInfo2.formatSize.
                long size = Long.parseLong(result.toString());
                cacheSizeText.setText(AppInfo2.formatSize(SettingActivity.this, size));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_clear_cache_ll) {
            DialogUtil.showClearCacheDialog(this, new OnResultListener() {
                @Override
                public void onResult() {
                    String msgTemp = getString(R.string.action_succuss);
                    // action_succuss is a format string whose placeholder is filled with the
                    // clear_cache label. The size is then recomputed so the screen shows the
                    // cleared cache.
                    DialogUtils2.showToast(String.format(msgTemp, getString(R.string.clear_cache)));
                    refreshCacheSize();
                }
            });
        }
    }
}
