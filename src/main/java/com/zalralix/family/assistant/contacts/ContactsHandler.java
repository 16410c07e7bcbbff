/*
 * Writes contacts received as one delimited string into the device address book through the
 * contacts provider. importContacts splits the string into entries and calls deleteExistingContact
 * to remove a contact with the same name and number. It then inserts a new raw contact with the
 * name, a mobile number and an optional Base64 photo, as one batch per entry. It returns the index
 * carried by the last well-formed entry, or -1 when no context is available, no entry parses, or a
 * batch fails.
 */
package com.zalralix.family.assistant.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

import java.util.ArrayList;

public final class ContactsHandler {
	
	private Context context = null;

	public ContactsHandler() {
		this.context = FamilyApplication.getInstance().getApplicationContext();
	}
	
	/**
	 * Looks up contacts whose phone number matches userNumber and deletes the raw contacts of the
	 * first one whose display name equals userName exactly. Errors are only logged, and the result
	 * is false on every path; importContacts ignores it.
	 */
	private boolean deleteExistingContact(String userName,String userNumber){
		
	        if(userName == null || userNumber == null)  
	            return false;
	        
	        Cursor cursor = null;
	        try  
	        {  
	        	// An empty number runs no lookup and deletes nothing.
	        	if (userNumber.length() != 0) {
	        		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(userNumber));
	        		cursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID}, null, null, null);
	        		while(cursor.moveToNext()){  
	        			if(userName.contentEquals(cursor.getString(0))){  
	        				Log.v("ContactsHandler", "Contact exists! " + userName + ":" + userNumber); 
	        				// Column 1 is the lookup row's _ID, used as CONTACT_ID so that every
	        				// raw contact belonging to that contact is removed.
	        				String[] whereArgs = new String[] { cursor.getString(1) }; 
	        				context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + " =?", whereArgs);  
	        				
	        				break;  
	        			}  
	        		}
	        	}
	    	}  
	        catch(Exception e)  
	        {  
	        	Log.v("ContactsHandler", e.toString());  
	        }  
	        finally
	        {
	        	if (cursor != null)
	        		cursor.close();
	        }
	        
	        return false;  
	}

	
	/**
	 * Parses entries separated by ';', each holding name:number:photo:index; e.g.
	 * "Ann:555:null:3;Bob:777:null:4" imports two contacts without photos and returns 4. Entries
	 * with fewer than four fields or a non-integer index are skipped, and an empty string yields
	 * one empty entry and so returns -1. A failing batch returns -1 at once, leaving contacts from
	 * earlier entries already written.
	 */
	public final int importContacts(String contactsInfo) {
		
		
		
		int contactsNumber = 0;
		int transIndex = -1;
		
		if ( context == null ) {
			if ( FamilyApplication.isDebug ) {
	    		// log
	    		Log.e("ContactsHandler", "context is null.");
	    	}
			return transIndex;
		}
		
		String[] aryInfo = contactsInfo.split("\\;");
		contactsNumber = aryInfo.length;
		
		Log.v("ContactsHandler", "contacts number is " + contactsNumber);
		String name = null;
		String number = null;
		String photo = null;
		
		for(int i=0;i<contactsNumber;i++){
			String []indInfo = aryInfo[i].split("\\:");
			
			if (indInfo.length < 4) {
				Log.v("ContactsHandler", "contacts entry " + i + " is incomplete");
				continue;
			}
			
			int entryIndex;
			try {
				// The index is parsed before any write, so a malformed entry changes nothing in
				// the address book.
				entryIndex = Integer.parseInt(indInfo[3].trim());
			} catch (NumberFormatException e) {
				Log.v("ContactsHandler", e.toString());
				continue;
			}
			
			Log.v("ContactsHandler", "contacts name is " + indInfo[0]);
			Log.v("ContactsHandler", "contacts number is " + indInfo[1]);
			Log.v("ContactsHandler", "contacts photo is " + indInfo[2]);
			Log.v("ContactsHandler", "contacts transIndex is " + indInfo[3]);
			//Last transIndex is our index
			transIndex = entryIndex;
			
			name = indInfo[0];
			number = indInfo[1];
			photo = indInfo[2];
			
			// Removing a same-named contact with this number first keeps a repeated import from
			// leaving duplicates.
			deleteExistingContact(name,number);
			
			// Operations run in list order. The raw contact insert must stay first, because every
			// data row takes its RAW_CONTACT_ID by back reference to the result at index 0.
			ArrayList<ContentProviderOperation> contacts = new ArrayList<ContentProviderOperation>();      

			//Add a raw contact in the local phone account
			contacts.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
			.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "Local Phone Account")
			.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone")
			.build());  		                   

			if(name != null){
			contacts.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			//Contact id is at position 0
			.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)      
			.build());
			}

			//Add contact number
			if(number != null){
			contacts.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			//Contact id is at position 0
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
			.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
			.build());
			}
			
			// The literal text "null" marks an entry without a photo. A photo that is not valid
			// Base64 is logged, and the contact is still imported without it.
			if(photo != null&&(!"null".equals(photo))){
				
				byte photobyte[] = null;
				try {
					photobyte = Base64.decode(photo, Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					Log.v("ContactsHandler", e.toString());
				}
				
				if (photobyte != null) {
				contacts.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photobyte).build());
				}
						
			}
			
			try  
	        {  
	        	
				// Each entry is applied as its own batch, so a failure here does not undo entries
				// written by earlier iterations.
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contacts);  
	        }  
	        catch(Exception e)  
	        {  
	        	Log.v("ContactsHandler", e.toString());  
	        	return -1;
	        }  

		}
		
		return transIndex;
	}
	
		
}
