/*
 * Adapts the platform media controller so its built-in play/pause button is hidden but can still
 * be triggered from code. Once the controller is anchored and has built its layout, setAnchorView
 * recolors the first child panel and walks its view tree to find and hide that button.
 * performPlayBtnClick then forwards clicks to it, so the controller must be anchored first.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

public class VideoController extends MediaController
{
    private static final String TAG = "VideoController";

    /**
     * First child of the controller after anchoring; stays null while setAnchorView finds no
     * child.
     */
    private ViewGroup mRoot;
    /**
     * Button hidden by initChildView; null if no single group holds three image buttons, and then
     * performPlayBtnClick returns false.
     */
    private ImageButton mPlayBtn;

    public VideoController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoController(Context context, boolean useFastForward)
    {
        super(context, useFastForward);
    }

    public VideoController(Context context)
    {
        super(context);
    }

    @Override
    public void setAnchorView(View view)
    {
        super.setAnchorView(view);

        int childCount = getChildCount();
        AppLog.info(TAG, "setAnchorView->childCount = %d", childCount);
        if (childCount > 0)
        {
            mRoot = (ViewGroup)getChildAt(0);
            mRoot.setBackgroundColor(getContext().getResources().getColor(ImResources.color.base_bg_shelter));

            initChildView(mRoot);
        }
    }

    private void initChildView(ViewGroup viewGroup)
    {
        int childCount = viewGroup.getChildCount();
        // The counter is local to each call, so buttons are counted per group. A nested group
        // starts again from zero: two buttons at the top and three inside a child group select the
        // child's third.
        int imageCount = 0;
        for (int i = 0; i < childCount; i++)
        {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageButton)
            {
                imageCount++;
                AppLog.verbose(TAG, "initChildView->image button found, index = %d, id = %d", imageCount, child.getId());
                // 第三个ImageButton即播放/暂停按钮，找到后不再继续查找
                if (imageCount == 3)
                {
                    mPlayBtn = (ImageButton)child;
                    // 隐藏掉播放/暂停按钮，使用自定义按钮实现
                    mPlayBtn.setVisibility(View.GONE);
                    AppLog.debug(TAG, "initChildView->play button found, index = %d, id = %d", imageCount, child.getId());
                    // This break only leaves the current group's loop; a parent call still goes on
                    // scanning its remaining children.
                    break;
                }
            }
            else if (child instanceof ViewGroup)
            {
                initChildView((ViewGroup)child);
            }
        }
    }

    public boolean performPlayBtnClick()
    {
        if (mPlayBtn != null)
        {
            // performClick runs the hidden button's own listener; its result says whether a
            // listener was attached.
            boolean result = mPlayBtn.performClick();
            AppLog.verbose(TAG, "performPlayBtnClick->mPlayBtn clicked result = %b", result);
            return result;
        }

        AppLog.verbose(TAG, "performPlayBtnClick->mPlayBtn is null");
        return false;
    }
}
