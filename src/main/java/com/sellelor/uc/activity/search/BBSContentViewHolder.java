/*
 * Renders one BBS post search hit in the same row layout the board holder uses: createView caches
 * the avatar, title, type and content views, and bindData fills them from a BBSContent. The title
 * is highlighted with the keyword from setKeyword, while the second line shows the post's board
 * name as plain text.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.appcenter.BBSContent;

public class BBSContentViewHolder implements ItemHolder<BBSContent> {
    private ImageView avatarView;
    private TextView nameView;
    private TextView typeView;
    private TextView contentView;
    private String keyword;

    @Override
    public View createView(Context context) {
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.addressbook_ibroadcast_item, null);

        this.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        this.typeView = (TextView) convertView.findViewById(R.id.tv_type);
        this.contentView = (TextView) convertView.findViewById(R.id.tv_content);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData(Context c, BBSContent content) {
        // A null post leaves the reused row unchanged.
        if(content==null){
            return;
        }
        TextHighlighter.highlight(nameView, content.title, keyword);
        AvatarUtil.loadAvatarFromUrl(avatarView, (String) null, content.avatar);
        // The content line carries the owning board's name, unhighlighted, and is made visible on
        // every bind.
        contentView.setText(content.boardName);
        contentView.setVisibility(View.VISIBLE);
        // The badge is re-shown on each bind so a row reused after an unknown-category post does
        // not stay hidden; "bbs" and "task" pick blue or mango styling, and any other category,
        // null included, hides it again.
        typeView.setVisibility(View.VISIBLE);

        if ("bbs".equals(content.category)) {
            typeView.setText(R.string.uc_bbs_type_bbs);
            typeView.setBackgroundResource(R.drawable.addressbook_blue_corner_bg);
            typeView.setTextColor(c.getResources().getColor(R.color.soft_blue));
        } else if ("task".equals(content.category)) {
            typeView.setText(R.string.uc_bbs_type_task);
            typeView.setBackgroundResource(R.drawable.addressbook_mango_corner_bg);
            typeView.setTextColor(c.getResources().getColor(R.color.mango));
        } else {
            typeView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void recycle(BBSContent topbar) {

    }

}
