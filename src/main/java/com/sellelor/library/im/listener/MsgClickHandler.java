/*
 * Routes click and long-click events from chat message list views to a MsgEventListener. It picks
 * the callback by the clicked view's id and reads the list position from an Integer tag stored on
 * that view. One handler can be attached to many views, and they share the listener, which
 * setListener can swap. Views without a valid position tag are logged and ignored instead of
 * reaching the listener.
 */
package com.sellelor.library.im.listener;

import android.view.View;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

/**
 * Desc: 消息监听者
 */

public class MsgClickHandler implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "MsgClickHandler";

    private MsgEventListener listener;

    public MsgClickHandler(MsgEventListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v)
    {
        int viewId = v.getId();
        // The position must be stored as an Integer under the common item position tag key; a
        // missing (null) tag or any other type fails the instanceof check.
        Object tag = v.getTag(ImResources.id.common_item_position_tag);
        if (!(tag instanceof Integer))
        {
            AppLog.warn(TAG, "onLongClick->invalid position tag of viewId = %d, tag = %s", viewId, tag);
            return false;
        }

        // The null listener check runs only after the tag check, so an untagged view is ignored
        // even when no listener is set.
        if (listener == null)
        {
            throw new NullPointerException("invalid MsgEventListener null");
        }

        int position = (Integer) tag;
        // Only the content area and the avatar consume a long press by returning true; other ids
        // return false.
        if (viewId == ImResources.id.im_chat_msg_content_area)
        {
            listener.onContentLongClick(v, position);
            return true;
        }
        else if (viewId == ImResources.id.im_common_avatar_iv)
        {
            listener.onAvatarLongClick(v, position);
            return true;
        }

        AppLog.warn(TAG, "onLongClick->unknown viewId = %d, position = %d", viewId, position);
        return false;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        Object tag = v.getTag(ImResources.id.common_item_position_tag);

        if (!(tag instanceof Integer))
        {
            AppLog.warn(TAG, "onClick->invalid position tag of viewId = %d, tag = %s", viewId, tag);
            return;
        }

        if (listener == null)
        {
            throw new NullPointerException("invalid MsgEventListener null");
        }

        int position = (Integer) tag;
        if (viewId == ImResources.id.im_chat_msg_content_area)
        {
            listener.onContentClick(v, position);
        }
        else if (viewId == ImResources.id.im_common_avatar_iv)
        {
            listener.onAvatarClick(v, position);
        }
        else if (viewId == ImResources.id.chat_resend_btn)
        {
            listener.onResendClick(v, position);
        }
        else if (viewId == ImResources.id.im_chat_msg_cancel_btn)
        {
            listener.onCancelClick(v, position);
        }
        else if (viewId == ImResources.id.im_chat_unread_tv)
        {
            listener.onUnreadClick(v, position);
        }
        else
        {
            listener.onContentClick(v, position);
            AppLog.info(TAG, "onClick->unknown viewId = %d, position = %d, will call default onMsgClick method", viewId, position);
        }
    }

    public void setListener(MsgEventListener listener)
    {
        this.listener = listener;
    }

}
