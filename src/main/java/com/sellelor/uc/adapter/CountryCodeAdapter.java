/*
 * Builds the item list for a country calling-code picker and draws it in a list view. The list
 * mixes String entries with CountryCode rows. The String entries are a leading label and one
 * letter header per group. The rows are a block of recently used codes from user preferences, then
 * every code grouped by the first character of its English name or its pinyin, chosen by the
 * language type read at construction. sectionPositions records where each header sits so callers
 * can jump to a letter. getView picks the header or row layout by view type and marks the row
 * matching selectedCode.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryCodeAdapter extends BaseAdapter {

    /**
     * Holds String headers and CountryCode rows in display order; getItemViewType tells them apart
     * only by type, so no other kind of object may be stored here.
     */
    private List<Object> items;
    private boolean checkHidden = false;
    private CountryCode selectedCode;
    private LayoutInflater inflater;
    private Map<String, Integer> sectionPositions;
    /**
     * Read once. A value of 2 groups by English name; 1 shows the local name in rows; any other
     * value groups by pinyin but shows the English name.
     */
    private int displayMode;

    public CountryCodeAdapter(Context context, List<CountryCode> countryCodes) {
        sectionPositions = new HashMap<>(26);
        displayMode = DeviceUtil2.getLanguageType();
        inflater = LayoutInflater.from(context);
        loadItems(context, countryCodes);
        checkHidden = false;
    }

    private void loadItems(Context context, List<CountryCode> countryCodes) {
        if (countryCodes == null || countryCodes.isEmpty()) {
            items = new ArrayList<>();
            return;
        }
        // A null or empty input gives an empty list with no label and no sections. The capacity
        // covers the input plus one label, up to three recents and up to 26 letter headers.
        items = new ArrayList<>(countryCodes.size() + 4 + 26);
        items.add(context.getString(R.string.uc_last_use));
        ArrayList<String> countryCode = PrefsManager.getUserInstance().getStringList("key_country_code");
        if (countryCode.isEmpty()) {
            // no recently used code stored yet: default to +86
            CountryCode tmp = findCountryIn(countryCodes, "+86");
            if (tmp != null) {
                items.add(tmp);
            }
            List<String> strings = new ArrayList<>(1);
            strings.add("+86");
            // The default is stored even when no entry matched it, so the next load takes the
            // other branch.
            PrefsManager.getUserInstance().putStringList("key_country_code", strings);
        } else {
            // Only the first three stored codes are consulted, and stored codes that match no
            // entry's phoneCode are skipped, so the recent block can be shorter.
            int maxCount = 3;
            int size = countryCode.size();
            size = size > maxCount ? maxCount : size;

            for (int i = 0; i < size; i++) {
                CountryCode recent = findCountryIn(countryCodes, countryCode.get(i));
                if (recent != null) {
                    items.add(recent);
                }
            }
        }

        String currentPrefix = null;
        // Grouping starts after the recent block. For example, two recent matches give size 3, so
        // the first header lands at index 3 and its first country at 4. position always equals
        // items.size(), so each add(position++, ...) appends.
        int position = items.size();

        if (displayMode == 2) {
            for (CountryCode each : countryCodes) {
                String prefix = each.countryNameEn.substring(0, 1);
                // A header is added only when the first character differs from the previous
                // entry's, so the input must already be ordered by this key; otherwise a letter
                // repeats and sectionPositions keeps its last header. An empty name or pinyin
                // makes substring throw.
                if (!prefix.equals(currentPrefix)) {
                    currentPrefix = prefix;
                    sectionPositions.put(prefix, position);
                    items.add(position++, prefix);
                }
                items.add(position++, each);
            }
        } else {
            for (CountryCode each : countryCodes) {
                String prefix = each.pinyin.substring(0, 1);
                if (!prefix.equals(currentPrefix)) {
                    currentPrefix = prefix;
                    sectionPositions.put(prefix, position);
                    items.add(position++, prefix);
                }
                items.add(position++, each);
            }
        }
    }

    /**
     * Compares the given string with phoneCode exactly and returns the first match or null.
     */
    private CountryCode findCountryIn(List<CountryCode> countryCodes, String iso) {
        for (CountryCode c : countryCodes) {
            if (iso.equals(c.phoneCode)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public CountryCode getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(CountryCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * Searches the built list rather than the input, so only codes present in items are found;
     * headers are skipped.
     */
    public CountryCode findCountry(String iso) {
        for (Object item : items) {
            if (item instanceof CountryCode) {
                CountryCode countryCode = (CountryCode) item;
                if (iso.equals(countryCode.phoneCode)) {
                    return countryCode;
                }
            }
        }
        LogUtil.d("CountryCodeAdapter", "getCountryCode-> can't countryCode by %s", iso);
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof CountryCode ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        int type = getItemViewType(position);
        if (type == 0) {
            CountryCodeViewHolder holder;
            if (convertView == null) {
                holder = new CountryCodeViewHolder();
                convertView = inflater.inflate(R.layout.setting_countrycode_item, null);
                holder.nameText = convertView.findViewById(R.id.settings_country_name_tv);
                holder.codeText = convertView.findViewById(R.id.settings_country_code_tv);
                holder.checkIcon = convertView.findViewById(R.id.settings_country_check_btn);
                holder.headText = convertView.findViewById(R.id.swipe_item_head_tv);
                holder.headLayout = convertView.findViewById(R.id.swipe_item_head);
                convertView.setTag(holder);

            } else {
                holder = (CountryCodeViewHolder) convertView.getTag();
            }

            CountryCode countryCode = (CountryCode) item;
            // Removes all whitespace, e.g. "+1 684" becomes "+1684"; a null phoneCode shows as
            // "null".
            String str = String.valueOf(countryCode.phoneCode).replaceAll("\\s*", "");
            holder.codeText.setText(str);
            if (displayMode == 1) {
                holder.nameText.setText(countryCode.countryName);
            } else {
                holder.nameText.setText(countryCode.countryNameEn);
            }
            // Unless checkHidden is set, selectedCode is read for every row, so setSelectedCode
            // must be called before rows are drawn.
            if (checkHidden) {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            } else if (selectedCode.countryId == countryCode.countryId) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            TextView indexView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_countrycode_index, null);
                indexView = convertView.findViewById(R.id.content);
                convertView.setTag(indexView);
            } else {
                indexView = (TextView) convertView.getTag();
            }
            indexView.setText((String) item);
        }
        return convertView;
    }

    /**
     * Returns null for a letter with no header, so callers must check before unboxing.
     */
    public Integer getSectionPosition(String str) {
        return sectionPositions.get(str);
    }

    class CountryCodeViewHolder {
        public TextView nameText;
        public TextView codeText;
        public ImageView checkIcon;
        public TextView headText;
        public RelativeLayout headLayout;
    }

}
