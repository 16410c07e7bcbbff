/*
 * Edits the list of numbers for a remote buddy identified by the TARGET_JID extra. On creation it
 * requests the current list over XMPP, shows a loading dialog, starts a timer and registers a
 * broadcast receiver for the response; a handler rechecks whether the buddy is disabled. Numbers
 * come from the contact picker (request 1001) or are typed into a dialog, and a tapped row can be
 * edited; every path validates the number, rejects duplicates and restores the "primary" and
 * "secondary" marker rows. Send joins the real numbers with semicolons and pushes them only when
 * they differ from originalPayload.
 */
package com.zalralix.family.assistant;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseListActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class EcmEditActivity extends BaseListActivity implements View.OnClickListener {

	private TextView middleText;
	private ImageView leftImage;
	Button sendButton;
	EcmContactAdapter adapter;
	/**
	 * List handed to the adapter; it holds the numbers plus the "primary" and "secondary" marker
	 * rows that ensureFixedEntries keeps in place.
	 */
	List numbers;
	String targetJid;
	/**
	 * Send compares against this ignoring spaces and only shows a toast when nothing changed; it
	 * starts empty.
	 */
	String originalPayload = "";
	private EcmResponseReceiver statusReceiver = new EcmResponseReceiver(this);
	private Handler handler = new EcmEditHandler(this);
	/**
	 * Started with 1 after the initial request and with 2 after a send; a running one is cancelled
	 * before a new one starts, and onDestroy cancels it.
	 */
	EcmCountdownTimer syncTask;
	/**
	 * Loading dialog shown by showProgressDialog; dismissProgressDialog closes it and clears the
	 * field.
	 */
	Dialog progressDialog;

	private ListView listView;

	/**
	 * Builds the send payload: skips marker rows, strips semicolons and spaces from each number
	 * and ends each with a semicolon. Example: ["primary", "12 34", "secondary", "5;6"] gives
	 * "1234;56;". An empty or markers-only list gives "".
	 */
	final String joinNumbers() {
		String temp = "";
		String number;
		for (Iterator it = this.numbers.iterator(); it.hasNext();) {
			number = (String) it.next();
			if (!number.equals("primary") && !number.equals("secondary")) {
				number = number.replaceAll(";", "");
				number = number.replaceAll(" ", "");
				temp = temp + number + ";";
			}
		}
		return temp;
	}

	/**
	 * Opens the add or edit dialog. Save goes to SaveNumberListener and cancel to
	 * CancelNumberListener; prefill and live validation are wired in the show listener because
	 * they need the dialog's OK view. position is read only when isNew is false.
	 */
	static void showNumberDialog(EcmEditActivity activity, int position,
			boolean isNew) {
		String titleEdit = activity.getString(R.string.dialog_title_edit);
		String title = isNew ? activity.getString(R.string.dialog_title_create)
				: titleEdit;
		AlertDialogBuilder builder = new AlertDialogBuilder(activity,
				ThemeHelper.resolveTheme());
		View view = LayoutInflater.from(activity).inflate(
				R.layout.ecm_contact_dialog, null);
		EditText numberEdit = (EditText) view.findViewById(R.id.edit_number);
		TextView titleView = (TextView) view.findViewById(R.id.dlg_title);
		builder.setView(view);
		titleView.setText(title);
		builder.setPositiveButton(R.string.save_button,
				new SaveNumberListener(activity, numberEdit, isNew, position));
		builder.setNegativeButton(R.string.cancel_button,
				new CancelNumberListener(activity));
		Dialog dialog = builder.create();
		dialog.setOnShowListener(new NumberDialogShowListener(activity, isNew,
				numberEdit, position, builder));
		dialog.show();
	}

	// The activity finishes once this dialog is dismissed.
	static void showResultDialog(EcmEditActivity activity, String message) {
		Dialog dialog = new AlertDialogBuilder(activity,
				ThemeHelper.resolveTheme())
				.setPositiveButton(activity.getString(R.string.confirm),
						new ConfirmClickListener(activity))
				.setMessage(message).create();
		dialog.setOnDismissListener(new DismissFinishListener(activity));
		dialog.show();
	}

	/**
	 * Puts "primary" at index 0 and "secondary" at index 2 after an add or edit. Example: ["123"]
	 * gets "primary" in front, giving count 2 with "123" at index 1, so "secondary" is added at 2:
	 * ["primary","123","secondary"]; the third check then finds it in place. An empty list is left
	 * empty.
	 */
	final void ensureFixedEntries() {
		if (this.adapter.getCount() > 0
				&& !((String) this.adapter.getItem(0)).equals("primary"))
			this.adapter.insert("primary", 0);
		// With exactly two rows, index 2 equals the count, so this insert appends.
		if (this.adapter.getCount() == 2) {
			String temp = (String) this.adapter.getItem(1);
			logDebug("temp is:" + temp);
			if (!temp.equals("secondary"))
				this.adapter.insert("secondary", 2);
		}
		if ((this.adapter.getCount() >= 3)
				&& (!((String) this.adapter.getItem(2)).equals("secondary")))
			this.adapter.insert("secondary", 2);
	}

	/**
	 * Asks whether to import a number from contacts through ImportPickListener or type a new one
	 * through CreateNumberListener.
	 */
	static void showAddNumberChoiceDialog(EcmEditActivity activity) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity,
				ThemeHelper.resolveTheme());
		builder.setMessage(R.string.dialog_body_choice);
		builder.setPositiveButton(R.string.dialog_import,
				new ImportPickListener(activity));
		builder.setNegativeButton(R.string.dialog_create,
				new CreateNumberListener(activity));
		builder.create().show();
	}

	/**
	 * Closes the screen with a toast only when the target buddy is known and flagged disabled; an
	 * unknown buddy (null) keeps it open. Runs on resume and on handler message 0.
	 */
	final void finishIfDisabled() {
		Buddy buddy = XmppManager.getInstance().getBuddyManager()
				.getBuddy(this.targetJid);
		if ((buddy != null) && (!buddy.enabled)) {
			Toast.makeText(this, R.string.remote_assist_disable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Compares against the current payload, so marker rows never match and spaces are ignored on
	 * both sides. Example: "12 34" matches a list holding "1234".
	 */
	final boolean containsNumber(String number) {
		boolean contains = false;
		number = number.replaceAll(" ", "");
		String[] split = joinNumbers().replaceAll(" ", "")
				.split(";");

		for (String num : split)
			if (number.equals(num)) {
				contains = true;
				break;
			}
		return contains;
	}

	/**
	 * Dismisses and clears the dialog only when it is showing; a dialog that is not showing keeps
	 * its reference, which is why onDestroy also nulls the field.
	 */
	static void dismissProgressDialog(EcmEditActivity activity) {
		logDebug("dismissProgressDialog()");
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	/**
	 * Stores the new dialog so dismissProgressDialog can close it later.
	 */
	private void showProgressDialog(String msg) {
		logDebug("showProgressDialog()");
		this.progressDialog = LoadingDialogs.createLoadingDialog(this,
				msg, ThemeHelper.resolveTheme(),
				FamilyApplication.isZalralixBrand);
		this.progressDialog.show();
	}

	/**
	 * Registers the same statusReceiver object for the given action; onDestroy unregisters it
	 * once.
	 */
	private void registerStatusReceiver(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(this.statusReceiver, filter);
	}

	/**
	 * Logs at error level, and only when FamilyApplication.isDebug is set.
	 */
	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.e("EcmEditActivity", msg);
	}

	/**
	 * Removes separators with PhoneNumberUtils, then requires the whole result to match the
	 * pattern from R.string.phone_num_chain_matcher.
	 */
	public final boolean isValidNumber(String buddyNum) {
		buddyNum = PhoneNumberUtils.stripSeparators(buddyNum);
		Pattern pattern = Pattern.compile(getString(R.string.phone_num_chain_matcher));
		return pattern.matcher(buddyNum).matches();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult");
		// 1001 is the request code ImportPickListener uses; a cancelled pick or any other code is
		// ignored.
		if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
			String number = data.getStringExtra("PICK_NUMBER");
			// An invalid number gets a toast, while a duplicate is dropped silently.
			if (isValidNumber(number)) {
				if (!containsNumber(number)) {
					this.adapter.add(number);
					// adapter.add appends at the end, so the marker rows are checked again
					// afterwards.
					ensureFixedEntries();
				}
			} else
				Toast.makeText(this, R.string.wrong_number, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.contacts_send:
			// An empty payload, meaning no real numbers, sends nothing.
			String payload = joinNumbers();
			logDebug("contacts_send,targetJID: " + this.targetJid
					+ " | payload: " + payload);
			if (!TextUtils.isEmpty(payload)) {
				if (this.originalPayload.replaceAll(" ", "").equals(
						payload.replaceAll(" ", ""))) {
					Toast.makeText(this, R.string.no_status_change, Toast.LENGTH_LONG).show();
				} else {
					// Registering before sending means the receiver is already listening when the
					// reply can arrive.
					registerStatusReceiver("com.zalralix.ecm.set.response");
					XmppPacketSender.setEcm(this.targetJid, payload);
					showProgressDialog(getString(R.string.ecm_setting_msg));
					// Cancel the running timer, whether from the initial request or an earlier
					// send, before starting a new one.
					if (this.syncTask != null) {
						this.syncTask.cancel();
					}
					this.syncTask = new EcmCountdownTimer(this, 2);
					this.syncTask.start();
				}
			}

			break;
		default:
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecm_edit_contact);

		Intent intent = getIntent();
		this.targetJid = intent.getStringExtra("TARGET_JID");
		this.sendButton = ((Button) findViewById(R.id.contacts_send));
		this.leftImage = ((ImageView) findViewById(R.id.tleftImage));
		this.leftImage.setOnClickListener(this);
		this.middleText = (TextView) findViewById(R.id.tmiddleText);
		this.middleText.setVisibility(View.VISIBLE);
		this.middleText.setText(getString(R.string.ecm_edit_title));
		this.sendButton.setOnClickListener(this);
		// Stays disabled until ContactDataObserver sees a non-empty list.
		this.sendButton.setEnabled(false);

		listView = getListView();
		listView.setEmptyView(findViewById(R.id.emptyText));

		this.numbers = new ArrayList();
		this.adapter = new EcmContactAdapter(this, this, this.numbers);
		setListAdapter(this.adapter);
		this.listView
				.setOnItemClickListener(new NumberItemClickListener(this));

		// The receiver is registered before the request goes out, and the timer starts right after
		// it.
		registerStatusReceiver("com.zalralix.ecm.get.response");
		showProgressDialog(getString(R.string.ecm_progress_msg));
		XmppPacketSender.requestEcm(this.targetJid);
		this.syncTask = new EcmCountdownTimer(this, 1);
		this.syncTask.start();

		// Registered last, so the observer reacts only to later changes in the list.
		this.adapter.registerDataSetObserver(new ContactDataObserver(this));
	}

	protected void onDestroy() {
		logDebug("onDestroy");
		dismissProgressDialog(this);
		this.progressDialog = null;
		this.syncTask.cancel();
		this.syncTask = null;
		unregisterReceiver(this.statusReceiver);
		super.onDestroy();
	}

	protected void onPause() {
		// Handler messages stop while the screen is paused; onResume registers the handler again.
		XmppManager.unregisterHandler(this.handler);
		super.onPause();
	}

	protected void onResume() {
		// Recheck before registering, since messages that arrive while the handler is unregistered
		// are not seen here.
		finishIfDisabled();
		XmppManager.registerHandler(this.handler, 0);
		super.onResume();
	}
}
