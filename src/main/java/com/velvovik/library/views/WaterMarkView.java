/*
 * Fills a relative layout with tilted text columns that tile a repeated string over the screen as
 * a watermark. The constructor measures the widest line of the string with a throwaway TextView's
 * paint and adds a margin. It then uses the screen size and the tilt angle to work out how many
 * columns are needed, and generateView adds that many RotatedTextView children. Each child is
 * shifted sideways by its index and rotated about its own center when drawn. The two AttributeSet
 * constructors skip all of this, so they add no children.
 */
package com.velvovik.library.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.library.ResourceIds;

public class WaterMarkView extends RelativeLayout {

    private static final int DEGREES = -15;
    /**
     * Cosine of 15 degrees, about 0.966; it projects a word's width onto the horizontal.
     */
    private static final double COS_DEGREE_WORD = Math.abs(Math.cos(Math.abs(DEGREES) * Math.PI / 180));
    /**
     * Cosine of 75 degrees, which equals sine of 15, about 0.259; it projects the screen height
     * sideways.
     */
    private static final double COS_DEGREE_SCREEN = Math.abs(Math.cos((90 - Math.abs(DEGREES)) * Math.PI / 180));

    String mDisPlayString;
    Context mContext;

    private static final int ROW = 10;
    private static final int MARGIN = 180;

    private int mTotalWidth;
    private int mTotalHeight;

    private int mWordWidth;
    private double mWordShadowLength;
    private double mScreenShadowLength;
    private double mRotatedWordStringWidth;

    private int mColumn;

    public WaterMarkView(Context context, String disPlayString) {
        super(context);
        mDisPlayString = disPlayString;
        mContext = context;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        mTotalWidth = dm.widthPixels;
        // The usable height leaves out the title bar dimension.
        mTotalHeight = dm.heightPixels - context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.title_bar_height);

        TextView tmpTextView = new TextView(context);

        Rect bounds = new Rect();
        Paint paint = tmpTextView.getPaint();

        // For multi-line text, the width of the widest line is used.
        if (mDisPlayString.contains("\n")) {
            String[] disArr = mDisPlayString.split("\\n");
            for (int i = 0; i < disArr.length; i++) {
                paint.getTextBounds(disArr[i], 0, disArr[i].length(), bounds);
                int width = bounds.width();
                if (width > mWordWidth) {
                    mWordWidth = width;
                }
            }
        } else {
            paint.getTextBounds(mDisPlayString, 0, mDisPlayString.length(), bounds);
            mWordWidth = bounds.width();
        }

        // Adds a 180 px gap between repeats of the string.
        mWordWidth = mWordWidth + MARGIN;

        mScreenShadowLength = mWordWidth * COS_DEGREE_WORD;
        mWordShadowLength = mTotalHeight * COS_DEGREE_SCREEN;

        // Horizontal extent of a tilted column: the word width projected horizontally plus the
        // height's sideways lean.
        mRotatedWordStringWidth = mWordShadowLength + mScreenShadowLength;

        // For example, a 1080 px screen with a 400 px word gives 1080 / 0.966 ≈ 1118, then 1118 /
        // 400 = 2, plus 1, so 3 columns.
        mColumn = (int) (mTotalWidth / COS_DEGREE_WORD) / mWordWidth + 1;

        // Doubling ten times leaves 1024 copies back to back, with no separator between them.
        for (int i = 0; i < ROW; i++) {
            mDisPlayString = mDisPlayString + mDisPlayString;
        }

        generateView();
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void generateView() {
        removeAllViews();
        for (int i = 0; i < mColumn; i++) {
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            RotatedTextView textView = new RotatedTextView(mContext, i);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(mContext.getResources()
                    .getColor(ResourceIds.ColorIds.gk_water_mark_color));
            textView.setLayoutParams(lay);
            textView.setText(mDisPlayString);
            // A line spacing multiplier of 4 spreads the wrapped lines of repeated text far apart
            // vertically.
            textView.setLineSpacing(0, 4);
            addView(textView);
        }
    }

    class RotatedTextView extends TextView {

        private float offsetX;

        public RotatedTextView(Context context, int offsetY) {
            super(context);
            // Steps each column right by one projected word width per index, then shifts
            // everything left by half the leftover width and half the height's lean; index 0
            // therefore usually gets a negative offset.
            offsetX = (float) (offsetY * mWordWidth * COS_DEGREE_WORD - (mTotalWidth - mRotatedWordStringWidth) / 2 - (mTotalHeight * COS_DEGREE_SCREEN) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // The view is translated first and then rotated around its own center, so the shift is
            // not tilted.
            canvas.translate(offsetX, getExtendedPaddingTop());
            canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
