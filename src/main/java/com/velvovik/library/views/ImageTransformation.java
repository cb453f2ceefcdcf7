package com.velvovik.library.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.velvovik.library.util.AppInfo2;

/**
 * Picasso transformation of the avatars: a round crop.
 */
public class ImageTransformation implements Transformation {

    private final Context context;

    public ImageTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = AppInfo2.processBitmap(source, context, false);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "round";
    }
}
