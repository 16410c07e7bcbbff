/*
 * Loads phone contacts through a CursorLoader sorted by display name. Each contact becomes a
 * ContactEntry carrying the target JID from the intent, and an entry for the user goes on top.
 * Selection lives in ImportContactsAdapter's static map: row taps and the select-all toggle update
 * it and the count label. A data set observer enables the import button once the adapter has rows.
 * Pressing it runs ImportContactsTask, which is cancelled in onDestroy if still running. The
 * incoming checked_num counts toward the 10000 limit.
 */
package com.zalralix.family.assistant.contacts;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseListActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.xmpp.AvatarStore;

import java.util.ArrayList;
import java.util.List;

public class ImportContactsActivity extends BaseListActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,android.view.View.OnClickListener{
	
	Dialog progressDialog;
	TextView contactNumberView;
	public ListView listView;
	View importButton;
	View cancelButton;
	ImageView leftImage;
	
	List candidateList = new ArrayList();
	ArrayList contactList;
	
	ImportContactsAdapter adapter;
    int checkedNum = 0;
    private boolean allSelected = false;
	private ImportContactsTask importTask = null;
    private TextView selectAllText;
    private ContactEntry selfContact;
    
    String targetJid;
	
	// Two entries are the same contact when buddy, name and number all match
	static boolean isSameContact(ContactEntry first, ContactEntry second)
	{
	  // Any null field on first throws NullPointerException; a null field on second only yields
	  // false.
	  return first.buddyId.equals(second.buddyId) && first.name.equals(second.name)
	      && first.number.equals(second.number);
	}
	
	static void log(String paramString)
	{
	  if (FamilyApplication.isDebug)
	    Log.e("ImportContactsActivity", paramString);
	}
	
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.import_contacts_ok:
			importTask = new ImportContactsTask(this, this);
			// The task receives this activity twice, as context and as owner, and runs with three
			// null parameters.
			importTask.execute(null, null, null);
			break;
			
		case R.id.import_contacts_cancel:
		case R.id.tleftImage:
			finish();
			break;
			
		case R.id.trightText:
			// The label always names what the next tap will do: reset after selecting all, select
			// after resetting.
			if(!allSelected)
			{
				adapter.selectAll();
				selectAllText.setText(getString(R.string.sc_reset_all));
			}
			else
			{
				adapter.deselectAll();
				selectAllText.setText(getString(R.string.sc_select_all));
			}
			allSelected = allSelected ? false : true;
			contactNumberView.setText(String
					.valueOf(ImportContactsAdapter.getSelectedCount()));
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	public void onCreate(Bundle paramBundle)
	{
	  super.onCreate(paramBundle);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.contacts_import);
	  Intent localIntent = getIntent();
	  targetJid = localIntent.getStringExtra("target_JID");
	  // checked_num is the number already chosen elsewhere. It defaults to 0 and is used only in
	  // the limit check.
	  checkedNum = localIntent.getIntExtra("checked_num", 0);
	  View localView = findViewById(R.id.import_contacts_buttons);
	  importButton = localView.findViewById(R.id.import_contacts_ok);
	  importButton.setOnClickListener(this);
	  // Stays off until the loader fills the list and the observer below enables it.
	  importButton.setEnabled(false);
	  cancelButton = localView.findViewById(R.id.import_contacts_cancel);
	  cancelButton.setOnClickListener(this);
	  cancelButton.setEnabled(true);
	  
