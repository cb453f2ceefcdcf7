/*
 * Renders a meeting or live-broadcast recording message as a chat row. createView inflates the
 * sender or receiver layout and caches its child views on this holder. bindData then fills them
 * for one message: it picks the media content by app id, shows a decoded title, loads a thumbnail
 * as the card background and formats the duration. The pending Glide target is kept between binds
 * so a reused row can cancel the previous load, and bindListeners routes taps and long presses to
 * the ChatItemListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.net.URLDecoder;

public class MeetingRecordHolder extends ChatMsgItemFactory.ChatItemHolder
{
    private static final String TAG = "MeetingRecordHolder";

    public RelativeLayout recordLayout;
    public ImageView fileIconIv;
    public TextView fileNameTv;
    public TextView fileSizeTv;

    /**
     * Glide target for the thumbnail load started by the last bind; null when that bind used
     * base64 data instead of an http URL.
     */
    private SimpleTarget<Bitmap> thumbTarget;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender)
    {
        // Both layouts must define every view id looked up below, since the same lookups serve
        // sender and receiver rows.
        View view = null;
        if (isSender)
            view = inflater.inflate(R.layout.chat_meeting_record_send_item, null);
        else
            view = inflater.inflate(R.layout.chat_meeting_record_receive_item, null);

        initCommonViews(view);
        recordLayout = (RelativeLayout) view.findViewById(R.id.chat_record_rl);
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        userState = (ImageView) view.findViewById(R.id.common_userstate_iv);
        contentArea = view.findViewById(R.id.chat_msg_content_area);
        fileIconIv = (ImageView) view.findViewById(R.id.chat_file_icon);
        fileNameTv = (TextView) view.findViewById(R.id.chat_file_name_tv);
        fileSizeTv = (TextView) view.findViewById(R.id.chat_file_size_tv);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        // Storing the holder as the view's tag lets code holding the view get this holder back
        // through getTag.
        view.setTag(this);

        return view;
    }

    @Override
    public void bindData(final Context context, final Message msg, final boolean isSender, Object... args)
    {
        super.bindData(context, msg, isSender, args);
        MediaContent content = null;
        // Chat messages carry the content in the public field while meeting messages go through
        // getContent; any other app id leaves content null, and bindData then logs and returns
        // before any record view is touched.
        if (msg.appId == AppId.AppChat.getValue()) {
            content = (MediaContent) msg.content;
        }
        else if (msg.appId == AppId.AppMeeting.getValue()) {
            content = (MediaContent) msg.getContent();
        }

        if (content == null) {
            LogUtil.d(TAG, "setItemView->Invalid Meeting Record msg content null, msg = %s", msg);
            return;
        }

        String fileName = content.media_filename;
        // If decoding throws, the trace is printed and the raw encoded name is displayed instead.
        try {
            if (!TextUtils.isEmpty(content.media_filename)) {
                // The decoded name is kept locally for display; the content object is not changed.
                fileName = URLDecoder.decode(content.media_filename, "utf-8");
            }
            else {
                LogUtil.d(TAG, "setItemView->Invalid Meeting Record name", content.media_down_url);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Cancels the previous bind's pending thumbnail load so a late bitmap for another message
        // cannot replace this row's background.
        if (thumbTarget != null) {
            Glide.clear(thumbTarget);
            thumbTarget = null;
        }
        // The plain border color is the placeholder until a thumbnail arrives, and it stays when
        // the base64 data yields no bitmap.
        recordLayout.setBackgroundColor(context.getResources().getColor(R.color.chat_bar_border));
        // Inline thumbnail data is preferred; the thumbnail URL is used only when that data is
        // empty.
        String media_thumb = content.getMedia_thumb();
        if (StringUtil2.isEmpty(media_thumb)) {
            media_thumb = content.getMedia_thumb_url();
        }

        // An http URL is loaded asynchronously into the background while the overlay icon switches
        // at once to the no-shadow variant; anything else is treated as base64 image data.
        if (StringUtil2.isHttpUrl(media_thumb)) {
            thumbTarget = Glide.with(context).load(media_thumb).asBitmap().into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
                {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    recordLayout.setBackgroundDrawable(drawable);
                }
            });
            // Relies on the first child of recordLayout being an ImageView; reordering that
            // layout's children breaks this cast.
            ImageView imageView = (ImageView) recordLayout.getChildAt(0);
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.record_no_shadow));
        }
        else {
            Bitmap bitmap = MediaUtil.getThumbFromBase64Data(media_thumb);
            // When decoding yields no bitmap, the background color and the icon stay as they were.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                recordLayout.setBackgroundDrawable(drawable);
                ImageView imageView = (ImageView) recordLayout.getChildAt(0);
                imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.record));
            }
        }

        String docName = fileName;
        // Meeting records and live records wrap the name in their own format strings, each taking
        // one string argument; other media types show the bare decoded name.
        if (content.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
            docName = String.format(context.getString(R.string.chatoption_summary_title), fileName);
        }
        else if (content.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
            docName = String.format(context.getString(R.string.chatoption_broadcasting_des), fileName);
        }
        fileNameTv.setText(docName);
        // Duration is split as seconds: 125 gives "02:05" after the label, and 3700 gives "61:40"
        // because minutes are never folded into hours. Zero or negative durations clear
        // fileSizeTv.
        if (content.media_duration > 0) {
            int second = content.media_duration % 60;
            int minute = content.media_duration / 60;
            String duration = context.getString(R.string.uc_meeting_video_duration)
                    + ((minute > 9) ? minute : ("0" + minute))
                    + ":"
                    + (second > 9 ? second : ("0" + second));
            fileSizeTv.setText(duration);
        }
        else {
            fileSizeTv.setText("");
        }
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener)
    {
        // Clicks and long presses on the content area pass this row's message to the listener; the
        // long press returns true, so it is consumed and no click follows it.
        contentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onContentClick(view, msg);
            }
        });
        contentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                listener.onContentLongClick(msg);
                return true;
            }
        });

        super.bindListeners(msg, listener);
    }
}
