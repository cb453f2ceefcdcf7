package com.sellelor.common.baselib.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sellelor.common.baselib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The badge shows the count capped at "99+", hides itself at zero, and the main tab shows either
 * the numbered badge or the red dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeViewTest {

    @Test
    public void countIsCappedAndZeroHidesTheBadge() {
        BadgeView badge = new BadgeView(RuntimeEnvironment.getApplication());
        TextView num = (TextView) badge.findViewById(R.id.tv_num);

        badge.setNumber(true, 150);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", num.getText().toString());

        badge.setNumber(true, 7);
        assertEquals("7", num.getText().toString());

        badge.setNumber(true, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void tabShowsTheDotWithoutANumber() {
        MainTabView tab = new MainTabView(RuntimeEnvironment.getApplication());
        View dot = tab.findViewById(R.id.red_dot);
        View badge = tab.findViewById(R.id.badge_view);

        tab.setBadgeNumber(false, 3);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());

        tab.setBadgeNumber(true, 3);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
