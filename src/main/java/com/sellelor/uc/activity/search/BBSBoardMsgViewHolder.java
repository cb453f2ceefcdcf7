/*
 * Renders one BBS board search hit as a list row: createView inflates the row and caches its
 * avatar, name and type views in this holder, and bindData fills them from a board. The board name
 * is highlighted with the keyword stored by setKeyword, so setKeyword has to run before bindData
 * for highlighting to apply.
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
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

public class BBSBoardMsgViewHolder implements ItemHolder<BBSBoardMsg> {
    private ImageView avatarView;
    private TextView nameView;
    private TextView typeView;
    private String keyword;

    @Override
    public View createView(Context context) {
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.addressbook_ibroadcast_item, null);

        this.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        this.typeView = (TextView) convertView.findViewById(R.id.tv_type);
        // Tagging the row with this holder lets a reused convertView hand back the cached views.
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData(Context c, BBSBoardMsg board) {
        // A null board returns early and leaves whatever the reused row last showed.
        if(board==null){
            return;
        }
        TextHighlighter.highlight(nameView, board.boardName, keyword);

        AvatarUtil.loadAvatarFromUrl(avatarView, (String) null, board.avatar);
        typeView.setVisibility(View.GONE);
        // The badge is shown again before the category check because a reused row may have been
        // hidden by an earlier board whose category was neither "bbs" nor "task".
        typeView.setVisibility(View.VISIBLE);
        // "bbs" gets the blue style and "task" the mango style; any other category, null included
        // since equals is called on the literal, hides the badge.
        if ("bbs".equals(board.category)) {
            typeView.setText(R.string.uc_bbs_type_bbs);
            typeView.setBackgroundResource(R.drawable.addressbook_blue_corner_bg);
            typeView.setTextColor(c.getResources().getColor(R.color.soft_blue));
        } else if ("task".equals(board.category)) {
            typeView.setText(R.string.uc_bbs_type_task);
            typeView.setBackgroundResource(R.drawable.addressbook_mango_corner_bg);
            typeView.setTextColor(c.getResources().getColor(R.color.mango));
        }else{
            typeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void recycle(BBSBoardMsg board) {

    }

}
