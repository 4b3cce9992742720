/*
 * Loads the device's contacts once in the background and keeps three views of them. The first is a
 * map by contact id. The second is a list sorted by name with Hangul-initial names first. The
 * third is the same kind of list, holding only contacts whose first phone number looks like a
 * Korean mobile number. inst creates the single instance and starts the load. loadListAsync stores
 * one callback and either replays the cached result when loadState is Done or starts a load when
 * it is NotStart. LoadTask fills the outer instance's fields in doInBackground; its listener then
 * marks the state Done and calls the current callback from onPostExecute, followed by onError when
 * errorMessage is not empty.
 */
package kr.co.sysavan.util;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

public class ContactsLoader {
    /**
     * NotStart lets startLoad run. In MakingList, a request only swaps the callback, which the
     * finished task then calls. Done lets loadListAsync answer at once.
     */
    enum LoadState {
        NotStart,
        MakingList,
        Done;
    }

    /**
     * An inner class, so each Contact is tied to a ContactsLoader instance. phoneNumber and email
     * hold the first entries of phoneNumbers and emails, and stay null when those lists are empty.
     */
    public class Contact {
        public String id;		// 연락처 primay key
        public String name;		// 연락처 이름
        public String phoneNumber;			// 연락처 전화 번호
        public String group;				// 속한 그룹
        public String email;
        public ArrayList<String> phoneNumbers = new ArrayList<String>();
        public ArrayList<String> emails = new ArrayList<String>();
    }

    public interface ContactsCallback {
        /**
         * The map passed here is the loader's own field, which a later reload clears and refills
         * in place.
         */
        void onLoadComplete(Hashtable<String, Contact> contacts,
                            ArrayList<Contact> contactList,
                            ArrayList<Contact> koreanMobileContactList);
        void onError(String errorReason);
    }

    public interface LoadCompleteListener {
        void onLoadComplete();
    }

    public class LoadTask extends AsyncTask {
        public void setListener(LoadCompleteListener listener) {
            this.listener = listener;
        }

        public void setApp(Application app) {
            this.app = app;
        }

        /**
         * Expects digits only, as loadContacts stores them. "01012345678" passes on its first
         * three digits "010". "821012345678" fails that test, then passes on "8210". Null, or a
         * value of three or fewer characters, gives false.
         */
        public boolean isKoreanMobilePhoneNumber(String num) {
            boolean isValid = false;
            if (num != null) {
                int len = num.length();
                if(len > 3) {
                    String temp = num.substring(0, 3);
                    isValid = temp.matches("01[0-9]");
                    if(isValid) return isValid;
                }
                if(len > 4) {
                    String temp = num.substring(0, 4);
                    isValid = temp.matches("821[0-9]");
                }
            }

            return isValid;
        }

        public String getErrorReason() {
            return ContactsLoader.this.errorMessage;
        }

        private boolean parseBooleanFlag(String str) {
            str = str.trim().toLowerCase();
            // Accepts "true" in any case, or "1"; anything else, including "0", is false.
            return Boolean.parseBoolean(str) || str.equalsIgnoreCase("1");
        }

        private String stripNonDigits(String text) {
            return text.replaceAll("[^0-9]", "");
        }

