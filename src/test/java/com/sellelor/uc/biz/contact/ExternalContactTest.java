package com.sellelor.uc.biz.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Typed-in attendees: an email is the same attendee whatever its case, a number only as typed,
 * and an email never equals a number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExternalContactTest {

    @Test
    public void emailsCompareWithoutCaseNumbersExactly() {
        ExternalContact a = new ExternalContact(ExternalContact.TYPE_EMAIL, "Ann@Mail.example");
        ExternalContact b = new ExternalContact(ExternalContact.TYPE_EMAIL, "ann@mail.example");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        assertFalse(new ExternalContact(ExternalContact.TYPE_PHONE, "0105555").equals(
                new ExternalContact(ExternalContact.TYPE_PHONE, "010 5555")));
        assertFalse(new ExternalContact(ExternalContact.TYPE_EMAIL, "555").equals(
                new ExternalContact(ExternalContact.TYPE_PHONE, "555")));
    }

    @Test
    public void emailAndNumberAreReadByKind() {
        ExternalContact phone = new ExternalContact(ExternalContact.TYPE_PHONE, "0105555");
        assertEquals("0105555", phone.getPhoneNumber());
        assertNull(phone.getEmail());
    }
}