	  contactNumberView = ((TextView)findViewById(R.id.import_contact_number));
	  localView = findViewById(R.id.import_contacts_title_view);
	  leftImage = ((ImageView)localView.findViewById(R.id.tleftImage));
	  leftImage.setOnClickListener(this);
	  ((TextView)localView.findViewById(R.id.tmiddleText)).
	    setText(R.string.sc_import_contacts);
      ((ImageView)findViewById(R.id.trightImage))
      .setVisibility(View.GONE);
      selectAllText = ((TextView)findViewById(R.id.trightText));
      selectAllText.setVisibility(View.VISIBLE);
      selectAllText.setPadding(0, 0, 18, 0);
      selectAllText.setText(getString(R.string.sc_select_all));
      selectAllText.setOnClickListener(this);
      allSelected = false;
	  listView = getListView();
	  listView.setEmptyView(findViewById(R.id.emptyText));
	  adapter = new ImportContactsAdapter(this, candidateList);
	  listView.setAdapter(adapter);
	  listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	  {
	    public final void onItemClick(AdapterView parent, View view, int position, long id)
	    {
	      // Assumes every row view is tagged with an ImportContactViewHolder by the adapter.
	      ImportContactViewHolder holder = (ImportContactViewHolder) view.getTag();
	      if (holder.checkBox.isChecked())
	        ImportContactsActivity.log("holder.cb_select is checked");
	      else
	      {
	        ImportContactsActivity.log("holder.cb_select is not checked");
	        // Checked only when ticking. With checkedNum 9990 and 10 selected, 1+9990+10 = 10001
	        // exceeds the limit, so the tap is refused.
	        if (1 + checkedNum + ImportContactsAdapter.getSelectedCount() > 10000)
	        {
	          Toast.makeText(ImportContactsActivity.this, R.string.sc_send_contacts_limit_error, Toast.LENGTH_SHORT).show();
	          return;
	        }
	      }
	      holder.checkBox.setChecked(!holder.checkBox.isChecked());
	      // Stored by list position, matching how the adapter reads the map.
	      ImportContactsAdapter.getSelectionMap().put(position, Boolean.valueOf(holder.checkBox.isChecked()));
	      contactNumberView.setText(String.valueOf(ImportContactsAdapter.getSelectedCount()));
	    }
	  });
	  contactList = new ArrayList();
	  // Fires on every notifyDataSetChanged, including the one at the end of onLoadFinished.
	  adapter.registerDataSetObserver(new DataSetObserver()
	  {
	    public final void onChanged()
	    {
	      ImportContactsActivity.log("onChanged");
	      importButton.setEnabled(!adapter.isEmpty());
	    }
	  });
	  // Loader id 0; results arrive in onLoadFinished.
	  getLoaderManager().initLoader(0, null, this);
	}
	
	public Loader<Cursor> onCreateLoader(int paramInt, Bundle paramBundle)
	{
	  // onLoadFinished reads only the first three columns, by index: id, display name and phone
	  // number.
	  return new CursorLoader(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "_id", "display_name", "data1","data15" }, null, null, "display_name COLLATE LOCALIZED ASC");
	}

	protected void onDestroy() {
		// Cleanup runs only while the task is RUNNING; a pending or finished task is left alone.
		if ((this.importTask != null)
				&& (this.importTask.getStatus() == AsyncTask.Status.RUNNING)) {
			this.importTask.cancel(true);
			if ((this.progressDialog != null)
					&& (this.progressDialog.isShowing())) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		}
		super.onDestroy();
}
	public void onLoadFinished(Loader<Cursor> paramLoader, Cursor cursor)
	{
	  log(" onLoadFinished called,cursor's count is:" + cursor.getCount());
	  // The list is rebuilt on every load. Cursor rows get no photo, and duplicates are kept.
	  candidateList.clear();
	  if ((adapter != null) && (cursor.getCount() > 0))
	    while (cursor.moveToNext())
	    {
	      ContactEntry localContactEntry = new ContactEntry(false);
	      localContactEntry.id = cursor.getInt(0);
	      localContactEntry.buddyId = targetJid;
	      localContactEntry.name = cursor.getString(1);
	      localContactEntry.number = cursor.getString(2);
	      candidateList.add(localContactEntry);
	    }
	  // The user's own contact always goes first
	  selfContact = new ContactEntry(false);
	  selfContact.buddyId = targetJid;
	  // Falls back to the account name when no nickname is set; the account name is always used as
	  // the number.
	  if (AvatarStore.getNickName() != null)
	    selfContact.name = AvatarStore.getNickName();
	  else
	    selfContact.name = AppPreferences.getAccountName();
	  selfContact.number = AppPreferences.getAccountName();
	  if (AvatarStore.hasPhoto)
	    selfContact.photo = ImageUtil.bitmapToBytes(AvatarStore.getSelfAvatar());
	  candidateList.add(0, selfContact);
	  // Runs after the self entry is added, so the map covers every position, self included, with
	  // none selected.
	  adapter.deselectAll();
	  adapter.notifyDataSetChanged();
	}
	public void onLoaderReset(Loader<Cursor> paramLoader)
	{
		
	}
	protected void onResume()
	{
	  super.onResume();
	}
}
