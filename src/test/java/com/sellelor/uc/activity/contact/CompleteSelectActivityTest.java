package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The new-project-team screen the member picker leads to: the user joins the picked members, the
 * team is named after the first members, and a blank name is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteSelectActivityTest {

    private static Contacter contacter(int id, String name) {
        Contacter c = new Contacter();
        c.contacterId = id;
        c.name = name;
        return c;
    }

    @Test
    public void theUserJoinsThePickedMembersAndABlankNameIsRefused() {
        UserInfo me = new UserInfo();
        me.contacterId = 1;
        me.name = "Me";
        MyApplication.getInstance().setUser(me);
        ArrayList<Contacter> picked = new ArrayList<>();
        picked.add(contacter(21, "Ann"));
        picked.add(contacter(22, "Bo"));
        Intent intent = new Intent().putParcelableArrayListExtra("extra_contacter_list", picked);

        CompleteSelectActivity activity = Robolectric.buildActivity(CompleteSelectActivity.class, intent).setup().get();

        assertEquals("New project team", ((TextView) activity.findViewById(R.id.common_title_tv)).getText().toString());
        EditText name = (EditText) activity.findViewById(R.id.discussion_name_tv);
        assertEquals("Me、Ann、Bo", name.getText().toString());
        assertEquals(activity.getString(R.string.contact_card_fellow_count, 3),
                ((TextView) activity.findViewById(R.id.member_count)).getText().toString());

        name.setText("   ");
        activity.findViewById(R.id.common_option_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.discussion_name_empty_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
