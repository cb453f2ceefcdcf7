// Stand-in for the app's text-only tab indicator of its ViewPagerIndicator variant (the library
// is not served on Maven Central): the tabs show the page titles only.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class TabPageTextIndicator extends TabPageIndicator {

    public TabPageTextIndicator(Context context) {
        super(context);
    }

    public TabPageTextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
