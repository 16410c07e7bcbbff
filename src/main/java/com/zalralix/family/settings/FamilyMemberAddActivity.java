package com.zalralix.family.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppManager;

/**
 * Invites a family member by mobile number.
 */
public class FamilyMemberAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText numberInput;

	static void log(String s) {
		if (FamilyApplication.isDebug) {
			Log.d("FamilyMemberAddActivity", s);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_member_add_activity);

		findViewById(R.id.trightImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tmiddleText)).setText(R.string.add_buddy_dialog_title);
		findViewById(R.id.tleftImage).setOnClickListener(this);

		numberInput = (EditText) findViewById(R.id.et_number);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.btn_add:
			String number = numberInput.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(this, R.string.add_buddy_empty_number, Toast.LENGTH_SHORT).show();
				return;
			}
			String userId = AccountHelper.normalizeAccount(number);
			log("add buddy " + userId);
			XmppManager.addBuddy(userId);
			Toast.makeText(this, R.string.add_buddy_sent, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}
}
