package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.cloud.launch.AppOverviewBar;
import com.velvovik.cloud.launch.DeepLinkHandler;

/**
 * The entry of the stand-alone drive: the main screen when an account is signed in, the sign-in
 * otherwise. It stays until the main screen finishes it. A ykp:// link it is opened with is handed
 * on as a sign-in request; without an account that sign-in runs first and ends this screen.
 */
public class StartActivity extends Activity {

    private static StartActivity instance;

    public static StartActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DeepLinkHandler.getInstance().handleIntent(getIntent());
        if (DeepLinkHandler.getInstance().isDeepLink()) {
            DeepLinkHandler.getInstance().dispatch();
            if (!YKConfig.hasAccount(this) && AppOverviewBar.getInstance().isLoginRequested()) {
                AppOverviewBar.getInstance().resumeLogin(this);
                return;
            }
        }
        if (YKConfig.hasAccount(this)) {
            startActivity(new Intent(this, MainActivity2.class));
        } else {
            startActivity(new Intent(this, LoginActivity2.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
