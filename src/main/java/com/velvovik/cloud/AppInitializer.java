package com.velvovik.cloud;

import android.content.Context;

import com.velvovik.library.util.AppInfo2;

/**
 * Fills YKConfig's server addresses and keys from CloudConfig. Runs in GKApplication.onCreate,
 * before anything builds the CloudApi (which reads them once), and again when the settings change.
 */
public class AppInitializer {

    public static void init(GKApplication app) {
        apply(app);
    }

    static void apply(Context context) {
        String apiBase = CloudConfig.getApiBaseUrl(context);
        String apiHostUrl = CloudConfig.withScheme(context, CloudConfig.getApiHost(context));
        int hostEnd = apiBase.indexOf('/', apiBase.indexOf("://") + 3);

        YKConfig.serverHost = hostEnd > 0 ? apiBase.substring(0, hostEnd) : apiBase;
        YKConfig.serverPath = hostEnd > 0 ? apiBase.substring(hostEnd) : "";
        YKConfig.apiBaseUrl = apiBase;
        YKConfig.urlScheme = CloudConfig.getScheme(context);
        YKConfig.clientId = CloudConfig.getClientId(context);
        YKConfig.clientSecret = CloudConfig.getClientSecret(context);
        YKConfig.passwordKey = CloudConfig.getPasswordKey(context);

        YKConfig.thumbnailUrlFormat = apiBase + "/1/file/thumbnail?hash=%s&filehash=%s&filename=%s&mount_id=%d";
        YKConfig.signedUrlFormat = apiBase + "/1/file/signed?u=%s&token=%s&t=%s&n=%d&sign=%s";
        YKConfig.MEMBER_AVATAR_URL_FORMAT = apiBase + "/1/account/avatar?member_id=%d";
        // DialogMessageMetaData prefixes the scheme itself.
        YKConfig.logoUrl = CloudConfig.getApiHost(context).replaceFirst("^https?://", "");

        String web = CloudConfig.getWebBaseUrl(context);
        YKConfig.SERVICE_TERMS_URL_ZH = web + "/terms?lang=zh";
        YKConfig.SERVICE_TERMS_URL_DEFAULT = web + "/terms";
        YKConfig.termsUrl = YKConfig.SERVICE_TERMS_URL_DEFAULT;

        YKConfig.versionName = AppInfo2.getVersionName(context);
        AppInfo2.internalDomains = new String[]{
                CloudConfig.hostName(apiHostUrl),
                CloudConfig.hostName(web)
        };
    }
}
