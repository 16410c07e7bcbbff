/*
 * Lets the user pick contacts cached for one remote account (the target JID) and sends them to it
 * one at a time over XMPP, waiting for a reply before sending the next. The handler drives the
 * send. SEND_PROGRESS_START opens a progress dialog and sends the first entry. Each
 * SHARE_SEND_REQ_CMD_RESPONSE marks one entry as sent and sends the next. SHARE_START_TIMER ticks
 * once a second and resends after 30 silent ticks, and SHARE_CANCEL asks whether to stop. The
 * handler, sendContact and the dialogs share checkedIndices, sentCount, waitingResponse,
 * timerCount and cancelled. The handler is only registered with XmppManager between onResume and
 * onPause.
 */
package com.zalralix.family.assistant.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseListActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactsCandidatesActivity extends BaseListActivity implements
		View.OnClickListener {

	// Handler message codes
	private static final int CONTACTS_AUTH_FAILURE = 0;
	/**
	 * The message obj is a String holding an index into checkedIndices, which the handler parses
	 * with Integer.parseInt.
	 */
	private static final int SHARE_SEND_REQ_CMD_RESPONSE = 1;
	private static final int SEND_PROGRESS_START = 2;
	private static final int SHARE_CANCEL = 3;
	/**
	 * One tick of the resend countdown, posted with a 1000 ms delay.
	 */
	private static final int SHARE_START_TIMER = 4;

	/**
	 * Holds the most recently constructed instance, which the static helpers and other screens can
	 * reach through getInstance.
	 */
	public static ContactsCandidatesActivity sInstance;

	/**
	 * Throws until some instance has been constructed; after that it returns the last one built,
	 * even if that one has since been destroyed.
	 */
	public static final ContactsCandidatesActivity getInstance() {
		if (null == sInstance) {
			throw new IllegalStateException("No ContactsCandidatesActivity here!");
		}
		return sInstance;
	}

	public ContactsCandidatesActivity() {
		sInstance = this;
	}

	/**
	 * The last payload built by sendContact, in the form name:number:photo:index; as in
	 * "Ann:555:null:0;".
	 */
	String payload = "";
	public ListView listView;
	CandidateContactsAdapter adapter;
	ContactsCacheDatabase contactsDatabase;
	ArrayList contactList;
	private List loadedContacts = new ArrayList();
	List candidates = new ArrayList();
	/**
	 * Positions in candidates of the rows selected when sending began. Each slot becomes -1 once
	 * its reply arrives, so the number of -1 slots equals sentCount.
	 */
	List checkedIndices = new ArrayList();
	Dialog progressDialog = null;
	ContactEntry currentContact = null;
	TextView progressCountText = null;
	ProgressBar progressBar = null;
	int sentCount = 0;
	/**
	 * Besides the cancel flag, this is also the monitor for the synchronized blocks in the handler
	 * and the dialogs.
	 */
	Boolean cancelled = false;
	Dialog confirmDialog = null;
	Boolean waitingResponse = false;
	/**
	 * Seconds left before the current entry is resent; sendContact sets it to 30.
	 */
	int timerCount = -1;
	String targetJid;
	/**
	 * Denominator for the progress text and percentage; fixed when sending starts.
	 */
	int checkedTotal;
	View bottomBar;
	TextView numberText;
	ImageView leftImage;
	private TextView selectAllText;
	private boolean allSelected;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int num;
		Message msg;
		switch (id) {
		case R.id.tleftImage:
			finish();
			break;

		case R.id.share_contacts_create_contacts:
			num = adapter.getCheckedCount();
			// The 10000 limit is checked against the rows already checked in this list, before the
			// create screen opens.
			if (num >= 10000) {
				Toast.makeText(this, R.string.sc_send_contacts_limit_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent i = new Intent(this, NewOrEditContactsActivity.class);
			i.putExtra("target_JID", targetJid);
			startActivity(i);
			UmsAgent.onEvent(this, "ca_cn");
			break;

		case R.id.share_contacts_import_contacts:
			num = adapter.getCheckedCount();
			if (num >= 10000) {
				Toast.makeText(this, R.string.sc_send_contacts_limit_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent d = new Intent(this, ImportContactsActivity.class);
			d.putExtra("target_JID", targetJid);
			// Passes the current checked count along with the target account.
			d.putExtra("checked_num", num);
			startActivity(d);
			UmsAgent.onEvent(this, "ca_ci");
			break;

		case R.id.share_contact_bottom_bar:
			// A networkType of 0 is treated as no connection, so sending never starts.
			if (FamilyApplication.networkType == 0) {
				Toast.makeText(this, R.string.som_network_not_connected_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			checkedIndices.clear();
			log("checkedContactsIndex size is " + checkedIndices.size());

			checkedTotal = 0;
			if (candidates != null && !candidates.isEmpty()) {
				// Walks selected-map keys 0 to size-1 and keeps the checked ones. For example,
				// {0:false, 1:true, 2:true} gives checkedIndices [1, 2] and checkedTotal 2.
				for (int j = 0; j < CandidateContactsAdapter.getSelectedMap()
						.size(); j++) {
					if ((Boolean) CandidateContactsAdapter.getSelectedMap().get(j)) {
						checkedIndices.add(j);
					}
				}

				checkedTotal = checkedIndices.size();
			}

			// Reset so that SEND_PROGRESS_START sends checkedIndices.get(0) with payload index 0.
			sentCount = 0;
			msg = handler.obtainMessage(SEND_PROGRESS_START, null);
			handler.sendMessage(msg);

			break;

		case R.id.trightText:
			// Toggles between select-all and deselect-all and swaps the label to show the opposite
			// action.
			if (!allSelected) {
				adapter.selectAll();
				selectAllText.setText(getString(R.string.sc_reset_all));
			} else {
				adapter.deselectAll();
				selectAllText.setText(getString(R.string.sc_select_all));
			}

			allSelected = !allSelected;
			updateSelectionCount();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the payload for candidates[pos] and marks that entry sent and unchecked with the
	 * current time. It then sends the payload to targetJid and restarts the 30-tick reply
	 * countdown. The database is not touched here; markContactSent persists the entry once its
	 * reply arrives.
	 */
	static ContactEntry sendContact(ContactsCandidatesActivity instance,
			int pos, int sentcount) {

		long currentTime = System.currentTimeMillis();
		log("currentTime - " + currentTime);

		ContactEntry current = (ContactEntry) instance.candidates.get(pos);
		String name = current.name;
		String phone = current.number;
		String photoString = "";
		// A photo is only encoded when it has more than one byte; otherwise the literal text
		// "null" goes in the photo field.
		if (current.photo != null && current.photo.length > 1) {
			photoString = ImageUtil.bitmapToBase64(BitmapFactory.decodeByteArray(
					current.photo, 0, current.photo.length));
		} else
			photoString = "null";

		log("name=" + name);
		log("number=" + phone);
		// Strip the payload separators from the fields
		name = name.replaceAll(":", "");
		name = name.replaceAll(";", "");
		phone = phone.replaceAll(":", "");
		phone = phone.replaceAll(";", "");

		// The index is the slot in checkedIndices, not the row in candidates, because the reply
		// handler uses the returned value as an index into checkedIndices.
		String payloadIndex = String.valueOf(sentcount);
		instance.payload = name + ":" + phone + ":" + photoString + ":"
				+ payloadIndex + ";";

		current.setSent(true);
		current.timeSent = currentTime;
		current.setChecked(false);

		log("targetJID: " + instance.targetJid + " | payload: "
				+ instance.payload + " | timestamp is " + current.timeSent);
		if (instance.payload != null && instance.payload != "") {
			XmppPacketSender.editContactRequest(instance.targetJid,
					instance.payload);
			log("start timer for sending contact");
			// These two fields keep the SHARE_START_TIMER loop running and reset its countdown to
			// 30.
			instance.waitingResponse = true;
			instance.timerCount = 30;
		}
		return current;
	}

	/**
	 * Saves an acknowledged entry. Stored sent entries for the same target with equal buddyId,
	 * name and number but a different id are deleted, and then the current entry is updated.
	 * Nothing is written when getSentContacts returns null.
	 */
	static void markContactSent(ContactsCandidatesActivity instance,
			ContactEntry current) {

		boolean isUniq = true;

		List sentList = instance.contactsDatabase.getSentContacts(instance.targetJid);
		if (sentList != null) {
			// Remove duplicates of this contact that are stored under another id
			for (int j = 0; j < sentList.size(); j++) {
				ContactEntry sub = (ContactEntry) sentList.get(j);
				isUniq = sub.buddyId.equals(current.buddyId)
						&& sub.name.equals(current.name)
						&& sub.number.equals(current.number);
				if (isUniq && sub.id != current.id)
					instance.contactsDatabase.deleteContact(sub);
			}

			log("uniq contact name: " + current.name);
			log("uniq contact checked state: " + current.isChecked());
			instance.contactsDatabase.updateContact(current);
		}
	}

	static void log(String message) {
		if (FamilyApplication.isDebug)
			Log.e("ContactsCandidatesActivity", message);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message message;

			switch (msg.what) {
			case SHARE_SEND_REQ_CMD_RESPONSE:
				synchronized (cancelled) {
					// While a cancel is pending or confirmed, replies are dropped, so no entry is
					// marked and nothing more is sent.
					if (cancelled) {
						return;
					}
				}
				int index = Integer.parseInt((String) msg.obj);
				log("receive remote response msg: " + index);

				// Out-of-range indexes and slots already set to -1 are dropped, so a late reply to
				// a timed-out send that was resent is ignored.
				if (index < 0 || index >= checkedIndices.size()
						|| ((Integer) checkedIndices.get(index)).intValue() == -1) {
					log("dup response, discard");
					return;
				}

				log("valid response: " + index);
				// Cleared before sendContact runs again below, which sets it back to true in the
				// same message. So the timer loop keeps going until the last reply and stops at
				// its next tick after that.
				waitingResponse = false;
				int intIndex = (Integer) checkedIndices.get(index);
				currentContact = (ContactEntry) candidates.get(intIndex);
				currentContact.setChecked(false);

				markContactSent(ContactsCandidatesActivity.this, currentContact);
				checkedIndices.set(index, -1);
				// Recounted from the -1 slots. For example, [-1, -1, 7] gives sentCount 2, so
				// position 7 is sent next with index 2.
				sentCount = 0;
				for (int i = 0; i < checkedIndices.size(); i++) {
					if (((Integer) checkedIndices.get(i)).intValue() == -1)
						sentCount += 1;
				}

				if (progressDialog != null) {
					// Integer percentage: 1 of 3 sent gives 33.
					progressBar.setProgress(sentCount * 100 / checkedTotal);
					progressCountText.setText(sentCount + "/" + checkedTotal);
					if (checkedIndices.size() > sentCount) {
						int position = (Integer) checkedIndices.get(sentCount);
						sendContact(ContactsCandidatesActivity.this, position, sentCount);
					} else {
						// All selected entries are acknowledged. Save, delete the entries not
						// marked sent from the database, check that the buddy is still enabled,
						// rebuild the list and then show a finish dialog.
						saveSelection();
						removeUnchecked();
						checkRemoteAssistEnabled();
						refreshCandidates();
						updateSelectionCount();

						progressDialog.dismiss();
						progressDialog = null;

						while (checkedIndices.size() > 0) {
							checkedIndices.remove(0);
						}

						new AlertDialogBuilder(
								ContactsCandidatesActivity.this,
								ThemeHelper.resolveTheme())
								.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setTitle(
								getResources().getString(
										R.string.sc_progress_dialog_title_finish))
								.create().show();
					}
				}
				break;

			case SEND_PROGRESS_START:
				// A new send run clears any earlier cancel, so its replies are accepted again.
				cancelled = false;
				progressDialog = new Dialog(ContactsCandidatesActivity.this,
						R.style.FullHeightDialog);
				progressDialog.setContentView(R.layout.contact_send_progress_dialog);
				// The dialog can't be dismissed by the system; a back key release that isn't
				// canceled is turned into SHARE_CANCEL instead.
				progressDialog.setCancelable(false);
				progressCountText = (TextView) progressDialog
						.findViewById(R.id.contact_send_progress_dialog_count);
				progressCountText.setText("0/" + checkedTotal);
				progressBar = (ProgressBar) progressDialog
						.findViewById(R.id.contact_send_progress_dialog_progressbar);

				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						boolean result = false;
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP
								&& !event.isCanceled()) {
							synchronized (cancelled) {
								cancelled = true;
								Message message = handler.obtainMessage(
										SHARE_CANCEL, null);
								handler.sendMessage(message);
							}
							result = true;
						}
						return result;
					}
				});
				progressDialog.show();

				// sentCount is 0 here, so the first selected position is sent with payload index
				// 0.
				int currPosition = (Integer) checkedIndices.get(sentCount);
				sendContact(ContactsCandidatesActivity.this, currPosition, sentCount);

				message = handler.obtainMessage(SHARE_START_TIMER, null);
				// The only place the timer loop starts; from here it re-posts itself at each tick
				// while waitingResponse is true.
				handler.sendMessageDelayed(message, 1000L);
				break;
			case SHARE_CANCEL:
				synchronized (cancelled) {
					// The stop question is only asked while some selected entries are still
					// unsent.
					if (checkedIndices.size() > sentCount) {
						confirmDialog = new AlertDialogBuilder(
								ContactsCandidatesActivity.this)
								.setPositiveButton(
								getResources().getString(R.string.dg_yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Yes: stops waiting, so the timer ends at its next tick.
										// It saves and rebuilds the list but keeps cancelled true
										// so later replies are dropped. Unsent entries stay in the
										// database.
										waitingResponse = false;
										saveSelection();
										checkRemoteAssistEnabled();
										refreshCandidates();
										updateSelectionCount();

										dialog.dismiss();
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
									}
								})
								.setNegativeButton(
										getResources().getString(R.string.dg_no),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												synchronized (cancelled) {
													// No: clears the cancel and resends the current
													// entry with its same index, which also resets the
													// countdown to 30.
													cancelled = false;
													if (checkedIndices.size() > sentCount && !cancelled) {
														int currPosition = (Integer) checkedIndices
																.get(sentCount);
														sendContact(
																ContactsCandidatesActivity.this,
																currPosition,
																sentCount);
													}
												}
											}
										})

								.setTitle(getResources().getString(
										R.string.sc_cancel_dialog_title)).create();

						confirmDialog.setCancelable(false);
						confirmDialog.show();
					}
				}
				break;
			case SHARE_START_TIMER:
				synchronized (cancelled) {
					// Counts down from 30. When it reaches 0, about 30 seconds after the last
					// send, the same slot is resent with the same index and the count is reset.
					if (waitingResponse) {
						log("mTimerCnt => " + timerCount);
						timerCount -= 1;
						if (timerCount > 0) {
							message = handler.obtainMessage(SHARE_START_TIMER,
									null);
							handler.sendMessageDelayed(message, 1000L);
						} else {
							log("Time out => resend: " + sentCount);
							timerCount = 30;
							int resendPosition = (Integer) checkedIndices
									.get(sentCount);
							sendContact(ContactsCandidatesActivity.this, resendPosition, sentCount);
							message = handler.obtainMessage(SHARE_START_TIMER,
									null);
							handler.sendMessageDelayed(message, 1000L);
						}
					}
				}
				break;

			case CONTACTS_AUTH_FAILURE:
				// A failed authorization only triggers the check of whether the target still
				// allows this feature.
				checkRemoteAssistEnabled();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Writes every entry in candidates back to the database, so their checked and sent flags
	 * survive pause and rebuilds.
	 */
	final void saveSelection() {
		contactsDatabase.updateContacts(candidates);
	}

	/**
	 * Rebuilds candidates from the database. Unsent entries are each inserted at the front, so
	 * they end up in reverse order, and they come before a header row that sits above the sent
	 * entries. For example, sent [S1, S2] and unsent [U1, U2] give [U2, U1, header, S1, S2].
	 */
	final void refreshCandidates() {
		log("update candidates list");

		List tmpList = contactsDatabase.getSentContacts(targetJid);
		candidates.clear();
		for (int i = 0; i < tmpList.size(); i++) {
			candidates.add((ContactEntry) tmpList.get(i));
		}

		// Add headerview for SentList in candidates
		if (candidates.size() > 0) {
			ContactEntry sentTitle = new ContactEntry(true);
			// The header shows the time of the first sent entry returned by the database.
			sentTitle.timeSent = ((ContactEntry) tmpList.get(0)).timeSent;
			candidates.add(0, sentTitle);
		}

		// Put the unsent contacts in front
		tmpList = contactsDatabase.getUnsentContacts(targetJid);

		for (int i = 0; i < tmpList.size(); i++) {
			candidates.add(0, (ContactEntry) tmpList.get(i));
		}

		for (int i = 0; i < candidates.size(); i++) {
			log("header: " + ((ContactEntry) candidates.get(i)).isHeader);
			log("number: " + ((ContactEntry) candidates.get(i)).number);
		}
		
		// The adapter re-reads its selection from the rebuilt list, so the row positions in the
		// selected map match the new order.
		adapter.restoreSelection(candidates);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes from the database every candidate whose sent flag is false, whatever its checked
	 * state. The entries stay in candidates until the next rebuild.
	 */
	final void removeUnchecked() {
		for (int i = 0; i < candidates.size(); i++) {
			if (!((ContactEntry) candidates.get(i)).isSent()) {
				contactsDatabase.deleteContact((ContactEntry) candidates.get(i));
			}
		}

		adapter.notifyDataSetChanged();
	}

	final void checkRemoteAssistEnabled() {
		Buddy buddy = XmppManager.getInstance().getBuddyManager().getBuddy(targetJid);
		// A null buddy, meaning the account is unknown, is not treated as disabled; only an
		// explicit disabled flag closes the screen.
		if (buddy != null && !buddy.enabled) {
			Toast.makeText(this, R.string.remote_assist_disable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void updateSelectionCount() {
		// The send bar is disabled at zero, so sending can't start with an empty selection.
		if (adapter.getCheckedCount() == 0) {
			bottomBar.setEnabled(false);
			numberText.setText("0");
		} else {
			bottomBar.setEnabled(true);
			numberText.setText(String.valueOf(adapter.getCheckedCount()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_candidates);

		// Reads the target under the key TARGET_JID, while the screens opened from here get it
		// under target_JID.
		targetJid = getIntent().getStringExtra("TARGET_JID");
		log("TARGET_JID is " + targetJid);

		contactsDatabase = new ContactsCacheDatabase(this);

		bottomBar = findViewById(R.id.share_contact_bottom_bar);
		bottomBar.setOnClickListener(this);
		bottomBar.setEnabled(false);
		
		numberText = (TextView) findViewById(R.id.share_contact_number);

		// Init title
		View titleView = findViewById(R.id.share_contacts_title_view);
		leftImage = (ImageView) titleView.findViewById(R.id.tleftImage);
		leftImage.setOnClickListener(this);
		TextView titleLabel = (TextView) titleView
				.findViewById(R.id.tmiddleText);
		titleLabel.setText(R.string.sc_send_contacts);
		ImageView titleRight = (ImageView) findViewById(R.id.trightImage);
		titleRight.setVisibility(View.GONE);

		selectAllText = (TextView) findViewById(R.id.trightText);
		selectAllText.setVisibility(View.VISIBLE);
		selectAllText.setPadding(0, 0, 18, 0);
		selectAllText.setText(getString(R.string.sc_select_all));
		selectAllText.setOnClickListener(this);

		allSelected = false;

		// Init send action bubble
		View actionBubble = findViewById(R.id.share_contacts_action_view);
		actionBubble.findViewById(R.id.share_contacts_import_contacts)
				.setOnClickListener(this);
		actionBubble.findViewById(R.id.share_contacts_create_contacts)
				.setOnClickListener(this);

		listView = getListView();

		listView.setEmptyView(findViewById(R.id.emptyText));
		// Only sent entries and their header are loaded here; onResume then runs
		// refreshCandidates, which adds the unsent ones.
		loadedContacts = contactsDatabase.getSentContacts(targetJid);
		for (int i = 0; i < loadedContacts.size(); i++) {
			candidates.add((ContactEntry) loadedContacts.get(i));
		}

		// Add headerview for SentList in candidates
		if (candidates.size() > 0) {
			ContactEntry sentTitle = new ContactEntry(true);
			sentTitle.timeSent = ((ContactEntry) loadedContacts.get(0)).timeSent;
			candidates.add(0, sentTitle);
		}

		adapter = new CandidateContactsAdapter(this, candidates, contactsDatabase);
		listView.setAdapter(adapter);
		adapter.restoreSelection(candidates);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Header rows can't be selected.
				if (((ContactEntry) candidates.get(position))
						.isHeader)
					return;

				ContactViewHolder holder = (ContactViewHolder) view
						.getTag();
				if (!holder.checkBox.isChecked()) {
					log("holder.cb_select is not checked");
					// The limit is only checked when a row is being turned on; unchecking is
					// always allowed.
					int checkedNum = adapter.getCheckedCount() + 1;
					if (checkedNum > 10000) {
						Toast.makeText(ContactsCandidatesActivity.this,
								R.string.sc_send_contacts_limit_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					log("holder.cb_select is checked");
				}

				holder.checkBox.setChecked(!holder.checkBox.isChecked());

				// The new state is stored both in the adapter's selected map, by position, and in
				// the entry itself, because sending reads the map and saving reads the entry.
				CandidateContactsAdapter.getSelectedMap().put(position,
						holder.checkBox.isChecked());
				((ContactEntry) candidates.get(position))
						.setChecked(holder.checkBox.isChecked());
				updateSelectionCount();

			}
		});
		contactList = new ArrayList();
	}

	protected void onDestroy() {
		// Drops pending timer ticks so no resend fires after the screen is gone.
		handler.removeMessages(SHARE_START_TIMER);
		removeUnchecked();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		log("onPause");
		// Unregistered before saving, so replies stop reaching this handler while the screen is
		// paused.
		XmppManager.unregisterHandler(handler);
		saveSelection();
		super.onPause();
	}

	@Override
	protected void onResume() {
		checkRemoteAssistEnabled();
		// Registered before the list is rebuilt, so replies can be handled as soon as the screen
		// resumes.
		XmppManager.registerHandler(handler, 0);
		refreshCandidates();
		updateSelectionCount();
		super.onResume();
	}
}
