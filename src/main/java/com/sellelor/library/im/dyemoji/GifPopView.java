/*
 * Shows a dynamic emoji GIF from the app assets in a 150 by 150 dp popup. showGif must run first:
 * it inflates the content, loads the GIF and builds the popup that showAtAnchor and showDropDown
 * then display. dismiss hides the popup and cancels any pending auto-hide. A tap on the image
 * dismisses the popup and calls the registered GifPopClickListener.
 */
package com.sellelor.library.im.dyemoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.library.im.ImResources;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPopView implements View.OnClickListener {

    private static String tag = "GifPopView";

    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private GifDrawable gifDrawable;
    private GifImageView gifView;
    private Handler handler;

    public interface GifPopClickListener {
        public void emojiPopClick();
    }

    private GifPopClickListener listener;

    public GifPopView(Context context) {
        this.context = context;
    }

    public void showGif(String gifPath) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Each call inflates a new content view, replacing the one from any earlier call.
        contentView = layoutInflater.inflate(ImResources.layout.im_gif_item_preview, null);
        gifView = (GifImageView)contentView.findViewById(ImResources.id.im_gif_item_content_iv);

        AppLog.debug(tag, "gif emoji path: " + gifPath);

        try {
            // gifPath is an asset path. If it cannot be opened, the drawable stays null and the
            // image view shows no GIF, while the popup is still built.
            gifDrawable = new GifDrawable(context.getResources().getAssets(), gifPath);
            gifView.setImageDrawable(gifDrawable);
        }
        catch (IOException e) {
            gifDrawable = null;
            e.printStackTrace();
        }

        dismiss();
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dpToPx(context, 150));
        popupWindow.setHeight(DensityUtil.dpToPx(context, 150));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        gifView.setOnClickListener(this);
    }

    public void showAtAnchor(View view) {
        contentView.measure(0, 0);
        contentView.getMeasuredWidth();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Shows the popup only when both screen coordinates of the anchor are nonzero. At 2x
        // density, an anchor left of 300 and width of 100 give a popup left of 300 + 50 - 150 =
        // 200, with the popup's top 310 px above the anchor.
        if (location[0] != 0 && location[1] != 0) {
            // 预览窗口水平居中于锚点视图上方
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] + view.getWidth() / 2 - DensityUtil.dpToPx(context, 150) / 2,
                location[1] - DensityUtil.dpToPx(context, 150) - DensityUtil.dpToPx(context, 5));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showDropDown(View anchor, int xoff, int yoff, int gravity) {

        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        // A null drawable gives duration 0, which skips the auto-dismiss and leaves the popup open
        // until dismiss is called.
        int duration = gifDrawable != null ? gifDrawable.getDuration() : 0;

        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        if (duration != 0) {
            // Hides the popup after two loops of the GIF; for example, an 800 ms GIF closes after
            // 1600 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration * 2);
        }
    }

    public GifImageView getGifView() {
        if (null != gifView) {
            return gifView;
        }
        return null;
    }

    public void dismiss() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    public void setListener(GifPopClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reacts only while the clicked view still carries the content image id from the layout.
        if (ImResources.id.im_gif_item_content_iv == v.getId()) {
            this.dismiss();
            listener.emojiPopClick();
        }
    }

}
