/*
 * Contact picker opened by the import choice: it lists every phone entry from the contacts
 * provider, sorted by display name in the locale's collation, with name and number shown in each
 * row. Tapping a row lets PickItemClickListener return that row's number as PICK_NUMBER and close.
 * The back image closes without setting a result, so the caller sees a cancelled pick.
 */
package com.zalralix.family.assistant;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.family.BaseListActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

public class EcmPickActivity extends BaseListActivity implements
		View.OnClickListener {
	public ListView listView;
	private TextView middleText;
	private ImageView leftImage;
	private Button saveButton;
	private TextView rightText;
	/**
	 * Package-visible so PickItemClickListener can read the tapped row.
	 */
	Cursor cursor;
	private EcmPickAdapter adapter;

	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.d("EcmPickActivity", msg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_picker);

		this.saveButton = ((Button) findViewById(R.id.contacts_save));
		// The layout's save button and right-hand title text are hidden here.
		this.saveButton.setVisibility(View.GONE);
		this.rightText = ((TextView) findViewById(R.id.trightText));
		this.rightText.setVisibility(View.GONE);

		this.leftImage = ((ImageView) findViewById(R.id.tleftImage));
		this.leftImage.setOnClickListener(this);

		this.middleText = ((TextView) findViewById(R.id.tmiddleText));
		this.middleText.setVisibility(View.VISIBLE);
		this.middleText.setText(getString(R.string.pick_contact_title));

		// Column order matters, since the click listener reads index 2, data1, as the number.
		this.cursor = managedQuery(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "_id", "display_name", "data1" }, null, null,
				"display_name COLLATE LOCALIZED ASC");
		startManagingCursor(this.cursor);
		this.adapter = new EcmPickAdapter(this, this, this.cursor,
				new String[] { "display_name", "data1" }, new int[] {
						R.id.text1, R.id.text2 });

		setListAdapter(this.adapter);
		this.listView = getListView();
		this.listView.setEmptyView(findViewById(R.id.emptyText));
		// Multiple choice mode is set, but a single tap already returns a result and finishes.
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		this.listView.setOnItemClickListener(new PickItemClickListener(this));
	}
}
