/*
 * Imports the rows selected in ImportContactsAdapter into ContactsCacheDatabase for the activity's
 * target buddy, while a modal progress dialog counts them. The constructor builds the dialog and
 * reads the selected count, and onPreExecute shows it. doInBackground refreshes each selected
 * entry's photo from the contacts provider and sorts the entries into rows to update and rows to
 * insert. onPostExecute closes the dialog and finishes the activity. ImportKeyListener can set the
 * cancelled flag, after which the remaining entries are skipped and nothing is written.
 */
package com.zalralix.family.assistant.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class ImportContactsTask extends AsyncTask {
    
    private int totalCount = 0;
    private Context context = null;
    /**
     * Set on the UI thread by ImportKeyListener and polled by doInBackground; setting it does not
     * cancel the AsyncTask itself.
     */
    boolean cancelled = false;
    private Activity hostActivity = null;
    final ImportContactsActivity activity;
    
    // dialog component
    private TextView titleView = null;
    private TextView countView = null;
    private ProgressBar progressBar = null;
    
    public ImportContactsTask(final ImportContactsActivity activity, final Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        context = hostActivity;
        // Read once at construction, so selection changes after this point are not reflected in
        // the dialog's totals.
        totalCount = ImportContactsAdapter.getSelectedCount();
        cancelled = false;
        
        // init the progress dialog
        activity.progressDialog = new ProgressDialog(context);
        activity.progressDialog = new Dialog(activity, R.style.FullHeightDialog);
        activity.progressDialog.setContentView(R.layout.contact_send_progress_dialog);
        // The dialog cannot be cancelled by the system, so the back key acts only through
        // ImportKeyListener.
        activity.progressDialog.setCancelable(false);
        
        // set the dialog title
        titleView = (TextView) activity.progressDialog.findViewById(R.id.contact_send_progress_dialog_title);
        titleView.setText(R.string.sc_import_contacts);
        
        // set the dialog message
        countView = (TextView) activity.progressDialog.findViewById(R.id.contact_send_progress_dialog_count);
        countView.setText("0/" + totalCount);
        
        progressBar = (ProgressBar) activity.progressDialog.findViewById(R.id.contact_send_progress_dialog_progressbar);
        activity.progressDialog.setOnKeyListener(new ImportKeyListener(this));
        
    }
    
    @Override
    protected final Object doInBackground(final Object... array) {
       
        int count = 0;    // count the progress
        Long contact_id = null;     //contact id
        Cursor phoneCursor = null;  // phone number's cursor
        ContentResolver contentResolver = activity.getContentResolver();
        byte[] contactPhoto = null;
        Bitmap img = null;
        ImportContactsActivity.log("id.length:"+ImportContactsAdapter.getSelectionMap().size());
        // With no candidates nothing is stored, but onPostExecute still dismisses the dialog and
        // finishes the activity.
        if ( activity.candidateList == null || activity.candidateList.isEmpty() ) {
            return null;
        }
        
        ContactsCacheDatabase dbHandler = new ContactsCacheDatabase(activity);
        // Unsent cached rows for this buddy are loaded once and decide whether each selected entry
        // replaces an existing row or becomes a new one.
        final List unsentContacts = dbHandler.getUnsentContacts(activity.targetJid);
        List contactsList_update = new ArrayList();
        List contactsList_insert = new ArrayList();
        boolean isSame = false;
        
        // The loop walks selection map positions, which also index candidateList, so the map and
        // the list must describe the same rows in the same order.
        for (int i = 0; i < ImportContactsAdapter.getSelectionMap().size(); i++) {
            // Cancelled iterations continue instead of breaking, so the remaining positions are
            // passed over without doing any work.
            if ( cancelled ) {
                continue;
            }
            if (((Boolean) ImportContactsAdapter.getSelectionMap().get(i)) == false) {
                continue;
            }
            if ( isCancelled() ) {
                continue;
            }
            
            ContactEntry cEntry = (ContactEntry) activity.candidateList.get(i);
            // Entry 0 keeps the photo it already has. Every other entry's photo is replaced by the
            // matching device contact's photo, or by null if its number matches no contact.
            if ( i > 0 ) {
            	contactPhoto = null;
            	phoneCursor = contentResolver.query(Uri.parse("content://com.android.contacts/data/phones/filter/" + cEntry.number), null, null, null, null);
                if (phoneCursor.getCount() > 0) {
                    phoneCursor.moveToFirst();
                    contact_id = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
                    ImportContactsActivity.log("photo by uri is:" + contactPhotoUri);
                    InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
                    img = BitmapFactory.decodeStream(photoStream);
                    contactPhoto = ImageUtil.bitmapToBytes(img);
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                phoneCursor.close();
                cEntry.photo = contactPhoto;
            }
            
            // Stored entries start as unsent, with time 0, and checked.
            cEntry.setSent(false);
            cEntry.timeSent = 0;
            cEntry.setChecked(true);
            
            if ( unsentContacts != null && unsentContacts.size() > 0 ) {
            	for ( int j = 0; j < unsentContacts.size(); j++ ) {
                	ContactEntry contact = (ContactEntry) unsentContacts.get(j);
                	// A cached unsent row that counts as the same contact but has a different id
                	// lends that id to this entry, so updateContacts overwrites that row instead
                	// of inserting a new one.
                	if ( ImportContactsActivity.isSameContact(contact, cEntry) && contact.id != cEntry.id ) {
                            cEntry.id = contact.id;
                            isSame= true;
                            break;
                    }
                }
            }
            if ( isSame ) {
            	contactsList_update.add(cEntry);
            	isSame = false;
            } else {
            	contactsList_insert.add(cEntry);
            	// Adding the new entry to the comparison list lets later selections in this run be
            	// matched against it too.
            	unsentContacts.add(cEntry);
            }
            
            // count is post-incremented, so the first update reports 0; with 4 selected the
            // updates are 0, 1, 2 and 3, ending at 3/4 and 75%.
            publishProgress(new Integer[] { count++ });
        }
        
        // Both writes are skipped after cancellation, so a cancelled import leaves the cache
        // unchanged.
        if ( !cancelled && !isCancelled() ) {
        	// Each list is written in its own transaction, so a failure in one does not roll back
        	// the other.
        	dbHandler.insertContacts(contactsList_insert);
        	dbHandler.updateContacts(contactsList_update);
        }
        
        return null;
    }
    
    
    @Override
    protected final void onCancelled() {
    }
    
    /**
     * Runs after normal completion and after a back-key cancel alike, because the flag does not
     * cancel the AsyncTask.
     */
    @Override
    protected final void onPostExecute(final Object o) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        activity.finish();
    }
    
    @Override
    protected final void onPreExecute() {
        activity.progressDialog.show();
    }
    
    @Override
    protected final void onProgressUpdate(final Object... array) {
        final Integer[] progress = (Integer[]) array;
        // The percentage uses integer division, e.g. progress 2 of 3 gives 66.
        if (activity.progressDialog != null) {
            // update the progress
            progressBar.setProgress(progress[0] * 100 / totalCount);
            
            // update the message
            countView.setText(progress[0] + "/" + totalCount);
        }
    }
}
