package com.zalralix.family;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalralix.account.AccountConfig;
import com.zalralix.cache.CacheInitializer;
import com.zalralix.cache.NetworkUtil;
import com.zalralix.cache.RegistrantList;
import com.zalralix.config.ConfigInfo;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.AssistPayloadUtils;
import com.zalralix.family.assistant.SoundSetup;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.provider.AddressRecord;
import com.zalralix.family.provider.FamilyContract;
import com.zalralix.family.rdp.RdpManager;
import com.zalralix.family.service.binder.GeoCallbackStub;
import com.zalralix.family.service.binder.GeoService;
import com.zalralix.family.service.binder.GeoServiceStub;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyApplication extends Application {

	private static FamilyApplication instance;

	public static boolean isDebug = false;

	/** 厂商品牌手机（长辈端）：简洁界面，执行远程协助命令 */
	public static boolean isZalralixBrand = false;

	public static boolean isParent = false;

	public static boolean isSystemApp = false;

	/** 0 无网络, 1 移动网络, 2 Wi-Fi */
	public static int networkType = 0;

	/** 代表本机用户 */
	public static String defaultUser = "default_user";

	public static int batteryLevel = 0;

	public static String galleryInPath;
	public static String galleryOutPath;
	public static String galleryTempPath;

	public static String packageName;
	public static String brand = "";
	public static String model = "";
	public static int versionCode;
	public static String versionName;
	public static int sdkVersion;

	public static boolean checkingUpgrade = false;
	public static boolean upgradeChecked = false;
	public static boolean needCheckUpgrade = false;
	public static boolean selfUpgradeFound = false;
	public static boolean splashShown = false;
	public static boolean touchNotifyEnabled = true;
	public static boolean forceUpgrade = false;

	public static ImageLoader imageLoader;

	private static int pendingState = 0;

	private static boolean reachable = false;

	public List activities = new ArrayList();

	public boolean networkAvailable = false;

	public MKOfflineMap offlineMap;

	private RegistrantList networkRegistrants = new RegistrantList();

	private HashMap<String, AppVersionInfo> latestVersionMap = new HashMap<String, AppVersionInfo>();

	public static FamilyApplication getInstance() {
		return instance;
	}

	public static void logDebug(String msg) {
		if (isDebug) {
			Log.d("FamilyApplication", msg);
		}
	}

	public static void showToast(String text) {
		Message msg = instance.handler.obtainMessage(21, text);
		instance.handler.sendMessage(msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		isZalralixBrand = "Zalralix".equalsIgnoreCase(Build.BRAND);
		isParent = isZalralixBrand;
		isSystemApp = (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		packageName = getPackageName();
		brand = Build.BRAND == null ? "" : Build.BRAND;
		model = Build.MODEL == null ? "" : Build.MODEL;
		sdkVersion = Build.VERSION.SDK_INT;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		logDebug("onCreate brand=" + brand + " parent=" + isParent);

		AppPreferences.init(this);
		AccountConfig.init(this, isZalralixBrand);
		ConfigInfo.load(this);
		CacheInitializer.init(this);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FamilyGallery";
		galleryInPath = root + "/In";
		galleryOutPath = root + "/Out";
		galleryTempPath = root + "/Temp";
		new File(galleryInPath).mkdirs();
		new File(galleryOutPath).mkdirs();
		new File(galleryTempPath).mkdirs();

		networkType = NetworkUtil.getNetworkType(this);
		networkAvailable = networkType != 0;

		registerReceiver(new NetworkReceiver(this), new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(new BatteryReceiver(this), new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(new ShutdownReceiver(this), new IntentFilter(
				Intent.ACTION_SHUTDOWN));

		DownloadMonitor.getInstance();
		RdpManager.getInstance().startHandlerThread();
		new ReachabilityThread(this).start();
	}

	/**
	 * 启动页调用：已登录时开始XMPP会话
	 */
	public void onLaunch() {
		logDebug("onLaunch");
		if (!TextUtils.isEmpty(AppPreferences.getAccountId())
				&& !TextUtils.isEmpty(AppPreferences.getAccountName())) {
			XmppManager.connect();
		}
	}

	public void registerHandler(Handler h, int what) {
		networkRegistrants.register(h, what);
	}

	/**
	 * 刷新网络状态并检查当前网络是否允许传输图片
	 * 
	 * @return 0 允许，其他 不允许
	 */
	public static int checkWifiOnlyAllowed(Context context) {
		networkType = NetworkUtil.getNetworkType(context);
		instance.networkAvailable = networkType != 0;
		instance.networkRegistrants.notifyWithoutResult();
		if (networkType == 0) {
			Toast.makeText(context, R.string.no_network_toast, Toast.LENGTH_SHORT).show();
			return 1;
		}
		if (networkType == 1 && AppPreferences.isSharePhotoOnlyWifi()) {
			Toast.makeText(context, R.string.wifi_only_toast, Toast.LENGTH_SHORT).show();
			return 2;
		}
		return 0;
	}

	/**
	 * 远程Wi-Fi请求的超时提示
	 * 
	 * @param start true 开始计时，false 取消
	 */
	public static void setWifiRequestTimeout(boolean start) {
		instance.handler.removeMessages(30);
		if (start) {
			instance.handler.sendEmptyMessageDelayed(30, 30000L);
		}
	}

	public static int getPendingState() {
		return pendingState;
	}

	public static void startPendingTimer() {
		pendingState = 1;
		instance.handler.removeMessages(31);
		instance.handler.sendEmptyMessageDelayed(31, 60000L);
	}

	public boolean isAccountAppInstalled() {
		return getPackageManager().resolveContentProvider("com.zalralix.upgrade.apps", 0) != null;
	}

	public HashMap<String, AppVersionInfo> getLatestVersionMap() {
		return latestVersionMap;
	}

	public void setLatestVersions(List<AppVersionInfo> apps) {
		HashMap<String, AppVersionInfo> map = new HashMap<String, AppVersionInfo>();
		if (apps != null) {
			for (AppVersionInfo app : apps) {
				map.put(app.pkgName, app);
			}
		}
		latestVersionMap = map;
	}

	/* Offline Map Begin */

	public void initOfflineMapInService() {
		offlineMap.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
				Intent intent = new Intent(
						"com.zalralix.family.app.ACTION_BROADCAST_OFFLINE_MAP_STATE_UPDATE");
				intent.putExtra("type", type);
				intent.putExtra("state", state);
				sendBroadcast(intent);
			}
		});
	}

	public void startOfflineDownload(int cityId) {
		if (offlineMap != null) {
			offlineMap.start(cityId);
		}
	}

	public void pauseOfflineDownload(int cityId) {
		if (offlineMap != null) {
			offlineMap.pause(cityId);
		}
	}

	/**
	 * 离线地图仅Wi-Fi更新时，非Wi-Fi网络下暂停所有下载
	 */
	public void stopOfflineDownloads() {
		if (offlineMap == null || !ConfigInfo.upgradeMapWifiOnly || networkType == 2) {
			return;
		}
		ArrayList<MKOLUpdateElement> infos = offlineMap.getAllUpdateInfo();
		if (infos != null) {
			for (MKOLUpdateElement info : infos) {
				if (info.status == 1 || info.status == 2) {
					offlineMap.pause(info.cityID);
				}
			}
		}
	}

	/* Offline Map End */

	final void exitApp() {
		logDebug("exitApp");
		ArrayList list = new ArrayList(activities);
		for (int i = 0; i < list.size(); i++) {
			((Activity) list.get(i)).finish();
		}
	}

	/**
	 * 定位本机并回复请求方，请求方为本机时更新本机位置
	 */
	final void requestLocation(final String jid) {
		Intent intent = new Intent();
		intent.setAction("com.zalralix.action.launch.CdGeoService");
		intent.setPackage(GeoService.PACKAGE);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				GeoService service = GeoServiceStub.asInterface(binder);
				if (service == null) {
					reportLocation(jid, this, -1, 0, 0, null, null, null, null);
					return;
				}
				final ServiceConnection self = this;
				try {
					service.registerCallback(getPackageName(), new GeoCallbackStub() {
						@Override
						public void onLocationReport(int ret, double lat, double lng,
								String province, String city, String district,
								String fullAddr, String country) {
							reportLocation(jid, self, ret, lat, lng, country, province,
									city, district);
						}

						@Override
						public void onStatusReport(int status, String arg1, String arg2,
								String arg3, String arg4, String arg5, String arg6) {
						}
					}, "");
				} catch (RemoteException e) {
					reportLocation(jid, this, -1, 0, 0, null, null, null, null);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		try {
			if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				reportLocation(jid, null, -1, 0, 0, null, null, null, null);
			}
		} catch (Exception e) {
			logDebug("bind location service failed " + e);
			reportLocation(jid, null, -1, 0, 0, null, null, null, null);
		}
	}

	final void reportLocation(String jid, ServiceConnection connection, int ret,
			double lat, double lng, String country, String province, String city,
			String district) {
		logDebug("reportLocation jid=" + jid + " ret=" + ret);
		if (connection != null) {
			try {
				unbindService(connection);
			} catch (Exception e) {
			}
		}
		if (defaultUser.equals(jid)) {
			if (ret >= 0) {
				AddressRecord address = new AddressRecord();
				address.province = province;
				address.city = city;
				address.district = district;
				FamilyContract.addOrUpdateMyLocation(lat, lng, address);
			}
			XmppManager.notifyMyInfoChanged();
		} else if (ret < 0) {
			XmppPacketSender.locationResponse(jid, "0001", null);
		} else {
			XmppPacketSender.locationResponse(jid, "0000", lat + "/" + lng + "/"
					+ country + "/" + province + "/" + city + "/" + district);
		}
	}

	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			logDebug("handleMessage what=" + msg.what);
			switch (msg.what) {
			case 4:
				if (isDebug) {
					Toast.makeText(FamilyApplication.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				exitApp();
				break;
			case 7:
				Toast.makeText(FamilyApplication.this, R.string.logged_in_elsewhere,
						Toast.LENGTH_LONG).show();
				exitApp();
				break;
			case 8:
				requestLocation((String) msg.obj);
				break;
			case 9:
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					Method m = tm.getClass().getMethod("setDataEnabled",
							boolean.class);
					m.invoke(tm, msg.arg1 == 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessageDelayed(obtainMessage(15, 5, msg.arg1, msg.obj), 2000L);
				break;
			case 11:
				String name = BuddyManager.getInstance().getBuddyDisplayName(
						(String) msg.obj);
				Toast.makeText(FamilyApplication.this,
						getString(R.string.contacts_edited_notice, name),
						Toast.LENGTH_LONG).show();
				break;
			case 15:
				int soundMode = SoundSetup.isVibrateWhenRinging(FamilyApplication.this) ? 1 : 0;
				XmppPacketSender.basicStatusResponse((String) msg.obj, "0000",
						msg.arg1, msg.arg2, AssistPayloadUtils.buildStatusPayload(
								FamilyApplication.this, soundMode));
				break;
			case 19:
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(msg.arg1 == 5);
				if (msg.arg1 == 5) {
					XmppPacketSender.toggleWifiResponse((String) msg.obj, "0000", 5);
				}
				break;
			case 21:
				Toast.makeText(FamilyApplication.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 24:
				reachable = msg.arg1 == 1;
				break;
			case 25:
				String holdJid = (String) msg.obj;
				XmppManager.addBuddy(holdJid);
				AppPreferences.removeHoldUser(StringUtils.parseName(holdJid));
				break;
			case 27:
				XmppManager.notifyBuddyListChanged();
				break;
			case 30:
				Intent intent = new Intent("com.zalralix.wifi.resp");
				intent.putExtra("typecode", "3");
				sendBroadcast(intent);
				break;
			case 31:
				pendingState = 0;
				break;
			}
		}
	};
}
