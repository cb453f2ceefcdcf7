/*
 * Switches a shared container view (anchor) between several input panels and the soft keyboard.
 * bindToggleGroup attaches a click handler to each item's button. A click opens the anchor on that
 * item's panel, switches the anchor to another panel, or closes it and brings the keyboard back on
 * touchView, updating button backgrounds to match. Whether the anchor is hidden when closed or
 * touched depends on shouldShowPanel. anchor's context is cast to Activity, so these views must
 * belong to an Activity.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.sellelor.uc.R;

public class ViewSwitchUtil
{
    public static void bindToggleGroup(final View anchor, final View touchView, final OnToggleListener listener, final ToggleItem... items)
    {
        final Activity context = (Activity)anchor.getContext();

        for (ToggleItem item : items)
        {
            bindClick(item, items, touchView, anchor, listener);
        }

        // Checked once, at binding time, so a later rotation or keyboard change does not add or
        // remove this touch listener.
        if (shouldShowPanel(context))
        {
            touchView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        anchor.setVisibility(View.INVISIBLE);
                    }
                    // Returning false lets the touch continue to touchView's own handling, so the
                    // view still gets focus and the tap while the anchor is hidden.
                    return false;
                }
            });
        }
    }

    public static void showView(View anchor)
    {
        final Activity context = (Activity)anchor.getContext();

        anchor.setVisibility(View.VISIBLE);
        if (context.getCurrentFocus() != null)
        {
            KeyboardUtil.hideKeyboard(context.getCurrentFocus());
        }
    }

    public static void hideView(View anchor, View touchView)
    {
        final Activity context = (Activity)anchor.getContext();

        // The keyboard is always requested, but the anchor is hidden only under shouldShowPanel.
        // On a phone in portrait it stays visible.
        KeyboardUtil.showKeyboard(touchView);

        if (shouldShowPanel(context))
        {
            anchor.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Hides the keyboard and clears focus before hiding the anchor with GONE, so it takes no
     * layout space, unlike the INVISIBLE used elsewhere.
     */
    public static void hideViewAndClearFocus(View anchor)
    {
    	final Activity context = (Activity)anchor.getContext();
    	
    	View currentFocus = context.getCurrentFocus();
    	if(null != currentFocus)
    	{
    		KeyboardUtil.hideKeyboard(context.getCurrentFocus());
            currentFocus.clearFocus();
    	}
    	anchor.setVisibility(View.GONE);
    }

    /**
     * @return true if tablet, or landscape while the keyboard is not shown.
     */
    static boolean shouldShowPanel(Activity context)
    {
        // For example, a tablet gives true, and a phone in landscape gives true with the keyboard
        // hidden and false with it shown. A phone in portrait always gives false.
        return evaluateVisible(
                ActivityUtil.isTablet(context),
                ActivityUtil.isLandscape(context),
                ActivityUtil.isKeyboardShown(context));
    }

    private static void bindClick(final ToggleItem who, final ToggleItem[] items, final View touchView, 
            final View anchor, final OnToggleListener listener)
    {
       final View button = who.altPanel;
       final View panel = who.panel;
       final ToggleCallback callback = who.callback;
       final int bgResId = who.bgResId;

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Three cases. If the anchor is hidden, it opens on this panel. If it is open on
                // this panel, it closes and reports false. If it is open on another panel, it
                // switches without a toggle event.
                boolean shouldToggle = anchor.getVisibility() == View.VISIBLE;
                Boolean toState = null;
                // changeBg stays true only in the closing case, so only then is the button's own
                // background restored.
                boolean changeBg = true;

                if (!shouldToggle)
                {
                    showView(anchor);
                    toState = true;
                    changeBg = false;

                    switchPanel(panel, items);
                }
                else
                {
                    if (panel.getVisibility() == View.VISIBLE)
                    {
                        hideView(anchor, touchView);
                        toState = false;
                    }
                    else
                    {
                        switchPanel(panel, items);
                        changeBg = false;
                    }
                }

                // restore the button's own background once its panel is closed
                if (changeBg && bgResId != 0)
                {
                    button.setBackgroundResource(bgResId);
                }

                // toState stays null when switching between panels, so the listener hears only
                // open and close.
                if (listener != null && toState != null)
                {
                    listener.onToggle(toState);
                }

                // The callback runs after every click, in all three cases.
                if (callback != null)
                {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Items without a panel are skipped. Every other panel is set to GONE and its button gets its
     * own background back. The chosen panel's button shows the keyboard drawable, as a way back to
     * typing. newPanelVisible must be non-null.
     */
    private static void switchPanel(View newPanelVisible, ToggleItem[] items)
    {
        for (ToggleItem item : items)
        {
            if (item.panel != null)
            {
                if (item.panel != newPanelVisible)
                {
                    item.panel.setVisibility(View.GONE);
                    item.altPanel.setBackgroundResource(item.bgResId);
                }
                else
                {
                    item.altPanel.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
                }
            }
        }
        newPanelVisible.setVisibility(View.VISIBLE);
    }

    public static class ToggleItem
    {
        final View altPanel;
        final View panel;
        final ToggleCallback callback;
        final int bgResId;

        /**
         * The panel to show is the first argument and its button is the second. altPanel stores
         * the button, and panel stores the view it reveals.
         */
        public ToggleItem(View panelToShow, View panelButton, ToggleCallback panelToShowViewDidAppearCallback, int buttonBgResId)
        {
            this.altPanel = panelButton;
            this.panel = panelToShow;
            this.callback = panelToShowViewDidAppearCallback;
            this.bgResId = buttonBgResId;
        }
    }

    public interface ToggleCallback
    {
        void onComplete();
    }

    public interface OnToggleListener
    {
        void onToggle(boolean on);
    }

    /**
     * The panel is visible on any tablet, and on a phone only in landscape while the keyboard is
     * hidden.
     */
    public static boolean evaluateVisible(boolean isTablet, boolean isLandscape, boolean isKeyboardShown)
    {
        return isTablet || (isLandscape && !isKeyboardShown);
    }
}