        /**
         * Runs on the AsyncTask worker thread. With no Application set, it returns before clearing
         * anything, leaving the previous collections and errorMessage as they were.
         */
        protected Long loadContacts(Long... unused) {
            Cursor cursor = null;

            if (app == null) {
                return null;
            }

            boolean success = true;
            errorMessage = "";
            // All three collections are cleared in place, so a callback that kept the earlier ones
            // sees them emptied; the two lists are later swapped for new ones.
            ContactsLoader.this.contactsById.clear();
            ContactsLoader.this.contacts.clear();
            ContactsLoader.this.koreanMobileContacts.clear();

            try {
                cursor = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                if (cursor != null) {
                    // Cancelling the task stops this loop after the current contact, and the
                    // contacts read so far stay in the map.
                    while (cursor.moveToNext() && !isCancelled()) {
                        Contact con = new Contact();
                        Cursor phoneCursor;

                        con.id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        con.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // Phone rows are looked up only when the HAS_PHONE_NUMBER column parses as
                        // set. The selection string joins the contact id into the query.
                        if(parseBooleanFlag(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))) {
                            // You know have the number so now query it like this
                            phoneCursor = app.getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + con.id, null, null);

                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    // Numbers are formatted for the default country and dropped if
                                    // they are emergency numbers. The rest are reduced to digits,
                                    // so "+82 10-1234-5678" becomes "821012345678".
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
                                    } else {
                                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
                                    }

                                    if (!PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                                        phoneNumber = stripNonDigits(phoneNumber);
                                        con.phoneNumbers.add(phoneNumber);
                                    }
                                }

                                phoneCursor.close();
                            }
                            if(con.phoneNumbers.size() > 0) {
                                con.phoneNumber = con.phoneNumbers.get(0);
                            }
                        }
                        // Email rows are read for every contact, whatever its phone flag, and
                        // stored as given.
                        Cursor emailCursor = app.getContentResolver()
                                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + con.id, null, null);
                        if (emailCursor != null) {
                            while (emailCursor.moveToNext()) {
                                String email = emailCursor.getString(
                                        emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                                con.emails.add(email);
                            }

                            emailCursor.close();
                        }

                        if(con.emails.size() > 0) {
                            con.email = con.emails.get(0);
                        }

                        ContactsLoader.this.contactsById.put(con.id, con);
                    }

                    cursor.close();
                }
            } catch (Exception ex) {
                // On any exception, the stack trace becomes the error, success turns false and no
                // lists are built. contactsById still keeps the contacts read before the failure.
                errorMessage = AppUtils.makeStackTrace(ex);
                success = false;
            }

            if (success && ContactsLoader.this.contactsById.size() > 0) {
                // Hashtable.values() has no defined order, so the lists rely on the sort below for
                // their order.
                for (Contact contact : ContactsLoader.this.contactsById.values()) {
                    ContactsLoader.this.contacts.add(contact);

                    // Only the first phone number decides membership. A contact with no number has
                    // a null phoneNumber and is left out.
                    if(isKoreanMobilePhoneNumber(contact.phoneNumber)) {
                        ContactsLoader.this.koreanMobileContacts.add(contact);
                    }
                }

                try {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                } catch (Exception ex) {
                    errorMessage = AppUtils.makeStackTrace(ex);
                    success = false;
                }

                if (success) {
                    try {
                        // The comparator uses String.compareTo, so "Zoe" precedes "adam". If a
                        // sort throws IllegalArgumentException, the error is recorded and the
                        // Hangul-first regrouping is skipped.
                        Collections.sort(ContactsLoader.this.contacts, new ContactNameComparator());
                        Collections.sort(ContactsLoader.this.koreanMobileContacts, new ContactNameComparator());
                    } catch (IllegalArgumentException ex) {
                        errorMessage = AppUtils.makeStackTrace(ex);
                        success = false;
                    }
                }

                if (success) {
                    // Runs after sorting because makeKoreanStyleList keeps the order within each
                    // group, so both groups stay sorted by name.
                    ContactsLoader.this.contacts = makeKoreanStyleList(ContactsLoader.this.contacts);
                    ContactsLoader.this.koreanMobileContacts = makeKoreanStyleList(ContactsLoader.this.koreanMobileContacts);
                }
            }

            return null;
        }

        /**
         * Called on the main thread through onPostExecute, after loadContacts has filled the
         * fields.
         */
        protected void finishLoad(Long l) {
            super.onPostExecute(l);

            if (listener != null) {
                listener.onLoadComplete();
            }
        }

        private Application app = null;
        private LoadCompleteListener listener = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadContacts((Long[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishLoad((Long) o);
        }
    }

    class ContactNameComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact contact1, Contact contact2) {
            int result = 0;

            // Returns 0 when either contact or either name is null, so such contacts count as
            // equal to every other one.
            if (contact1 != null && contact2 != null) {
                try {
                    if (contact1.name != null && contact2.name != null) {
                        result = contact1.name.compareTo(contact2.name);
                    }
                } catch (Exception ex) {
                }
            }

            return result;
        }
    }

    private void startLoad() {
        // Calls made in MakingList or Done do nothing, so at most one task runs at a time.
        if (loadState == LoadState.NotStart) {
            loadState = LoadState.MakingList;

            loadTask = new LoadTask();
            loadTask.setApp(AppUtils.getApp());
            loadTask.setListener(new LoadCompleteListener() {
                @Override
                public void onLoadComplete() {
                    // Done is set before the callback runs. A loadListAsync call made from inside
                    // the callback therefore gets the cached result instead of starting a new
                    // load.
                    loadState = LoadState.Done;

                    if (callback != null) {
                        callback.onLoadComplete(contactsById, contacts, koreanMobileContacts);

                        if (errorMessage.length() > 0) {
                            callback.onError(errorMessage);
                        }
                    }
                }
            });

            loadTask.execute(new Long[0]);
        }
    }

    /**
     * The first call creates the instance and starts loading at once. If AppUtils.getApp is null
     * at that moment, the task finishes with empty lists and no error.
     */
    public static ContactsLoader inst() {
        if (instance == null) {
            instance = new ContactsLoader();

            instance.startLoad();
        }

        return instance;
    }

    private static ContactsLoader instance = null;

    private Hashtable<String, Contact> contactsById = new Hashtable<String, Contact>();    // ID
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ArrayList<Contact> koreanMobileContacts = new ArrayList<Contact>();
    /**
     * Reset to "" at the start of each load that has an Application. A non-empty value triggers
     * onError after onLoadComplete.
     */
    private String errorMessage = "";
    private LoadState loadState = LoadState.NotStart;
    private LoadTask loadTask = null;

    private ContactsCallback callback = null;

    public void loadListAsync(ContactsCallback newCallback, boolean reload) {
        // A null callback replaces the current one and does nothing more, so a running load then
        // finishes without notifying anyone.
        callback = newCallback;

        if(callback != null) {
            // reload is honored only once a load is Done; during MakingList, the running load is
            // kept.
            if (reload && loadState == LoadState.Done) {
                loadState = LoadState.NotStart;
            }

            if (loadState == LoadState.Done) {
                callback.onLoadComplete(contactsById, contacts, koreanMobileContacts);

                if (errorMessage.length() > 0) {
                    callback.onError(errorMessage);
                }
            } else if (loadState == LoadState.NotStart) {
                startLoad();
            }
        }
    }

    /**
     * Returns a new list, and the order within each group follows sourceList.
     */
    public ArrayList<Contact> makeKoreanStyleList(ArrayList<Contact> sourceList) {
        ArrayList<Contact> koreans = new ArrayList<Contact>();
        ArrayList<Contact> etcs = new ArrayList<Contact>();

        for (Contact contact : sourceList) {
            // Names whose first char sorts from '가' on go first, then the rest in sorted order; an
            // empty or null name goes with the rest.
            if (!TextUtils.isEmpty(contact.name) && contact.name.charAt(0) >= '가') {
                koreans.add(contact);
            } else {
                etcs.add(contact);
            }
        }

        koreans.addAll(etcs);

        return koreans;
    }
}
