package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar that shows only the first @ message of the list and hides itself when the list is empty.
 * Clicking the text consumes that message, and the delete icon drops the whole list.
 */
public class ChatRightTips extends RelativeLayout implements View.OnClickListener {
    private final String TAG = "ChatRightTips";
    
    private Context context;
    private ImageView avatarImageView;
    private TextView tipsTextView;
    private View chatTipsLy;
    private List<AtMessage> atMessageList = new ArrayList<AtMessage>();
    private ImageView deleteIV;
    
    public ChatRightTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    public ChatRightTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public ChatRightTips(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.chat_right_tips, this, true);
        avatarImageView = (CircleImageView)findViewById(R.id.chat_tips_iv);
        tipsTextView = (TextView)findViewById(R.id.chat_tips_tv);
        tipsTextView.setOnClickListener(this);
        chatTipsLy = findViewById(R.id.chat_tips_ly);
        deleteIV = (ImageView)findViewById(R.id.chat_tips_delete);
        deleteIV.setOnClickListener(this);
    }
    
    /**
     * listener for click on tips
     * 
     */
    public interface ClickTipsListener {
        /**
         * when the tips have been clicked
         * 
         * @param atMessage the message clicked
         */
        void onTipsClicked(AtMessage atMessage);
        
        void onDeleteAll();
    }
    
    private ClickTipsListener clickTipsListener;
    
    /**
     * 
     * register listener for click on tips
     * 
     * @param clickTipsListener
     */
    public void setClickTipsListener(ClickTipsListener clickTipsListener) {
        this.clickTipsListener = clickTipsListener;
    }
    
    /**
     * The list is kept by reference, not copied, so every removal this view makes also changes the
     * caller's list.
     */
    public void setAtMessageList(List<AtMessage> atMessageList) {
        this.atMessageList = atMessageList;
        // update show
        updateShow();
    }
    
    /**
     * 
     * get the newly message
     */
    private void updateShow() {
        // if the list is null, no need to set the layout show, set it gone
        if (ListUtil.isEmpty(atMessageList)) {
            setVisibility(View.GONE);
            return;
        }
        
        // if there is msg at the top, show the latest one
        setVisibility(View.VISIBLE);
        // Only the head is shown. It is the same entry that a click on the text hands to the
        // listener and then removes.
        AtMessage atMessage = atMessageList.get(0);
        if (atMessage != null) {
            Contacter contacter = atMessage.contacter;
            setTips(contacter.contacterId, context.getString(R.string.msg_chat_somebody_AT, contacter.name));
        } else {
            // A null head is dropped and the method recurses. A run of n nulls is cleared by n
            // nested calls, ending on a non-null head or an empty, hidden bar.
            atMessageList.remove(0);
            LogUtil.w(TAG, "at msg is null");
            updateShow();
        }
        
    }
    
    /**
     * 
     * set the tips to show
     * 
     * @param targetType the id of the user whose avatar is shown
     * @param text the text to be shown
     */
    private void setTips(int targetType, String text) {
        AvatarUtil.loadContacterAvatar(avatarImageView, targetType);
        tipsTextView.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * when click the tips, show the message, and remove it from the @list
             */
            case R.id.chat_tips_tv:
                if (!atMessageList.isEmpty()) {
                    AtMessage atMessage = atMessageList.get(0);
                    if (clickTipsListener != null) {
                        // The listener is called before the removal, so it still sees the message
                        // in the list. The next message is displayed only after the listener
                        // returns.
                        clickTipsListener.onTipsClicked(atMessage);
                    }
                    // remove it
                    removeAtMessage(atMessage);
                } else {
                    LogUtil.w(TAG, "data size is 0");
                }
                break;
            case R.id.chat_tips_delete:
                if (null != clickTipsListener) {
                    // onDeleteAll runs before the list is cleared, so the listener can still read
                    // the entries.
                    clickTipsListener.onDeleteAll();
                }
                removeAll();
                break;
        }
    }
    
    /**
     * remove one at message
     * 
     * @param atMessage
     */
    public void removeAtMessage(AtMessage atMessage) {
        // remove it
        atMessageList.remove(atMessage);
        
        // update layout
        updateShow();
    }
    
    /**
     * Clears the shared list itself, not a copy, and then hides the bar.
     */
    public void removeAll() {
        atMessageList.clear();
        updateShow();
    }
    
}
