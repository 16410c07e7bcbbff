package com.zalralix.family.xmpp;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;

import java.util.Locale;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public final class AccountHelper {

    /**
     * The XMPP service domain every account lives on
     */
    public static final String DOMAIN = "talk.messaging.example";

    private static final String EMERGENCY_CONTACT_KEY = "all_emergency_contact";

    static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("AccountHelper", message);
        }
    }

    /*
     * Field encoders of the control packet, each field has a fixed width:
     * kind 1, command 2, option 1, flag 1.
     */
    public static String encodeKind(int kind) {
        return String.valueOf(kind);
    }

    public static String encodeCommand(int command) {
        return String.format(Locale.US, "%02d", command);
    }

    public static String encodeOption(int option) {
        return String.valueOf(option);
    }

    public static String encodeFlag(int flag) {
        return String.valueOf(flag);
    }

    /**
     * The bare JID of the signed-in user
     */
    public static String getCurrentAccount() {
        String name = AppPreferences.getAccountName();
        if (name == null) {
            name = "";
        }
        return name + "@" + DOMAIN;
    }

    public static String normalizeAccount(String account) {
        if (account == null) {
            return null;
        }
        if (account.contains("@")) {
            return StringUtils.parseBareAddress(account);
        }
        return account + "@" + DOMAIN;
    }

    public static String getNumberFromUserId(String userId) {
        return StringUtils.parseName(userId);
    }

    public static String toUserName(String userId) {
        Buddy buddy = BuddyManager.getInstance().getBuddy(StringUtils.parseBareAddress(userId));
        if (buddy != null) {
            return buddy.getDisplayName();
        }
        return StringUtils.parseName(userId);
    }

    public static boolean isAccountReady() {
        return !TextUtils.isEmpty(AppPreferences.getAccountName())
                && !TextUtils.isEmpty(AppPreferences.getAccountId());
    }

    /**
     * The roster is in manual subscription mode: answer a subscribe request
     * with subscribed and subscribe back.
     */
    public static void handleSubscribeRequest(String from) {
        log("handleSubscribeRequest, from=" + from);
        String userId = StringUtils.parseBareAddress(from);
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(userId);
        XmppManager.sendMessagePacket(subscribed);
        XmppManager.addBuddy(userId);
    }

    public static String[] getEmergencyContacts() {
        String all = Settings.System.getString(FamilyApplication.getInstance()
                .getApplicationContext().getContentResolver(), EMERGENCY_CONTACT_KEY);
        if (TextUtils.isEmpty(all)) {
            return null;
        }
        return all.split(";");
    }

    public static boolean saveEmergencyContact(String contacts) {
        log("saveEmergencyContact, contacts=" + contacts);
        return Settings.System.putString(FamilyApplication.getInstance()
                .getApplicationContext().getContentResolver(), EMERGENCY_CONTACT_KEY, contacts);
    }
}
