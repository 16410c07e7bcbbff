/*
 * Asks a server which installed apps have newer versions and tells the user the result.
 * checkUpgrade stops early in the brand-plus-account-app case or when offline. Otherwise it runs
 * an AsyncTask that builds the local app map and pending-upgrade records, posts them as JSON and
 * filters the reply in checkUpgrades. The error and result flags are set on the worker thread,
 * then read and cleared in onPostExecute. The static checking flag stops a second check from
 * starting while one runs, and registered handlers are notified when a check starts and ends.
 */
package com.zalralix.family.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalralix.cache.NetworkUtil;
import com.zalralix.cache.RegistrantList;
import com.zalralix.config.ConfigInfo;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.AppVersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class UpgradeChecker {

	private Toast toast;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UpgradeChecker instance = null;

	private UpgradeChecker() {
	}

	public static UpgradeChecker getInstance() {
		if (instance == null) {
			instance = new UpgradeChecker();
		}
		return instance;
	}

	/**
	 * Registered handlers are notified without a result both when a check starts and when it
	 * finishes.
	 */
	static RegistrantList updater = new RegistrantList();

	/**
	 * Written by checkUpgrades on the worker thread and cleared at the end of onPostExecute, so
	 * each check starts with all four false.
	 */
	boolean networkError = false;
	boolean parseError = false;
	boolean noUpgradeFound = false;
	boolean selfUpgrade = false;

	/**
	 * Set true just before the task runs and false in onPostExecute.
	 */
	public static AtomicBoolean checking = new AtomicBoolean(false);
	/**
	 * Keyed by package name, with AppInfo values; pendingUpgrades holds AppVersionInfo records
	 * under the same keys.
	 */
	HashMap installedApps;
	HashMap pendingUpgrades;

	/**
	 * silent suppresses every toast. Both early returns also clear
	 * FamilyApplication.checkingUpgrade.
	 */
	public final void checkUpgrade(final Context context, final boolean silent) {
		if (FamilyApplication.isZalralixBrand
				&& FamilyApplication.getInstance().isAccountAppInstalled()) {
			FamilyApplication.checkingUpgrade = false;
			return;
		}
		// a network type of 0 means no connection
		boolean hasNetwork = NetworkUtil.getNetworkType(context) != 0;
		if (!hasNetwork) {
			if (FamilyApplication.isDebug) {
				Log.i("Family_Upgrade",
						"has not Network stop checking upgradation.");
			}
			if (!silent) {
				showToast(context, R.string.network_not_connected,
						Toast.LENGTH_LONG);
			}
			FamilyApplication.checkingUpgrade = false;
			return;
		}
		AsyncTask task = new AsyncTask() {

			private List checkInBackground() {
				List apps = null;
				// Any exception while building the maps or request leaves apps as an empty list,
				// which onPostExecute reports as no upgrade unless a flag was already set.
				try {
					installedApps = UpgradeHelper.buildDefaultAppInfoMap(silent);
					pendingUpgrades = UpgradeHelper
							.refreshUpgradeRecords(installedApps);
					String upgradeUrl = ConfigInfo.serverUrl
							+ "market/v1/caredearUpdate";
					String jsonbody = UpgradeApi.buildRequestBody(installedApps
							.values());
					apps = checkUpgrades(upgradeUrl, jsonbody, silent);
				} catch (Exception exce) {
					if (FamilyApplication.isDebug) {
						exce.printStackTrace();
					}
					if (apps == null) {
						apps = new ArrayList();
					}
				}
				return apps;
			}

			@Override
			protected final Object doInBackground(Object... params) {
				return checkInBackground();
			}

			@Override
			protected final void onPostExecute(Object result) {
				List apps = (List) result;
				// checkUpgrades may already have set noUpgradeFound; a null or empty list counts
				// as well.
				noUpgradeFound = (noUpgradeFound || apps == null || apps
						.size() == 0);
				// Precedence: network error, then parse error, then found versions, then the
				// no-upgrade toast. Only the two error branches clear
				// FamilyApplication.checkingUpgrade.
				if (networkError) {
					if (!silent) {
						showToast(context, R.string.network_error,
								Toast.LENGTH_SHORT);
					}
					FamilyApplication.checkingUpgrade = false;
				} else if (parseError) {
					if (!silent) {
						showToast(context, R.string.error_check_update,
								Toast.LENGTH_SHORT);
					}
					FamilyApplication.checkingUpgrade = false;
				} else if (!noUpgradeFound) {
					if (selfUpgrade) {
						UpgradeHelper.openAppManage(context);
					} else {
						UpgradeHelper.showFoundNewVersions(context, apps);
					}
				} else if (!silent) {
					showToast(context, R.string.no_upgradation_found,
							Toast.LENGTH_SHORT);
				}
				// Flags are reset before notifying, so listeners see checking as false.
				checking.set(false);
				networkError = false;
				parseError = false;
				noUpgradeFound = false;
				selfUpgrade = false;
				updater.notifyWithoutResult();
			}

		};
		// getAndSet drops a call made while a check runs; that call's task is built but never
		// executed.
		if (!checking.getAndSet(true)) {
			updater.notifyWithoutResult();
			task.execute();
		}
	}

	/**
	 * isAutoCheck receives the silent flag and decides whether an ignore on a pending record
	 * applies.
	 */
	private List checkUpgrades(String upgradeUrl, String jsonbody,
			boolean isAutoCheck) {
		String response = null;
		try {
			response = UpgradeApi.postJson(upgradeUrl, jsonbody);
			if (FamilyApplication.isDebug) {
				Log.e("---doCheckUpgradation response:", response);
			}
		} catch (Exception exce) {
			if (FamilyApplication.isDebug) {
				Log.e("Family_Upgrade",
						"doCheckUpgradation: http request error");
				exce.printStackTrace();
			}
			networkError = true;
		}
		List srvUpgApps = new ArrayList();
		// A failed post leaves response null, so noUpgradeFound is set as well as networkError;
		// networkError still wins in onPostExecute.
		if (!TextUtils.isEmpty(response)) {
			UpgradeHelper.logDebug("response="+response);
			try {
				JSONObject jsonResponse = new JSONObject(response);
				int respCode = jsonResponse.getInt("code");
				// Only code 0 carries an app list in body; any other code is treated as nothing to
				// upgrade.
				if (respCode == 0) {
					String json = jsonResponse
							.getString("body");
					srvUpgApps = UpgradeApi.parseAppInfos(json);
				} else {
					noUpgradeFound = true;
					if (FamilyApplication.isDebug) {
						Log.i("Family_Upgrade",
								"response code is "
										+ jsonResponse
												.getString("code")
										+ ", no version to upgrade");
					}
				}
			} catch (Throwable thw) {
				if (FamilyApplication.isDebug) {
					Log.d("Family_Upgrade",
							"doCheckUpgradation: parse version error", thw);
				}
				parseError = true;
			}
		} else {
			noUpgradeFound = true;
			if (FamilyApplication.isDebug) {
				Log.i("Family_Upgrade",
						"response isempty, no version to upgrade");
			}
		}
		// Example: installed 5, server 7, pending 6 cancels the pending record and saves 7. Server
		// 7 with pending 7 and an active ignore drops the entry. Server 6 with pending 7 drops it.
		if (!noUpgradeFound && srvUpgApps != null && srvUpgApps.size() > 0) {
			boolean needPrompt;
			// walk backwards so that entries can be removed while iterating
			for (int i = srvUpgApps.size() - 1; i >= 0; i--) {
				AppVersionInfo srvUpgApp = (AppVersionInfo) srvUpgApps.get(i);
				UpgradeHelper.logDebug("srvUpgApp=="+srvUpgApp.toString());
				String pkg = srvUpgApp.pkgName;
				if (installedApps.containsKey(pkg)) {
					AppInfo localApp = (AppInfo) installedApps.get(pkg);
					// Dropping a version that is not newer does not skip the pending-record checks
					// below.
					if (srvUpgApp.verCode <= localApp.verCodeCur) {
						srvUpgApps.remove(srvUpgApp);
					}
				}
				needPrompt = true;

				if (pendingUpgrades.containsKey(pkg)) {
					AppVersionInfo pendingVer = (AppVersionInfo) pendingUpgrades
							.get(pkg);
					if (srvUpgApp.verCode == pendingVer.verCode) {
						if (pendingVer.isIgnoreActive(isAutoCheck)) {
							// Is pending upgrade.
							srvUpgApps.remove(srvUpgApp);
						}
						// The same version is already recorded.
						needPrompt = false;
					} else {
						if (srvUpgApp.verCode <= pendingVer.verCode) {
							srvUpgApps.remove(srvUpgApp);
							needPrompt = false;
						} else {
							// cancel the older pending upgrade
							UpgradeHelper.cancelUpgrade(pendingVer);
							needPrompt = true;
						}
					}
				}
				// A record is saved only when the server version beats the installed one. For this
				// app's own package, selfUpgrade makes onPostExecute open app management.
				if (needPrompt && installedApps.containsKey(pkg)) {
					AppInfo localApp = (AppInfo) installedApps.get(pkg);
					if (srvUpgApp.verCode > localApp.verCodeCur) {
						UpgradeHelper.saveUpgradeRecord(srvUpgApp);
						if (FamilyApplication.packageName.equals(pkg)) {
							selfUpgrade = true;
							FamilyApplication.selfUpgradeFound = true;
						}
					}
				}
			}
		}
		// The filtered list is published even when empty.
		FamilyApplication.getInstance().setLatestVersions(srvUpgApps);
		return srvUpgApps;
	}

	private void showToast(final Context context, final int messageStrId,
			final int duration) {
		// Cancelling the previous toast keeps messages from queuing up.
		if (this.toast != null) {
			this.toast.cancel();
		}
		this.toast = Toast
				.makeText(context, messageStrId, duration);
		this.toast.show();
	}

	public static void registerHandler(Handler handler) {
		// The handler is notified at the start and end of every check until it is unregistered.
		updater.register(handler, 3);
	}

	public static void unregisterHandler(Handler handler) {
		updater.unregister(handler);
	}

}
