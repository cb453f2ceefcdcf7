package com.velvovik.cloud;

import com.velvovik.cloud.account.CloudApi;

/**
 * Starts the drive again with the settings as they are now (after the host switched test server
 * or https): the addresses are read again and the API client is built anew on next use.
 */
public class AppStarter {

    public static void start(GKApplication app) {
        AppInitializer.init(app);
        CloudApi.reset();
    }
}
