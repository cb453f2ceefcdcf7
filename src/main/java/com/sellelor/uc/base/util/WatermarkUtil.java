package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Draws a repeated, slanted text (the user's name) as the background of a view, so screenshots of
 * a chat show who took them.
 */
public class WatermarkUtil
{
    public static void applyWatermark(Context context, View view, String text)
    {
        if (view == null || text == null)
        {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0x1A, 0, 0, 0));
        paint.setTextSize(14 * density);
        int width = (int) (paint.measureText(text) + 60 * density);
        int height = (int) (100 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(-20, width / 2f, height / 2f);
        canvas.drawText(text, 30 * density, height / 2f, paint);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(drawable);
    }
}
