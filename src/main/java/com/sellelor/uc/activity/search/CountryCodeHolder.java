/*
 * Renders one dialing-code row and marks the code that is currently selected. The constructor
 * casts the SearchFrom to SearchFromCountryCode and reads the selection once, so it can only be
 * built for that source; any other type throws ClassCastException. bindData writes the code and a
 * language-dependent country name through TextHighlighter with the keyword, then shows or hides
 * the check mark.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.settings.CountryCode;

public class CountryCodeHolder implements ItemHolder<CountryCode> {

    public TextView nameTv;
    public ImageView checkBtn;
    public TextView codeTv;

    public String keyword;
    /**
     * Read once when the holder is built; the value 1 picks the English country name in bindData.
     */
    public int languageMode = DeviceUtil2.getLanguageType();
    public CountryCode selectedCode;//当前选中的电话区号

    public CountryCodeHolder(SearchFrom searchFrom) {
        SearchFromCountryCode searchFromCountryCode = (SearchFromCountryCode) searchFrom;
        selectedCode = searchFromCountryCode.getCountryCode();
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.setting_countrycode_item, null);
        checkBtn = (ImageView) view.findViewById(R.id.settings_country_check_btn);
        nameTv = (TextView) view.findViewById(R.id.settings_country_name_tv);
        codeTv = (TextView) view.findViewById(R.id.settings_country_code_tv);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, CountryCode cCode) {
        TextHighlighter.highlight(codeTv, cCode.phoneCode, keyword);

        String nameContent = (languageMode == 1) ? cCode.countryNameEn : cCode.countryName;
        TextHighlighter.highlight(nameTv, nameContent, keyword);

        // The match uses CountryCode.equals against the code captured at construction. INVISIBLE
        // rather than GONE keeps the check mark's space, so rows stay aligned.
        if (cCode.equals(selectedCode)) {
            checkBtn.setVisibility(View.VISIBLE);
        } else {
            checkBtn.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void release(CountryCode cCode) {

    }

}
