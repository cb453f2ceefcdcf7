package com.sellelor.uc.biz.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.sellelor.uc.base.common.ReturnMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading the device address book for the phone-book screen: a person's phone rows become one
 * contact with all numbers (spaces and hyphens stripped), the first email is kept, a person with
 * only an email is listed too, and without the contacts permission nothing is read.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookManagerTest {

    /** The device's contacts provider, answering the three queries the phone book makes. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(Phone.CONTENT_URI)) {
                c.addRow(new Object[]{"7", "Ann", 1, "11", "138 0013-8000"});
                c.addRow(new Object[]{"7", "Ann", 1, "11", "010-5555 0100"});
                c.addRow(new Object[]{"8", "Bo", 1, null, "13900139000"});
            } else if (uri.equals(Email.CONTENT_URI)) {
                c.addRow(new Object[]{"7", "ann@mail.example"});
                c.addRow(new Object[]{"7", "ann.work@mail.example"});
                c.addRow(new Object[]{"9", "cy@mail.example"});
            } else if (uri.equals(Contacts.CONTENT_URI)) {
                c.addRow(new Object[]{"9", "Cy"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void eachPersonBecomesOneContactWithAllNumbersAndTheFirstEmail() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBookManager manager = PhoneBookManager.getInstance();
        manager.reset();

        ReturnMessage result = manager.loadMobileContacters(false);

        assertEquals(0, result.errorCode);
        Map<String, PhoneContacter> byId = new HashMap<>();
        for (PhoneContacter c : (List<PhoneContacter>) result.body) {
            byId.put(c.getId(), c);
        }
        assertEquals(3, byId.size());
        PhoneContacter ann = byId.get("7");
        assertEquals(Arrays.asList("13800138000", "01055550100"), ann.getMobileList());
        assertEquals("ann@mail.example", ann.getEmail());
        assertEquals(1, ann.getHasPhoneNumber());
        PhoneContacter cy = byId.get("9");
        assertEquals("Cy", cy.getName());
        assertEquals(0, cy.getHasPhoneNumber());
        assertEquals("cy@mail.example", cy.getEmail());
    }

    /** The same device where Cy's raw contact 9 belongs to contact 19, as after contacts are joined. */
    public static class CyInAnotherContact extends DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(RawContacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{"7", "7"});
                c.addRow(new Object[]{"8", "8"});
                c.addRow(new Object[]{"9", "19"});
                return c;
            } else if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{"19", "Cy"});
                return c;
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void aPersonWithOnlyAnEmailIsListedUnderTheNameOfTheirContact() {
        Robolectric.setupContentProvider(CyInAnotherContact.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBookManager manager = PhoneBookManager.getInstance();
        manager.reset();

        ReturnMessage result = manager.loadMobileContacters(false);

        PhoneContacter cy = null;
        for (PhoneContacter c : (List<PhoneContacter>) result.body) {
            if ("9".equals(c.getId())) {
                cy = c;
            }
        }
        assertEquals("Cy", cy.getName());
    }

    @Test
    public void withoutTheContactsPermissionNothingIsRead() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBookManager manager = PhoneBookManager.getInstance();
        manager.reset();

        ReturnMessage result = manager.loadMobileContacters(false);

        assertNull(result.body);
        assertEquals(0, manager.getContacters().size());
    }
}
