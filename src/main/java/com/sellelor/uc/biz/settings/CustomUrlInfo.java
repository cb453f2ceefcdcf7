package com.sellelor.uc.biz.settings;

/**
 * 自定义URL
 */
public class CustomUrlInfo {

    public int    siteId;

    public String siteUrl;

    public String upgradeVersionUrl;

    public String upgradeDownloadUrl;

    public String upgradePackageUrl;

    /**
     * siteUrl is not included in this string form.
     */
    @Override
    public String toString() {
        return "CustomURLInfo [upgradeVersionURL=" + upgradeVersionUrl + ", upgradePackageURL=" + upgradePackageUrl + ", upgradeDownloadURL="
                + upgradeDownloadUrl + ", siteId=" + siteId + "]";
    }
}
