/*
 * Binds each entry of the activity's upgradeInfos list to a row that merges three sources: the
 * installed state in AppInfo, the pending upgrade recorded in appInfoMap, and the server offer in
 * configMap. getView works out whether an upgrade is in progress and whether a newer offer exists.
 * It then picks icon, title, size and version from the offer first, the pending record second and
 * local values last. The status button and row handlers route to UpgradeHelper and
 * AppManageActivity for download, cancel, delete and uninstall, with progress taken from
 * downloadStatusMap by download id.
 */
package com.zalralix.family.upgrade;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.text.DecimalFormat;

final class AppListAdapter extends BaseAdapter {
	final AppManageActivity activity;
	private LayoutInflater inflater;

	public AppListAdapter(AppManageActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();

		// Fills the shared list here so getCount and getItem have data before the first layout
		// pass; the adapter must be built before the list asks for items.
		activity.upgradeInfos = UpgradeHelper.buildDefaultAppInfoList();
	}

	@Override
	public final int getCount() {
		return activity.upgradeInfos.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.upgradeInfos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Rows are identified by their list position.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		AppViewHolder holder = null;
		// Inflate a new row only when there is none to recycle; the holder caches the child views
		// so recycled rows skip findViewById.
		if (convertView == null) {
			// Branded builds use a separate row layout, which must contain the same view ids.
			if (FamilyApplication.isZalralixBrand) {
				view = inflater.inflate(R.layout.s_app_manage_list_item,
						null);
			}else {
				view = inflater.inflate(R.layout.app_manage_list_item,
						null);
			}
			holder = new AppViewHolder();
			holder.itemView = view.findViewById(R.id.todetails);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			holder.titleView = (TextView) view.findViewById(R.id.name);
			holder.sizeView = (TextView) view.findViewById(R.id.app_size);
			holder.versionView = (TextView) view.findViewById(R.id.version);
			holder.statusView = (TextView) view.findViewById(R.id.status);

			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.progress);
			holder.percentView = (TextView) view.findViewById(R.id.upg_msg);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AppViewHolder) convertView.getTag();
		}

		// A recycled row may still show the bar from another entry, so it is hidden before
		// rebinding.
		holder.progressBar.setVisibility(View.INVISIBLE);

		final AppInfo appInfo = activity.upgradeInfos.get(position);
		AppManageActivity.logDebug("appInfo= " + appInfo);
		final String pkgName = appInfo.pkgName;
		final AppVersionInfo dbBeanApp = activity.appInfoMap
				.get(pkgName);
		// Server offer for this package, or null when no config is loaded or the config lacks the
		// package.
		final AppVersionInfo serverBeanApp = activity.configMap != null
				&& activity.configMap.size() > 0
				&& activity.configMap.containsKey(pkgName) ? activity.configMap
				.get(pkgName) : null;
		// The tag carries the offer to the status button's click handler further down.
		if (serverBeanApp != null) {
			holder.statusView.setTag(serverBeanApp);
		}

		AppManageActivity.logDebug("packageName=" + pkgName + "  dbBeanApp=" + dbBeanApp
				+ "  serverBeanApp=" + serverBeanApp);

		// An upgrade counts as in progress when the stored record has a higher version code than
		// the installed one; e.g. installed 5 and stored 7 gives true.
		final boolean isInUpgrading = (dbBeanApp != null && dbBeanApp.verCode > appInfo.verCodeCur);
		// While upgrading, the offer must beat the stored version; otherwise it must beat the
		// installed one. E.g. installed 5, stored 7: a server code of 7 gives false, 8 gives true.
		final boolean isNewUpgFound = isInUpgrading ? (serverBeanApp != null && serverBeanApp.verCode > dbBeanApp.verCode)
				: (serverBeanApp != null && serverBeanApp.verCode > appInfo.verCodeCur);

		AppManageActivity.logDebug("isInUpgrading=" + isInUpgrading + "  isNewUpgFound="
				+ isNewUpgFound);

		// Icon precedence is server picture, then stored picture, then the bundled resource; a
		// non-empty URL is loaded asynchronously below.
		String imgUrl = "";
		if (isNewUpgFound && !TextUtils.isEmpty(serverBeanApp.verSmallPic)) {
			imgUrl = serverBeanApp.verSmallPic;
		} else if (isInUpgrading && !TextUtils.isEmpty(dbBeanApp.verSmallPic)) {
			imgUrl = dbBeanApp.verSmallPic;
		} else {
			if (appInfo.iconResId > 0) {
				holder.iconView.setImageResource(appInfo.iconResId);
			}
		}
		if (!TextUtils.isEmpty(imgUrl)) {
			// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes
			// per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgUrl, holder.iconView, options);
		}

		// Title follows the same precedence; an empty result clears the text so a recycled row
		// shows no earlier name.
		String title = "";
		if (isNewUpgFound && !TextUtils.isEmpty(serverBeanApp.appName)) {
			title = serverBeanApp.appName;
		} else if (isInUpgrading && !TextUtils.isEmpty(dbBeanApp.appName)) {
			title = dbBeanApp.appName;
		} else {
			if (appInfo.appNameResId > 0) {
				title = activity.getString(appInfo.appNameResId);
			}
		}
		if (!TextUtils.isEmpty(title)) {
			holder.titleView.setText(title);
		} else {
			holder.titleView.setText("");
		}

		// -1 marks an unknown size; a not-installed app with no offer or pending upgrade keeps it.
		long fileSize = -1;
		if (isNewUpgFound) {
			fileSize = serverBeanApp.getFileSize();
		} else if (isInUpgrading) {
			fileSize = dbBeanApp.getFileSize();
		} else {
			if (appInfo.verCodeCur > 0) {
				if (appInfo.appSizeCur > 0) {
					fileSize = appInfo.appSizeCur;
				}
			}
		}
		if (fileSize < 0) {
			holder.sizeView.setText(activity.getString(R.string.size_label,
					activity.getString(R.string.upg_unknown)));
		} else {
			String sizeStr = "";
			DecimalFormat df = new DecimalFormat("#.0");

			// Scales by powers of 1024 to one decimal place; e.g. 1536 bytes gives 1.5K and 2048
			// gives 2.0K.
			if (fileSize < 1024) {
				sizeStr = df.format((double) fileSize) + "B";
			} else if (fileSize < 1048576) {
				sizeStr = df.format((double) fileSize / 1024) + "K";
			} else if (fileSize < 1073741824) {
				sizeStr = df.format((double) fileSize / 1048576) + "M";
			} else if (fileSize < 1099511627776L) {
				sizeStr = df.format((double) fileSize / 1073741824) + "G";
			} else {
				sizeStr = df.format((double) fileSize / 1099511627776L) + "T";
			}

			// Drops the trailing .0 so that 2.0K displays as 2K.
			if (sizeStr.contains(".0")) {
				sizeStr = sizeStr.replace(".0", "");
			}

			holder.sizeView.setText(activity.getString(R.string.size_label,
					sizeStr));
		}

		// A version code of 0 or below means the app is not installed.
		String curVersionName = "";
		if (appInfo.verCodeCur > 0) {
			curVersionName = !TextUtils.isEmpty(appInfo.verNameCur) ? appInfo.verNameCur
					: activity.getString(R.string.upg_unknown);
		} else {
			curVersionName = activity
					.getString(R.string.status_not_installed);
		}

		// When the offer or pending upgrade has a version name, the row shows it with the
		// new-version label instead of the current version.
		if (isNewUpgFound && !TextUtils.isEmpty(serverBeanApp.verName)) {
			curVersionName = serverBeanApp.verName;
			holder.versionView.setText(activity.getString(
					R.string.new_version_label, curVersionName));
		} else if (isInUpgrading && !TextUtils.isEmpty(dbBeanApp.verName)) {
			curVersionName = dbBeanApp.verName;
			holder.versionView.setText(activity.getString(
					R.string.new_version_label, curVersionName));
		} else {
			holder.versionView.setText(activity.getString(
					R.string.cur_version_label, curVersionName));
		}

		// Tapping the row opens the upgrade dialog for the newer offer, or else for the pending
		// upgrade, after copying the installed version code onto the record passed in.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNewUpgFound) {
					serverBeanApp.verCodeCur = appInfo.verCodeCur;
					UpgradeHelper.showUpgradeDialog(activity, serverBeanApp, true);
				} else if (isInUpgrading) {
					dbBeanApp.verCodeCur = appInfo.verCodeCur;
					UpgradeHelper.showUpgradeDialog(activity, dbBeanApp, false);
				} else {
					int curVerCode = appInfo.verCodeCur;
				}
			}
		});

		// Long press offers deletion only for an in-progress upgrade; returning true consumes the
		// event so no click follows.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isInUpgrading) {
					int minVerCode = dbBeanApp.verMin;
					int curVerCode = appInfo.verCodeCur;

					AppManageActivity.confirmDelete(activity, dbBeanApp, pkgName);
				}
				return true;
			}
		});

		holder.statusView.setVisibility(View.VISIBLE);

		// An offer is available: the label reads upgrade for installed apps and download
		// otherwise.
		if (isNewUpgFound) {
			if (appInfo.verCodeCur > 0) {
				holder.statusView.setText(R.string.opt_upgrade);
			} else {
				holder.statusView.setText(R.string.opt_download);
			}
			holder.statusView.setBackgroundResource(R.drawable.cd1_btn_bg_blue);
			holder.statusView.setEnabled(true);
			holder.statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The offer is read from the view tag set earlier rather than from the
					// captured variable.
					Object o = v.getTag();
					if (o != null) {
						final AppVersionInfo tag = (AppVersionInfo) o;

						if (isInUpgrading) {
							// a download is already running: ask before starting the newer one
							AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(
									activity, ThemeHelper.resolveTheme());
							dialogBuilder
									.setTitle(R.string.inupgrading_new_upg_confirm);
							dialogBuilder.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											AppManageActivity.requestDownload(activity, tag);
										}
									});
							dialogBuilder.setNegativeButton(android.R.string.no, null);
							dialogBuilder.create().show();
						} else {
							AppManageActivity.requestDownload(activity, tag);
						}
					}
				}
			});
		} else {
			if (isInUpgrading) {
				final ProgressBar progressBar = holder.progressBar;
				final TextView statusView = holder.statusView;
				final TextView percentView = holder.percentView;

				// Too old when the pending version's minimum code is above the installed one; e.g.
				// verMin 6 with installed code 5.
				boolean isTooOld = dbBeanApp.verMin > appInfo.verCodeCur;
				boolean isReallyInUpgrading = false;
				DownloadMetaData downloadMeta = null;
				// The upgrade is treated as running only when its stored download id has an entry
				// in downloadStatusMap; otherwise the row offers to restart the download.
				if (dbBeanApp != null && dbBeanApp.downloadId > 0
						&& activity.downloadStatusMap != null) {
					downloadMeta = activity.downloadStatusMap
							.get(dbBeanApp.downloadId, null);
					if (downloadMeta == null) {
						progressBar.setVisibility(View.INVISIBLE);
					} else {
						isReallyInUpgrading = true;
					}
				}

				if (isReallyInUpgrading) {
					statusView.setText(R.string.opt_cancel);
					statusView
							.setBackgroundResource(R.drawable.cd1_btn_bg_red);
					statusView.setEnabled(true);
					// Cancel hides the progress views, resets the button, removes the pending
					// record and refreshes the list, then cancels through UpgradeHelper.
					statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progressBar.setVisibility(View.INVISIBLE);
							percentView.setVisibility(View.INVISIBLE);

							if (appInfo.verCodeCur > 0) {
								statusView.setText(R.string.opt_upgrade);
							} else {
								statusView.setText(R.string.opt_download);
							}

							statusView.setText(R.string.opt_upgrade);
							statusView
									.setBackgroundResource(R.drawable.cd1_btn_bg_blue);
							statusView.setEnabled(true);

							if (dbBeanApp != null) {
								activity.appInfoMap.remove(pkgName);
								activity.adapter
										.notifyDataSetChanged();

								UpgradeHelper.cancelUpgrade(dbBeanApp);
							}
						}
					});

					// Fills the bar, button and percent text from the current download metadata.
					AppManageActivity.updateDownloadProgress(activity, downloadMeta,
							dbBeanApp, progressBar, statusView,
							percentView);
				} else {
					if (appInfo.verCodeCur > 0) {
						statusView.setText(R.string.opt_upgrade);
					} else {
						statusView.setText(R.string.opt_download);
					}

					statusView
							.setBackgroundResource(R.drawable.cd1_btn_bg_blue);
					statusView.setEnabled(true);

					// With no active download, tapping restarts the download from the stored
					// record.
					statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManageActivity.requestDownload(activity, dbBeanApp);
						}
					});

					// The percent text view is reused to warn that the installed version is below
					// the upgrade's minimum.
					if (isTooOld) {
						AppManageActivity.logDebug("app_too_old_msg");
						percentView
								.setText(activity.getString(
										R.string.app_too_old_msg,
										dbBeanApp.appName));
						percentView.setVisibility(View.VISIBLE);
					}
				}
			} else if (appInfo.verCodeCur > 0) {
				// Installed app with nothing to offer: the button is set up for uninstall, then
				// hidden together with the percent text.
				holder.statusView.setText(R.string.opt_uninstall);
				holder.statusView.setBackgroundResource(R.drawable.cd1_btn_bg_red);
				holder.statusView.setEnabled(true);

				holder.statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppManageActivity.uninstallApp(activity, pkgName);
					}
				});

				holder.statusView.setVisibility(View.INVISIBLE);
				holder.percentView.setVisibility(View.INVISIBLE);
			} else {
				// Not installed and nothing to offer: the status view is hidden.
				holder.statusView.setVisibility(View.INVISIBLE);
				holder.statusView
						.setText(R.string.status_not_installed);
			}
		}

		return view;
	}

}
