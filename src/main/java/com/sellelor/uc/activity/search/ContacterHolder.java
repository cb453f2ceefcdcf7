/*
 * Builds and fills one contact row in a search result list. createView inflates the row, keeps its
 * child views in fields and stores the holder as the view's tag, so an adapter can get the holder
 * back from a recycled view. bindData then writes a Contacter into those kept views, so createView
 * must run first. A keyword given to setKeyword takes effect on the next bind. The SearchHolder
 * methods forward to the ItemHolder ones, so both list styles run the same code.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

public class ContacterHolder implements ItemHolder<Contacter>, SearchHolder<Contacter> {

    public ImageView avatarIv;
    public TextView avatarTv;
    public TextView nameTv;
    public TextView positionTv;
    public TextView departmentTv;

    public ImageView userStateIv;
    public String keyword;
    /**
     * True loads the avatar from the contact's URL; false builds the hybrid default avatar from
     * the name. The constructor always overwrites this initial value.
     */
    public boolean showNameAvatar = true;
    public boolean atMode;
    public TextView isAddTv;
    public ImageView progressBar;

    public ContacterHolder(boolean atMode, boolean showNameAvatar) {
        this.atMode = atMode;
        this.showNameAvatar = showNameAvatar;
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addressbook_contacter_search_item, null);

        avatarIv = (ImageView) view.findViewById(R.id.common_portrait_iv);
        avatarTv = (TextView) view.findViewById(R.id.common_portrait_tv);
        nameTv = (TextView) view.findViewById(R.id.contact_search_item_name_tv);
        isAddTv = (TextView) view.findViewById(R.id.contacter_search_item_isadd);
        positionTv = (TextView) view.findViewById(R.id.contact_search_item_position_tv);
        departmentTv = (TextView) view.findViewById(R.id.contact_search_item_dep_tv);
        progressBar = (ImageView) view.findViewById(R.id.loadProgressBar);

        userStateIv = (ImageView) view.findViewById(R.id.common_userstate_iv);
        // The state icon is made visible on every created row.
        userStateIv.setVisibility(View.VISIBLE);

        // SearchResultAdapter.getView reads this tag back from a recycled convertView and reuses
        // the holder when its class matches.
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, Contacter contacter) {
        TextHighlighter.highlight(nameTv, contacter.name, keyword);
        // An empty or null department is written as an empty string rather than skipped, so a
        // recycled row cannot keep the previous contact's department; the title below works the
        // same way.
        if (!TextUtils.isEmpty(contacter.department)) {
            departmentTv.setText(contacter.department);
        } else {
            departmentTv.setText("");
        }
        if (!TextUtils.isEmpty(contacter.title)) {
            positionTv.setText(contacter.title);
        } else {
            positionTv.setText("");
        }

        // When no cached nick is found for this id, the contact is requested from the cache.
        String office = ContacterCache.getInstance().getNick(contacter.contacterId);
        if (TextUtils.isEmpty(office)) {
            ContacterCache.getInstance().getContacter(contacter.contacterId);
        }
        if (showNameAvatar) {
            AvatarUtil.loadAvatarFromUrl(avatarIv, null, contacter.avatarUrl);
        } else {
            AvatarUtil.setHybridAvatarDefault(avatarIv, null, avatarTv, contacter.name);
        }

        // The "added" label is hidden for every bound row.
        isAddTv.setVisibility(View.GONE);
    }

    @Override
    public void setKeyword(String keyword) {
        // Only stored here; it is passed to TextHighlighter on the next bindData.
        this.keyword = keyword;
    }

    @Override
    public void release(Contacter contacter) {

    }

    /** The older search list (SearchAdapter) drives rows through SearchHolder. */
    @Override
    public View createItemView(Context context) {
        return createView(context);
    }

    @Override
    public void setItemValue(Context context, Contacter contacter) {
        bindData(context, contacter);
    }

    @Override
    public void setItemListener(Contacter contacter) {
    }
}
