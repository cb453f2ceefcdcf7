package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;
import com.sellelor.uc.biz.contact.Contacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The receivers of a group message (opened from the group-send screen): the list shows each
 * receiver (department and position under the name) under a counted title, and a tap opens that
 * person's card.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    private static Contacter contacter(int id, String name, long cardVersion) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        c.updateTime = cardVersion;
        c.department = "Sales";
        c.title = "Lead";
        c.avatarUrl = "http://files.example/a" + id + ".png";
        return c;
    }

    @Test
    public void receiversAreListedAndATapOpensTheCard() {
        ArrayList<Contacter> receivers = new ArrayList<>();
        receivers.add(contacter(21, "Ann", 3L));
        receivers.add(contacter(22, "Bo", 7L));
        Intent intent = new Intent()
                .putExtra("extra_title", "Receivers")
                .putExtra("extra_from_class", GroupMsgEditActivity.class)
                .putExtra("extra_contacter_data", receivers);

        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();

        assertEquals("Receivers(2)", ((TextView) activity.findViewById(R.id.common_title_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.common_loading_area).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.contacter_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bo", ((TextView) row.findViewById(R.id.contact_add_item_name_tv)).getText().toString());
        assertEquals("Sales  Lead", ((TextView) row.findViewById(R.id.contact_add_item_post_tv)).getText().toString());

        list.performItemClick(row, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ContacterCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(22, started.getIntExtra("extra_contacter_id", 0));
        assertEquals(7L, started.getLongExtra("extra_cardversion", 0));
    }
}
