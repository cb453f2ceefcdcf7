/*
 * Base fragment that tints options-menu icons with the theme main color and lets a BaseActivity
 * host adjust its title for the menu. It can also overlay a WaterMarkView showing given text on
 * top of its own content.
 */
package com.velvovik.library.fragment;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvovik.library.ResourceIds;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.MenuTintUtils;
import com.velvovik.library.views.WaterMarkView;

public class WaterMarkFragment extends Fragment {
    protected boolean watermarkEnabled;
    private View waterMarkView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            MenuTintUtils.tintMenuIcons(getActivity(), menu, ResourceIds.ColorIds.theme_main_color);
            // isAdded guards the cast and the call, so the host is only touched while this
            // fragment is attached.
            if (isAdded() && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).adjustTitleForMenu(menu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must run after onCreateView has returned a view whose parent is a FrameLayout. The watermark
     * is added as a later child of that FrameLayout, so it draws above the content. It fills the
     * parent because -1 is MATCH_PARENT in both dimensions.
     */
    protected void addWaterMark(String contents) {
        waterMarkView = new WaterMarkView(getActivity(), contents);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);

        ((FrameLayout) getView().getParent()).addView(waterMarkView, layoutParams);
    }
}
