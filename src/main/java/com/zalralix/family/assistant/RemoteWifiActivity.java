/*
 * Lets the user view and change the Wi-Fi of a remote device, addressed by the JID that arrives in
 * the launching intent. The switch sends on and off commands through XmppPacketSender after
 * confirmation dialogs. showProgress requests the access-point list and shows a blocking loading
 * dialog. The receiver for "com.zalralix.wifi.resp" dismisses that dialog and then, by typecode,
 * rebuilds the list, marks the connected network or offers a retry. Tapping a list entry opens a
 * password dialog whose input goes out as "ssid|bssid|password" in a ControlPacket. While the
 * activity is resumed, a handler registered with XmppManager rechecks that the target buddy is
 * still enabled.
 */
package com.zalralix.family.assistant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.ControlPacket;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialog;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class RemoteWifiActivity extends BaseActivity {
	private static final String TAG = "RemoteWifiActivity";
	private View statusLayout;
	private Animation progressAnimation;
	/**
	 * Shared by showProgress, the password dialog and the retry dialog; the receiver dismisses
	 * whichever one is current and sets this back to null.
	 */
	public Dialog progressDialog;
	/**
	 * Holds the open password dialog so its own buttons can dismiss it and clear the reference.
	 */
	AlertDialog wifiPasswordDialog;
	ImageView statusIcon;
	RemoteWifiAdapter adapter;
	/**
	 * onCreate replaces this with the intent extra, which is null when "TARGET_JID" is absent;
	 * checkAssistEnabled guards against that null.
	 */
	String targetJid = "";

	/**
	 * SSID of the most recently tapped entry; it becomes the first field of the password string.
	 */
	String selectedSsid;
	View passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_wifi_activity);

		apList = (ListView) this.findViewById(R.id.aplist);

		targetJid = getIntent().getStringExtra("TARGET_JID");
		// Taken only from the launch extra; the switch listener never updates it, so it keeps
		// deciding whether status taps and startup fetch the list.
		wifiEnabled = getIntent().getBooleanExtra(
				"TARGET_WIFI", false);

		leftImage = (ImageView) this.findViewById(R.id.tleftImage);
		titleText = (TextView) this.findViewById(R.id.tmiddleText);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.remote_wifi_title_top));
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressAnimation = AnimationUtils.loadAnimation(this,
				R.anim.assist_progress_animation);
		statusLayout = this.findViewById(R.id.assistStatusLayout);
		statusIcon = (ImageView) this.findViewById(R.id.assistStatusIcon);
		wifiSwitch = (Switch) this.findViewById(R.id.wifiSwitch);
		// Set before the listener is attached, so putting the switch in its starting state sends
		// no command.
		wifiSwitch.setChecked(wifiEnabled);
		wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (FamilyApplication.isDebug) {
						Log.i(TAG, "status:" + FamilyApplication.getPendingState()
								+ ", the giveup disable: " + skipDisableConfirm);
					}
					// Set when the user cancels the disable dialog and the code re-checks the
					// switch; consuming it here keeps that programmatic check from sending an
					// enable command.
					if (skipDisableConfirm) {
						skipDisableConfirm = false;
					} else {
						// While the pending state is 1, enabling is refused: the dialog's OK
						// unchecks the switch again, and skipEnableConfirm is raised so that
						// uncheck does not open the disable confirmation.
						if (FamilyApplication.getPendingState() == 1) {
							AlertDialog on_dialog = new AlertDialogBuilder(
									RemoteWifiActivity.this,
									ThemeHelper.resolveTheme())
									.setMessage(R.string.wifi_dos_msg)
									.setPositiveButton(getString(R.string.btn_ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													wifiSwitch
															.setChecked(false);
												}
											}).create();
							on_dialog
									.setCanceledOnTouchOutside(false);
							on_dialog.show();
							skipEnableConfirm = true;
						} else {
							// Otherwise the enable command goes out and showProgress immediately
							// asks for the network list.
							XmppPacketSender.toggleWifi(targetJid, 5);
							showProgress();
						}
					}
				} else {
					if (FamilyApplication.isDebug) {
						Log.i(TAG, "the giveup enable: " + skipEnableConfirm);
					}
					// Consumes the uncheck caused by the pending-state dialog so no disable dialog
					// appears.
					if (skipEnableConfirm) {
						skipEnableConfirm = false;
					} else {

						AlertDialog off_dialog = new AlertDialogBuilder(
								RemoteWifiActivity.this,
								ThemeHelper.resolveTheme()).setPositiveButton(
								getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// On confirmation, the disable command is sent, the list
										// is blanked with an empty adapter, and the application's
										// pending timer is started.
										XmppPacketSender
												.toggleWifi(
														targetJid,
														6);
										ArrayList<WifiAccessPoint> blankList = new ArrayList<WifiAccessPoint>();
										showWifiList(blankList);
										FamilyApplication.startPendingTimer();
									}
								}).setNegativeButton(getString(R.string.btn_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The flag must be raised before setChecked(true), because
										// that call fires this listener synchronously.
										skipDisableConfirm = true;
										wifiSwitch.setChecked(true);
									}
								}).setMessage(R.string.disable_wifi_msg).create();
						// Touches outside the dialog do not dismiss it, so the user has to pick
						// one of its buttons.
						off_dialog
								.setCanceledOnTouchOutside(false);
						off_dialog.show();
					}
				}
			}
		});

		// Lets the user refresh the list by tapping the status area, but only when the device was
		// reported as enabled at launch.
		statusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wifiEnabled)
					showProgress();
			}
		});

		intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalralix.wifi.resp");
		// Registered here and unregistered in onDestroy, so replies are handled for the whole life
		// of the activity.
		registerReceiver(mReceiver, intentFilter);

		if (wifiEnabled)
			showProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (FamilyApplication.isDebug) {
			Log.i(TAG, "for destroy case, unregister the receiver");
		}
		unregisterReceiver(mReceiver);
	}

	private ListView apList = null;
	private IntentFilter intentFilter;
	private TextView titleText;
	private ImageView leftImage;
	boolean wifiEnabled;

	/**
	 * Sends the list request and then shows a loading dialog that cannot be cancelled; only the
	 * receiver's next broadcast dismisses it.
	 */
	final void showProgress() {
		sendGetWifiCmd(targetJid);
		statusIcon.clearAnimation();// 去除动画
		statusIcon.startAnimation(progressAnimation);// 开始动画

		progressDialog = LoadingDialogs.createLoadingDialog(RemoteWifiActivity.this,
				getString(R.string.remote_wifi_progress),
						ThemeHelper.resolveTheme(),
						FamilyApplication.isZalralixBrand);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Builds a fresh adapter around the given list. The click listener reads the adapter field at
	 * click time, so it always resolves positions against the adapter currently on screen.
	 */
	final void showWifiList(List<WifiAccessPoint> accessPoints) {
		adapter = new RemoteWifiAdapter(RemoteWifiActivity.this, this,
				accessPoints);
		apList.setAdapter(adapter);
		apList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WifiAccessPoint accessPoint = adapter.getEntry(position);
				if (accessPoint != null) {
					String wifiTitle = String.format(
							getString(R.string.remote_wifi_format),
							accessPoint.ssid);
					selectedSsid = accessPoint.ssid;
					
					AlertDialogBuilder builder = new AlertDialogBuilder(
							RemoteWifiActivity.this,
							ThemeHelper.resolveTheme());
					View dialogView = View.inflate(RemoteWifiActivity.this,
							R.layout.remote_wifi_dialog, null);
					builder.setView(dialogView);
					((TextView) dialogView.findViewById(R.id.wifi_name))
							.setText(wifiTitle);
					passwordView = dialogView;
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String pwd = ((EditText) passwordView
											.findViewById(R.id.wifi_passwd))
											.getText().toString();
									String bssid = "";
									// Finds the BSSID by identity with the tapped object. If the
									// list was rebuilt while the dialog was open, nothing matches
									// and bssid stays "". Example: ssid "Home", bssid "b1",
									// password "pw1" gives "Home|b1|pw1".
									for (int i = 0; i < adapter.getCount(); i++) {
										WifiAccessPoint wap = adapter
												.getEntry(i);
										if (wap == accessPoint) {
											bssid = wap.bssid;
											break;
										}
									}
									String passchain = selectedSsid + "|"
											+ bssid + "|" + pwd;
									if (FamilyApplication.isDebug) {
										Log.i(TAG,
												"will try connecting to target AP with specified password");
									}
									// The timeout flag is raised before the packet is sent.
									FamilyApplication.setWifiRequestTimeout(true);
									XmppPacketSender
											.sendPacket(new ControlPacket(
													targetJid,
													1,
													9,
													2,
													passchain));
									wifiPasswordDialog.dismiss();
									wifiPasswordDialog = null;
									// A loading dialog replaces the password dialog until the
									// receiver gets the connect reply.
									progressDialog = LoadingDialogs.createLoadingDialog(
											RemoteWifiActivity.this,
											getString(R.string.remote_wifi_progress),
													ThemeHelper.resolveTheme(),
													FamilyApplication.isZalralixBrand);
									progressDialog.getWindow().setGravity(Gravity.CENTER);
									progressDialog.setCancelable(false);
									progressDialog.show();
								}

							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wifiPasswordDialog.dismiss();
									wifiPasswordDialog = null;
								}
							});
					wifiPasswordDialog = builder.create();
					wifiPasswordDialog.show();
				}

			}
		});
	}

	/**
	 * Every broadcast, whatever its typecode, first dismisses the loading dialog and stops the
	 * status animation. The catch block turns any exception from a missing extra or a short
	 * payload into a printed stack trace.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					statusIcon.clearAnimation();
					progressDialog = null;
				}

				if (FamilyApplication.isDebug) {
					Log.i(TAG, "found broadcast of Wifi info");
				}
				String payload = intent.getStringExtra("payload");
				String typecode = intent.getStringExtra("typecode");
				Log.e("RemoteWifiActivity mReceiver data", "---mReceiver onReceive called---");

				if (typecode.equals("1")) { // 获取wifi列表
					// Records are separated by "|" and fields by a backtick, in the order ssid,
					// bssid, capabilities, state, signal. Example:
					// "Home`b1`[WPA2-PSK]`Connected`-40" becomes a connected entry. A record with
					// fewer than five fields throws, and then no list is shown.
					String[] groups = payload.split("\\|");
					List<WifiAccessPoint> data = new ArrayList<WifiAccessPoint>();
					for (int i = 0; i < groups.length; i++) {
						String group = groups[i];
						String[] values = group.split("`");
						WifiAccessPoint accessPoint = new WifiAccessPoint(
								RemoteWifiActivity.this);
						accessPoint.ssid = values[0];
						accessPoint.bssid = values[1];
						accessPoint.capabilities = values[2];
						// Only the exact text "Connected" gets the localized label; any other
						// state shows a single space.
						if(values[3].equals("Connected")){
							accessPoint.status = getString(R.string.remote_wifi_connected);
						}else{
							accessPoint.status = " ";
						}
						accessPoint.signalLevel = values[4];
						data.add(accessPoint);

					}
					showWifiList(data);

				} else if (typecode.equals("2")) { // 连接wifi
					// The payload is "ssid|state". Only a Connected state changes anything: the
					// matching SSID is marked and all others are cleared. This works on the
					// adapter's existing list, so an earlier list reply must have set the adapter.
					String[] contents = payload.split("\\|");
					if(contents[1].equals("Connected")){
						if (FamilyApplication.isDebug) {
							Log.i(TAG, "Updating Wifi...:" + contents[0]);
						}

						List<WifiAccessPoint> data = adapter.list;
						for(WifiAccessPoint ap:data){
							if(ap.ssid.equals(contents[0])){
								ap.status = getString(R.string.remote_wifi_connected);
							}else{
								ap.status = " ";
							}
						}
						
						showWifiList(data);
					}
				} else if (typecode.equals("3")) {
					AlertDialog mAlertDialog = new AlertDialogBuilder(
							RemoteWifiActivity.this,
							ThemeHelper.resolveTheme()).setPositiveButton(
							getString(R.string.refresh_button),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDialog = LoadingDialogs.createLoadingDialog(
											RemoteWifiActivity.this,
											getString(R.string.remote_wifi_progress),
													ThemeHelper.resolveTheme(),
													FamilyApplication.isZalralixBrand);
									progressDialog.getWindow().setGravity(
											Gravity.CENTER);
									progressDialog.setCancelable(false);
									progressDialog.show();
									sendGetWifiCmd(targetJid);
								}
							}).setNegativeButton(getString(R.string.app_exite),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setMessage(R.string.wifi_timeout_msg).create();
					mAlertDialog.setCanceledOnTouchOutside(false);
					mAlertDialog.show();

				}else if (typecode.equals("99")) {
					if(FamilyApplication.isDebug){
						Log.e(TAG, "fail set wifi, the error data string:" + payload);
					}

				}
			} catch (Exception e) {
				if (FamilyApplication.isDebug) {
					Log.e("RemoteWifiActivity mReceiver","---mReceiver onReceive error---");
				}
				e.printStackTrace();
			}
		}
	};
	/**
	 * These two one-shot flags let the switch listener skip exactly one change that the code
	 * itself made.
	 */
	boolean skipDisableConfirm = false;
	boolean skipEnableConfirm = false;
	Switch wifiSwitch;
	/**
	 * Registered with XmppManager only between onResume and onPause; a message with what 0
	 * triggers the buddy recheck.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkAssistEnabled();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes the screen with a toast when the target buddy exists and is disabled; an unknown
	 * buddy leaves the activity open.
	 */
	final void checkAssistEnabled() {
		if (targetJid != null) {
			Buddy bud = XmppManager.getInstance().getBuddyManager().getBuddy(targetJid);
			if (bud != null && !bud.enabled) {
				Toast.makeText(this, R.string.remote_assist_disable,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// Whether an AP's capabilities string names a security scheme
	static boolean isSecured(String capabilities) {
		// These are plain substring tests, so "[WPA2-PSK-CCMP]" matches through "PSK", an empty
		// string yields false, and a null argument throws.
		return capabilities.contains("WAPI-PSK") || capabilities.contains("WAPI-CERT")
				|| capabilities.contains("WEP") || capabilities.contains("PSK")
				|| capabilities.contains("EAP");
	}

	/**
	 * Delegates to requestWifiOn, and the return value is always 0.
	 */
	static int sendGetWifiCmd(String jabberId) {
		if (FamilyApplication.isDebug)
			Log.i(TAG, "sending get wifi cmd to " + jabberId);
		XmppPacketSender.requestWifiOn(jabberId);
		return 0;
	}

	@Override
	protected void onPause() {
		XmppManager.unregisterHandler(handler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The check runs immediately on resume, and then the handler is registered so later
		// notifications repeat it.
		checkAssistEnabled();
		XmppManager.registerHandler(handler, 0);
		super.onResume();
	}
}
