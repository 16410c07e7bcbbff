/*
 * Shows the remote-assist screen for one buddy, named by the TARGET_JID intent extra: a status
 * header and a grid of command icons whose images and behavior follow that buddy's reported
 * settings and its online and enabled flags. onCreate looks up the buddy and sizes the grid to
 * three columns. onResume and XMPP events call updateContentView, which rereads the buddy from the
 * BuddyManager and repaints the header and icons. Grid clicks go through onCommandClicked, which
 * either opens another activity or shows a dialog whose confirm listener gets a control code and
 * the buddy's JID. refreshStatus marks the status pending and starts a per-buddy countdown timer
 * in the timers map, which onDestroy cancels and then sets to null.
 */
package com.zalralix.family.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalralix.cache.CacheInitializer;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.XmppBaseActivity;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.contacts.ContactsCandidatesActivity;
import com.zalralix.family.assistant.data.DataControlerActivity;
import com.zalralix.family.widget.CdGridView;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.zalralix.res.widget.AlertDialog;
import com.wbtech.ums.UmsAgent;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.util.StringUtils;

public class AssistBasicOptsActivity extends XmppBaseActivity implements View.OnClickListener {
	Resources resources;
	/**
	 * Set to this activity in onCreate and cast back to Activity wherever a dialog needs an owner.
	 */
	Context context;

	View closedLayout;
	private View statusLayout;
	private CdGridView gridView;
	private ImageView statusIcon;
	private TextView actIcon, statusLabel;
	private AssistBasicOptsAdapter commandAdapter;

	/**
	 * Both are taken from the XmppManager singleton when the activity is constructed, before
	 * onCreate runs.
	 */
	XmppManager service = XmppManager.getInstance();
	BuddyManager buddyRepository = XmppManager.getInstance().getBuddyManager();
	/**
	 * Looked up in onCreate and replaced on each updateContentView; onCommandClicked does nothing
	 * while it is null.
	 */
	Buddy buddy;
	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog, which also makes repeated
	 * dismiss calls do nothing.
	 */
	Dialog progressDialog;

	/**
	 * Computed in onCreate from the screen width and dimension resources.
	 */
	int gridColumnWidth = 0, iconSize = 0;
	private Animation progressAnimation;

	/**
	 * targetJid comes from the intent; userName stays empty until updateContentView derives it
	 * from targetJid.
	 */
	private String targetJid = "", userName = "";

	/**
	 * refreshMessage is removed in onPause and posted again in onResume with a five-minute delay.
	 */
	private final int startupCode = 1, refreshMessage = 3;

	/**
	 * statusHandler is unregistered from XmppManager in onDestroy and is also passed to the sound
	 * and brightness save listeners.
	 */
	Handler statusHandler = new BasicOptsStatusHandler(this);
	/**
	 * Receives message 3 one second after the closed-layout overlay is shown for a disabled buddy.
	 */
	Handler viewHandler = new BasicOptsViewHandler(this);

	AdapterView.OnItemClickListener itemClickListener = new CommandItemClickListener(this);

	/**
	 * Maps a JID string to its running CountDownTimer; onDestroy sets it to null, and
	 * startTimeoutTimer checks for that before adding timers.
	 */
	ConcurrentHashMap timers = new ConcurrentHashMap();

