/*
 * Shows user-facing errors: a long toast for image-sharing failures, and a dialog activity when
 * the user has turned off the system downloads provider.
 */
package com.zalralix.family.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.widget.DialogActivity;

/**
 * 各种提示的封装
 */
public final class ToastHelper {
	/**
	 * 分享图片时出现的错误提示
	 * 
	 * @param context
	 * @param errorType
	 */
	public static void showShareError(Context context, int errorType) {
		String errorMsg = context.getResources().getString(
				R.string.share_failed);
		// Codes 1 to 5 each pick a specific message; any other code keeps the generic share-failed
		// text.
		switch (errorType) {
		case 1:
			errorMsg = context.getResources().getString(
					R.string.file_not_exist);
			break;
		case 2:
			errorMsg = context.getResources()
					.getString(R.string.convert_error);
			break;
		case 3:
			errorMsg = context.getResources().getString(
					R.string.upload_network_error);
			break;
		case 4:
			errorMsg = context.getResources().getString(R.string.upload_error);
			break;
		case 5:
			errorMsg = context.getResources().getString(R.string.token_error);
			break;
		}
		Toast toast = Toast.makeText(context, errorMsg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 提示用户下载功能已经全局禁用
	 * 
	 * @param ctx
	 * @param msg
	 * @param enfe
	 */
	public static void showDownloadsDisabledDialog(Context ctx,
			String msg, Exception enfe) {
		// The exception is printed only in debug builds; otherwise it is ignored.
		if (FamilyApplication.isDebug)
			enfe.printStackTrace();
		final PackageManager pm = ctx.getPackageManager();
		// For any other enabled state nothing is shown.
		if (pm.getApplicationEnabledSetting("com.android.providers.downloads") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
			// is the downloads provider disabled?
			Intent i = new Intent();
			i.putExtra("messageStr", msg);
			i.putExtra("dailog_type", 10);
			// Needed to start an activity from a context that is not an Activity, such as the
			// application context used next.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(ctx.getApplicationContext(), DialogActivity.class);
			ctx.startActivity(i);

		}
	}
}
