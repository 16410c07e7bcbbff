/*
 * Activity that hosts a single upgrade dialog chosen by an int extra. Type 1 shows one new version
 * with its description, release date and a Wi-Fi-only choice. Type 2 reports how many upgrades
 * were found and links to AppManageActivity. Missing extras or a count of zero finish the
 * activity, and unknown types show nothing. While a dialog is up, the dialogShowing flag makes
 * later intents arriving through onNewIntent do nothing, and dismissing the dialog finishes the
 * activity.
 */
package com.zalralix.family.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

// Shows either the new-version dialog or the notice about several available
// upgrades, depending on the dialog type passed in the intent.
public class UpgradeDialogActivity extends BaseActivity {
	/**
	 * Set after a dialog is shown and cleared by the type 1 buttons or the type 2 dismissal; while
	 * it is true, incoming intents are ignored.
	 */
	boolean dialogShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		handleIntent(getIntent());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// The -1 default for an absent extra matches no case, so nothing is shown.
		final int dialogType = intent
				.getIntExtra("dailog_type", -1);

		if (dialogShowing) {
			return;
		}

		switch (dialogType) {
		case 1:
			Bundle param = intent.getExtras();
			if (param == null) {
				finish();
				return;
			}
			final AppVersionInfo verObj = (AppVersionInfo) param
					.getSerializable("version_obj_key");
			if (verObj == null) {
				finish();
				return;
			}
			if (FamilyApplication.isDebug) {
				Log.e("UpgradeDialogActivity", "new version found = "
						+ verObj);
			}
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this,
					ThemeHelper.resolveTheme());

			// The default layout is inflated first and replaced in branded builds; both layouts
			// need the same view ids.
			View viewContent = View.inflate(this, R.layout.dialog_found_newversion, null);
			if (FamilyApplication.isZalralixBrand) {
				viewContent = View.inflate(this, R.layout.s_dialog_found_newversion, null);
			}
			TextView dlgTitleView = (TextView) viewContent.findViewById(R.id.dlg_title);
			TextView descpView = (TextView) viewContent.findViewById(R.id.desp);
			TextView timeView = (TextView) viewContent.findViewById(R.id.rls_time);
			TextView verView = (TextView) viewContent.findViewById(R.id.ver_label);

			final CheckBox onlyWifiBox = (CheckBox) viewContent.findViewById(R.id.only_wifi);

			// Uses the server title if one is given, else a generated title containing the version
			// name.
			String verTitle = verObj.verTitle;
			dlgTitleView
					.setText(TextUtils.isEmpty(verTitle)
							? getString(R.string.new_version_title,
							verObj.verName)
							: verTitle);
			descpView.setText(verObj.verDesp);
			descpView
					.setMovementMethod(ScrollingMovementMethod.getInstance());

			// verRlsTime holds epoch milliseconds as text and is formatted in the default locale's
			// date style; a value that fails to parse hides the line.
			if (TextUtils.isEmpty(verObj.verRlsTime)) {
				timeView.setVisibility(View.GONE);
			} else {
				try {
					String releaseDate = SimpleDateFormat.getDateInstance().format(
							new Date(Long.parseLong(verObj.verRlsTime)));
					timeView.setText(getString(R.string.version_rls_time,
							releaseDate));
					timeView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					timeView.setVisibility(View.GONE);
				}
			}

			verView.setText(getString(R.string.version_label, verObj.verName));

			onlyWifiBox.setVisibility(View.VISIBLE);

			// Wi-Fi only starts checked, and the box is read only when upgrade is tapped.
			onlyWifiBox.setChecked(true);
			dialogBuilder.setView(viewContent);

			dialogBuilder.setPositiveButton(R.string.opt_upgrade,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
							boolean isOnlyWifi = onlyWifiBox.isChecked();
							UpgradeHelper.startDownload(verObj,
									isOnlyWifi);
						}
					});

			dialogBuilder.setNegativeButton(R.string.opt_ignore,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
							UpgradeHelper.ignoreUpgrade(verObj);
						}
					});

			Dialog alertDlg = dialogBuilder.create();
			// Any dismissal, by button or back key, finishes the hosting activity.
			alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			alertDlg.setCancelable(true);
			// The back key cancels the dialog, but touches outside it do not.
			alertDlg.setCanceledOnTouchOutside(false);
			alertDlg.show();
			// Set only after show, so a later onNewIntent will not stack a second dialog.
			dialogShowing = true;
			break;
		case 2:
			param = intent.getExtras();
			int mutiVersionNum = 0;

			// The assignment inside the condition reads the count; null extras or a count of 0 or
			// less finish the activity at once.
			if (param == null
					|| (mutiVersionNum = param.getInt("version_num")) <= 0) {
				finish();
				return;
			}
			dialogBuilder = new AlertDialogBuilder(this,
					ThemeHelper.resolveTheme());

			dialogBuilder.setMessage(getString(R.string.found_muti_upgs,
					String.valueOf(mutiVersionNum)));
			dialogBuilder.setPositiveButton(R.string.goto_see,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent manageIntent = new Intent();
							manageIntent.setClass(UpgradeDialogActivity.this,
									AppManageActivity.class);
							startActivity(manageIntent);
						}
					});
			// Cancel has no action of its own; the dismiss listener below resets the flag and
			// finishes.
			dialogBuilder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDlg = dialogBuilder.create();
			alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogShowing = false;
					finish();
				}
			});
			alertDlg.setCancelable(true);
			// Unlike type 1, a touch outside also dismisses this dialog.
			alertDlg.setCanceledOnTouchOutside(true);
			alertDlg.show();
			dialogShowing = true;
			break;
		}
	}
}
