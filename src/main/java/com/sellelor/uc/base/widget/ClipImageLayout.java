package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;

/**
 * The photo cropper: a zoomable picture under a circle mask. clip() returns the square under the
 * circle, scaled to the width set with setWidth (pixels) when one is set.
 */
public class ClipImageLayout extends RelativeLayout
{
    private final ZoomImageView zoomImageView;

    private int clipWidth;

    public ClipImageLayout(Context context)
    {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        zoomImageView = new ZoomImageView(context);
        CircleMaskView maskView = new CircleMaskView(context);
        maskView.setLayerType(LAYER_TYPE_HARDWARE, null);
        maskView.setBackgroundResource(R.color.base_bg_shelter);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, params);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSrc(Bitmap bitmap)
    {
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setWidth(int width)
    {
        this.clipWidth = width;
    }

    public Bitmap clip()
    {
        Bitmap bitmap = zoomImageView.getCroppedBitmap();
        if (clipWidth > 0 && bitmap != null && bitmap.getWidth() != clipWidth)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, clipWidth, clipWidth, true);
        }
        return bitmap;
    }
}
