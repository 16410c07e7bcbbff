/*
 * Runs BuddyManager work on the Looper it is given, dispatching on msg.what: 1 builds the buddy
 * list, 2 and 3 update or delete the buddy whose id is in msg.obj, 4 applies a Presence, 5 handles
 * a vCard update presence, and 6 loads offline vCards. Codes 1 to 4 notify XmppManager listeners
 * after the manager call, so listeners see the updated state. Code 6 notifies no one.
 */
package com.zalralix.family.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

final class BuddyHandler extends Handler {
	public BuddyHandler(BuddyManager buddyManager, Looper looper) {
		super(looper);
		manager = buddyManager;
	}

	final BuddyManager manager;

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 1:
			BuddyManager.log("INIT_BUDDY_LIST");
			manager.initBuddyList();
			XmppManager.notifyBuddyListChanged();
			break;
		case 2:
			BuddyManager.log("UPDATE_BUDDY");
			manager.updateBuddy((String) msg.obj);
			XmppManager.notifyBuddyChanged();
			break;
		case 3:
			BuddyManager.log("DELETE_BUDDY");
			manager.deleteBuddy((String) msg.obj);
			XmppManager.notifyBuddyListChanged();
			break;
		case 4:
			BuddyManager.log("UPDATE_PRESENCE");
			manager.updatePresence((Presence) msg.obj);
			XmppManager.notifyBuddyChanged();
			break;
		case 5:
			BuddyManager.log("UPDATE_VCARD_STATUS");
			Presence presence = (Presence) msg.obj;
			String xmlString = presence.toXML().toString();
			try {
				// Rebuilds the bare id from the sender by dropping the resource, so "u1@host/res"
				// becomes "u1@host".
				String from = presence.getFrom();
				String userId = (new StringBuilder(String.valueOf(StringUtils
						.parseName(from)))).append("@")
						.append(StringUtils.parseServer(from)).toString();
				if (xmlString.contains("vcard-temp")) {
					BuddyManager.log("receive vcard update message");
					// The hash is the text between the first "<photo>" and the first "</photo>",
					// so "<photo>abc</photo>" gives "abc". If either tag is missing, substring
					// throws. The catch then prints the error and logAbility is skipped.
					int startIndex = xmlString.indexOf("<photo>");
					int endIndex = xmlString.indexOf("</photo>");
					// 7 is the length of "<photo>"
					String hashStr = xmlString.substring(startIndex + 7,
							endIndex);
					BuddyManager.log((new StringBuilder("hash string=")).append(hashStr)
							.toString());
					// A hash for the signed-in account refreshes the user's own avatar. Any other
					// sender has its vCard loaded through the manager with that hash.
					if (userId.equals(AccountHelper.getCurrentAccount()))
						AvatarStore.updateOwnAvatar(hashStr);
					else
						manager.loadVcard(userId, hashStr);
				}
				// Runs for every code-5 presence, vCard or not, unless an earlier step threw.
				BuddyManager.logAbility(userId, presence.getStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			BuddyManager.log("LOAD_OFFLINE_VCARD");
			manager.loadOfflineVcards();
			break;
		}
	}
}
