package com.zalralix.family.assistant.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;

public class NewOrEditContactsActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText numberEdit;
	private ImageView avatarView;

	private boolean isEdit = false;
	private String targetJid;
	private int contactId;
	private String avatar;
	private byte[] photo;
	private int isSent;
	private int isChecked;
	private long timeSent;

	static void log(String message) {
		if (FamilyApplication.isDebug)
			Log.e("NewOrEditContactsActivity", message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_new_or_edit);

		Intent intent = getIntent();
		isEdit = intent.hasExtra("id");
		if (isEdit) {
			targetJid = intent.getStringExtra("buddyID");
			contactId = intent.getIntExtra("id", 0);
			avatar = intent.getStringExtra("avatar");
			photo = intent.getByteArrayExtra("photo");
			isSent = intent.getIntExtra("isSent", 0);
			isChecked = intent.getIntExtra("isChecked", 0);
			timeSent = intent.getLongExtra("timeSent", 0L);
		} else {
			targetJid = intent.getStringExtra("target_JID");
		}
		log("targetJid=" + targetJid + " edit=" + isEdit);

		ImageView leftImage = (ImageView) findViewById(R.id.tleftImage);
		leftImage.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tmiddleText);
		titleText.setText(isEdit ? R.string.dialog_title_edit : R.string.dialog_title_create);

		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameEdit = (EditText) findViewById(R.id.et_contact_name);
		numberEdit = (EditText) findViewById(R.id.et_contact_number);
		Button saveButton = (Button) findViewById(R.id.btn_save);
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		if (photo != null && photo.length > 1) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			if (bitmap != null) {
				avatarView.setImageBitmap(ImageUtil.toCircleBitmap(bitmap));
			}
		} else {
			avatarView.setImageResource(R.drawable.big_default_avatar);
		}

		if (isEdit) {
			nameEdit.setText(intent.getStringExtra("contactName"));
			numberEdit.setText(intent.getStringExtra("number"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			saveContact();
			break;
		}
	}

	private void saveContact() {
		String name = nameEdit.getText().toString().trim();
		String number = numberEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
			Toast.makeText(this, R.string.pls_input, Toast.LENGTH_SHORT).show();
			return;
		}

		ContactsCacheDatabase database = new ContactsCacheDatabase(this);
		if (isEdit) {
			ContactEntry contact = new ContactEntry(contactId, targetJid, name, number, photo,
					isSent, timeSent, isChecked);
			contact.avatar = avatar;
			contact.setSent(false);
			contact.setChecked(true);
			database.updateContact(contact);
			log("update contact " + contactId + ": " + name);
		} else {
			database.insertContact(new ContactEntry(targetJid, name, number, null));
			log("insert contact: " + name);
		}
		finish();
	}
}
