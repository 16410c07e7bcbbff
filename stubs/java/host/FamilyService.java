// Stand-in for the vendor ROM's FamilyService (action com.zalralix.action.LAUNCH_FAMILY_SERIVCE, binder IFamilyService): does each call on the emulated phone.
package host;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.aidl.FamilyServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The phone side of the family app's privileged calls:
 * setItemEnabled = GPS on/off, updateItem = vibrate when ringing, removeItem = unlock,
 * addItem = one-key reset, deleteItem = reboot, fetchItemInfo = read data-control settings,
 * queryItemWithKey = write data-control settings (JSON), queryItemWithKeyAndValue = write one
 * data-control setting, queryItem = GPS state. Results: 0 ok, negative on failure.
 */
public class FamilyService extends Service {

	public static final String ACTION = "com.zalralix.action.LAUNCH_FAMILY_SERIVCE";
	static final String TAG = "FamilyService";
	static final String PREFS = "family_service";

	/** Actions done on the phone, in order ("unlock", "reset", "reboot", "gps:on", "vibrate:off", ...). */
	public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean locked = true;
	public static volatile int rebootCount = 0;
	public static volatile int resetCount = 0;

	private final FamilyServiceStub binder = new FamilyServiceStub() {

		{
			attachInterface(this, "com.zalralix.caredearservice.aidl.IFamilyService");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int setItemEnabled(String pkg, boolean enable) {
			return setGpsEnabled(enable) ? 0 : -1;
		}

		@Override
		public int updateItem(String pkg, boolean vibrate) {
			return setVibrate(vibrate) ? 0 : -1;
		}

		@Override
		public int queryItem(String pkg) {
			return isGpsEnabled() ? 1 : 0;
		}

		@Override
		public int removeItem(String pkg) {
			locked = false;
			record("unlock");
			return 0;
		}

		@Override
		public int addItem(String pkg) {
			resetCount++;
			record("reset");
			return 0;
		}

		@Override
		public int deleteItem(String pkg) {
			rebootCount++;
			record("reboot");
			return 0;
		}

		@Override
		public String fetchItemInfo(String pkg) {
			return readDataControl().toString();
		}

		@Override
		public int queryItemWithKey(String pkg, String payload) {
			try {
				JSONObject changes = new JSONObject(payload);
				JSONObject state = readDataControl();
				for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
					String key = keys.next();
					state.put(key, changes.get(key));
				}
				writeDataControl(state);
				record("datacontrol:" + payload);
				return 0;
			} catch (JSONException e) {
				Log.w(TAG, "bad data-control payload: " + payload);
				return -1;
			}
		}

		@Override
		public int queryItemWithKeyAndValue(String pkg, String key, String value) {
			try {
				JSONObject state = readDataControl();
				state.put(key, value);
				writeDataControl(state);
				record("datacontrol:" + key + "=" + value);
				return 0;
			} catch (JSONException e) {
				return -1;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	static void record(String action) {
		Log.i(TAG, action);
		actions.add(action);
	}

	boolean isGpsEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	boolean setGpsEnabled(boolean enable) {
		ContentResolver cr = getContentResolver();
		try {
			Settings.Secure.putString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
					(enable ? "+" : "-") + LocationManager.GPS_PROVIDER);
		} catch (RuntimeException e) {
			Log.w(TAG, "location providers setting: " + e);
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// On the Robolectric host the LocationManager keeps its own provider state: set it there too.
		try {
			Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow");
			Object sh = shadow.getMethod("extract", Object.class).invoke(null, lm);
			if (enable) {
				sh.getClass().getMethod("setLocationEnabled", boolean.class).invoke(sh, true);
			}
			sh.getClass().getMethod("setProviderEnabled", String.class, boolean.class)
					.invoke(sh, LocationManager.GPS_PROVIDER, enable);
		} catch (ClassNotFoundException e) {
			// not on the Robolectric host
		} catch (Exception e) {
			Log.w(TAG, "setGpsEnabled: " + e);
		}
		record("gps:" + (enable ? "on" : "off"));
		return true;
	}

	@SuppressWarnings("deprecation")
	boolean setVibrate(boolean vibrate) {
		Settings.System.putInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, vibrate ? 1 : 0);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			int setting = vibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF;
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, setting);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, setting);
		}
		record("vibrate:" + (vibrate ? "on" : "off"));
		return true;
	}

	JSONObject readDataControl() {
		SharedPreferences sp = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONObject state;
		try {
			state = new JSONObject(sp.getString("data_control", "{}"));
		} catch (JSONException e) {
			state = new JSONObject();
		}
		try {
			if (!state.has("data_switch"))
				state.put("data_switch", "off");
			if (!state.has("excedd_switch"))
				state.put("excedd_switch", "off");
			if (!state.has("data_cycle_date"))
				state.put("data_cycle_date", "1");
			if (!state.has("data_total") || TextUtils.isEmpty(state.optString("data_total")))
				state.put("data_total", "-1");
			long rx = TrafficStats.getMobileRxBytes();
			long tx = TrafficStats.getMobileTxBytes();
			long used = (rx > 0 ? rx : 0) + (tx > 0 ? tx : 0);
			state.put("data_used", String.valueOf(used));
		} catch (JSONException e) {
			// keys are plain strings
		}
		return state;
	}

	void writeDataControl(JSONObject state) {
		state.remove("data_used");
		getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("data_control", state.toString()).commit();
	}
}
