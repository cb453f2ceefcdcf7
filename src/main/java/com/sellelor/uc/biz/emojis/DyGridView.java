package com.sellelor.uc.biz.emojis;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellelor.uc.activity.chat.ChatContentListener;
import com.sellelor.uc.thrift.EmojiContent;

/**
 * 动态表情的一页: a click sends the emoji, a long press shows its GIF above the cell.
 * The adapter's getItem gives the DynamicEmojiItem of a cell.
 */
public class DyGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    private EmojiPosition packageInfo;

    private ChatContentListener senderListener;

    private GifPreviewPopup popView;

    public DyGridView(Context context)
    {
        super(context);
        init();
    }

    public DyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DyGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setPackageInfo(EmojiPosition packageInfo)
    {
        this.packageInfo = packageInfo;
    }

    public EmojiPosition getPackageInfo()
    {
        return packageInfo;
    }

    public void setSenderListener(ChatContentListener listener)
    {
        this.senderListener = listener;
    }

    /**
     * 长按预览的弹窗, null until a cell was long pressed.
     */
    public GifPreviewPopup getPopView()
    {
        return popView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DynamicEmojiItem item = itemAt(position);
        if (item != null)
        {
            send(item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        final DynamicEmojiItem item = itemAt(position);
        if (item == null || TextUtils.isEmpty(item.gifPath))
        {
            return false;
        }
        if (popView != null)
        {
            popView.dismiss();
        }
        popView = new GifPreviewPopup(getContext());
        popView.showGifFromAssets(item.gifPath);
        popView.setOnPreviewClickListener(new GifPreviewPopup.OnPreviewClickListener()
        {
            @Override
            public void onItemClick()
            {
                popView.dismiss();
                send(item);
            }
        });
        popView.showAboveView(view);
        return true;
    }

    private DynamicEmojiItem itemAt(int position)
    {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getCount())
        {
            return null;
        }
        Object item = getAdapter().getItem(position);
        return item instanceof DynamicEmojiItem ? (DynamicEmojiItem) item : null;
    }

    private void send(DynamicEmojiItem item)
    {
        if (senderListener == null)
        {
            return;
        }
        EmojiContent emojiContent = new EmojiContent();
        emojiContent.setType((byte) 0);
        emojiContent.setPackageId(item.packageId);
        emojiContent.setEmIndex(item.index);
        String url = EmojiManager.getInstance().getEmojiUrl(item.packageId, item.index);
        if (url != null)
        {
            emojiContent.setDownloadUrl(url);
        }
        senderListener.onEmojiSelected(emojiContent);
    }
}
