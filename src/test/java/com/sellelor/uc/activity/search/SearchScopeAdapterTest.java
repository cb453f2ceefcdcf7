package com.sellelor.uc.activity.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Discussion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Search from the session list: the server's results show in groups, three per group, with a "more" row below. */
@RunWith(RobolectricTestRunner.class)
public class SearchScopeAdapterTest {

    private static List<Object> groups(int count) {
        List<Object> list = new ArrayList<Object>();
        for (int id = 1; id <= count; id++) {
            Discussion d = new Discussion();
            d.groupId = id;
            d.name = "group " + id;
            list.add(d);
        }
        return list;
    }

    @Test
    public void resultsShowUnderTheirGroupThreeAtMostWithMoreBelow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchScopeAdapter adapter = new SearchScopeAdapter(activity, new SearchFromSession());
        Map<String, Object> results = new HashMap<String, Object>();
        results.put(SearchScopeType.SEARCH_SCOPE_DISCUSSION.getKey(), groups(5));
        results.put(SearchScopeType.SEARCH_SCOPE_ORGANIZATION.getKey(), new ArrayList<Object>());
        results.put("total", "5");
        adapter.setKeyword("group");
        adapter.setResults(results);
        FrameLayout parent = new FrameLayout(activity);

        View discussions = adapter.getView(2, null, parent);
        assertEquals(activity.getString(R.string.contact_group_activity_title),
                ((TextView) discussions.findViewById(R.id.msg_search_title)).getText().toString());
        assertEquals(View.VISIBLE, discussions.findViewById(R.id.swipe_item_head).getVisibility());
        ListView rows = (ListView) discussions.findViewById(R.id.search_from_msg_item_list_view);
        assertEquals(1, rows.getFooterViewsCount());
        assertEquals(3 + 1, rows.getAdapter().getCount());

        View people = adapter.getView(1, null, parent);
        assertEquals(View.GONE, people.findViewById(R.id.swipe_item_head).getVisibility());
        assertEquals(Arrays.asList(), adapter.getScopeResults(1));
    }
}
