package com.sellelor.uc.biz.settings;

import java.io.Serializable;

public class CountryCode implements Serializable {

	private static final long serialVersionUID = 6174546517729742347L;

	public int countryId;// 国家id
	public String countryName;// 国家名称
	public String countryNameEn;// 英文国家名称
	public String phoneCode;// 国家代码 例:中国 86
	public String isoCode;// ISO代码 例:CN
	/** Pinyin of countryName: the sort key of the Chinese list (column pinyin of country_code). */
	public String pinyin;

	/**
	 * Equality uses only countryId and isoCode, ignoring names and phoneCode. hashCode uses the
	 * same two fields, so the two methods stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CountryCode)) return false;

		CountryCode that = (CountryCode) o;

		if (countryId != that.countryId) return false;
		return isoCode != null ? isoCode.equals(that.isoCode) : that.isoCode == null;

	}

	@Override
	public int hashCode() {
		int result = countryId;
		result = 31 * result + (isoCode != null ? isoCode.hashCode() : 0);
		return result;
	}
}