	// Handles a click on the command grid item at the given position.
	static void onCommandClicked(AssistBasicOptsActivity activity, int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		Buddy buddy = activity.buddy;
		if (buddy == null) {
			return;
		}
		// True only when autoBrightness is exactly "1" or "0" and the buddy is online; for
		// example, a null autoBrightness gives false even for an online buddy. Positions 2, 7, 8
		// and 9 depend on it.
		boolean permitted;
		if (activity.buddy.settings.autoBrightness != null && activity.buddy.settings.autoBrightness.equals("1") && activity.buddy.online) {
			permitted = true;
		} else if (activity.buddy.settings.autoBrightness != null && activity.buddy.settings.autoBrightness.equals("0") && activity.buddy.online) {
			permitted = true;
		} else {
			permitted = false;
		}
		// Positions match the grid slots whose icons updateContentView sets: 0 wifi, 1 data, 2
		// data flow, 3 bluetooth, 4 sound, 5 brightness, 6 gps, 7 reboot, 8 ecm, 9 contacts, 10
		// unlock and 11 reset.
		switch (position) {
		case 0: {
			logDebug("set wifi clicked, tag=" + buddy.userId);
			boolean wifiOn;
			// The current wifi state must be a known "1" or "0" and the buddy online; otherwise
			// the click does nothing, not even the analytics event.
			if (buddy.settings.wifi != null && buddy.settings.wifi.equals("1") && buddy.online) {
				wifiOn = true;
			} else if (buddy.settings.wifi != null && buddy.settings.wifi.equals("0") && buddy.online) {
				wifiOn = false;
			} else {
				break;
			}
			UmsAgent.onEvent(activity.context, "ca_wf");
			// Unless the pending state is 1, the click opens RemoteWifiActivity with the JID and
			// the current state. When it is 1, a dialog is shown that a touch outside cannot
			// dismiss.
			if (FamilyApplication.getPendingState() != 1) {
				Intent intent = new Intent(activity.context, RemoteWifiActivity.class);
				intent.putExtra("TARGET_JID", buddy.userId);
				intent.putExtra("TARGET_WIFI", wifiOn);
				activity.startActivity(intent);
				break;
			}
			logDebug("still under the Wifi DOS protection, pop up dialog");
			AlertDialog dosDialog = new AlertDialogBuilder((Activity) activity.context, ThemeHelper.resolveTheme())
			.setMessage(R.string.wifi_dos_msg)
			.setPositiveButton(activity.getString(R.string.btn_ok), new WifiDosOkListener(activity)).create();
			dosDialog.setCanceledOnTouchOutside(false);
			dosDialog.show();
			break;
		}
		case 1: {
			logDebug("set data clicked, tag=" + buddy.userId);
			activity.resources.getString(R.string.data);
			String message;
			int option;
			// A current "1" shows the disable message with option 6, and a "0" shows the enable
			// message with option 5. Both use control code 5. Bluetooth uses the same pattern with
			// code 8, and gps with code 10.
			if (buddy.settings.data != null && buddy.settings.data.equals("1") && buddy.online) {
				message = activity.resources.getString(R.string.disable_data_msg);
				option = 6;
			} else if (buddy.settings.data != null && buddy.settings.data.equals("0") && buddy.online) {
				message = activity.resources.getString(R.string.enable_data_msg);
				option = 5;
			} else {
				break;
			}
			activity.showToggleConfirmDialog(message, buddy.userId, 5, option);
			break;
		}
		case 2:
			if (permitted) {
				logDebug("edit contacts clicked, tag=" + buddy.userId);
				Intent intent = new Intent(activity.context, DataControlerActivity.class);
				intent.putExtra("TARGET_JID", buddy.userId);
				activity.startActivity(intent);
				UmsAgent.onEvent(activity.context, "ca_dc");
			}
			break;
		case 3: {
			logDebug("set bt clicked, tag=" + buddy.userId);
			activity.resources.getString(R.string.bluetooth);
			String message;
			int option;
			if (buddy.settings.bluetooth != null && buddy.settings.bluetooth.equals("1") && buddy.online) {
				message = activity.resources.getString(R.string.disable_bt_msg);
				option = 6;
			} else if (buddy.settings.bluetooth != null && buddy.settings.bluetooth.equals("0") && buddy.online) {
				message = activity.resources.getString(R.string.enable_bt_msg);
				option = 5;
			} else {
				break;
			}
			activity.showToggleConfirmDialog(message, buddy.userId, 8, option);
			break;
		}
		case 4: {
			logDebug("set sound clicked, tag=" + buddy.userId);
			Activity owner = (Activity) activity.context;
			Handler handler = activity.statusHandler;
			AlertDialogBuilder builder = new AlertDialogBuilder(owner, ThemeHelper.resolveTheme());
			View view = View.inflate(owner, R.layout.dialog_assist_sound, null);
			builder.setView(view);
			ToggleButton vibrateToggle = (ToggleButton) view.findViewById(R.id.vibrate_toggle);
			// When vibrate is neither "1" nor "0", no dialog appears, but the "ca_sd" event is
			// still recorded.
			boolean vibrateKnown = true;
			if (buddy.settings.vibrate != null && buddy.settings.vibrate.equals("1")) {
				vibrateToggle.setChecked(true);
				vibrateToggle.setBackgroundResource(R.drawable.assist_sound_vibrate_normal);
			} else if (buddy.settings.vibrate != null && buddy.settings.vibrate.equals("0")) {
				vibrateToggle.setChecked(false);
				vibrateToggle.setBackgroundResource(R.drawable.assist_sound_vibrate_off);
			} else {
				vibrateKnown = false;
			}
			if (vibrateKnown) {
				vibrateToggle.setOnCheckedChangeListener(new VibrateToggleListener(vibrateToggle));
				SeekBar ringBar = (SeekBar) view.findViewById(R.id.sound_ring_notify_bar);
				ringBar.setMax(100);
				// Volume strings are parsed with Integer.valueOf, so a non-numeric value throws
				// NumberFormatException. A missing value starts the bar at 50 on its 0 to 100
				// range.
				if (buddy.settings.soundRingNotifyNum != null) {
					ringBar.setProgress(Integer.valueOf(buddy.settings.soundRingNotifyNum).intValue());
				} else {
					ringBar.setProgress(50);
				}
				ringBar.setOnSeekBarChangeListener(new NoopSeekBarListener());
				SeekBar alarmBar = (SeekBar) view.findViewById(R.id.sound_alarm_bar);
				alarmBar.setMax(100);
				if (buddy.settings.soundAlarmNum != null) {
					alarmBar.setProgress(Integer.valueOf(buddy.settings.soundAlarmNum).intValue());
				} else {
					alarmBar.setProgress(50);
				}
				alarmBar.setOnSeekBarChangeListener(new NoopSeekBarListener());
				SeekBar mediaBar = (SeekBar) view.findViewById(R.id.sound_media_bar);
				mediaBar.setMax(100);
				if (buddy.settings.soundMediaNum != null) {
					mediaBar.setProgress(Integer.valueOf(buddy.settings.soundMediaNum).intValue());
				} else {
					mediaBar.setProgress(50);
				}
				mediaBar.setOnSeekBarChangeListener(new NoopSeekBarListener());
				SeekBar callBar = (SeekBar) view.findViewById(R.id.sound_call_bar);
				mediaBar.setMax(100);
				if (buddy.settings.soundCallNum != null) {
					callBar.setProgress(Integer.valueOf(buddy.settings.soundCallNum).intValue());
				} else {
					callBar.setProgress(50);
				}
				callBar.setOnSeekBarChangeListener(new NoopSeekBarListener());
				String jid = buddy.userId;
				// The confirm button hands the toggle, all four bars, the buddy, the owner
				// activity, the JID and statusHandler to DeviceStatusSaveListener; cancel only
				// closes the dialog.
				builder.setPositiveButton(R.string.confirm, new DeviceStatusSaveListener(vibrateToggle, ringBar, alarmBar, mediaBar, callBar, buddy, owner, jid, handler));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
			UmsAgent.onEvent(activity.context, "ca_sd");
			break;
		}
		case 5: {
			logDebug("set brightness clicked, tag=" + buddy.userId);
			Activity owner = (Activity) activity.context;
			Handler handler = activity.statusHandler;
			AlertDialogBuilder builder = new AlertDialogBuilder(owner, ThemeHelper.resolveTheme());
			View view = View.inflate(owner, R.layout.dialog_assist_brightness, null);
			builder.setView(view);
			ToggleButton autoToggle = (ToggleButton) view.findViewById(R.id.automatic_brightness);
			boolean autoKnown = true;
			// Same pattern as the sound dialog: an unknown autoBrightness shows nothing, and a
			// missing brightness number starts the bar at 50.
			if (buddy.settings.autoBrightness != null && buddy.settings.autoBrightness.equals("1")) {
				autoToggle.setChecked(true);
				autoToggle.setBackgroundResource(R.drawable.assist_brightness_auto_normal);
			} else if (buddy.settings.autoBrightness != null && buddy.settings.autoBrightness.equals("0")) {
				autoToggle.setChecked(false);
				autoToggle.setBackgroundResource(R.drawable.assist_brightness_auto_off);
			} else {
				autoKnown = false;
			}
			if (autoKnown) {
				autoToggle.setOnCheckedChangeListener(new BrightnessAutoToggleListener(autoToggle));
				SeekBar brightnessBar = (SeekBar) view.findViewById(R.id.brightness_bar);
				brightnessBar.setMax(100);
				if (buddy.settings.brightnessNum != null) {
					brightnessBar.setProgress(Integer.valueOf(buddy.settings.brightnessNum).intValue());
				} else {
					brightnessBar.setProgress(50);
				}
				brightnessBar.setOnSeekBarChangeListener(new NoopSeekBarListener());
				String jid = buddy.userId;
				// Only the auto toggle and the single brightness bar go to the save listener.
				builder.setPositiveButton(R.string.confirm, new SingleSettingSaveListener(autoToggle, brightnessBar, buddy, owner, jid, handler));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
			UmsAgent.onEvent(activity.context, "ca_bl");
			break;
		}
		case 6: {
			logDebug("set gps clicked, tag=" + buddy.userId);
			activity.resources.getString(R.string.gps);
			String message;
			int option;
			if (buddy.settings.gps != null && buddy.settings.gps.equals("1") && buddy.online) {
				message = activity.resources.getString(R.string.disable_gps_msg);
				option = 6;
			} else if (buddy.settings.gps != null && buddy.settings.gps.equals("0") && buddy.online) {
				message = activity.resources.getString(R.string.enable_gps_msg);
				option = 5;
			} else {
				break;
			}
			activity.showToggleConfirmDialog(message, buddy.userId, 10, option);
			break;
		}
		case 7:
			// Reboot needs both the permitted check and isAssistAllowed before its confirm dialog
			// is shown with code 17; unlock (code 3) and reset (code 4) need only isAssistAllowed.
			if (permitted && activity.isAssistAllowed(buddy)) {
				activity.resources.getString(R.string.reboot_dg_title);
				activity.showConfirmDialog(activity.resources.getString(R.string.reboot_dg_msg), buddy.userId, 17);
			}
			break;
		case 8:
			logDebug("edit emcs clicked, tag=" + buddy.userId);
			if (permitted) {
				Intent intent = new Intent(activity.context, EcmEditActivity.class);
				intent.putExtra("TARGET_JID", buddy.userId);
				activity.startActivity(intent);
				UmsAgent.onEvent(activity.context, "ca_fm");
			}
			break;
		case 9:
			logDebug("edit contacts clicked, tag=" + buddy.userId);
			if (permitted) {
				Intent intent = new Intent(activity.context, ContactsCandidatesActivity.class);
				intent.putExtra("TARGET_JID", buddy.userId);
				activity.startActivity(intent);
			}
			break;
		case 10:
			logDebug("unlock button clicked, tag=" + buddy.userId);
			if (activity.isAssistAllowed(buddy)) {
				activity.resources.getString(R.string.unlock_dg_title);
				activity.showConfirmDialog(activity.resources.getString(R.string.unlock_dg_msg), buddy.userId, 3);
			}
			break;
		case 11:
			logDebug("reset button clicked, tag=" + buddy.userId);
			if (activity.isAssistAllowed(buddy)) {
				activity.resources.getString(R.string.reset_dg_title);
				activity.showConfirmDialog(activity.resources.getString(R.string.reset_dg_msg), buddy.userId, 4);
			}
			break;
		default:
			break;
		}
	}

	static void refreshStatus(AssistBasicOptsActivity activity, Buddy buddy) {
		// Delegates to the synchronized instance method startTimeoutTimer.
		activity.startTimeoutTimer(buddy);
	}

	static void log(String s) {
		logDebug(s);
	}

	static void showProgressDialog(AssistBasicOptsActivity activity) {
		logDebug("showProgressDialog()");
		// The new dialog is kept in progressDialog so that dismissProgressDialog, called from
		// every updateContentView, can close it.
		activity.progressDialog = LoadingDialogs.createLoadingDialog((Activity) activity.context,
				activity.resources.getString(R.string.remote_setting), ThemeHelper.resolveTheme(), FamilyApplication.isZalralixBrand);
		activity.progressDialog.show();
	}

	private static void logDebug(String s) {
		// Writes at error level under a fixed tag, and only when the application's debug flag is
		// set.
		if (FamilyApplication.isDebug) {
			Log.e("AssistHomeFragment", s);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image finishes the activity. The activation icon looks the buddy up as
		// userName@DOMAIN and shows the SMS confirm dialog only if that buddy exists.
		case R.id.tleftImage:
			finish();
			break;
		case R.id.assistActIcon:
			logDebug("active button clicked, tag=" + userName);
			Buddy bd = buddyRepository.getBuddy(userName + "@" + AccountHelper.DOMAIN);
			if (bd != null) {
				SmsConfirmDialog.showSmsConfirmDialog(this, userName);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With a missing or empty TARGET_JID, super.onCreate is still called before finish,
		// because an Activity must pass through it.
		targetJid = getIntent().getStringExtra("TARGET_JID");
		if (TextUtils.isEmpty(targetJid)) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		// The buddy must already be known to the BuddyManager, since getDisplayName is called on
		// it directly.
		buddy = buddyRepository.getBuddy(targetJid);
		context = this;
		setContentView(R.layout.assist_basic_operations);
		findViewById(R.id.tleftImage).setOnClickListener(this);
		((TextView) findViewById(R.id.tmiddleText)).setText(buddy.getDisplayName());
		resources = context.getResources();
		progressAnimation = AnimationUtils.loadAnimation(context, R.anim.assist_progress_animation);
		statusLayout = findViewById(R.id.assistStatusLayout);
		actIcon = (TextView) findViewById(R.id.assistActIcon);
		statusIcon = (ImageView) findViewById(R.id.assistStatusIcon);
		statusLabel = (TextView) findViewById(R.id.assistStatusLabel);
		closedLayout = findViewById(R.id.assistClosedLayout);
		gridView = (CdGridView) findViewById(R.id.gridview_cmd);
		commandAdapter = new AssistBasicOptsAdapter(this);
		gridView.setAdapter(commandAdapter);
		gridView.setClickable(false);
		gridView.setLongClickable(false);
		gridView.setOnItemClickListener(itemClickListener);
		int vSpacing = resources.getDimensionPixelOffset(R.dimen.cmd_grid_vertical_spacing);
		int hSpacing = resources.getDimensionPixelOffset(R.dimen.cmd_grid_horizontal_spacing);
		int hMargin = resources.getDimensionPixelOffset(R.dimen.cmd_grid_horizontal_margin);
		iconSize = resources.getDimensionPixelOffset(R.dimen.assist_cmd_ic);
		// Three columns share the screen width left after two horizontal spacings and two margins.
		// For example, a 1080 px screen with 20 px spacing and 30 px margin gives (1080 - 40 - 60)
		// / 3 = 326 px.
		gridColumnWidth = (CacheInitializer.screenWidth - hSpacing * 2 - 2 * hMargin) / 3;
		gridView.setColumnWidth(gridColumnWidth);
		ViewGroup.LayoutParams vls = gridView.getLayoutParams();
		// Height fits four square rows plus one vertical spacing; a width of -1 is MATCH_PARENT.
		vls.height = gridColumnWidth * 4 + vSpacing;
		vls.width = -1;
		gridView.setLayoutParams(vls);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Yes hands the control code and JID to DeviceCommandConfirmListener; No only closes the
	 * dialog.
	 */
	final void showConfirmDialog(String message, String tag, int ctrlCode) {
		new AlertDialogBuilder((Activity) context, ThemeHelper.resolveTheme())
		.setPositiveButton(resources.getString(R.string.dg_yes), new DeviceCommandConfirmListener(this, ctrlCode, tag))
		.setNegativeButton(resources.getString(R.string.dg_no), null).setMessage(message).create().show();
	}

	/**
	 * Same as showConfirmDialog, but ToggleConfirmListener also receives the option value chosen
	 * by the caller.
	 */
	final void showToggleConfirmDialog(String message, String tag, int ctrlCode, int option) {
		new AlertDialogBuilder((Activity) context, ThemeHelper.resolveTheme())
		.setPositiveButton(resources.getString(R.string.dg_yes), new ToggleConfirmListener(this, ctrlCode, tag, option))
		.setNegativeButton(resources.getString(R.string.dg_no), null).setMessage(message).create().show();
	}

	private boolean isAssistAllowed(Buddy buddy) {
		// True only when the connection state is 4, the buddy is online and enabled, and its
		// assistStatus is 2.
		if (XmppManager.getConnectionState() != 4
		|| !buddy.online || !buddy.enabled) return false;
		switch (buddy.settings.assistStatus) {
		case 2:
			return true;
		default:
			return false;
		}
	}

	private void updateContentView() {
		logDebug("updateContentView");
		// The repaint is skipped entirely if onCreate found no buddy; otherwise the buddy is
		// reread so the latest settings are shown.
		if (buddy != null) {
			buddy = service.getBuddyManager().getBuddy(targetJid);
			userName = StringUtils.parseName(targetJid);
			dismissProgressDialog();
			if (XmppManager.getConnectionState() == 4) {
				// For an online buddy, the status icon and label are shown, and tapping the status
				// layout triggers a refresh. Status 1 animates the icon and removes that click
				// listener, so a refresh cannot be started again while one is pending.
				if (buddy.online) {
					actIcon.setVisibility(View.GONE);
					statusIcon.setVisibility(View.VISIBLE);
					statusLabel.setVisibility(View.VISIBLE);
					statusIcon.clearAnimation();
					statusLayout.setOnClickListener(new StatusRefreshClickListener(this));
					if (buddy.enabled) {
						switch (buddy.settings.assistStatus) {
						case 1:
							statusLabel.setText(R.string.remote_assist_getting);
							statusIcon.startAnimation(progressAnimation);
							statusLayout.setOnClickListener(null);
							break;
						case 2:
							statusLabel.setText(R.string.remote_assist_got);
							break;
						case 3:
							statusLabel.setText(R.string.remote_assist_error);
							break;
						case 4:
							statusLabel.setText(R.string.remote_assist_error);
							break;
						default:
							statusLabel.setText(R.string.remote_assist_init);
							break;
						}
					} else {
						statusLabel.setText(R.string.remote_assist_forbid);
					}
				} else {
					// For an offline buddy, the status is hidden and the activation icon is
					// enabled and clickable.
					actIcon.setVisibility(View.VISIBLE);
					statusIcon.setVisibility(View.GONE);
					statusIcon.clearAnimation();
					statusLabel.setVisibility(View.GONE);
					actIcon.setEnabled(true);
					actIcon.setOnClickListener(this);
				}
			} else {
				// When not connected, the activation icon is shown but disabled, and the label is
				// cleared.
				statusLabel.setText("");
				actIcon.setVisibility(View.VISIBLE);
				statusIcon.setVisibility(View.GONE);
				statusIcon.clearAnimation();
				statusLabel.setVisibility(View.GONE);
				actIcon.setEnabled(false);
			}
			if (commandAdapter != null) {
				// Cleared when autoBrightness is unknown or the buddy is offline. This disables
				// slots 8, 9, 2 and 7, mirroring the permitted check in onCommandClicked.
				boolean permit = true;
				// For a disabled buddy, all ten command icons use their disabled images and the
				// closed overlay is shown. If the overlay is already visible, any pending message
				// 3 is removed first, so only one is queued.
				if (!buddy.enabled) {
					commandAdapter.setIconResource(0, R.drawable.assist_wifi_disable);
					commandAdapter.setIconResource(1, R.drawable.assist_data_disable);
					commandAdapter.setIconResource(3, R.drawable.assist_bluetooth_disable);
					commandAdapter.setIconResource(6, R.drawable.assist_gps_disable);
					commandAdapter.setIconResource(4, R.drawable.assist_sound_disable);
					commandAdapter.setIconResource(5, R.drawable.assist_brightness_disable);
					commandAdapter.setIconResource(8, R.drawable.assist_ecm_disable);
					commandAdapter.setIconResource(9, R.drawable.assist_contact_disable);
					commandAdapter.setIconResource(2, R.drawable.assist_dataflow_disable);
					commandAdapter.setIconResource(7, R.drawable.assist_reboot_disable);
					if (closedLayout.getVisibility() == View.VISIBLE) {
						viewHandler.removeMessages(3);
						viewHandler.sendEmptyMessageDelayed(3, 1000);
					} else {
						closedLayout.setVisibility(View.VISIBLE);
						viewHandler.sendEmptyMessageDelayed(3, 1000);
					}
				} else {
					closedLayout.setVisibility(View.GONE);
					if (buddy.settings.wifi != null && buddy.settings.wifi.equals("1") && buddy.online) 
						commandAdapter.setIconResource(0, R.drawable.assist_wifi_on); 
					else if (buddy.settings.wifi != null && buddy.settings.wifi.equals("0") && buddy.online)
						commandAdapter.setIconResource(0, R.drawable.assist_wifi_off);
					else 
						commandAdapter.setIconResource(0, R.drawable.assist_wifi_disable);
					
					if (buddy.settings.data != null && buddy.settings.data.equals("1") && buddy.online)
						commandAdapter.setIconResource(1, R.drawable.assist_data_on);
					else if (buddy.settings.data != null && buddy.settings.data.equals("0") && buddy.online)
						commandAdapter.setIconResource(1, R.drawable.assist_data_off);
					else
						commandAdapter.setIconResource(1, R.drawable.assist_data_disable);
					
					if (buddy.settings.bluetooth != null && buddy.settings.bluetooth.equals("1") && buddy.online) 
						commandAdapter.setIconResource(3, R.drawable.assist_bluetooth_on);
					else if (buddy.settings.bluetooth != null && buddy.settings.bluetooth.equals("0") && buddy.online) 
						commandAdapter.setIconResource(3, R.drawable.assist_bluetooth_off);
					else
						commandAdapter.setIconResource(3, R.drawable.assist_bluetooth_disable);
					
					if (buddy.settings.gps != null && buddy.settings.gps.equals("1") && buddy.online)
						commandAdapter.setIconResource(6, R.drawable.assist_gps_on);
					else if (buddy.settings.gps != null && buddy.settings.gps.equals("0") && buddy.online)
						commandAdapter.setIconResource(6, R.drawable.assist_gps_off);
					else
						commandAdapter.setIconResource(6, R.drawable.assist_gps_disable);
					
					// Silent "1" wins over vibrate "1"; the normal icon needs both silent and
					// vibrate to be "0".
					if (buddy.settings.silent != null && buddy.settings.silent.equals("1") && buddy.online)
						commandAdapter.setIconResource(4, R.drawable.assist_sound_silent);
					else if (buddy.settings.vibrate != null && buddy.settings.vibrate.equals("1") && buddy.online)
						commandAdapter.setIconResource(4, R.drawable.assist_sound_vibrate);
					else if (buddy.settings.silent != null && buddy.settings.silent.equals("0") 
					&& buddy.settings.vibrate != null && buddy.settings.vibrate.equals("0") && buddy.online)
						commandAdapter.setIconResource(4, R.drawable.assist_sound_normal);
					else
						commandAdapter.setIconResource(4, R.drawable.assist_sound_disable);
					
					if (buddy.settings.autoBrightness != null && buddy.settings.autoBrightness.equals("1") && buddy.online)
						commandAdapter.setIconResource(5, R.drawable.assist_brightness_auto);
					else if (buddy.settings.autoBrightness != null && buddy.settings.autoBrightness.equals("0") && buddy.online)
						commandAdapter.setIconResource(5, R.drawable.assist_brightness_manual);
					else {
						commandAdapter.setIconResource(5, R.drawable.assist_brightness_disable);
						permit = false;
					}

					if (permit) {
						commandAdapter.setIconResource(8, R.drawable.assist_ecms);
						commandAdapter.setIconResource(9, R.drawable.assist_contact);
						commandAdapter.setIconResource(2, R.drawable.assist_flow_control);
						commandAdapter.setIconResource(7, R.drawable.assist_reboot);
					} else {
						commandAdapter.setIconResource(8, R.drawable.assist_ecm_disable);
						commandAdapter.setIconResource(9, R.drawable.assist_contact_disable);
						commandAdapter.setIconResource(2, R.drawable.assist_dataflow_disable);
						commandAdapter.setIconResource(7, R.drawable.assist_reboot_disable);
					}

				}
				// Redraws the grid with the icons set above.
				commandAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		logDebug("onDestroy()");
		super.onDestroy();
		// Unregistering first stops XMPP callbacks; every timer is then cancelled and the map set
		// to null, so a later startTimeoutTimer creates none.
		XmppManager.unregisterHandler(statusHandler);
		if (timers != null) {
			synchronized (timers) {
				CountDownTimer timer = null;
				for (Iterator i = timers.keySet().iterator(); i.hasNext();) {
					String tag = (String) i.next();
					timer = (CountDownTimer)timers.get(tag);
					if (timer != null) timer.cancel();
				}
				timers.clear();
				timers = null;
			}
		}
	}

	@Override
	public void onPause() {
		logDebug("onPause()");
		super.onPause();
		// No five-minute refresh fires while paused; onResume posts it again.
		statusHandler.removeMessages(refreshMessage);
		UmsAgent.onPause(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateContentView();
		updateContentView();
		// Reloads online buddies only when the connection state is 4.
		if (XmppManager.getConnectionState() == 4) {
			buddyRepository.refreshOnlineBuddies(true);
		}
		statusHandler.sendEmptyMessageDelayed(refreshMessage, 1000 * 60 *5);
		UmsAgent.onResume(context);
	}

	private synchronized void startTimeoutTimer(Buddy buddy) {
		// Runs only when connected and the buddy is online. The location request goes out before
		// the early returns, so it is sent even when a status refresh is already pending.
		if (XmppManager.getConnectionState() == 4
		&& buddy.online) {
			XmppPacketSender.requestLocation(buddy.userId);
			String buddyId = buddy.userId;
			Buddy b = buddyRepository.getBuddy(buddyId);
			if (b != null) {
				// An assistStatus of 1 means a refresh is already in flight, so no second request
				// or timer is started; an unknown buddy also stops here.
				if (b.settings.assistStatus == 1) return;
			} else return;
			if (timers != null) {
				synchronized (timers) {
					// The remote status is requested and assistStatus is set to 1 locally, which
					// makes updateContentView show the progress animation.
					XmppPacketSender.requestRemoteStatus(buddyId);
					RemoteStatus rs = new RemoteStatus();
					rs.assistStatus = 1;
					buddyRepository.updateRemoteStatus(buddyId, rs, true);
					// Any earlier timer under buddyId is cancelled, and the new timer is stored
					// under targetJid.
					if (timers.containsKey(buddyId)) {
						CountDownTimer timer = (CountDownTimer) timers.get(buddyId);
						if (timer != null) {
							timer.cancel();
						}
					}
					BasicOptsStatusTimer newTimer = new BasicOptsStatusTimer(this);
					newTimer.buddyId = targetJid;
					newTimer.start();
					timers.put(targetJid, newTimer);
				}
			}
		}				
	}

	final void dismissProgressDialog() {
		logDebug("dismissProgressDialog()");
		// Only a dialog that is still showing is dismissed and released.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public final void onXmppEvent(int event) {
		// Events 0, 1 and 2 all repaint the screen; other event values are ignored.
		switch (event) {
		case 0:
			logDebug("XMPP_STATE_CHANGED= ");
			updateContentView();
			break;
		case 1:
			logDebug("BUDDY_LIST_CHANGED= ");
			updateContentView();
			break;
		case 2:
			logDebug("BUDDY_INFO_CHANGED");
			updateContentView();
			break;
		}
	}

}
