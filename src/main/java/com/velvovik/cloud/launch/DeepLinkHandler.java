/*
 * Records the URL of a VIEW intent and later turns a URL under AppConstants.schemePrefix into a
 * login-style intent for AppOverviewBar. handleIntent stores the link and dispatch replays it
 * through handleUrl.
 */
package com.velvovik.cloud.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {
    private String deepLinkUrl;
    private boolean hasDeepLink;

    public static DeepLinkHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DeepLinkHandler INSTANCE = new DeepLinkHandler();
    }

    private DeepLinkHandler() {
    }

    public void handleIntent(Intent intent) {
        // Cleared first, so an intent without a VIEW action or without data leaves no stale link
        // from an earlier call.
        hasDeepLink = false;
        deepLinkUrl = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getData() == null ? null : intent.getData().toString();
            if (!TextUtils.isEmpty(url)) {
                hasDeepLink = true;
                deepLinkUrl = url;
            }
        }
    }

    public boolean isDeepLink() {
        return hasDeepLink;
    }


    public void dispatch() {
        handleUrl(deepLinkUrl);
    }

    // The part after the scheme prefix is URL-encoded JSON with "action" and "params"
    public void handleUrl(String url) {
        // URLs without the prefix are ignored without any message.
        if (url.startsWith(AppConstants.schemePrefix)) {
            try {
                // For example, the prefix followed by %7B%22action%22%3A%22login%22%7D decodes to
                // {"action":"login"}; a params value that is a JSON object is turned into its
                // string form by optString, and AppOverviewBar parses that string again.
                String json = url.replace(AppConstants.schemePrefix, "");
                String data = URLDecoder.decode(json, "UTF-8");
                JSONObject jsonObject = new JSONObject(data);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("action", jsonObject.optString("action"));
                bundle.putString("params", jsonObject.optString("params"));
                intent.putExtras(bundle);
                AppOverviewBar.getInstance().handleIntent(intent);

            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
