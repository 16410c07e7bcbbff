package com.zalralix.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.share.ShareManager;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the pictures another application sends (ACTION_SEND / ACTION_SEND_MULTIPLE)
 * to the family members the user picks.
 */
public class ShareActivity extends BaseListActivity implements View.OnClickListener {

	private ArrayList<ShareItem> items = new ArrayList<ShareItem>();
	private List<Buddy> members;
	private ShareAdapter adapter;

	void logDebug(String msg) {
		if (FamilyApplication.isDebug) {
			Log.d("ShareActivity", msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_activity);

		Intent intent = getIntent();
		String action = intent.getAction();
		logDebug("onCreate, action=" + action);
		if (Intent.ACTION_SEND.equals(action)) {
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null) {
				items.add(new ShareItem(this, uri, 1));
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null) {
				for (Parcelable uri : uris) {
					items.add(new ShareItem(this, (Uri) uri, 1));
				}
			}
		}
		if (items.size() == 0) {
			logDebug("nothing to share");
			finish();
			return;
		}

		members = XmppManager.getInstance().getBuddyManager().getSortedBuddies();
		if (members.size() == 0) {
			Toast.makeText(this, R.string.toast_buddy_empty, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		adapter = new ShareAdapter(this, this, members);
		setListAdapter(adapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String accounts = "";
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (checked.get(i)) {
					accounts = accounts + adapter.getItem(i).userId + ";";
				}
			}
			logDebug("share to " + accounts);
			if (accounts.length() == 0) {
				Toast.makeText(this, R.string.toast_buddy_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (FamilyApplication.checkWifiOnlyAllowed(this) != 0) {
				return;
			}
			ShareManager manager = ShareManager.getInstance(getApplicationContext());
			for (ShareItem item : items) {
				Uri uri = ImageUtil.prepareShareUri(item.uri);
				if (uri != null) {
					manager.sharePhoto(accounts, uri);
				}
			}
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
