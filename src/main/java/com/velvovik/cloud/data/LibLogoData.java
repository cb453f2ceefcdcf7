/*
 * Represents one library logo entry built from a JSON object with url, description and value keys.
 * It is exposed to image loading through ImageLoadAble as a library-type image whose address is
 * the url.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.ImageLoadAble;

import org.json.JSONObject;

public class LibLogoData extends BaseData implements ImageLoadAble{
	private String url;
	private String description;
	private String value;

	private static final String KEY_URL = "url";
	private static final String KEY_DESC = "description";
	private static final String KEY_VALUE = "value";

	public LibLogoData() {

	}

	public LibLogoData(String url, String description, String value) {
		this.url = url;
		this.value = value;
		this.description = description;
	}

	/**
	 * Returns null for a null object; any missing key becomes an empty string through optString
	 * rather than null.
	 */
	public static LibLogoData create(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		LibLogoData libLogoData = new LibLogoData();
		libLogoData.setUrl(jsonObject.optString(KEY_URL));
		libLogoData.setDescription(jsonObject.optString(KEY_DESC));
		libLogoData.setValue(jsonObject.optString(KEY_VALUE));
		return libLogoData;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public ImageType getAvatarType() {
		return ImageType.LIBRARY;
	}

	/**
	 * Delegates to getUrl, so changing the url with setUrl changes what the image loader fetches.
	 */
	@Override
	public String getAvatarUrl() {
		return getUrl();
	}
}
