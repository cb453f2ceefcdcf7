package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Sliding over the letter bar reports each new letter once, clamps to the ends, and hides the
 * letter popup when the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarTest {

    @Test
    public void slidingReportsEachLetterOnceAndLiftingHidesThePopup() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 40, 270); // 27 letters, 10 px each
        TextView popup = new TextView(RuntimeEnvironment.getApplication());
        bar.setTextView(popup);
        final List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 8);   // still A
        touch(bar, MotionEvent.ACTION_MOVE, 25);  // C
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("C", popup.getText().toString());
        touch(bar, MotionEvent.ACTION_MOVE, 900); // below the bar: the last letter
        touch(bar, MotionEvent.ACTION_MOVE, -50); // above it: the first
        touch(bar, MotionEvent.ACTION_UP, -50);

        List<String> expected = new ArrayList<>();
        expected.add("A");
        expected.add("C");
        expected.add("#");
        expected.add("A");
        assertEquals(expected, letters);
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
