/*
 * Keeps the app's small persistent settings in seven private SharedPreferences files opened by
 * init, and exposes typed getters and setters over fixed keys, so callers never handle key names
 * or editors. Account name, id and session come instead from the account provider's cached
 * account, and clearAll wipes every file plus that cache. init must run before any other method,
 * because each file field stays null until then and any call would throw. Most writes use apply,
 * which queues the disk write; the webservice, hold, wait and last-assist writes and clearAll use
 * commit, which writes before returning.
 */
package com.zalralix.family.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.FamilyApplication;

/**
 * 应用的SharedPreferences封装，简化SharedPreferences存取
 * 
 * 
 */
public final class AppPreferences {
	private static SharedPreferences userPrefs;
	private static SharedPreferences xmppPrefs;
	private static SharedPreferences webservicePrefs;
	private static SharedPreferences loginPrefs;
	private static SharedPreferences holdPrefs;
	private static SharedPreferences waitPrefs;
	private static SharedPreferences navPrefs;
	private static Context appContext;

	/**
	 * 初始化AppPreferences
	 * 
	 * @param context
	 */
	public static void init(final Context context) {
		appContext = context;
		// Each name maps to its own private file; opening a name that already exists returns its
		// stored values, so init can run after data has been saved.
		xmppPrefs = context.getSharedPreferences(
				"com.zalralix.family_xmpp", Context.MODE_PRIVATE);
		webservicePrefs = appContext
				.getSharedPreferences("com.zalralix.family_webservice",
						Context.MODE_PRIVATE);
		userPrefs = appContext.getSharedPreferences("com.zalralix.family_user",
				Context.MODE_PRIVATE);
		loginPrefs = appContext.getSharedPreferences(
				"com.zalralix.login",
				Context.MODE_PRIVATE);

		holdPrefs = appContext.getSharedPreferences("com.zalralix.family_hold",
				Context.MODE_PRIVATE);

		waitPrefs = appContext.getSharedPreferences("com.zalralix.family_wait",
				Context.MODE_PRIVATE);

		navPrefs = appContext.getSharedPreferences("com.zalralix.family_nav",
				Context.MODE_PRIVATE);
	}

	/**
	 * 更新XMPP头像下载时间
	 */
	public static void updateXmppAvatarDownloadTime() {
		// Stores the current wall-clock time in ms; getXmppAvatarDownloadTime returns -1 until
		// this has run once.
		xmppPrefs.edit()
				.putLong("xmpp_avatar_download_time", System.currentTimeMillis())
				.apply();
	}

	/**
	 * 获取XMPP头像下载时间
	 * 
	 * @return
	 */
	public static long getXmppAvatarDownloadTime() {
		return xmppPrefs.getLong("xmpp_avatar_download_time", -1);
	}
	
	/**
	 * Same pattern as the avatar time, under its own key in the XMPP file;
	 * getLastRemoteControlTimestamp returns -1 before the first update.
	 */
	public static void updateRemoteControlTimestamp() {
		xmppPrefs.edit()
				.putLong("last_remote_control_timestamp", System.currentTimeMillis())
				.apply();
	}
	public static long getLastRemoteControlTimestamp() {
		return xmppPrefs.getLong("last_remote_control_timestamp", -1);
	}

	/**
	 * 保存SIM卡ID
	 * @param id
	 */
    public static void setSimId(String id) {
		// Goes through putWebserviceString, so the write is committed synchronously; a null id
		// removes the key, as SharedPreferences treats putString with null as remove.
		putWebserviceString("SIM_ID", id);
	}

    /**
     * 读取存储的SIM卡ID
     * @return
     */
    public static String getSimId(){
    	return getWebserviceString("SIM_ID");
    }
    
    /**
     * commit finishes the disk write before returning and reports success; both callers here
     * ignore that result.
     */
    private static boolean putWebserviceString(String key,String value){
    	SharedPreferences.Editor editor = webservicePrefs.edit();
    	editor.putString(key, value);
    	
    	return editor.commit();
    }

	/**
	 * Read back by getUserAccountInputTemp, which gives null if nothing was stored.
	 */
	public static void setUserAccountInputTemp(String cu) {
		putWebserviceString("User_ACCOUNT_INPUT_TEMP", cu);		
	}
	
	public static String getUserAccountInputTemp(){
		return getWebserviceString("User_ACCOUNT_INPUT_TEMP");
	}
	
	/**
	 * Null default, so every caller of the webservice getters must handle null for a key never
	 * stored.
	 */
	private static String getWebserviceString(String key) {
		String defaultValue = null;
		return webservicePrefs.getString(key, defaultValue);
	}

	/**
	 * 获取用户账号姓名
	 * 
	 * @return
	 */
	public static String getAccountName() {
		// Reads the provider's current account on each call, so a logged-out state gives null; the
		// value returned is the account's mobile field.
		AccountInfo accountInfo = AccountProvider.getAccount();
		return accountInfo != null ? accountInfo.mobile : null;
	}

