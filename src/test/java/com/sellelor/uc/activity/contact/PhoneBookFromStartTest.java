package com.sellelor.uc.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneBookManagerTest;
import com.sellelor.uc.biz.contact.PhoneContacter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone book from the start: the phone's contacts shown, uploaded to the server and shown again from it, a colleague's number matched. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookFromStartTest {

    /** The device's contacts, with one more person whose number is Bob's mobile. */
    public static class WithBobsNumber extends PhoneBookManagerTest.DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, selectionArgs, sortOrder);
            if (uri.equals(Phone.CONTENT_URI)) {
                c.addRow(new Object[]{"10", "Bobby", 1, null, "138 0000-1002"});
            }
            return c;
        }
    }

    @After
    public void stopStandIns() {
        FromStart.stop(null);
    }

    /** Taps the contacts tab's phone book row (allowing the contacts permission); the phone book screen once it has loaded. */
    private static Activity openPhoneBook(Activity book) throws Exception {
        book.findViewById(R.id.phone_contacter_rl).performClick();
        FromStart.allowPermissions(book);
        Activity phoneBook = FromStart.next(book);
        assertEquals(PhoneBookActivity.class, phoneBook.getClass());
        // its loading dialog (no way past it) covers the screen until the server's book is in: the device's book read before that went
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(FromStart.until(() -> !loading.isShowing()));
        return phoneBook;
    }

    @Test
    public void thePhonesContactsAreUploadedAndComeBackWithTheColleagueMatched() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        Robolectric.setupContentProvider(WithBobsNumber.class, ContactsContract.AUTHORITY);
        Activity book = FromStart.openTab(main, -2);

        // nothing uploaded yet: the server's phone book is empty; the sync reads the phone's contacts and asks to upload them
        Activity first = openPhoneBook(book);
        first.findViewById(R.id.phone_contacter_sync).performClick();
        assertTrue(FromStart.until(() -> ContactsFromStartTest.shows(first, "Bobby") && ContactsFromStartTest.shows(first, "Cy")
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(FromStart.until(() -> first.getString(R.string.uc_phone_sync_success).equals(ShadowToast.getTextOfLatestToast())));

        // opened again, the screen shows the uploaded book from the server, under Alice's department, Bobby known as Bob
        Activity again = openPhoneBook(book);
        assertTrue(FromStart.until(() -> ContactsFromStartTest.shows(again, "R&D") && ContactsFromStartTest.shows(again, "Bobby") && ContactsFromStartTest.shows(again, "Ann")));
        PhoneContacter bobby = null;
        for (PhoneContacter c : PhoneBookManager.getInstance().getContacters()) {
            if ("Bobby".equals(c.getName())) {
                bobby = c;
            }
        }
        assertEquals(1002, bobby.getUserId());
        assertEquals(4, PhoneBookManager.getInstance().getContacters().size());
    }
}
