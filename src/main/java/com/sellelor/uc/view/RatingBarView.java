/*
 * Row of star image views that forms a rating control. Attributes or setters set the star count,
 * size, spacing and drawables. setFillCount paints the first stars with the filled drawable and
 * the rest as empty, and tapping a star sets or clears the rating and reports it to the listener.
 * Changing the count or the drawables rebuilds every star and reapplies the stored fill count.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;

/**
 * 自定义评分rating组件
 *
 */
public class RatingBarView extends LinearLayout {
    private int fillCount;// 选中的个数
    private float width;// 每个Star的宽度
    private int totalCount;// Star的个数
    private boolean clickable = true;
    private Drawable fillDrawable;
    private Drawable emptyDrawable;
    private float padding;// Star之间的间隔
    private OnRatingListener onRatingListener;// click回调接口

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Styleable indexes: 0 is the count (default 5), 1 the empty drawable, 2 the filled
        // drawable, 3 the spacing (default 15px) and 4 the star size (default 20px).
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        width = mArray.getDimension(4, 20);
        totalCount = mArray.getInteger(0, 5);
        emptyDrawable = mArray.getDrawable(1);
        fillDrawable = mArray.getDrawable(2);
        padding = mArray.getDimension(3, 15);
        mArray.recycle();
        // If either drawable is missing, both are replaced by the built-in star pair.
        if (emptyDrawable == null || fillDrawable == null) {
            emptyDrawable = context.getResources().getDrawable(R.drawable.bbs_score_star_off);
            fillDrawable = context.getResources().getDrawable(R.drawable.bbs_score_star_on);
        }
        initStars(context);
    }

    // 初始化Star
    private void initStars(Context context) {
        this.removeAllViews();
        for (int i = 0; i < totalCount; i++) {
            final ImageView ivStar = getStarView(context);
            ivStar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // setClickable(false) only blocks this handler; the views still receive
                    // clicks.
                    if (!clickable)
                        return;
                    // Tapping the last filled star clears the rating. With 3 filled, tapping the
                    // third gives 0, while tapping the fifth gives 5. The check compares drawables
                    // by identity.
                    if (ivStar.getDrawable() == fillDrawable && getFillCount() == indexOfChild(view) + 1) {
                        fillCount = 0;
                    } else {
                        fillCount = indexOfChild(view) + 1;
                    }
                    setFillCount(fillCount);
                    if (RatingBarView.this.onRatingListener != null) {
                        onRatingListener.onRating(fillCount);
                    }
                }
            });

            this.addView(ivStar);
        }
        setFillCount(this.fillCount);
    }

    // 得到一个Star View
    private ImageView getStarView(Context context)
    {
        ImageView ivStar = new ImageView(context);
        ivStar.setLayoutParams(new ViewGroup.LayoutParams(Math.round(this.width), Math.round(this.width)));
        // The right padding sits inside the star's square, so the drawn star is narrower than
        // width by that padding, and the padding forms the gap between stars.
        ivStar.setPadding(0, 0, (int) this.padding, 0);
        ivStar.setImageDrawable(emptyDrawable);
        return ivStar;
    }

    // 设置选中的Star个数
    public void setFillCount(int count)
    {
        // The raw value is stored before clamping, so setFillCount(7) on five stars fills all
        // five, but getFillCount returns 7.
        this.fillCount = count;

        if (count > totalCount) {
            count = totalCount;
        }

        if (count < 0) {
            count = 0;
        }

        for (int i = 0; i < count; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(fillDrawable);
        }

        // Walks back from the last star, emptying every one past count. This relies on the child
        // count equalling totalCount, which initStars sets up.
        for (int i = totalCount - 1; i >= count; i--) {
            ((ImageView) getChildAt(i)).setImageDrawable(emptyDrawable);
        }
    }

    // 设置Star的样式
    public void setStarDrawable(Drawable fillD, Drawable emptyD)
    {
        this.fillDrawable = fillD;
        this.emptyDrawable = emptyD;
        initStars(this.getContext());
    }

    // 设为false时不可点击，只做展示
    @Override
    public void setClickable(boolean clickable)
    {
        // Overrides View.setClickable without calling super, and only switches star tap handling
        // on or off.
        this.clickable = clickable;
    }

    // 设置Star个数
    public void setTotalCount(int count)
    {
        totalCount = count;
        // Rebuilding drops the old star views and reapplies the stored fill count to the new ones.
        initStars(this.getContext());
    }

    public int getFillCount() {
        return fillCount;
    }

    /**
     * 设置Star的Click监听,不添加就无法实现动态显示；\n
     * 如果仅仅是用于展示，用setFillCount(int count)方法即可， 并且setClickable(false)
     *
     * @param onRatingListener
     *            the onRatingListener to set
     */
    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    public interface OnRatingListener {
        void onRating(int count);
    }
}
