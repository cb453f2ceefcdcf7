/*
 * Abstract activity base with three deprecated boolean hooks, each returning true, which
 * subclasses may override to change swipe-related behaviour. TAG holds this base class's own
 * simple name, so every subclass sees "SlidingBaseActivity" rather than its own name.
 */
package com.sellelor.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * <p>侧滑基类</p>
 */
public abstract class SlidingBaseActivity extends AppCompatActivity {
    protected final String TAG = SlidingBaseActivity.class.getSimpleName();
    /**
     * 判断是否需要右滑的右侧展示动画
     *
     * @return true,开启右侧展现动画；false,关闭右侧展现动画
     */
    @Deprecated
    public boolean isEnableSlideRightAnimation() {
        return true;
    }

    /**
     * 判断是否开启右滑和左滑滑动关闭
     *
     * @return true,开启右滑和左滑；false,关闭
     */
    @Deprecated
    public boolean isEnableSlidingFinishLayout() {
        return true;
    }

    /**
     * 判断是否开启左滑滑动关闭
     *
     * @return true,开启；false,关闭
     */
    @Deprecated
    public boolean isLeftOnlySlidingFinishLayout() {
        return true;
    }

}