	/**
	 * 
	 * 获取用户的账户id
	 * 
	 * @return
	 */
	public static String getAccountId() {
		// Returns the ticket field of the cached account, or null when no account is cached.
		AccountInfo accountInfo = AccountProvider.getAccount();
		if (accountInfo != null) {
			return accountInfo.ticket;
		}
		return null;
	}

	/**
	 * 获取sessionid
	 * 
	 * @return
	 */
	public static String getSessionId() {
		AccountInfo accountInfo = AccountProvider.getAccount();
		if (accountInfo != null)
			return accountInfo.sessionId;
		return null;
	}

	/**
	 * 更新升级检查时间
	 */
	public static void updateUpgradeCheckTime() {
		userPrefs
				.edit()
				.putLong("last_time_check_upgrade", System.currentTimeMillis())
				.apply();
	}

	/**
	 * 判断是否应该升级检查
	 * 
	 * @return
	 */
	public static boolean shouldCheckUpgrade() {
		// Default 0 means an install that never checked gets the full current time as the
		// difference and is due at once.
		long timeStamp = System.currentTimeMillis()
				- userPrefs.getLong("last_time_check_upgrade", 0);

		// 7200000 ms is 2 hours: a check stored at 10:00 gives false until 12:00. A negative
		// difference, from a clock set back before the stored time, also counts as due.
		return timeStamp < 0
				|| timeStamp >= 7200000L;
	}

	/**
	 * 查询地理位置公开开关状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isPublicLocation() {
		// Outside the brand build this always reports false whatever is stored; inside it the
		// switch defaults to on.
		return FamilyApplication.isZalralixBrand ? userPrefs.getBoolean(
				"is_public_location", true) : false;
	}

	/**
	 * 
	 * 设置地理位置公开开关状态
	 * 
	 * @param publicFlag true 开，false 关
	 */
	public static void setPublicLocation(boolean publicFlag) {
		userPrefs.edit().putBoolean("is_public_location", publicFlag).apply();
	}

	/**
	 * 查询通知音设置开关状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isNotifySoundOn() {
		return userPrefs.getBoolean("notify_sound_on", true);
	}

	/**
	 * 设置通知音开关状态
	 * 
	 * @param onFlag true 开，false 关
	 */
	public static void setNotifySoundOn(boolean onFlag) {
		userPrefs.edit().putBoolean("notify_sound_on", onFlag).apply();
	}

	/**
	 * 查询missu提示音设置开关状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isMissuSoundOn() {
		return userPrefs.getBoolean("missu_sound_on", true);
	}

	/**
	 * 设置missu提示音开关状态
	 * 
	 * @param onFlag true 开，false 关
	 */
	public static void setMissuSoundOn(boolean onFlag) {
		userPrefs.edit().putBoolean("missu_sound_on", onFlag).apply();
	}

	/**
	 * 查询安全助手设置开关状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isPublicAssist() {
		// Same rule as isPublicLocation: false outside the brand build, default on inside it.
		return FamilyApplication.isZalralixBrand ? userPrefs.getBoolean(
				"is_public_assist", true) : false;
	}

	/**
	 * 设置安全助手开关状态
	 * 
	 * @param publicFlag true 开，false 关
	 */
	public static void setPublicAssist(boolean publicFlag) {
		userPrefs.edit().putBoolean("is_public_assist", publicFlag).apply();
	}

	/**
	 * 设置图库分享仅Wi-Fi状态
	 * 
	 * @param onlyWifi true Wi-Fi，false 全部网络类型
	 */
	public static void setSharePhotoOnlyWifi(boolean onlyWifi) {
		userPrefs.edit().putBoolean("is_share_photo_only_wifi", onlyWifi)
				.apply();
	}

	/**
	 * 查询图库分享仅Wi-Fi状态
	 * 
	 * @return true 仅Wi-Fi，false 全部网络类型
	 */
	public static boolean isSharePhotoOnlyWifi() {
		// Defaults to off, so sharing uses every network type until set.
		return userPrefs.getBoolean("is_share_photo_only_wifi", false);
	}

	/**
	 * Defaults to true, so a fresh install counts as exited by the user until setExitByUser(false)
	 * is stored.
	 */
	public static boolean isExitByUser() {
		return userPrefs.getBoolean("is_exit_by_user", true);
	}

	/**
	 * 设置用户手动退出
	 * 
	 * @param exitByUser
	 */
	public static void setExitByUser(boolean exitByUser) {
		userPrefs.edit().putBoolean("is_exit_by_user", exitByUser).apply();
	}

	/**
	 * 清除AppPreferences中所有的数据
	 */
	public static void clearAll() {
		// Each file is committed synchronously in turn, so by the time the account cache is
		// cleared every stored setting is gone from disk and each getter returns its default.
		webservicePrefs.edit().clear().commit();
		userPrefs.edit().clear().commit();
		xmppPrefs.edit().clear().commit();
		loginPrefs.edit().clear().commit();
		holdPrefs.edit().clear().commit();
		waitPrefs.edit().clear().commit();
		navPrefs.edit().clear().commit();
		
		// 需要清除帐号缓存
		AccountProvider.clearAccount();
	}

