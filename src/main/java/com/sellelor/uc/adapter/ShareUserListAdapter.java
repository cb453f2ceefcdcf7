/*
 * Shows a list of contacts as single text rows, each formatted with the whos_conferences string
 * and a name. The first row always uses the literal text 我 instead of the contact's name. update
 * swaps in a new list and refreshes, and getItemId returns each contact's contacterId.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.List;

public class ShareUserListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Contacter> mContacters;

    /**
     * The list is held by reference and must not be null, since getCount reads its size.
     */
    public ShareUserListAdapter(Context context, List<Contacter> mContacters) {
        this.mContacters = mContacters;
        this.mContext = context;
    }

    public void update(List<Contacter> mContacters) {
        this.mContacters = mContacters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacters.size();
    }

    @Override
    public Object getItem(int pos) {
        return mContacters.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return mContacters.get(pos).contacterId;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // 参数convertView是用于将之前加载好的布局进行缓存，以便之后可以进行重用
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conf_share_user_list_item, null);

            ViewCache viewCache = new ViewCache();
            viewCache.textView = (TextView) convertView.findViewById(R.id.share_user_TV);
            // 将viewCache与convertView绑定，再相应设置setTag,下次就可以直接通过getTag()得到viewCache
            convertView.setTag(viewCache);
        }
        // 获取用户信息
        Contacter contacter = mContacters.get(pos);
        // 设置控件的数据
        ViewCache viewCache = (ViewCache) convertView.getTag();
        String dispalyName;
        // Position 0 shows 我 whatever that contact's name is; every other row uses contacter.name.
        if (pos == 0) {
            dispalyName = String.format(mContext.getString(R.string.whos_conferences), "我");
        } else {
            dispalyName = String.format(mContext.getString(R.string.whos_conferences), contacter.name);
        }
        viewCache.textView.setText(dispalyName);
        return convertView;
    }

    private class ViewCache {
        public TextView textView;
    }

}
