package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvovik.cloud.account.CloudApi;

/**
 * Opens a page of the drive's web site. With signIn the account's token goes along (token=...),
 * so the page opens signed in.
 */
public class WebLoginHelper {

    public static void openWebLogin(Context context, boolean signIn, String url) {
        Uri uri = Uri.parse(url);
        if (signIn) {
            String token = CloudApi.getInstance().getToken();
            if (token != null) {
                uri = uri.buildUpon().appendQueryParameter("token", token).build();
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startSso(Context context, boolean signIn, String url) {
        openWebLogin(context, signIn, url);
    }
}
