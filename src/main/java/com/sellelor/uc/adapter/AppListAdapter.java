/*
 * Shows an app logo and name for each AppInfo in a list. update adopts the caller's list object,
 * while setData copies the caller's items into the adapter's own list; both notify the view. clear
 * releases the list and context.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.settings.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    // Member variables
    private Context mContext;
    private int mTextViewResourceID = 0;
    private List<AppInfo> appList;

    public AppListAdapter(Context context, int textViewResourceId) {
        mContext = context;
        mTextViewResourceID = textViewResourceId;
        appList = new ArrayList<AppInfo>();
    }

    /**
     * After this, getCount returns 0 until update or setData supplies a list.
     */
    public void clear() {
        if (appList != null) {
            appList.clear();
            appList = null;
        }

        mContext = null;
        mTextViewResourceID = 0;
        System.gc();
    }

    @Override
    public int getCount() {
        return appList != null ? appList.size() : 0;
    }

    public void update(List<AppInfo> list) {
        if (appList != null) {
            // Empties the current list first, so a list handed in by an earlier update is emptied
            // too.
            appList.clear();
        }
        // A null argument becomes an empty list.
        appList = list == null ? new ArrayList<AppInfo>(0) : list;
        notifyDataSetChanged();

    }

    public void setData(List<AppInfo> list) {
        if (appList == null) {
            appList = new ArrayList<AppInfo>();
        }
        appList.clear();
        // Copies the items, so later changes to the caller's list are not seen; null adds nothing.
        appList.addAll(list == null ? new ArrayList<AppInfo>(0) : list);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            viewHolder = new ViewHolder();
            viewHolder.appLogoIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            viewHolder.appNameTV = (TextView) convertView.findViewById(R.id.app_name_tv);

            // Associate the holder with the view for later reuse
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo appInfo = getItem(position);
        // The logo falls back to a default image when logoUrl has none.
        AvatarUtil.showAvatarWithDefault(viewHolder.appLogoIV, appInfo.logoUrl);
        viewHolder.appNameTV.setText(appInfo.name);

        return convertView;
    }

    public static class ViewHolder {
        public android.widget.ImageView appLogoIV;
        public TextView appNameTV;
    }

    @Override
    public AppInfo getItem(int position) {
        // Out-of-range positions, or no list, give null rather than an exception.
        return position >= 0 && position < getCount() ? appList.get(position) : null;
    }
}
