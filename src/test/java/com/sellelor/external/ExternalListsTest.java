package com.sellelor.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.external.swipe.listview.SwipeMenuLayout;
import com.sellelor.external.swipe.listview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pull-to-refresh list hands its refresh to the listener and ends it on onRefreshComplete;
 * its list is a swipe-menu list whose menu buttons report row and button to either form of the
 * click listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalListsTest {

    @Test
    public void refreshRunsTheListenerUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        final List<String> calls = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });

        view.setRefreshing();
        assertTrue(view.isRefreshing());
        assertEquals(Arrays.asList("down"), calls);

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertTrue(view.getRefreshableView() instanceof SwipeMenuListView);

        view.setMode(PullToRefreshBase.Mode.DISABLED);
        view.onRefreshComplete();
        assertEquals(1, calls.size());
    }

    @Test
    public void menuButtonReportsRowAndIndexToTheItemForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(menu.getContext());
                delete.setWidth(120);
                delete.setBackground(new ColorDrawable(0xffff0000));
                delete.setTitle("x");
                delete.setValue("delete");
                menu.addMenuItem(delete);
            }
        });
        final List<Object> clicks = new ArrayList<>();
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuItem item, int index) {
                clicks.add(position);
                clicks.add(item.getValue());
                clicks.add(index);
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        list.smoothOpenMenu(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.isOpen());

        ViewGroup menuView = (ViewGroup) row.getChildAt(0);
        menuView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.<Object>asList(1, "delete", 0), clicks);
        assertFalse(row.isOpen());
    }
}
