/*
 * Turns JSON event strings received through ContextListener into actions, using the Context that
 * comes with each event. Empty, unparsable or unrecognised input is ignored without effect.
 */
package com.velvovik.yunku.embed.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvovik.library.notify.ContextListener;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;
import com.velvovik.yunku.embed.auth.TokenAuthenticator;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedActionHandler implements ContextListener {

    @Override
    public void onEvent(String params, Context context) {
        if (!TextUtils.isEmpty(params)) {
            JSONObject json = null;
            try {
                json = new JSONObject(params);
            } catch (JSONException e) {
                // A parse failure is only printed. It leaves json null, so the block below is
                // skipped.
                e.printStackTrace();
            }

            if (json != null) {
                // "act": 1 opens the library list, 2 calls the authenticator
                switch (json.optInt("act")) {
                    case 1:
                        launchLibraryList(context);
                        break;
                    case 2:
                        cancelAuth();
                        break;
                }

            }
        }
    }

    private void launchLibraryList(Context context) {
        Intent intent = new Intent(context, LibraryListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing LibraryListActivity is reused and
        // the activities above it are removed, instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void cancelAuth() {
        TokenAuthenticator.getInstance().cancelAuth();
    }
}
