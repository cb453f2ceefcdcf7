/*
 * Feeds an AdapterView with avatar images, one per URL string. The URLs are copied into
 * mAvatarList, and the adapter reads only that list, not ArrayAdapter's storage. setDataSet
 * replaces the content, and the caller must then call notifyDataSetChanged to redraw.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatarAdapter extends ArrayAdapter<Object> {
    private int mTextViewResourceID = 0;
    private Context mContext;
    private List<String> mAvatarList;
    
    public GroupAvatarAdapter(Context context, int textViewResourceId, List<String> avatarList) {
        super(context, textViewResourceId);
        mContext = context;
        mTextViewResourceID = textViewResourceId;
        // A null avatarList throws here; the given list is copied, so later changes to it are not
        // seen.
        mAvatarList = new ArrayList<String>(avatarList.size());
        mAvatarList.addAll(avatarList);
    }

    @Override
    public int getCount() {
        return mAvatarList.size() > 0 ? mAvatarList.size() : 0;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
    	//返回false，不使所有item置灰
    	return false;
    }

    public void setDataSet(List<String> dataSet) {
        if(null != mAvatarList) {
        	mAvatarList.clear();
        }
        
        if(null != dataSet && !dataSet.isEmpty()) {
        	mAvatarList.addAll(dataSet);
        }
    }

    @Override
    public String getItem(int position) {
        // Positions outside 0 to getCount()-1 return null, which getView passes on to AvatarUtil
        // as the URL.
        return position >= 0 && position < getCount() ? mAvatarList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused when offered; only the image is rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
        }

        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.one);
        AvatarUtil.loadAvatarFromUrl(avatarIV, null, getItem(position));

        return convertView;
    }
    
	
}
