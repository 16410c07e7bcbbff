package com.zalralix.family.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

/**
 * 透明Activity，按dailog_type弹出提示对话框，对话框关闭时结束。
 */
public class DialogActivity extends BaseActivity {
	boolean dialogShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		final int dialogType = intent.getIntExtra("dailog_type", -1);
		if (FamilyApplication.isDebug) {
			Log.d("DialogActivity", "handleIntent dailog_type=" + dialogType);
		}

		if (dialogShowing) {
			return;
		}

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this,
				ThemeHelper.resolveTheme());
		switch (dialogType) {
		case 2:
			int messageId = intent.getIntExtra("messageId", 0);
			if (messageId == 0) {
				finish();
				return;
			}
			dialogBuilder.setMessage(messageId);
			dialogBuilder.setPositiveButton(R.string.confirm, null);
			break;
		case 10:
			String messageStr = intent.getStringExtra("messageStr");
			dialogBuilder.setMessage(messageStr);
			dialogBuilder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent settings = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							settings.setData(Uri.parse("package:com.android.providers.downloads"));
							settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(settings);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			dialogBuilder.setNegativeButton(android.R.string.cancel, null);
			break;
		case 11:
			dialogBuilder.setMessage(R.string.legacy_account_exist);
			dialogBuilder.setPositiveButton(R.string.confirm, null);
			break;
		default:
			finish();
			return;
		}

		Dialog alertDlg = dialogBuilder.create();
		alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
				finish();
			}
		});
		alertDlg.setCanceledOnTouchOutside(false);
		alertDlg.show();
		dialogShowing = true;
	}
}
