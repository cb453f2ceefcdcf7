/*
 * Application subclass that, after the base setup, registers an EmbedActionHandler with the shared
 * application instance.
 */
package com.velvovik.yunku.embed;

import com.velvovik.cloud.GKApplication;
import com.velvovik.yunku.embed.dispatch.EmbedActionHandler;

public class GkEmbedApplication extends GKApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        GKApplication.getInstance().registerIMethod(new EmbedActionHandler());
    }
}
