/*
 * Handles logout confirmation. It clears stored preferences, empties the contacts cache and shuts
 * down the XMPP session, then backgrounds the task and posts code 5 as the exit handler does.
 */
package com.zalralix.family.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.contacts.ContactsCacheDatabase;
import com.zalralix.family.xmpp.XmppManager;

final class LogoutClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    LogoutClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // clear the application data
        AppPreferences.clearAll();
        // clear contacts cache
        final ContactsCacheDatabase database = new ContactsCacheDatabase(activity);
        database.clearContacts();
        // end the XMPP session
        XmppManager.shutdown();

        // send the task to the background
        this.activity.moveTaskToBack(true);
        FamilyApplication.getInstance().handler.sendEmptyMessage(5);

    }

}
