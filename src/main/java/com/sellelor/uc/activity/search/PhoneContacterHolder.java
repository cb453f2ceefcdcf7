/*
 * Fills a phone-book contact row with a photo or a coloured initials avatar, the name, and a
 * second line showing the remark name, the nick name or the phone number. createView does not set
 * a tag. As a result, SearchResultAdapter finds no PhoneContacterHolder on a recycled view and
 * builds a new holder and view for each such row. setDeleteListener uses fields filled in by
 * createView, so it must be called after createView.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;

public class PhoneContacterHolder implements ItemHolder<PhoneContacter> {
    private TextView contentTv;
    private TextView nameTv;
    private RelativeLayout itemLayout;
    private String keyword;
    private static String TAG = "PhoneBookHolder";
    private CircleImageView portraitIv;

    private TextView colorfulTextTv;

    public View deleteBtnArea;
    public View spaceView;

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addressbook_phone_contacter_item, null);
        itemLayout = (RelativeLayout) view.findViewById(R.id.tag_item_layout);

        portraitIv = (CircleImageView) view.findViewById(R.id.common_portrait_iv);
        nameTv = (TextView) view.findViewById(R.id.contacter_name_tv);

        colorfulTextTv = (TextView) view.findViewById(R.id.colorful_show_text);

        contentTv = (TextView) view.findViewById(R.id.phone_item_content_tv);
        // The content line is made visible and the tag layout is hidden on every created row.
        contentTv.setVisibility(View.VISIBLE);

        itemLayout.setVisibility(View.GONE);

        deleteBtnArea = view.findViewById(R.id.contacter_delete_btn_area);
        spaceView = view.findViewById(R.id.space);

        return view;
    }

    @Override
    public void bindData(Context context, PhoneContacter phContacter) {
        // The photo is used only when the path is non-empty and the bitmap is non-null. Otherwise
        // the initials are shown over a solid colour drawable.
        if (!TextUtils.isEmpty(phContacter.getPhotoPath()) && phContacter.getPhotoBitmap() != null) {
            colorfulTextTv.setVisibility(View.GONE);
            portraitIv.setImageBitmap(phContacter.getPhotoBitmap());
        } else {
            colorfulTextTv.setVisibility(View.VISIBLE);
            String avatarStr = AvatarUtil.getAvatarInitials(phContacter.getName());
            colorfulTextTv.setText(avatarStr);

            String sortKey = phContacter.getSortKey();
            // The colour is picked from the sort key. When the sort key is empty, the pinyin of
            // the name is used instead.
            if (TextUtils.isEmpty(sortKey))
                sortKey = StringUtil2.toPinyin(phContacter.getName(), false);
            ColorDrawable colorDrawable = new ColorDrawable(AvatarUtil.getAvatarColor(sortKey));
            portraitIv.setImageDrawable(colorDrawable);
        }

        TextHighlighter.highlight(nameTv, phContacter.getName(), keyword);

        String remarkName = null;
        // A non-null remark name wins even when it is empty. For example, with remark "" and nick
        // "Bo", remarkName is "", so the line below falls back to the phone number.
        if (phContacter.getRemarkName() != null) {
            remarkName = phContacter.getRemarkName();
        } else {
            remarkName = phContacter.getNickName();
        }

        String type = TextUtils.isEmpty(remarkName) ? phContacter.getPhoneNumber() : remarkName;
        TextHighlighter.highlight(contentTv, type, keyword);
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void release(PhoneContacter t) {

    }

    /**
     * Requires createView to have run first, otherwise deleteBtnArea and spaceView are null. The
     * spacer is hidden whenever a delete listener is attached.
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteBtnArea.setOnClickListener(listener);
        spaceView.setVisibility(View.GONE);
    }
}
