/*
 * Extends the platform MediaController so that, once anchored, its first child gets the
 * base_bg_shelter background colour and one of its image buttons is hidden but kept, so other code
 * can click it through performPlayBtnClick. setAnchorView has to run first; before that no button
 * is kept and performPlayBtnClick returns false.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

public class VideoController extends MediaController {
    private static final String TAG = "VideoController";
    /**
     * Root of the controller layout: the first child found after anchoring.
     */
    private ViewGroup mRoot;
    private ImageButton mPlayBtn;

    public VideoController(Context context) {
        super(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void setAnchorView(View view) {
        // The children are read after super.setAnchorView, which builds the controller's layout as
        // a child of this view.
        super.setAnchorView(view);
        int childCount = getChildCount();
        LogUtil.debug(TAG, "setAnchorView->childCount = %d", childCount);
        if (childCount > 0) {
            // The cast assumes the first child is a ViewGroup.
            mRoot = (ViewGroup) getChildAt(0);
            mRoot.setBackgroundColor(getContext().getResources().getColor(R.color.base_bg_shelter));
            initChildView(mRoot);
        }
    }

    /**
     * Searches depth first. The counter is local to each call, so the button kept is the third
     * ImageButton among the direct children of one group, not the third in the whole tree. break
     * ends only the current level, so a later sibling group can still replace mPlayBtn.
     */
    private void initChildView(ViewGroup vg) {
        int imageBtnCnt = 0;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vg.getChildAt(i);
            if (view instanceof ImageButton) {
                imageBtnCnt++;
                LogUtil.verbose(TAG, "initChildView->image button found, index = %d, id = %d", imageBtnCnt, view.getId());
                if (imageBtnCnt == 3) {
                    mPlayBtn = (ImageButton) view;
                    mPlayBtn.setVisibility(View.GONE);
                    LogUtil.debug(TAG, "initChildView->play button found, index = %d, id = %d", imageBtnCnt, view.getId());

                    break;
                }
            } else if (view instanceof ViewGroup){
                initChildView((ViewGroup) view);
            }
        }
    }

    /**
     * Returns performClick's result, or false when no button was found.
     */
    public boolean performPlayBtnClick() {
        if (null != mPlayBtn) {
            boolean result = mPlayBtn.performClick();
            LogUtil.verbose(TAG, "performPlayBtnClick->mPlayBtn clicked result = %b", result);
            return result;
        } else {
            LogUtil.verbose(TAG, "performPlayBtnClick->mPlayBtn is null");
            return false;
        }
    }
}
