package com.pritedex.android.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.domain.DomainBean;

/**
 * Server URLs of the PBX. The provisioning server, which hands out the domain (the REST servers
 * of the developer's PBX), is a setting: the preference "Easiio_Provisioning_Url" of
 * "Easiio_Shared_Preference", else the manifest meta-data "EasiioProvisioningUrl", else
 * DEFAULT_PROVISIONING_URL. The other URLs come from the synced domain.
 */
public class PBXUrls {
    public static final String PROVISIONING_URL_PREFERENCE = "Easiio_Provisioning_Url";
    public static final String PROVISIONING_URL_META_DATA = "EasiioProvisioningUrl";
    public static final String DEFAULT_PROVISIONING_URL = "https://pbx.example/";

    /**
     * Ends with "/".
     */
    public static String getProvisioningUrl() {
        Context ctx = EasiioApplication.getContextEasiio();
        String url = null;
        if (ctx != null) {
            url = ctx.getSharedPreferences("Easiio_Shared_Preference", Context.MODE_PRIVATE)
                    .getString(PROVISIONING_URL_PREFERENCE, null);
            if (TextUtils.isEmpty(url)) {
                try {
                    ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai.metaData != null) {
                        url = ai.metaData.getString(PROVISIONING_URL_META_DATA);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_PROVISIONING_URL;
        }
        return withSlash(url);
    }

    /**
     * REST API of the synced domain; "" before the domain is synced.
     */
    public static String getPBXRestAPIUrl() {
        DomainBean domain = EasiioApplication.getDomainBean();
        return domain == null ? "" : withSlash(domain.restapi);
    }

    public static String getPBXNewPhpRestAPIUrl() {
        DomainBean domain = EasiioApplication.getDomainBean();
        return domain == null ? "" : withSlash(domain.new_php_restapi);
    }

    static String withSlash(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
