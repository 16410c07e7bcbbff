package com.zalralix.family.assistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;
import com.zalralix.family.xmpp.XmppCommandHandler;

public final class SoundSetup {
	
	/**
	 * Reads the system setting. If that throws, it falls back to the per-type vibrate settings,
	 * and either one being on counts as true.
	 */
	public static boolean isVibrateWhenRinging(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
		} catch (Exception e) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			return am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON
					|| am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON;
		}
	}

	/**
	 * soundStatus is "vibrate/ring/alarm/music[/voice]", with each volume given as a percent of
	 * that stream's max. Fewer than four fields, or a value that is not a number, ends in the
	 * catch below, possibly after some streams were already set.
	 */
	public static void applySoundProfile(Context context,
			final String from, String soundStatus, final int option) {

			if (TextUtils.isEmpty(soundStatus))
				return;
			
			try {
				String[] items = soundStatus.split("/");
				final String vibrateMode = items[0];
				String ringVolume = items[1];
				String alarmVolume = items[2];
				String musicVolume = items[3];
				String systemVolume = "-1";
				if (items.length > 4) {
					systemVolume = items[4];
					// "-1" leaves the voice call stream untouched.
					if (TextUtils.isEmpty(systemVolume)) {
						systemVolume = "-1";
					}
				}
				if (TextUtils.isEmpty(vibrateMode) || TextUtils.isEmpty(ringVolume) ||
						TextUtils.isEmpty(alarmVolume) || TextUtils.isEmpty(musicVolume)) {
					logDebug("bad set sound request payload=" + soundStatus);
					return;
				}

				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				final int ringPercent = Integer.valueOf(ringVolume);

				final boolean vibrate = vibrateMode.equals("1");
				// Clears any silent or vibrate mode first. Only a 0 % ring sets one again below.
				audioManager
						.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// Percent of the stream's max, truncated. For example, 50 % of a max of 7 gives 3.
				int volume = (int) ((float) ringPercent / 100 * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_RING));
				audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
				if (ringPercent == 0) {
					audioManager
							.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE
									: AudioManager.RINGER_MODE_SILENT);
				}

				// notification volume follows the ring volume
				volume = (int) ((float) ringPercent / 100 * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						volume, 0);

				// STREAM_ALARM
				volume = (int) ((float) Integer.valueOf(alarmVolume) / 100 * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_ALARM));
				audioManager
						.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
				// STREAM_MUSIC
				volume = (int) ((float) Integer.valueOf(musicVolume) / 100 * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				audioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				
				// STREAM_VOICE_CALL
				if (Integer.valueOf(systemVolume)>=0) {
					volume = (int) ((float) Integer.valueOf(systemVolume) / 100 * audioManager
							.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
					audioManager
							.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
				}
				
				if (FamilyApplication.isZalralixBrand) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.VIBRATE_WHEN_RINGING, vibrate ? 1
									: 0);

					// One-shot connection that unbinds after its single call. If it never
					// connects, no status report is sent.
					ServiceConnection con = new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name,
								IBinder service) {
							logDebug("onFamilyServiceConnected:toggleVibration");
							IFamilyService familyService = FamilyServiceStub
									.asInterface(service);
							try {
								familyService.updateItem(
										"com.zalralix.family", vibrate);
								
							    // delay to report the sound status
						        Message message = FamilyApplication.getInstance().handler.obtainMessage(15, from);
						        message.arg1 = 11;
						        message.arg2 = option;
						        
						        // Same report as the other branch, sent 2 s after the vibrate
						        // update.
						        FamilyApplication.getInstance().handler.sendMessageDelayed(message, 2000);

							} catch (RemoteException e) {
								e.printStackTrace();
							} finally {
								FamilyApplication.getInstance().unbindService(
										this);
							}
						}

						@Override
						public void onServiceDisconnected(ComponentName name) {
							logDebug("onFamilyServiceDisconnected:toggleVibration");
						}
					};
					Intent soundService = new Intent(
							"com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(XmppCommandHandler.FAMILY_SERVICE_PACKAGE);
					FamilyApplication.getInstance().bindService(soundService,
							con, Context.BIND_AUTO_CREATE);
				} else {
					// Types 0 and 1 are ringer and notification, the same pair
					// isVibrateWhenRinging reads.
					audioManager.setVibrateSetting(0,
							vibrate ? AudioManager.VIBRATE_SETTING_ON
									: AudioManager.VIBRATE_SETTING_OFF);
					audioManager.setVibrateSetting(1,
							vibrate ? AudioManager.VIBRATE_SETTING_ON
									: AudioManager.VIBRATE_SETTING_OFF);
					
				    // delay to report the sound status
			        Message tmpMsg = FamilyApplication.getInstance().handler.obtainMessage(15, from);
			        tmpMsg.arg1 = 11;
			        tmpMsg.arg2 = option;
			        
			        FamilyApplication.getInstance().handler.sendMessageDelayed(tmpMsg, 2000);
				}
			} catch (Exception e) {
				logDebug("handleStatusResponse exception ="+e);
			}
	}

	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.d("FamilyApplication.SoundSetup", msg);
	}
}
