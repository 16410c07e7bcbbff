package com.zalralix.family.assistant;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.xmpp.Buddy;

/**
 * 消息数据解析
 * 
 */
public final class AssistPayloadUtils {

	/**
	 * 解析所有状态
	 * 
	 * @param payload
	 *            消息数据
	 * @return 远程设备状态
	 */
	public static RemoteStatus parseCompleteStatus(String payload) {
		RemoteStatus remoteStatus = new RemoteStatus();
		try {
			String[] ary = payload.split("/");

			int i = 0;
			String wifi = ary[i++]; // 无线网络开关
			String data = ary[i++]; // 数据连接开关
			String batt = ary[i++]; // 电量
			String bluetooth = ary[i++]; // 蓝牙开关
			String gps = ary[i++]; // GPS开关
			String silent = ary[i++]; // 静音模式
			String vibrate = ary[i++]; // 震动模式
			String autoBrightness = ary[i++];
			String brightnessNum = ary[i++];

			String soundRingNotifyNum = ary[i++];
			String soundAlarmNum = null;
			String soundMediaNum = null;
			String soundCallNum = null;
			if (ary.length > 10) {
				soundAlarmNum = ary[i++];
				soundMediaNum = ary[i++];
			}
			if (ary.length > 12) {
				soundCallNum = ary[i++];
			}

			if (!TextUtils.isEmpty(wifi)) {
				remoteStatus.wifi = wifi;
			}

			if (!TextUtils.isEmpty(data)) {
				remoteStatus.data = data;
			}

			if (!TextUtils.isEmpty(batt)) {
				remoteStatus.batt = batt;
			}

			if (!TextUtils.isEmpty(bluetooth)) {
				remoteStatus.bluetooth = bluetooth;
			}

			if (!TextUtils.isEmpty(gps)) {
				remoteStatus.gps = gps;
			}

			if (!TextUtils.isEmpty(silent)) {
				remoteStatus.silent = silent;
			}

			if (!TextUtils.isEmpty(vibrate)) {
				remoteStatus.vibrate = vibrate;
			}

			if (!TextUtils.isEmpty(autoBrightness)) {
				remoteStatus.autoBrightness = autoBrightness;
			}

			if (!TextUtils.isEmpty(brightnessNum)) {
				remoteStatus.brightnessNum = brightnessNum;
			}

			if (!TextUtils.isEmpty(soundRingNotifyNum)) {
				remoteStatus.soundRingNotifyNum = soundRingNotifyNum;
			}
			if (!TextUtils.isEmpty(soundAlarmNum))
				remoteStatus.soundAlarmNum = soundAlarmNum;
			if (!TextUtils.isEmpty(soundMediaNum))
				remoteStatus.soundMediaNum = soundMediaNum;
			if (!TextUtils.isEmpty(soundCallNum))
				remoteStatus.soundCallNum = soundCallNum;

			remoteStatus.assistStatus = 2;

		} catch (Exception e) {
			logError("parseCompleteStatus exception");
			e.printStackTrace();

			remoteStatus.assistStatus = 3;
		}

		return remoteStatus;
	}

	/**
	 * 解析位置
	 * 
	 * @param buddyInfo
	 *            好友状态
	 * @param payload
	 *            消息数据
	 * @return 修改后的好友状态引用
	 */
	public static Buddy parseLocation(Buddy buddyInfo, String payload) {
		try {
			String[] ary = payload.split("/");
			int i = 0;
			buddyInfo.latitude = Double.parseDouble(ary[i++]);
			buddyInfo.longitude = Double.parseDouble(ary[i++]);
			if (ary.length > 2) {
				buddyInfo.location.country = ary[i++];
				buddyInfo.location.province = ary[i++];
				buddyInfo.location.city = ary[i++];
				buddyInfo.location.district = ary[i++];

				buddyInfo.location.fetchTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logError("parseLocation exception");
			e.printStackTrace();
		}

		return buddyInfo;
	}

	public static String buildStatusPayload(Context context, int mode) {
		int wifiEnabled = 0; // 无线网络开关
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wm.getWifiState();
		if (wifiState == WifiManager.WIFI_STATE_ENABLED)
			wifiEnabled = 1;

		int dataEnabled = 0; // 数据连接开关
		dataEnabled = MobileDataUtil.getMobileDataState(context);

		int batt = FamilyApplication.batteryLevel; // 电量

		int bluetooth = 0; // 蓝牙开关
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != defaultAdapter) {
			bluetooth = defaultAdapter.isEnabled() ? 1 : 0;
		}

		int gps = 0; // GPS开关
		// 是否已经打开 gps
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled)
			gps = 1;

		int silent = 0; // 静音模式
		// 是否开启静音模式
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT)
			silent = 1;

		int vibrate_silent = mode;

		StringBuilder sb = new StringBuilder();
		sb.append(wifiEnabled).append("/").append(dataEnabled);
		sb.append("/").append(batt);
		sb.append("/").append(bluetooth);
		sb.append("/").append(gps);
		sb.append("/").append(silent);
		sb.append("/").append(vibrate_silent);
		sb.append("/").append(BrightnessUtils.isAutoBrightness(context) ? 1 : 0);
		sb.append("/").append(BrightnessUtils.getBrightnessPercent(context));

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final int max_volume_ring = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int volume_ring = (int) (audioManager.getStreamVolume(AudioManager.STREAM_RING) / (float) max_volume_ring * 100);
		sb.append("/").append(volume_ring);

		final int max_volume_alarm = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		int volume_alarm = (int) (((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_ALARM) / (float) max_volume_alarm * 100);
		sb.append("/").append(volume_alarm);

		final int max_volume_media = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume_media = (int) (((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max_volume_media * 100);
		sb.append("/").append(volume_media);

		final int max_volume_call = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		int volume_call = (int) (((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / (float) max_volume_call * 100);
		sb.append("/").append(volume_call);

		return sb.toString();
	}

	private static void logError(String msg) {
		if (FamilyApplication.isDebug)
			Log.e("AssistPayloadUtils", msg);
	}

}
