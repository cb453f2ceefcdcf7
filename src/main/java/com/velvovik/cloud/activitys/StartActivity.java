package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.authenticator.LoginActivity2;

/**
 * The entry of the stand-alone drive: the main screen when an account is signed in, the sign-in
 * otherwise. It stays until the main screen finishes it.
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
