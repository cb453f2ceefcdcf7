/*
 * Shows or hides a TextView badge depending on whether a count is positive, and picks a wider
 * background for two-digit counts; it also maps a boolean to 1 or 0.
 */
package com.sellelor.tasksdk.util;

import android.view.View;
import android.widget.TextView;

import com.sellelor.tasksdk.R;

public class BadgeUtil {
    private static final String TAG = "BadgeUtil";
    public static void setBadgeNumber(TextView badge, int number) {
        if (number > 0) {
            badge.setText(String.valueOf(number));
            badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's layout space here, while the large badge below uses GONE
            // and gives up its space.
            badge.setVisibility(View.INVISIBLE);
        }
    }

    public static void setLargeBadgeNumber(TextView badge, int number) {
        if (number > 0) {
            // Counts of 10 or more get the two-digit background; for example, 9 uses the one-digit
            // one and 10 the two-digit one.
            int bg = number >= 10 ? R.drawable.ts_task_large_num_two_bg : R.drawable.ts_task_large_num_one_bg;
            badge.setBackgroundResource(bg);
            badge.setText(String.valueOf(number));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    public static int boolToInt(boolean bool) {
        return bool ? 1 : 0;
    }
}