	/**
	 * 设置远程访问RDP中继模式状态
	 * 
	 * @param onFlag true 开，false 关
	 */
	public static void setRdpRelayMode(boolean onFlag) {
		userPrefs.edit().putBoolean("is_rdp_relay_mode", onFlag).apply();
	}

	/**
	 * 查询远程访问RDP中继模式状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isRdpRelayMode() {
		return userPrefs.getBoolean("is_rdp_relay_mode", false);
	}
	

	/**
	 * 设置远程访问RDP Logger模式状态
	 * 
	 * @param onFlag true 开，false 关
	 */
	public static void setRdpLoggerMode(boolean onFlag) {
		userPrefs.edit().putBoolean("is_rdp_logger_mode", onFlag).apply();
	}

	/**
	 * 查询远程访问RDP Logger模式状态
	 * 
	 * @return true 开，false 关
	 */
	public static boolean isRdpLoggerMode() {
		return userPrefs.getBoolean("is_rdp_logger_mode", false);
	}
	
	/**
	 * 设置远程访问打开需要开启的vercode
	 * 
	 * @param versionCode
	 */
	public static void setRelayModeOpenVercode(int versionCode) {
		userPrefs.edit().putInt("relay_mode_open_vercode", versionCode).apply();
	}

	/**
	 * 查询远程访问打开RDP需要开启的vercode
	 * 
	 * @return versionCode
	 */
	public static int getRelayModeOpenVercode() {
		// 0 when never set.
		return userPrefs.getInt("relay_mode_open_vercode", 0);
	}

	/**
	 * 读取保持在线的用户名，以逗号分隔
	 * 
	 * @return
	 */
	public static String[] getHoldUsers() {
		// A missing or empty value yields a one-element array holding the empty string, not an
		// empty array; split drops trailing empties, so "a,b," gives [a, b].
		String usersStr = holdPrefs.getString("hold_users", "");
		return usersStr.split(",");
	}

	public static void removeHoldUser(String holdUser) {
		// Removes every occurrence of the name followed by a comma and commits, e.g. "a,b,c,"
		// minus "b" becomes "a,c,". A last entry stored without a trailing comma is not matched.
		String usersStr = holdPrefs.getString("hold_users", "");
		usersStr = usersStr.replace(holdUser + ",", "");
		holdPrefs.edit().putString("hold_users", usersStr).commit();
	}

	/**
	 * 查询用户是否在等待在线的用户名列表（以逗号分隔）中
	 * 
	 * @return
	 */
	public static boolean isWaitUser(String searchingAccount) {
		String usersStr = waitPrefs.getString("wait_users", "");
		// Wrapping both sides in commas matches whole entries only: stored "a,bc" searched for "b"
		// tests ",a,bc," for ",b," and returns false.
		return ("," + usersStr + ",").contains("," + searchingAccount + ",");
	}

	public static void removeWaitUser(String waitUser) {
		String usersStr = waitPrefs.getString("wait_users", "");
		// Same comma-suffixed removal as removeHoldUser, applied to the wait list.
		usersStr = usersStr.replace(waitUser + ",", "");
		waitPrefs.edit().putString("wait_users", usersStr).commit();
	}

	/**
	 * 
	 * 返回导航目的信息
	 * 
	 * @param userName
	 *            为保存在 "com.zalralix.family_nav"的username
	 * @return NavTarget
	 */
	public static NavTarget getNavTarget(String userName) {
		// The user name itself is the key; a missing entry gives null, which fromJson passes
		// through as null, while an empty string gives a NavTarget with default fields.
		String navStr = navPrefs.getString(userName, null);
		Log.e("ALEX", "navStr = " + navStr);
		return NavTarget.fromJson(navStr);
	}
	
    /**
     * 安全助手提示安装看看 是否已展示
     * @return true 已展示 false 没展示
     */
	public static boolean isAppGuideShown() {
		return userPrefs.getBoolean("app_guide_key", false);		
	}
    /**
     * 设置安全助手安装看看提示已经显示
     */
	public static void setAppGuideShown() {
		// One-way: nothing here sets it back to false except clearAll.
		userPrefs.edit().putBoolean("app_guide_key", true).apply();
	}

    /**
     * 安全助手是否登过录
     * @return true 登录 false 未登录
     */
	public static boolean isLoginByUser() {
		return userPrefs.getBoolean("is_login_by_user", false);
	}
	
	public static void setLoginByUser(boolean isloginbyuser) {
		userPrefs.edit().putBoolean("is_login_by_user", isloginbyuser).apply();
	}

	public static String getLastAssistUser() {
		// Empty string, not null, when unset.
		return userPrefs.getString("last_assist_user", "");
	}

	public static void setLastAssistUser(String accountName) {
		// Committed synchronously, unlike the other user-file writes.
		userPrefs.edit().putString("last_assist_user", accountName).commit();
	}

	
}
