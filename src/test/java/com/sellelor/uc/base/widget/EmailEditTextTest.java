package com.sellelor.uc.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sellelor.uc.biz.contact.ExternalContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The external-attendee input turns each typed address into a chip: an email becomes an email
 * attendee, a number a phone attendee, anything else no attendee; in delete mode one delete removes
 * the whole last chip and the count follows.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailEditTextTest {

    @Test
    public void typedAddressesBecomeChipsAndDeleteModeRemovesTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmailEditText input = new EmailEditText(activity);
        final int[] count = { -1 };
        input.setExternalsUpdateListener(new EmailEditText.AddedExternalsUpdateListener() {
            @Override
            public void onAddCountUpdate(int c) {
                count[0] = c;
            }
        });
        List<ExternalContact> typed = new ArrayList<ExternalContact>();
        typed.add(new ExternalContact(ExternalContact.TYPE_EMAIL, "ann@mail.example"));
        typed.add(new ExternalContact(ExternalContact.TYPE_PHONE, "13800000000"));
        typed.add(new ExternalContact(ExternalContact.TYPE_EMAIL, "nobody"));
        input.initExternalList(typed);

        List<ExternalContact> chips = input.getAllExternalContactList();
        assertEquals(3, chips.size());
        assertEquals(ExternalContact.TYPE_EMAIL, chips.get(0).getType());
        assertEquals("ann@mail.example", chips.get(0).getValue());
        assertEquals(ExternalContact.TYPE_PHONE, chips.get(1).getType());
        assertNull(chips.get(2));

        input.setLastSpanDeleteMode(true);
        assertTrue(input.removeSpan());
        assertEquals(2, input.getAllExternalContactList().size());
        assertEquals(2, count[0]);
        assertTrue(input.getText().toString().endsWith("   "));
    }
}
