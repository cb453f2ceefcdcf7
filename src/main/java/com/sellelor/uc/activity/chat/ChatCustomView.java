/*
 * Builds a vertical column of chat content views from a list of message parts. initData turns each
 * TextContent into a TextView and each image MediaContent into an ImageView; other objects add no
 * child. Each child is tagged with its index in the source list. The click and long-click
 * listeners are copied onto image views when those views are created, so they must be set before
 * initData. fromMe chooses the text colour, and the AttributeSet constructors leave it false.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

public class ChatCustomView extends LinearLayout
{
    private static final String TAG = "ChatCustomView";
    /**
     * Picks the text colour in createTextView. It is set only by the two-argument boolean
     * constructor.
     */
    private boolean fromMe;
    /**
     * Attached only to image children, and only to those built after it was set.
     */
    private OnClickListener listener;
    /**
     * Bottom margin in raw pixels under each image child, fixed at 5 by init.
     */
    private int commonMargin;
    private OnLongClickListener longClickListener;

    public ChatCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setId(R.id.common_custom_view);
        init();
        LogUtil.debug(TAG, "Constructor2");
    }

    public ChatCustomView(Context context)
    {
        super(context);
        this.setId(R.id.common_custom_view);
        fromMe = false;
        init();
        LogUtil.debug(TAG, "Constructor1");
    }

    public ChatCustomView(Context context, boolean fromMe)
    {
        super(context);
        this.setId(R.id.common_custom_view);
        this.fromMe = fromMe;
        init();
        LogUtil.debug(TAG, "Constructor1");
    }

    public ChatCustomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.setId(R.id.common_custom_view);
        init();
        LogUtil.debug(TAG, "Constructor3");
    }

    public OnClickListener getListener()
    {
        return listener;
    }

    public void setListener(OnClickListener listener)
    {
        this.listener = listener;
    }

    public OnLongClickListener getLongClickListener()
    {
        return longClickListener;
    }

    public void setLongClickListener(OnLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
    }

    private void init()
    {
        LogUtil.debug(TAG, "init");

        int margin =
                getContext().getResources().getDimensionPixelSize(R.dimen.CustomViewMargin);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        commonMargin = 5;
        setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(layoutParams);
    }

    /**
     * Appends children without clearing existing ones, so a second call adds a second set. The
     * index tag is the position in contentList, not the child index: for [text, video media,
     * image] the children are tagged 0 and 2 because the video item is skipped. A null list is
     * logged and leaves the view unchanged.
     */
    public void initData(List<Object> contentList)
    {
        if (null == contentList)
        {
            LogUtil.error(TAG, "initData->param of contentList is null", contentList);
            return;
        }

        int length = contentList.size();
        LogUtil.debug(TAG, "initData->contentList.size = %d", Integer.valueOf(length));
        for (int i = 0; i < length; i++)
        {
            Object bodyValue = contentList.get(i);
            if ((bodyValue instanceof TextContent))
            {
                LogUtil.debug(TAG, "parseMimeContent->mime textcontent = %s", bodyValue);
                TextView tv = createTextView((TextContent) bodyValue);
                tv.setTag(R.id.common_custom_view_index, Integer.valueOf(i));
                addView(tv);
            }
            else if ((bodyValue instanceof MediaContent))
            {
                MediaContent mimeContent = (MediaContent) bodyValue;
                // Media types are compared by their numeric values. Only the image type produces a
                // view.
                if (mimeContent.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue())
                {
                    LogUtil.debug(TAG, "parseMimeContent->i = %d, downUrl = %s",
                            Integer.valueOf(i), mimeContent.media_down_url);
                    ImageView imgView = createImageView(mimeContent);
                    imgView.setTag(R.id.common_custom_view_index, Integer.valueOf(i));
                    addView(imgView);
                }
            }

        }

    }

    /**
     * Sizes the view from the decoded thumbnail. Its width and height are passed through
     * DeviceUtil2.dipToPixelFloat and truncated to int. When there is no thumbnail bitmap, the
     * CommonMediaWidth/Height dimensions and a default icon are used instead. The listeners are
     * read at this moment, so setting them later does not reach existing images.
     */
    private ImageView createImageView(MediaContent mediaContent)
    {
        ImageView imgView = new ImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.MinMediaWidth));
        imgView.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.MinMediaHeight));
        Bitmap bitmap = MediaUtil.getThumbFromBase64Data(mediaContent.media_thumb);

        int bitmapWidth = 0;
        int bitmapHeight = 0;
        // A null bitmap means the base64 thumbnail could not be turned into an image, which leads
        // to the fallback size and the default drawable below.
        if (bitmap != null)
        {
            bitmapWidth = (int) DeviceUtil2.dipToPixelFloat(bitmap.getWidth());
            bitmapHeight = (int) DeviceUtil2.dipToPixelFloat(bitmap.getHeight());
            LogUtil.debug(TAG, "createImageView->bitmapWidth = %d, bitmapHeight = %d", Integer.valueOf(bitmapWidth), Integer.valueOf(bitmapHeight));

        }
        else
        {
            bitmapWidth = getContext().getResources().getDimensionPixelSize(R.dimen.CommonMediaWidth);
            bitmapHeight = getContext().getResources().getDimensionPixelSize(R.dimen.CommonMediaHeight);
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(bitmapWidth, bitmapHeight);
        layoutParams.setMargins(0, 0, 0, commonMargin);
        layoutParams.gravity = 51;
        imgView.setLayoutParams(layoutParams);
        imgView.setMaxWidth((int) DeviceUtil2.dipToPixelFloat(120));
        imgView.setPadding((int) DeviceUtil2.dipToPixelFloat(5), 0, (int) DeviceUtil2.dipToPixelFloat(3), 0);
        if (null != bitmap)
            imgView.setImageBitmap(bitmap);
        else
            imgView.setImageResource(R.drawable.albums_default_icon);
        if (null != listener)
            imgView.setOnClickListener(listener);
        if (null != longClickListener)
            imgView.setOnLongClickListener(longClickListener);
        return imgView;
    }

    /**
     * Text views get WRAP_CONTENT size, a 200-unit maximum width and a 40-unit minimum height,
     * both converted through DeviceUtil2. Unlike images, they receive no click or long-click
     * listener.
     */
    private TextView createTextView(TextContent textContent)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setPadding((int) DeviceUtil2.dipToPixelFloat(3), 0, (int) DeviceUtil2.dipToPixelFloat(3), 0);
        tv.setMaxWidth((int) DeviceUtil2.dipToPixelFloat(200));
        tv.setMinHeight((int) DeviceUtil2.dipToPixelFloat(40));
        int colorId = fromMe ? (R.color.chat_to_textcolor) : (R.color.chat_from_textcolor);
        tv.setTextColor(getContext().getResources().getColor(colorId));
        // The text is set through ChatMsgItemFactory before the auto-link mask is applied on the
        // next line.
        ChatMsgItemFactory.setMessageText(getContext(), tv, textContent.text);
        tv.setAutoLinkMask(15);
        return tv;
    }

}
