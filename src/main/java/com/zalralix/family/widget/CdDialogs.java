/*
 * Builds and immediately shows three themed dialogs on the given activity, each using the theme
 * from ThemeHelper.resolveTheme(). The positive buttons hand off to listener classes in this
 * package that log out, exit, or do nothing.
 */
package com.zalralix.family.widget;

import android.app.Activity;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

public final class CdDialogs {

    public static void showLogoutDialog(final Activity activity) {
        // The message depends on the static FamilyApplication.isParent flag, read at call time, so
        // parent and child accounts see different logout text.
        final String msg = FamilyApplication.isParent ? activity
                .getString(R.string.logout_msg) : activity.getString(R.string.logout_msg_child);
        new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                .setPositiveButton(activity.getString(R.string.setting_logout_btnname),
                        new LogoutClickListener(activity))
                .setNegativeButton(activity.getString(R.string.cancel_button), null).setMessage(msg).create()
                .show();
    }

    public static void showExitDialog(Activity activity) {
        new AlertDialogBuilder(activity, ThemeHelper.resolveTheme()).setPositiveButton(
        		activity.getString(R.string.app_exite), new ExitClickListener(activity))
                .setNegativeButton(R.string.cancel_button, null).setMessage(R.string.app_exite_msg).create().show();
    }
    
    public static void showRemoteUnsupportedDialog(Activity activity) {
        // Only a confirm button is offered, and its listener takes no action.
        new AlertDialogBuilder(activity, ThemeHelper.resolveTheme()).setPositiveButton(
        		activity.getString(R.string.confirm), new NoOpClickListener())
                .setMessage(R.string.remote_not_zalralix_dialog).create().show();
    }
}
