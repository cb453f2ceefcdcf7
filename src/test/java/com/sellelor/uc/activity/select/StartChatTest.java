package com.sellelor.uc.activity.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Start a chat: the contact picker opened from "start chat"; confirming one person opens the chat with him. */
@RunWith(RobolectricTestRunner.class)
public class StartChatTest {

    @Before
    public void setUp() throws Exception {
        // the confirm button ignores a second tap within 3 s (one shared time for all pickers)
        Field last = SelectContacterActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        SelectedDataStore.getInstance().clearAll();
    }

    private static SelectContacterActivity openPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContacterActivity.class)
                .putExtra("extra_select_from", new SelectFromStartChat());
        return Robolectric.buildActivity(SelectContacterActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingOnePersonOpensTheSingleChatWithHim() {
        SelectContacterActivity picker = openPicker();
        Contacter ann = new Contacter();
        ann.contacterId = 5;
        ann.name = "Ann";
        SelectedDataStore.getInstance().addSelected(ann);
        SelectedDataStore.getInstance().addDisplay(ann);

        picker.findViewById(R.id.confirm_btn).performClick();

        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertNotNull("the chat screen opens", chat);
        assertEquals("com.sellelor.uc.action.chat", chat.getAction());
        assertEquals("Ann", chat.getStringExtra("extra_session_title"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void moreThanThirtyPeopleAskForConfirmationFirst() {
        SelectContacterActivity picker = openPicker();
        for (int id = 1; id <= 31; id++) {
            Contacter c = new Contacter();
            c.contacterId = id;
            SelectedDataStore.getInstance().addSelected(c);
            SelectedDataStore.getInstance().addDisplay(c);
        }

        picker.findViewById(R.id.confirm_btn).performClick();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation is asked", ask);
        assertTrue(ask.isShowing());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
