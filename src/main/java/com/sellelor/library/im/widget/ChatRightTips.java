/*
 * Shows a queue of @-mentions as a tip with the sender's avatar and a formatted line, and the head
 * of the queue is always the item on display. Lists are appended or swapped in, and a click
 * reports the head to ClickTipsListener and removes it. updateShow then shows the next item, or
 * hides the view once the queue is empty. Avatars go through the ThumbnailBinder, and setting one
 * re-renders the head.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.listener.ThumbnailBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话界面右侧的@提示框
 */
public class ChatRightTips extends RelativeLayout implements View.OnClickListener
{
    private static final String TAG = ChatRightTips.class.getSimpleName();

    private ImageView avatarIV;

    private TextView tipsTV;

    private View chatTipsLy;

    private ThumbnailBinder userShowListener;

    private ClickTipsListener clickTipsListener;

    /**
     * Queue of mentions; index 0 is the one displayed and the one a click acts on.
     */
    private List<AtData> atList = new ArrayList<>();


    private Context context;

    public interface ClickTipsListener
    {
        /**
         * 提示框点击回调
         */
        void clickTips(AtData atData);
    }

    public ChatRightTips(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatRightTips(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ChatRightTips(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater.from(context).inflate(ImResources.layout.im_chat_right_tips, this, true);
        avatarIV = (CircleImageView) findViewById(ImResources.id.chat_tips_iv);
        tipsTV = (TextView) findViewById(ImResources.id.chat_tips_tv);
        chatTipsLy = findViewById(ImResources.id.chat_tips_ly);
        chatTipsLy.setOnClickListener(this);
    }

    /**
     * Appends in order, so the item on display stays the head; the list passed in must not be
     * null, because addAll rejects null.
     */
    public void addAtList(List<AtData> list){
        if(atList==null){
            atList= new ArrayList<>();
        }
        atList.addAll(list);
        updateShow();
    }

    public void setAtList(List<AtData> list)
    {
        if(atList==null){
            atList= new ArrayList<>();
        }
        // The queue becomes the caller's own list object, so later changes the caller makes to it
        // also change what is shown and removed.
        this.atList = list;
        updateShow();
    }

    private void updateShow(){
        if(CollectionUtils.isEmpty(atList)){
            this.setVisibility(GONE);
            return;
        }

        AtData atData = atList.get(0);
        // A null head is dropped without re-rendering, so the view keeps its current tip and
        // visibility until the next update.
        if(atData==null){
            atList.remove(0);
            return;
        }
        // The avatar is bound by sender id, and the text formats the sender name into the mention
        // string.
        setTips(atData.fromId,context.getString(ImResources.string.msg_chat_somebody_AT,atData.fromName));
        this.setVisibility(VISIBLE);
    }




    private void setTips(long fromId,String tips)
    {
        // Without a binder the avatar is left as it was and only a warning is logged.
        if(userShowListener!=null){
            userShowListener.bindDuration(avatarIV,null,fromId);
        }else{
            AppLog.warn(TAG,"unexpected user show listener null");
        }
        tipsTV.setText(tips);
    }

    @Override
    public void onClick(View view)
    {
        // A click with nothing queued is ignored.
        if(atList.isEmpty()){
            AppLog.warn(TAG,"invalid atList empty");
            return;
        }
        AtData atData = atList.get(0);
        if (clickTipsListener != null)
        {
            clickTipsListener.clickTips(atData);
        }
        // Removal comes after the callback, so the listener sees the item while it is still the
        // head; remove drops the first equal element.
        removeAtMessage(atData);
    }

    public void removeAtMessage(AtData atData){
        atList.remove(atData);
        updateShow();
    }

    public void setClickTipsListener(ClickTipsListener clickTipsListener)
    {
        this.clickTipsListener = clickTipsListener;
    }

    public ThumbnailBinder getUserShowListener()
    {
        return userShowListener;
    }

    public void setUserShowListener(ThumbnailBinder userShowListener)
    {
        this.userShowListener = userShowListener;
        // Re-renders so that a head queued before the binder was set gets its avatar.
        updateShow();
    }

}
