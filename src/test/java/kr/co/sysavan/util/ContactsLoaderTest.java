/*
 * Feeds ContactsLoader a fixed address book through a provider registered under the contacts
 * authority, then checks what the callback receives. It expects contacts by id with phone and mail
 * filled in, a sorted list of all four, and the contacts with Korean mobile numbers.
 */
package kr.co.sysavan.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Hashtable;

import org.cocos2dx.host.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsLoaderTest {

    /** The device's address book: four people, one with a Korean mobile number, one with a mail, one with no name. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
                c.addRow(new Object[] { "1", "Kim", "1" });
                c.addRow(new Object[] { "2", "Anne", "0" });
                c.addRow(new Object[] { "3", "가람", "0" });
                c.addRow(new Object[] { "4", null, "0" });
                return c;
            }
            // Any other query, or an id that does not match, gets an empty cursor with a data1
            // column.
            MatrixCursor c = new MatrixCursor(new String[] { "data1" });
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && selection.endsWith("= 1")) {
                c.addRow(new Object[] { "010-1234-5678" });
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && selection.endsWith("= 2")) {
                c.addRow(new Object[] { "anne@example.com" });
            }
            return c;
        }

        /**
         * onCreate returns true so the provider counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void loadsTheAddressBookAndPicksKoreanMobiles() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Game game = new Game();
        final Object[] got = new Object[3];
        // The results arrive through the callback, so they are kept in got, and the test polls
        // with game.until until byId is set.
        ContactsLoader.inst().loadListAsync(new ContactsLoader.ContactsCallback() {
            public void onLoadComplete(Hashtable<String, ContactsLoader.Contact> byId, ArrayList<ContactsLoader.Contact> list,
                                       ArrayList<ContactsLoader.Contact> koreanMobiles) {
                got[0] = byId;
                got[1] = list;
                got[2] = koreanMobiles;
            }

            public void onError(String reason) {
                throw new AssertionError(reason);
            }
        }, true);
        game.until(() -> got[0] != null);
        Hashtable<String, ContactsLoader.Contact> byId = (Hashtable<String, ContactsLoader.Contact>) got[0];
        // The dashes of 010-1234-5678 must be stripped from the stored number.
        assertEquals("01012345678", byId.get("1").phoneNumber);
        assertEquals("anne@example.com", byId.get("2").email);
        // Korean names first, from '가' on, then the others, a contact without a name among them
        ArrayList<ContactsLoader.Contact> list = (ArrayList<ContactsLoader.Contact>) got[1];
        assertEquals("가람", list.get(0).name);
        assertEquals(4, list.size());
        // Only Kim has a number at all, and it must be picked as a Korean mobile.
        ArrayList<ContactsLoader.Contact> koreans = (ArrayList<ContactsLoader.Contact>) got[2];
        assertEquals(1, koreans.size());
        assertEquals("Kim", koreans.get(0).name);
    }
}
