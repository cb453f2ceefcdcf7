/*
 * Holds upgrade URLs: one for the version check, several package URLs and one download URL.
 */
package com.sellelor.uc.biz.settings;

/**
 * 升级URL，包含获取版本、包下载路径、软件下载路径
 */
public class UpgradeUrlInfo {

    public String   versionUrl;

    public String[] packageUrls;

    public String downloadUrl;
}
