/*
 * Reads and writes rows of the families table through the app's content resolver, one row per
 * account, holding the current user's own profile and location and, for every other account,
 * roster state, presence, marks and location. Reads rebuild Buddy objects from rows; writes either
 * update the row found by account or insert a new one, and return its URI. Roster and presence
 * enums are stored as small integers. Two lazily built ordinal tables turn each enum into a case
 * number, and a switch then maps that to the stored code, so both directions agree on the codes
 * listed in getFamiliesExceptMe.
 */
package com.zalralix.family.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.AvatarStore;
import com.zalralix.family.xmpp.Buddy;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public final class FamilyContract implements BaseColumns {
    /**
     * Content URI of the families table; every query, insert and update in this class goes through
     * it.
     */
    public static final Uri familiesUri = Uri.withAppendedPath(SnsProviderHelper.baseUri, "/families");
    /**
     * Built from AssistRecordsContract's URI rather than familiesUri, so it addresses a path under
     * that other table.
     */
    public static final Uri filterUri = Uri.withAppendedPath(AssistRecordsContract.contentUri, "/filter");
    
    // Lazily built lookup tables from enum ordinals to the switch cases in addOrUpdateFamily
    private static int[] rosterTypeMap;
    private static int[] presenceTypeMap;

    /**
     * Returns a Buddy for every row whose account is not the current one, with emergency entries
     * first and then higher roster codes first. Returns null, not an empty list, if the query or
     * any column read throws.
     */
    public static List getFamiliesExceptMe() {
        SnsProviderHelper.logError("getFamilesExceptMe");
        Cursor cursor = null;
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        List buddies = new ArrayList();

        try {
            cursor = resolver.query(familiesUri,
                    null, 
                    "account!=?", 
                    new String[] { AccountHelper.getCurrentAccount() }, 
                    "emergency_type DESC, roster_type DESC");
            // If the query matched nothing, moveToFirst leaves the cursor after the last row and
            // the loop does not run, giving an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Buddy buddy = new Buddy();
                buddy.userId = cursor.getString(cursor.getColumnIndex("account"));
                buddy.vCard.setNickName(cursor.getString(cursor.getColumnIndex("name")));
                buddy.setAvatar(cursor.getBlob(cursor.getColumnIndex("photo")));
                // The birthday column travels in the vCard organization field, the same way
                // addOrUpdateMyAccount and updateFromVCard write it.
                buddy.vCard.setOrganization(cursor.getString(cursor.getColumnIndex("birthday")));
                buddy.vhash = cursor.getString(cursor.getColumnIndex("vhash"));
                // Stored roster codes are 1 both, 2 from, 3 to, 4 remove, 5 none; any other value,
                // such as -1 for a null type, reads back as null.
                switch (cursor.getInt(cursor.getColumnIndex("roster_type"))) {
                case 1:
                    buddy.rosterType = RosterPacket.ItemType.both;
                    break;
                case 2:
                    buddy.rosterType = RosterPacket.ItemType.from;
                    break;
                case 3:
                    buddy.rosterType = RosterPacket.ItemType.to;
                    break;
                case 4:
                    buddy.rosterType = RosterPacket.ItemType.remove;
                    break;
                case 5:
                    buddy.rosterType = RosterPacket.ItemType.none;
                    break;
                default:
                    buddy.rosterType = null;
                    break;
                }
                buddy.emergencyType = cursor.getInt(cursor.getColumnIndex("emergency_type"));
                // Stored presence codes are 1 available, 2 subscribe, 3 subscribed, 4 unavailable,
                // 5 unsubscribe, 6 unsubscribed, 7 error; the 0 written by markAsRemoved and the
                // -1 written for a null type both read back as null.
                switch (cursor.getInt(cursor.getColumnIndex("presence_type"))) {
                case 1:
                    buddy.presenceType = Presence.Type.available;
                    break;
                case 2:
                    buddy.presenceType = Presence.Type.subscribe;
                    break;
                case 3:
                    buddy.presenceType = Presence.Type.subscribed;
                    break;
                case 4:
                    buddy.presenceType = Presence.Type.unavailable;
                    break;
                case 5:
                    buddy.presenceType = Presence.Type.unsubscribe;
                    break;
                case 6:
                    buddy.presenceType = Presence.Type.unsubscribed;
                    break;
                case 7:
                    buddy.presenceType = Presence.Type.error;
                    break;
                default:
                    buddy.presenceType = null;
                    break;
                }
                buddy.markName = cursor.getString(cursor.getColumnIndex("contact_name"));
                buddy.setCustomAvatar(cursor.getBlob(cursor.getColumnIndex("contact_photo")));
                buddy.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                buddy.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                // Location text is parsed from the JSON that AddressRecord.toJson writes in the
                // update methods.
                buddy.location = AddressRecord.fromJson(cursor.getString(cursor.getColumnIndex("structured_location")));
                buddy.clientType = cursor.getString(cursor.getColumnIndex("peer_resource"));
                buddies.add(buddy);
                cursor.moveToNext();
            }

            return buddies;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a contact's roster, emergency, presence and location fields by account, updating the
     * existing row or inserting one; name, photo and vhash are left untouched. Returns the row
     * URI, or null if the resolver call throws.
     */
    public static Uri addOrUpdateFamily(Buddy buddy) {
        SnsProviderHelper.logError("addOrUpdateFamily");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account", buddy.userId);
        int type = -1;
        if (buddy.rosterType == null) {
            type = -1;
        } else {
            // Two-step mapping: the table gives a case number per enum constant, and the switch
            // turns it into the stored code. Example: ItemType.to has table value 2, case 2 gives
            // type 3, which getFamiliesExceptMe reads back as to.
            switch (getRosterTypeMap()[buddy.rosterType.ordinal()]) {
            // Reached for none (table value 1) and for any constant with no table entry (value 0),
            // both stored as 5.
            default:
                type = 5;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 1;
                break;
            case 5:
                type = 4;
                break;
            }
        }
        values.put("roster_type", type);
        values.put("emergency_type", buddy.emergencyType);
        // Reset so a null presence type is stored as -1 rather than reusing the roster code.
        type = -1;
        if (buddy.presenceType != null) {
            // Example: Presence.Type.unavailable has table value 2, case 2 stores 4, which reads
            // back as unavailable.
            switch (getPresenceTypeMap()[buddy.presenceType.ordinal()]) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 4;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            // Covers error (table value 7) and any presence constant absent from the table (value
            // 0), all stored as 7.
            default:
                type = 7;
                break;
            }
        }
        values.put("presence_type", type);
        values.put("latitude", buddy.latitude);
        values.put("longitude", buddy.longitude);
        values.put("structured_location", AddressRecord.toJson(buddy.location));
        Cursor cursor = null;
        Uri uri;
        try {
            // Queried first only to learn whether the account already has a row; an update alone
            // would not report the row id.
            cursor = resolver.query(familiesUri, null, "account=?", new String[] { buddy.userId }, null);
            
            if (cursor.moveToFirst()) {
                resolver.update(familiesUri, values, "account=?", new String[] { buddy.userId });
                // On update the returned URI is built from the _id of the row found by the query.
                uri = ContentUris.withAppendedId(familiesUri, cursor.getInt(cursor.getColumnIndex("_id")));
            } else {
                uri = resolver.insert(familiesUri, values);
            }
            
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Saves the current user's own nickname, birthday, vhash and avatar from a vCard into their
     * row, creating it if missing, and returns the row URI or null on failure.
     */
    public static Uri addOrUpdateMyAccount(VCard vcard, String vhash) {
        SnsProviderHelper.logError("addOrUpdateMyAccount");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        String name = vcard.getNickName();
        // Null or empty vCard fields are stored as "" rather than null.
        values.put("name", TextUtils.isEmpty(name) ? "" : name);
        String birthday = vcard.getOrganization();
        values.put("birthday", TextUtils.isEmpty(birthday) ? "" : birthday);
        values.put("vhash", vhash);
        values.put("photo", vcard.getAvatar());
        String account = AccountHelper.getCurrentAccount();
        Cursor cursor = null;
        Uri uri;
        try {
            cursor = resolver.query(familiesUri, null, "account=?", new String[] { account }, null);
            
            if (cursor.moveToFirst()) {
                resolver.update(familiesUri, values, "account=?", new String[] { account });
                uri = ContentUris.withAppendedId(familiesUri, cursor.getInt(cursor.getColumnIndex("_id")));
            } else {
                // The account column is only needed on insert; on update the where clause already
                // identifies the row.
                values.put("account", account);
                uri = resolver.insert(familiesUri, values);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the current user's stored name, photo, birthday and vhash into AvatarStore; if the
     * user has no row yet, nothing is stored. Failures are printed and swallowed.
     */
    public static void loadFamilyDetails() {
        SnsProviderHelper.logError("getFamilesExceptMe");
        Cursor cursor = null;
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        
        try {
            cursor = resolver.query(familiesUri,
                    new String[] { "name", "photo", "birthday", "vhash" }, 
                    "account=?", 
                    new String[] { AccountHelper.getCurrentAccount() }, 
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    AvatarStore.storeAvatarInfo(
                            cursor.getBlob(cursor.getColumnIndex("photo")), 
                            cursor.getString(cursor.getColumnIndex("name")), 
                            cursor.getString(cursor.getColumnIndex("birthday")), 
                            cursor.getString(cursor.getColumnIndex("vhash")));
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites the vCard fields of the row for the given account. Returns -1 for a null vCard,
     * otherwise the number of rows updated, which is 0 if the account has no row because this
     * method never inserts.
     */
    public static int updateFromVCard(VCard vcard, String account, String vhash) {
        SnsProviderHelper.logError("updateFamilyVCard: account=" + account);
        int result = -1;
        if (vcard != null) {
            ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            String name = vcard.getNickName();
            values.put("name", TextUtils.isEmpty(name) ? "" : name);
            String birthday = vcard.getOrganization();
            values.put("birthday", TextUtils.isEmpty(birthday) ? "" : birthday);
            values.put("photo", vcard.getAvatar());
            values.put("vhash", vhash);
            if (values.size() > 0) {
                result = resolver.update(familiesUri, values,  "account=?", new String[] {account});
            }
            SnsProviderHelper.logError("updateFamilyVCard: result=" + result);
        }
        return result;
    }
    
    /**
     * Updates only the location columns of the row for myInfo.userId and returns the number of
     * rows changed; resolver exceptions are not caught here.
     */
    public static int updateLocation(Buddy myInfo) {
        SnsProviderHelper.logError("updateFamilyLocation: XmppBuddyInfo=" + myInfo);
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("latitude", myInfo.latitude);
        values.put("longitude", myInfo.longitude);
        values.put("structured_location", AddressRecord.toJson(myInfo.location));
        int result = resolver.update(familiesUri, values,  "account=?", new String[] { myInfo.userId });
        SnsProviderHelper.logError("updateFamilyLocation: result=" + result);
        return result;
    }

    /**
     * Marks a contact as removed without deleting its row: roster code 4 reads back as remove and
     * presence code 0 reads back as null.
     */
    public static int markAsRemoved(String account) {
        SnsProviderHelper.logError("makeFamilyAsRm");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("roster_type", 4);
        values.put("presence_type", 0);
        return resolver.update(familiesUri, values, "account=?", new String[] { account });
    }

    /**
     * Stores the peer resource string for an account. Returns the updated row count, or 0 when the
     * update throws.
     */
    public static int updatePeerResource(String account, String peerResource) {
        SnsProviderHelper.logError("addOrUpdateFamily");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("peer_resource", peerResource);
        int result = 0;
        try {
            result = resolver.update(familiesUri, values, "account=?", new String[] { account });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the local display name and photo for a contact. Only a non-null name and a non-empty
     * photo are written, so passing null leaves that column as it was. Returns -1 for an empty
     * account.
     */
    public static int updateMarkInfo(String account, String name, byte[] photo) {
        SnsProviderHelper.logError("updateFamilyMarkInfo");
        if (!TextUtils.isEmpty(account)) {
            ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            if (name != null) {
                values.put("contact_name", name);
            }
            if (photo != null && photo.length > 0) {
                values.put("contact_photo", photo);
            }
            
            return resolver.update(familiesUri, values, "account= ?", new String[] { account });
        }
        return -1;
    }

    /**
     * Saves the current user's coordinates and address, inserting their row if needed, and returns
     * the row URI or null on failure.
     */
    public static Uri addOrUpdateMyLocation(double lat, double lng, AddressRecord address) {
        SnsProviderHelper.logError("addOrUpdateMyLocation");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("structured_location", AddressRecord.toJson(address));
        // The in-memory location text is updated before the database write, so it changes even if
        // the write fails. Parts are joined without separators, and empty parts are dropped; a
        // province, no city and a district give province followed directly by district.
        AvatarStore.currentUser.locationText = (TextUtils.isEmpty(address.province) ? "" : address.province)
                + (TextUtils.isEmpty(address.city) ? "" : address.city)
                + (TextUtils.isEmpty(address.district) ? "" : address.district);
        String account = AccountHelper.getCurrentAccount();
        Cursor cursor = null;
        Uri uri;
        try {
            cursor = resolver.query(familiesUri, null, "account=?", new String[] { account }, null);
            
            if (cursor.moveToFirst()) {
                resolver.update(familiesUri, values, "account=?", new String[] { account });
                uri = ContentUris.withAppendedId(familiesUri, cursor.getInt(cursor.getColumnIndex("_id")));
            } else {
                values.put("account", account);
                uri = resolver.insert(familiesUri, values);
            }
            
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears a contact's custom photo by writing an empty string, not null. Returns the updated
     * row count, or -1 for an empty account.
     */
    public static int clearAvatar(String account) {
        SnsProviderHelper.logError("deleteFamilyMarkAvatar");
        int result = -1;
        if (!TextUtils.isEmpty(account)) {
            ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("contact_photo", "");
            result = resolver.update(familiesUri, values, "account= ?", new String[] { account });
        }
        return result;
    }
    
    /**
     * Builds the roster ordinal table once and caches it in a static field. Constants missing at
     * run time raise NoSuchFieldError, which is caught so their slot stays 0 and lands in the
     * default case of addOrUpdateFamily.
     */
    private static int[] getRosterTypeMap() {
        int[] map = rosterTypeMap;
        if (map == null) {
            map = new int[RosterPacket.ItemType.values().length];
            try {
                map[RosterPacket.ItemType.both.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }

            try {
                map[RosterPacket.ItemType.from.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[RosterPacket.ItemType.none.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[RosterPacket.ItemType.remove.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[RosterPacket.ItemType.to.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            // Published only after being filled; a racing thread that reads null builds an
            // identical table of its own.
            rosterTypeMap = map;
        }
        
        return map;
    }
    
    /**
     * Builds the presence ordinal table once in the same way; the values 1 to 7 are case numbers
     * for addOrUpdateFamily, not the stored codes.
     */
    private static int[] getPresenceTypeMap() {
        int[] map = presenceTypeMap;
        if (map == null) {
            map = new int[Presence.Type.values().length];
            try {
                map[Presence.Type.available.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.error.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.subscribe.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.subscribed.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.unavailable.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.unsubscribe.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            
            try {
                map[Presence.Type.unsubscribed.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            presenceTypeMap = map;
        }
        
        return map;
    }
}
