/*
 * Shows one page of a dynamic emoji group as a grid: a tap sends the emoji through
 * MediaSendListener, and a long press opens a GifPopView preview over the pressed cell. The long
 * press records each visible cell's view and window position. While the finger then moves,
 * onTouchEvent hit-tests against those positions, highlights the cell under the finger and moves
 * the preview to it. Releasing dismisses the preview, restores the backgrounds, clears the cache
 * and lets the parent intercept touches again.
 */
package com.sellelor.library.im.dyemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.listener.MediaSendListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DyGridView extends GridView
    implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private static String TAG = "DyGridView";

    private Context mContext;
    private DyEmojiPageInfo packgeInfo;

    private GifImageView gifImageView;
    private GifPopView gifPopView;
    private MediaSendListener msgSenderListener;

    private int[] gvLocation = new int[2];
    private List<View> viewList = new ArrayList<View>();
    /**
     * Holds the window x and y of each visible cell under the keys "x" and "y", in the same order
     * as viewList.
     */
    private List<HashMap<String, Integer>> gvPositionList = new ArrayList<HashMap<String, Integer>>();

    /**
     * Converted to pixels with DensityUtil at each hit test and used as both the width and the
     * height of a cell's hit box.
     */
    private static final int GRID_ITEM_WIDTH = 55;// 表情的大约宽度
    private final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int DYNAMIC_EMOJI_PAGE_NUM = 8;// 动态表情每页的数量

    public DyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DyGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.setOnItemLongClickListener(this);
        this.setOnItemClickListener(this);
    }

    public void setPackageInfo(DyEmojiPageInfo info) {
        packgeInfo = info;
    }

    public void setSenderListener(MediaSendListener listener) {
        msgSenderListener = listener;
    }

    public GifPopView getPopView() {
        return gifPopView;
    }

    /**
     * 重写该方法达到使ScrollView不滑动的目的
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int i;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Turns the touch point into window coordinates using the grid origin captured at
                // long press, so it matches the stored cell positions.
                float x = gvLocation[0] + ev.getX();
                float y = gvLocation[1] + ev.getY();
                // Before a long press fills the list, or after a release clears it, this loop does
                // nothing.
                for (i = 0; i < gvPositionList.size(); i++) {
                    HashMap<String, Integer> map = gvPositionList.get(i);

                    int startX = map.get("x");
                    int startY = map.get("y");
                    // The hit box is square from the cell's corner: with startX 100 and 55 dp
                    // equal to 110 px, x from 100 to 210 hits.
                    if (x >= startX && x <= startX + DensityUtil.dpToPx(mContext, GRID_ITEM_WIDTH)
                        && y >= startY && y <= startY + DensityUtil.dpToPx(mContext, GRID_ITEM_WIDTH)) {
                        // The preview image's view id holds the index of the cell last previewed,
                        // so staying inside the same cell returns early without redrawing.
                        if (i == gifImageView.getId()) {
                            return false;
                        } else {
                            gifImageView.setId(i);
                        }
                        ((LinearLayout) viewList.get(i)).getChildAt(0).setBackgroundDrawable(
                            mContext.getResources().getDrawable(ImResources.drawable.emoji_icon_pressed_bg));
                        View view = viewList.get(i);
                        showDyWindow(view, i);
                    }
                    else {
                        ((LinearLayout) viewList.get(i)).getChildAt(0).setBackgroundDrawable(
                            mContext.getResources().getDrawable(ImResources.drawable.emoji_icon_normal_bg));
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                AppLog.debug(TAG, "action_up");
                if (gifPopView != null) {
                    gifPopView.dismiss();
                }

                // Resets every cached cell to the normal background because the move loop may have
                // left one highlighted.
                for (i = 0; i < viewList.size(); i++) {
                    ((LinearLayout) viewList.get(i)).getChildAt(0).setBackgroundDrawable(
                        mContext.getResources().getDrawable(ImResources.drawable.emoji_icon_normal_bg));
                }

                gvPositionList.clear();
                viewList.clear();

                ViewParent vp = this.getParent();
                vp.requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.debug(TAG, "onItemLongClick");
        parent.getLocationInWindow(gvLocation);

        // 清除之前缓存的值
        gvPositionList.clear();
        viewList.clear();
        // Stops a scrolling parent from taking the following moves, so the finger can slide across
        // cells.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        // Returning true consumes the long press even when nothing can be previewed, so no click
        // follows.
        if (packgeInfo == null || packgeInfo.group == null) {
            return true;
        }
        showDyWindow(view, position);
        // showDyWindow creates no preview when the position lies past the group's last item.
        if (gifPopView == null) {
            return true;
        }

        gifImageView = gifPopView.getGifView();

        int start = parent.getFirstVisiblePosition();
        int end = parent.getLastVisiblePosition();

        // Child i of the adapter view is the cell at visible position start plus i, so the cached
        // lists are indexed from 0 for the first visible cell.
        for (int i = 0; i <= end - start; i++) {

            HashMap<String, Integer> map = new HashMap<String, Integer>();
            View vi = parent.getChildAt(i);
            int location[] = new int[2];
            if (vi != null) {
                viewList.add(i, vi);

                // Tags the preview with the pressed cell's index so that the first move inside
                // that cell is recognised as unchanged.
                if (vi == view) {
                    if (gifImageView != null) {
                        gifImageView.setId(i);
                    }
                }
                vi.getLocationInWindow(location);

                map.put("x", location[0]);
                map.put("y", location[1]);
                gvPositionList.add(map);
            }
        }

        return true;
    }

    /**
     * Example: pageIndex 2 and position 3 give item 2 * 8 + 3 = 19, which is shown only if the
     * group holds at least 20 items. The old preview is dismissed before a new one is built.
     */
    private void showDyWindow(View view, int position) {
        int groupCount = packgeInfo.group.items.size();
        int curPosition = packgeInfo.pageIndex * DYNAMIC_EMOJI_PAGE_NUM + position;

        if (curPosition < groupCount) {
            DyEmoji dynamicEmoji = packgeInfo.group.items.get(curPosition);
            dynamicEmoji.inUse = packgeInfo.group.enabled;

            if (gifPopView != null) {
                gifPopView.dismiss();
            }
            gifPopView = new GifPopView(mContext);
            gifPopView.showGif(dynamicEmoji.gifPath);
            gifPopView.showAtAnchor(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null == packgeInfo || packgeInfo.group == null) {
            return;
        }
        int groupCount = packgeInfo.group.items.size();
        int curPosition = packgeInfo.pageIndex * DYNAMIC_EMOJI_PAGE_NUM + position;
        if (curPosition < groupCount) {
            DyEmoji dynamicEmoji = packgeInfo.group.items.get(curPosition);
            // 发送表情
            if (msgSenderListener != null) {
                DyEmojiData data = new DyEmojiData();
                data.type = 0;
                data.packageId = packgeInfo.group.packageId;
                data.emIndex = dynamicEmoji.emIndex;
                msgSenderListener.sendEmoji(data);
            }
        }
    }

}
