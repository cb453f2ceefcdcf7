/*
 * Shows a fixed-size preview of an animated GIF that closes when tapped, read either from an app
 * asset or from an Expression's url. One of the showGif methods must run first, because it
 * inflates contentView and builds popupWindow, which showAboveView and showAtAnchor then display.
 * Tapping the GIF dismisses the popup and then calls the OnPreviewClickListener. dismiss frees
 * both the window and any asset-backed GifDrawable.
 */
package com.sellelor.uc.biz.emojis;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPreviewPopup implements View.OnClickListener
{
    private static String TAG = "GifPopView";

    private GifImageView gifView;

    private Context context;

    private PopupWindow popupWindow;

    private View contentView;

    private OnPreviewClickListener listener;

    /**
     * Only showGifFromAssets creates this, and dismiss recycles and clears it. After
     * showGifFromExpression it is therefore null, so showAtAnchor schedules no auto-close.
     */
    private GifDrawable gifDrawable;

    public GifPreviewPopup(Context context)
    {
        this.context = context;
    }

    public void showGifFromAssets(String emojiPath)
    {
        // Releases any earlier window and asset drawable before the new preview replaces them.
        dismiss();
        // Inflated with no parent, so the layout's root size attributes are ignored and the window
        // size is set below instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.gif_item_preview_layout, null);

        gifView = (GifImageView) contentView.findViewById(R.id.gifview_item);

        try
        {
            // If the asset cannot be opened, the error is only printed and the popup is still
            // built with an empty image and no drawable.
            gifDrawable = new GifDrawable(context.getResources().getAssets(), emojiPath);
            gifView.setImageDrawable(gifDrawable);
        }
        catch (IOException e)
        {
            gifDrawable = null;
            e.printStackTrace();
        }

        // The old popup was already dismissed at the start of this method.
        dismissIfDetached();
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dpToPx(150));
        popupWindow.setHeight(DensityUtil.dpToPx(150));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        gifView.setOnClickListener(this);
    }

    public void showGifFromExpression(Expression item)
    {
        contentView = LayoutInflater.from(context).inflate(R.layout.gif_item_preview_layout, null);

        gifView = (GifImageView) contentView.findViewById(R.id.gifview_item);
        MediaUtil.loadGifIntoView(gifView, item.url);

        // Runs after the new view is assigned, so it only discards the previous window and any
        // asset drawable, which leaves gifDrawable null here.
        dismiss();
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dpToPx(150));
        popupWindow.setHeight(DensityUtil.dpToPx(150));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        gifView.setOnClickListener(this);
    }

    /**
     * 显示在指定item所在view之上
     * 
     * @param anchor
     */
    public void showAboveView(View anchor)
    {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentViewWidth = contentView.getMeasuredWidth();

        int x = 0, y = 0;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        x = location[0];
        y = location[1];

        // If the anchor reports 0 for both screen coordinates, nothing is shown.
        if (x != 0 || y != 0)
        {
            // Centres the popup over the anchor and lifts it 5 dp above it. For example, an anchor
            // at (200, 800) that is 60 px wide, with 150 dp = 300 px and 5 dp = 10 px, gives x =
            // 200 + 30 - 150 = 80 and y = 800 - 300 - 10 = 490.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x + anchor.getWidth() / 2 - DensityUtil.dpToPx(150) / 2, y - DensityUtil.dpToPx(150) - DensityUtil.dpToPx(5));
        }
    }

    @TargetApi (19)
    public void showAtAnchor(View anchor, int dx, int dy, int gravity)
    {
        // The four-argument showAsDropDown exists only from API 19. Older devices use
        // showAtLocation, where dx and dy are offsets from the gravity position in the window
        // rather than from the anchor.
        if (DeviceUtil2.getSdkVersion() < 19)
        {
            popupWindow.showAtLocation(anchor, gravity, dx, dy);
        }
        else
        {
            popupWindow.showAsDropDown(anchor, dx, dy, gravity);
        }

        // 自动关闭popup
        int duration = gifDrawable != null ? gifDrawable.getDuration() : 0;
        // Bound to the calling thread's Looper, so this must run on a thread that has one.
        Handler handler = new Handler();
        if (duration != 0)
        {
            // Closes after two passes of the animation; for example, an 800 ms GIF closes after
            // 1600 ms.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            }, duration * 2);
        }
    }

    public GifImageView getGifView()
    {
        if (gifView != null)
            return gifView;
        return null;
    }

    public void dismissIfDetached()
    {
        if (popupWindow != null && ActivityUtil.isActivityDestroyed(context))
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void dismiss()
    {
        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (gifDrawable != null)
        {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if (vid == R.id.gifview_item)
        {
            // The popup closes before the listener runs, so the callback finds it already
            // dismissed.
            dismiss();
            if (listener != null)
                listener.onItemClick();
        }
    }

    public interface OnPreviewClickListener
    {
        void onItemClick();
    }

}
