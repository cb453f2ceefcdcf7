/*
 * Holds an ad's image URL and click URL; hasImage is false for a null or empty image URL.
 */
package com.sellelor.uc.biz.settings;

import android.text.TextUtils;

import java.io.Serializable;

public class AdConfig implements Serializable {

	/**
	 * 图片地址
	 */
	public String imageUrl;
	
	/**
	 * 点击url
	 */
	public String clickUrl;
	
	public boolean hasImage() {
		return !TextUtils.isEmpty(imageUrl);
	}
}
