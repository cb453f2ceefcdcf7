package com.sellelor.external.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface for customizing the labels, loading drawable and text typeface of a loading layout.
 */
public interface ILoadingLayout {
    /**
     * Each setter only changes what the loading layout shows; labels take CharSequence so styled
     * text can be passed.
     */
    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable drawable);

    public abstract void setPullLabel(CharSequence label);

    public abstract void setReleaseLabel(CharSequence label);

    public abstract void setRefreshingLabel(CharSequence label);

    public abstract void setTextTypeface(Typeface tf);
}
