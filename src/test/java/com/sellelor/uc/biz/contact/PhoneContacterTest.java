package com.sellelor.uc.biz.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Which number of a phone-book contact is dialled and shown, and when two entries are the same
 * contact (the picker and the conference attendee list rely on it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneContacterTest {

    private static PhoneContacter contact(String id, String name, String... numbers) {
        PhoneContacter c = new PhoneContacter();
        c.setId(id);
        c.setName(name);
        c.setMobileList(Arrays.asList(numbers));
        return c;
    }

    @Test
    public void searchMatchWinsOverMainNumberAndOthersLeaveOutTheMain() {
        PhoneContacter c = contact("7", "Ann", "13800000001", "01055550100", "13800000002");
        assertEquals("13800000001", c.getPhoneNumber());
        assertEquals("01055550100, 13800000002", c.getOtherNumber());

        c.setMatchedMobile("13800000002");
        assertEquals("13800000002", c.getPhoneNumber());
        assertEquals("13800000001", c.getMainNumber());
    }

    @Test
    public void attendeeByNumberUsesItsOwnNumberAndShowsItWithoutName() {
        PhoneContacter c = new PhoneContacter();
        c.setPhone("01055550100");
        assertEquals("01055550100", c.getMainNumber());
        assertEquals("01055550100", c.getDisplayName());
        assertNull(c.getOtherNumber());
    }

    @Test
    public void sameContactByIdOrWithoutIdsByNameAndNumber() {
        assertEquals(contact("7", "Ann", "1"), contact("7", "Annie", "2"));
        assertFalse(contact("7", "Ann", "1").equals(contact("8", "Ann", "1")));
        assertFalse("an id never equals an entry without one", contact("7", "Ann", "1").equals(contact(null, "Ann", "1")));

        PhoneContacter a = new PhoneContacter();
        a.setName("Bob");
        a.setPhone("555");
        PhoneContacter b = new PhoneContacter();
        b.setName("Bob");
        b.setPhone("555");
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void sectionLetterOfNamesThatDoNotStartWithALetterIsHash() {
        PhoneContacter c = contact("1", "9 lives");
        c.setSortLetters("9 lives");
        assertEquals("#", c.getCapital());
        c.setSortLetters("zhang");
        assertEquals("Z", c.getCapital());
    }

    @Test
    public void addressBookOrderIsByCapitalWithHashLastThenByName() {
        PhoneContacter bob = contact("1", "Bob");
        bob.setSortLetters("B");
        PhoneContacter amy = contact("2", "Amy");
        amy.setSortLetters("A");
        PhoneContacter abe = contact("3", "Abe");
        abe.setSortLetters("a");
        PhoneContacter digits = contact("4", "123");
        digits.setSortLetters("#");
        PhoneContacter none = contact("5", "Zed");

        java.util.List<PhoneContacter> list = new java.util.ArrayList<PhoneContacter>(
                Arrays.asList(digits, bob, none, amy, abe));
        java.util.Collections.sort(list);

        assertEquals("Abe", list.get(0).getName());
        assertEquals("Amy", list.get(1).getName());
        assertEquals("Bob", list.get(2).getName());
        // Entries without a letter come after every letter.
        assertEquals("#", list.get(3).getSortLetters());
        assertNull(list.get(4).getSortLetters());
    }
}
