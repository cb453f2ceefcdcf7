/*
 * Plain holder of a site's id and its server and upgrade URLs; toString prints only the three
 * upgrade URLs and siteId.
 */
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
    /** 安卓安装包下载地址 */
    public String androidDownloadUrl;
    /** 优先使用的服务器地址(先于siteUrl) */
    public String preferredServerUrl;

    @Override
    public String toString() {
        return "CustomURLInfo [upgradeVersionURL=" + upgradeVersionUrl + ", upgradePackageURL=" + upgradePackageUrl + ", upgradeDownloadURL="
                + upgradeDownloadUrl + ", siteId=" + siteId + "]";
    }
}
