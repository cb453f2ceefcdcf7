// Stand-in for ViewPagerIndicator's IconPagerAdapter (the library is not served on Maven
// Central): a pager adapter whose tabs also have icons.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
