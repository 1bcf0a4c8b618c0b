/*
 * Loads device contacts on a background thread from the contacts Data table and hands a merged,
 * ordered list to a listener. loadContacts reads one row per data item sorted by sort_key, treats
 * each run of consecutive rows with the same display name as a group, and builds one ContactInfo
 * per contact id through fillContactFromCursor. Each finished group goes to mergeAndSort, which
 * drops empty entries, folds together entries that share a phone or email, and places the
 * survivors so that lettered names stay ahead of the "#" block. The hashIndex field carries the
 * start of that block from one mergeAndSort call to the next, and is reset under the instance lock
 * when each load starts.
 */
package com.meltavex.estate.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meltavex.estate.deprecate.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactManager {

    /**
     * Position in the result list of the first entry labelled "#", or -1 while none has been
     * placed; successive mergeAndSort calls within one load share it.
     */
    private int hashIndex = -1;

    /**
     * Treats null, or a contact with no display name and no phones or emails, as empty.
     */
    private static boolean isEmptyContact(ContactInfo contactInfo) {
        if (contactInfo == null)
            return true;

        return TextUtils.isEmpty(contactInfo.displayName) && contactInfo.phoneList.isEmpty() && contactInfo.emailList.isEmpty();
    }

    /**
     * Works on the single name group held in map: the key is the display name shared by every
     * entry, and loadContacts keeps exactly one key in the map when it calls this. Surviving
     * entries are inserted into returnList, then the group list is cleared.
     */
    protected void mergeAndSort(List<ContactInfo> returnList, Map<String, List<ContactInfo>> map) {
        String name = map.keySet().iterator().next();
        List<ContactInfo> mapTemp = map.get(name);

        // Removes empty contacts in place; stepping i back after a removal keeps the loop from
        // skipping the element that shifted into slot i.
        if (mapTemp != null && mapTemp.size() > 0) {
            for (int i = 0; i < mapTemp.size(); i++) {
                if (isEmptyContact(mapTemp.get(i))) {
                    mapTemp.remove(mapTemp.get(i));
                    i--;
                }
            }
        }

        // Compares each entry with every earlier one. The first earlier entry that shares a phone
        // number, or failing that an email address, absorbs it, and the later entry is removed.
        // Numbers compare as the stripped strings built by fillContactFromCursor, so "+1 555" and
        // "+1555" match.
        if (mapTemp.size() > 1) {
            for (int i = 1; i < mapTemp.size(); i++) {
                ContactInfo contactUser = mapTemp.get(i);
                boolean isDelete = false;
                for (int j = 0; j < i; j++) {
                    ContactInfo tempInfo = mapTemp.get(j);
                    boolean isSame = false;

                    for (ContactInfo.ContactPhone phone : contactUser.phoneList) {
                        for (ContactInfo.ContactPhone phone2 : tempInfo.phoneList) {
                            if (phone.phone.equals(phone2.phone)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (isSame)
                            break;
                    }

                    if (!isSame) {
                        for (ContactInfo.ContactEmail email : contactUser.emailList) {
                            for (ContactInfo.ContactEmail email2 : tempInfo.emailList) {
                                if (email.email.equals(email2.email)) {
                                    isSame = true;
                                    break;
                                }
                            }
                        }
                    }

                    // On a match the earlier entry survives but takes the id and names of
                    // whichever has the larger contact id; for example, merging id 42 into id 17
                    // leaves the survivor with id 42 and contact 42's name fields. Phones and
                    // emails it lacks are then appended.
                    if (isSame) {
                        isDelete = true;
                        // merge
                        if (contactUser.id > tempInfo.id) {
                            tempInfo.id = contactUser.id;
                            tempInfo.displayName = contactUser.displayName;
                            tempInfo.firstName = contactUser.firstName;
                            tempInfo.lastName = contactUser.lastName;
                        }
                        for (ContactInfo.ContactPhone phone : contactUser.phoneList) {
                            boolean isExistPhone = false;
                            for (ContactInfo.ContactPhone phone2 : tempInfo.phoneList) {
                                if (phone.phone.equals(phone2.phone)) {
                                    isExistPhone = true;
                                }
                            }
                            if (!isExistPhone) {
                                tempInfo.phoneList.add(phone);
                            }
                        }
                        for (ContactInfo.ContactEmail email : contactUser.emailList) {
                            boolean isExistEmail = false;
                            for (ContactInfo.ContactEmail email2 : tempInfo.emailList) {
                                if (email.email.equals(email2.email))
                                    isExistEmail = true;
                            }
                            if (!isExistEmail) {
                                tempInfo.emailList.add(email);
                            }
                        }
                        // Stops at the first matching earlier entry, so each contact is merged
                        // into only one other.
                        break;
                    }
                }

                // Removes by index, then steps i back so the next entry is not skipped.
                if (isDelete) {
                    mapTemp.remove(i);
                    i--;
                }
            }
        }

        // sort
        mapTemp = map.get(name);
        // With no "#" entry placed yet, each survivor is appended, and the first "#" entry fixes
        // hashIndex. After that, lettered entries are inserted at hashIndex and push it forward,
        // which keeps them ahead of the "#" block in arrival order. Unnamed "#" entries go to the
        // end. Named "#" entries go before the first later entry that is unnamed or whose name
        // sorts after theirs by String.compareTo.
        if (mapTemp.size() > 0) {
            for (ContactInfo contactInfo : mapTemp) {
                // A contact with no name goes into the "#" block whatever label it had before.
                if (TextUtils.isEmpty(contactInfo.displayName))
                    contactInfo.label = "#";

                if (hashIndex > -1) {
                    if ("#".equals(contactInfo.label)) {
                        if (TextUtils.isEmpty(contactInfo.displayName)) {
                            returnList.add(contactInfo);
                        } else {
                            int index = hashIndex;
                            // Example: with [Anna, Carl, 1Bob] and hashIndex 2, the scan for
                            // "0Zed" starts at 2, and "1Bob".compareTo("0Zed") > 0 stops it,
                            // giving [Anna, Carl, 0Zed, 1Bob]. "2Dan" would pass 1Bob and be added
                            // at 3.
                            while (index < returnList.size() && !TextUtils.isEmpty(returnList.get(index).displayName) && returnList.get(index).displayName.compareTo(contactInfo.displayName) <= 0) {
                                index++;
                            }
                            returnList.add(index, contactInfo);
                        }
                    } else {
                        // Inserting at hashIndex and then incrementing it keeps hashIndex pointing
                        // at the first "#" entry.
                        returnList.add(hashIndex, contactInfo);
                        hashIndex++;
                    }
                } else {
                    returnList.add(contactInfo);
                    if ("#".equals(contactInfo.label))
                        hashIndex = returnList.size() - 1;
                }
            }
        }

        // Empties the group list once its contacts have been placed; loadContacts replaces the map
        // itself when the next group starts.
        map.get(name).clear();
    }

    /**
     * Copies one Data row into contactInfo by its mime type: structured name, email or phone. A
     * row of any other type leaves contactInfo unchanged. The int parameters are column indexes in
     * data.
     */
    protected void fillContactFromCursor(Context context, ContactInfo contactInfo, Cursor data, int mimetype, int dataversion, int data1, int data2, int data3) {
        String name_local = data.getString(mimetype);
        if ("vnd.android.cursor.item/name".equals(name_local)) {
            String name = data.getString(data1);
            // A name row replaces the current name only when its DATA_VERSION is at least the
            // recorded nameVersion. Among several name rows for one contact, the highest version
            // wins, and a tie goes to the later row.
            if (name != null && !TextUtils.isEmpty(name.trim()) && data.getInt(dataversion) >= contactInfo.nameVersion) {
                contactInfo.displayName = name.trim();
                contactInfo.nameVersion = data.getInt(dataversion);
                // Splits at the first space: "mary ann smith" gives firstName "mary" and lastName
                // "ann smith". A single word becomes firstName with an empty lastName.
                int i = contactInfo.displayName.indexOf(" ");
                if (i > -1) {
                    contactInfo.firstName = contactInfo.displayName.substring(0, i).trim();
                    contactInfo.lastName = contactInfo.displayName.substring(i, contactInfo.displayName.length()).trim();
                } else {
                    contactInfo.firstName = contactInfo.displayName;
                    contactInfo.lastName = "";
                }
                // The label is the uppercased first character when it is an ASCII letter and "#"
                // otherwise, so "émile" and "3rd Street" both get "#".
                String label = contactInfo.displayName.substring(0, 1);
                if (label.matches("[a-zA-Z]")) {
                    contactInfo.label = label.toUpperCase();
                } else {
                    contactInfo.label = "#";
                }
            }
        } else if ("vnd.android.cursor.item/email_v2".equals(name_local)) {
            String email = data.getString(data1);
            // Emails longer than 50 characters after trimming, or not matching the pattern, are
            // ignored; the trimmed form is what gets stored.
            if (!TextUtils.isEmpty(email) && email.trim().length() <= 50) {
                Pattern p = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
                if (p.matcher(email.trim()).matches()) {
                    ContactInfo.ContactEmail contactEmail = new ContactInfo.ContactEmail();
                    contactEmail.email = email.trim();

                    int dataTypeInt = data.getInt(data2);
                    String dataLabel = "";
                    // Type 0 is the custom type, whose own text label sits in DATA3; other types
                    // map to the platform's localized label resource.
                    if (dataTypeInt != 0) {
                        int resid = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(dataTypeInt);
                        dataLabel = context.getResources().getString(resid);
                    } else {
                        dataLabel = data.getString(data3);
                    }
                    // A label that is empty or longer than 20 characters after trimming is not
                    // stored, so the email keeps its default label.
                    if (!TextUtils.isEmpty(dataLabel) && dataLabel.trim().length() <= 20) {
                        contactEmail.label = dataLabel;
                    }

                    contactInfo.emailList.add(contactEmail);
                }
            }
        } else if ("vnd.android.cursor.item/phone_v2".equals(name_local)) {
            String phone = data.getString(data1);
            if (!TextUtils.isEmpty(phone)) {
                phone = phone.trim();
                StringBuffer number = new StringBuffer();
                // Keeps digits, plus a '+' only in the first position, so "+1 (555) 010-9999"
                // becomes "+15550109999".
                for (int i = 0; i < phone.trim().length(); i++) {
                    if ((i == 0 && phone.charAt(i) == '+') || Character.isDigit(phone.charAt(i))) {
                        number.append(phone.charAt(i));
                    }
                }

                // Numbers longer than 20 characters after stripping are dropped; labels follow the
                // same rules as for emails.
                if (number.length() <= 20) {
                    ContactInfo.ContactPhone contactPhone = new ContactInfo.ContactPhone();
                    contactPhone.phone = number.toString();

                    int dataTypeInt = data.getInt(data2);
                    String dataLabel = "";
                    if (dataTypeInt != 0) {
                        int resid = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(dataTypeInt);
                        dataLabel = context.getResources().getString(resid);
                    } else {
                        dataLabel = data.getString(data3);
                    }

                    if (!TextUtils.isEmpty(dataLabel) && dataLabel.trim().length() <= 20) {
                        contactPhone.label = dataLabel;
                    }

                    contactInfo.phoneList.add(contactPhone);
                }
            }
        }
    }

    /**
     * Starts a new thread on each call and returns at once; a non-null listener receives the list
     * on that background thread, not on the caller's thread.
     */
    public void loadContacts(@NonNull final Context context, final String query, final IContactOptionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactInfo> returnList = new ArrayList<>();
                // Locking the instance stops two loads from using hashIndex at once; the listener
                // call sits outside the lock.
                synchronized (ContactManager.this) {
                hashIndex = -1;
                //1.get all contacts(input name)
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA_VERSION, "sort_key", ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3};

                String selection = null;
                String[] selectionArgs = null;
                // An empty or null query loads every contact; otherwise the display name must
                // start with the query. If the query contains '%', each '%' is escaped with '/';
                // otherwise, if it contains '_', each '_' is escaped. For example, "50%" becomes
                // "50/%%".
                if (!TextUtils.isEmpty(query)) {
                    if (query.indexOf("%") >= 0) {
                        selection = ContactsContract.PhoneLookup.DISPLAY_NAME + " like ? ESCAPE '/'";
                        selectionArgs = new String[]{query.replaceAll("%", "/%") + "%"};
                    } else if (query.indexOf("_") >= 0) {
                        selection = ContactsContract.PhoneLookup.DISPLAY_NAME + " like ? ESCAPE '/'";
                        selectionArgs = new String[]{query.replaceAll("_", "/_") + "%"};
                    } else {
                        selection = ContactsContract.PhoneLookup.DISPLAY_NAME + " like ?";
                        selectionArgs = new String[]{query + "%"};
                    }
                }
                // The grouping below treats each run of consecutive rows with the same display
                // name as one group, so this sort order decides those runs.
                String sortOrder = "sort_key";

                Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                // The finally block closes the cursor even if reading a row throws.
                try {
                int index_id = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int index_display_name = cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                int index_data_version = cur.getColumnIndex(ContactsContract.Data.DATA_VERSION);
                int index_mimetype = cur.getColumnIndex(ContactsContract.Data.MIMETYPE);
                int index_data1 = cur.getColumnIndex(ContactsContract.Data.DATA1);
                int index_data2 = cur.getColumnIndex(ContactsContract.Data.DATA2);
                int index_data3 = cur.getColumnIndex(ContactsContract.Data.DATA3);
                Map<String, List<ContactInfo>> map = new HashMap<>();
                while (cur.moveToNext()) {
                    String display_name = cur.getString(index_display_name);
                    int contactID = cur.getInt(index_id);

                    // For a row with the current group's name, find the ContactInfo for this
                    // contact id or start a new one, then add this row's data to it.
                    if (map.containsKey(display_name)) {
                        List<ContactInfo> mapTemp = map.get(display_name);

                        boolean isExist = false;
                        ContactInfo temp = null;
                        for (ContactInfo contactUser : mapTemp) {
                            if (contactID == contactUser.id) {
                                isExist = true;
                                temp = contactUser;
                                break;
                            }
                        }

                        if (!isExist) {
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.id = cur.getInt(index_id);
                            // A new contact starts in the "#" block unless a label is already set;
                            // a later name row replaces that label.
                            if (TextUtils.isEmpty(contactInfo.label))
                                contactInfo.label = "#";
                            mapTemp.add(contactInfo);
                            temp = contactInfo;
                        }
                        fillContactFromCursor(context, temp, cur, index_mimetype, index_data_version, index_data1, index_data2, index_data3);
                    } else {
                        // A new name closes the previous group, which is merged and placed before
                        // a fresh single-key map starts, so the map never holds more than one
                        // name.
                        if (!map.isEmpty()) {
                            mergeAndSort(returnList, map);
                        }

                        map = new HashMap<>();
                        List<ContactInfo> list = new ArrayList<>();
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.id = cur.getInt(index_id);
                        if (TextUtils.isEmpty(contactInfo.label))
                            contactInfo.label = "#";
                        fillContactFromCursor(context, contactInfo, cur, index_mimetype, index_data_version, index_data1, index_data2, index_data3);
                        list.add(contactInfo);
                        map.put(display_name, list);
                    }
                }

                // Flushes the last group, which no later change of name would trigger.
                if (!map.isEmpty())
                    mergeAndSort(returnList, map);
                } finally {
                    cur.close();
                }
                }

                if (listener != null) {
                    listener.onContactsLoaded(returnList);
                }
            }
        }).start();
    }

    public interface IContactOptionListener {
        void onContactsLoaded(List<ContactInfo> preList);
    }
}
