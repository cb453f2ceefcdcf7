/*
 * Shows HistoryAccount entries as avatar rows, with items held in ArrayAdapter's own storage
 * backed by the list passed to the constructor. Each getView call inflates a new row and loads the
 * account's avatar from its URL.
 */
package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.List;

public class HistoryAccountAdapter extends ArrayAdapter<HistoryAccount> {
    private static final String TAG = HistoryAccountAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private int itemResourceID;

    public HistoryAccountAdapter(Context context, int itemResourceId, List<HistoryAccount> objects) {
        super(context, itemResourceId, objects);
        itemResourceID = itemResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryAccount account = getItem(position);

        // A new view is inflated on every call and convertView is ignored, which the SuppressLint
        // annotation acknowledges.
        View view = inflater.inflate(itemResourceID, null);
        ImageView avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
        ImageView deleteIV = (ImageView) view.findViewById(R.id.portrait_delete_icon);

        // Logs the avatar URL of each row as it is drawn.
        Log.i(TAG, "IMAGE URL: " + account.avatarUrl);

        AvatarUtil.loadAvatarFromUrl(avatarIV, null, account.avatarUrl);

        return view;
    }

}
