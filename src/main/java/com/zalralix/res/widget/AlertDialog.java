package com.zalralix.res.widget;

import android.app.Activity;
import android.app.Dialog;

import com.zalralix.res.AppInfo;

/**
 * 使用资源库中定义的对话框主题的Dialog。
 */
public final class AlertDialog extends Dialog {
 /**
  * Creates a dialog that uses the library's default dialog theme.
  * 
  * @param activity The owning activity.
  */
 public AlertDialog(Activity activity) {
   super(activity, AppInfo.dialogTheme);
 }
 
 /**
  * Creates a dialog that uses an explicit theme resource.
  * 
  * @param activity The owning activity.
  * @param themeResId The resource ID of the theme for this dialog.
  */
 public AlertDialog(Activity activity, int themeResId) {
   super(activity, themeResId);
 }
}
