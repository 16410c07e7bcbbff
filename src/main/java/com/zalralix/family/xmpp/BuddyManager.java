/*
 * Keeps an in-memory map of family buddies, keyed by XMPP user id, and keeps it in step with the
 * XMPP roster, presence packets, a local family database and the phone's contacts. Roster and
 * packet callbacks from Smack post messages to a background handler, and the buddy-list rebuild
 * posts to a UI handler. The UI handler then resets state on disconnect and starts contact-name
 * and weather queries. Buddies are never dropped from the map on roster removal; their roster type
 * is set to remove, which hides them from every visible, sorted or online list. Each change is
 * usually followed by an XmppManager notify call and a write through FamilyContract so listeners
 * and storage see the same data.
 */
package com.zalralix.family.xmpp;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.cache.AsyncResult;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.NotificationHelper;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.assistant.AssistPayloadUtils;
import com.zalralix.family.assistant.RemoteStatus;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.provider.WeatherTable;
import com.zalralix.family.provider.FamilyContract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Process-wide singleton that serves as both the raw packet listener and the roster listener for
 * the XMPP connection.
 */
public final class BuddyManager implements PacketListener, RosterListener {
    /**
     * Created lazily by getInstance on its first call.
     */
    private static BuddyManager instance = null;
    /**
     * Values are Buddy objects. The map may be swapped whole in restoreBuddies, so code reads the
     * field each time instead of holding a reference to an old map.
     */
    ConcurrentHashMap buddies; // contains all buddies, keyed by user id
    /**
     * Runs the asynchronous contact lookups and weather queries started by queryNames and
     * queryWeather, using tokens 0 and 2.
     */
    ContactQueryHandler queryHandler;
    XmppManager session;
    private Looper looper;
    /**
     * 16 KB read buffer, allocated on the first photo load and reused by every later one.
     */
    byte decodeBuffer[];
    /**
     * Bound to the looper of the "xmpp_buddies" background thread, so roster and presence work
     * posted here runs off the thread that delivers callbacks.
     */
    private BuddyHandler eventHandler;
    /**
     * User ids whose roster removal should raise no unsubscribe notification. An id is taken out
     * again when the same user is re-added.
     */
    public static ArrayList pendingRemovals = new ArrayList();

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of whichever
     * thread first calls getInstance.
     */
    Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {

            // Posted by initBuddyList once the list has been rebuilt. It starts the per-buddy
            // follow-up queries.
            case 1:
                refreshOnlineBuddies(false);
                // With false, weather and name queries run only for buddies not yet marked as
                // queried.
                queryWeather(false);
                queryNames(false);
                break;

            // Connection-state events registered in the constructor. The payload is an AsyncResult
            // whose result is an Integer state code.
            case 3:
                switch (((Integer) ((AsyncResult) message.obj).result)
                        .intValue()) {

                default:
                    return;

                // State 1 is the disconnected case. Every buddy stays in the map, but everything
                // learned over the network is reset.
                case 1:
                    log("XMPP_STATE_CHANGED= DISCONNECTED, clear buddy info from network");
                    for (Iterator iterator = buddies.keySet().iterator(); iterator
                            .hasNext();) {
                        Buddy buddy = (Buddy) buddies.get((String) iterator.next());
                        if (buddy != null) {
                            buddy.online = false;
                            buddy.settings = new RemoteStatus();
                            // Visibility and enabled flags go back to true, the same defaults a
                            // buddy new to the roster gets in initBuddyList.
                            buddy.visible = true;
                            buddy.enabled = true;
                        }
                    }
                    break;

                }
                break;

            // Subscription request from processPacket. The message object is the full "from"
            // address of the presence.
            case 4:
                String userId = (String) message.obj;
                AccountHelper.handleSubscribeRequest(userId);
                NotificationHelper.getInstance().notifyInvite(AccountHelper.toUserName(userId));
                break;

            }
        }
    };
    Comparator buddyComparator;

    /**
     * Returns null for unknown ids. Buddies marked removed are still returned because they stay in
     * the map.
     */
    public final Buddy getBuddy(String userId) {
        return (Buddy) buddies.get(userId);
    }

    /**
     * Disabling always clears the settings to a fresh RemoteStatus, whatever remoteStatus holds.
     * Enabling stores a copy only when a status is given, so an enabled call with null changes the
     * flag and sends no notification.
     */
    public final void updateRemoteStatus(String userId, RemoteStatus remoteStatus,
            boolean enabled) {
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.enabled = enabled;
            if (!buddy.enabled) {
                buddy.settings = new RemoteStatus();
                XmppManager.notifyStatusChanged();
                return;
            }
            if (buddy.enabled && remoteStatus != null) {
                log("onBuddyRemoteStatusInfo,userid=" + userId + ",RemoteStatus="
                        + remoteStatus.toString());
                // A copy is stored so later changes to the caller's object do not reach the buddy.
                buddy.settings = remoteStatus.copy();
                XmppManager.notifyStatusChanged();
                return;
            }
        }
    }

    public final void updateWeather(String userId, WeatherInfo weatherInfo) {
        log("updateWeatherInfo,userid=" + userId + ",weather=" + weatherInfo);
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.weather = weatherInfo;
            XmppManager.notifyWeatherChanged();
        }
    }

    /**
     * Fetches a buddy's vCard from the server only when the buddy exists, the hash is non-empty
     * and the hash differs from the stored vhash. For example, stored vhash "a1" with incoming
     * "a1" skips the fetch, while "b2" loads it.
     */
    final void loadVcard(String userId, String hash) {
        log("loadSingleVcard");
        XMPPConnection connection = XmppManager.getConnection();
        Buddy buddy = (Buddy) buddies.get(userId);
        boolean shouldLoad = false;
        if (buddy == null)
            ;
        else if (TextUtils.isEmpty(hash))
            ;
        else if (hash.equals(buddy.vhash))
            ;
        else {
            shouldLoad = true;
        }
        if (shouldLoad) {
            log((new StringBuilder("load vard, uid=")).append(buddy.userId)
                    .toString());
            VCard vcard = new VCard();
            try {
                // On a load error the method returns before vCard and vhash are set, so a later
                // call with the same hash tries again.
                vcard.load(connection, buddy.userId);
            } catch (Exception exception) {
                return;
            }
            // The hash is recorded only after a successful load. This is what makes repeated calls
            // with an unchanged hash cheap.
            buddy.vCard = vcard;
            buddy.vhash = hash;
            try {
                byte avatarBytes[] = buddy.vCard.getAvatar();
                if (avatarBytes != null) {
                    log((new StringBuilder("decode avatar, bytes.length="))
                            .append(avatarBytes.length).toString());
                    // The avatar bytes are decoded and cropped into a circle. A decode failure
                    // clears only the avatar and keeps the new vCard and hash.
                    buddy.avatar = ImageUtil.toCircleBitmap(BitmapFactory
                            .decodeByteArray(avatarBytes, 0, avatarBytes.length));
                }
            } catch (Exception decodeException) {
                log((new StringBuilder("decode avatar Exception="))
                        .append(decodeException).toString());
                decodeException.printStackTrace();
                buddy.avatar = null;
            }
            XmppManager.notifyStatusChanged();
            // Notification goes out before the vCard is written to the family database, so
            // listeners may briefly read newer data than storage holds.
            FamilyContract.updateFromVCard(buddy.vCard, buddy.userId, buddy.vhash);
        }
    }

    /**
     * A hidden buddy or an empty location only triggers a location notification. Stored
     * coordinates and city are left as they were.
     */
    public final void updateLocation(String userId, String location, boolean visible) {
        log((new StringBuilder("updateLocationInfo,userid=")).append(userId)
                .append(",location=").append(location).toString());
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.visible = visible;
            if (!buddy.visible || TextUtils.isEmpty(location)) {
                XmppManager.notifyLocationChanged();
            } else {
                // parseLocation receives the existing buddy and its return value replaces the map
                // entry.
                buddies.put(userId, AssistPayloadUtils.parseLocation(buddy, location));
                XmppManager.notifyLocationChanged();
                // Weather for the user is refreshed using the city and province from the buddy's
                // location after the parse.
                WeatherTable.refreshWeather(userId, buddy.location.city, buddy.location.province);
                FamilyContract.updateLocation(buddy);
            }
        }
    }

    /**
     * Asks each online buddy for its remote status, but only when force is true. With false, the
     * loop visits every entry and sends nothing.
     */
    public final void refreshOnlineBuddies(boolean force) {
        String userId;
        Buddy buddy;
        Iterator iterator = buddies.keySet().iterator();
        do {
            if (!iterator.hasNext())
                break;
            userId = (String) iterator.next();
            buddy = (Buddy) buddies.get(userId);
            if (buddy == null) {
                continue;
            }
            if (buddy.online && force)
                XmppPacketSender.requestRemoteStatus(userId);
        } while (true);
    }

    /**
     * Falls back to the raw user id when the buddy is unknown. getBuddyDisplayName returns an
     * empty string in that case instead.
     */
    public final String getBuddyName(String userId) {
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null)
            return buddy.getDisplayName();
        else
            return userId;
    }

    /**
     * Builds a new map holding every buddy whose roster type is not remove. The values are the
     * same Buddy objects as in buddies, so changes to them are visible in both maps.
     */
    public final ConcurrentHashMap getVisibleBuddies() {
        ConcurrentHashMap visibleBuddies = new ConcurrentHashMap();
        // Locking on the map object keeps initBuddyList, which holds the same lock, from changing
        // roster types while this snapshot is taken.
        synchronized (buddies) {
            if (buddies != null) {
                Iterator iterator = buddies.keySet().iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    String userId = (String) iterator.next();
                    Buddy buddy = (Buddy) buddies.get(userId);
                    if (buddy == null)
                        continue;
                    if (buddy.rosterType != org.jivesoftware.smack.packet.RosterPacket.ItemType.remove)
                        visibleBuddies.put(userId, buddy);
                } while (true);
            }
        }
        return visibleBuddies;
    }

    /**
     * Starts a phone-contacts lookup by the local part of each buddy's id, for example
     * "13800000000" from "13800000000@host". It queries every buddy when force is true, and
     * otherwise only those whose contactQueried flag is false.
     */
    public final void queryNames(boolean force) {
        String userId;
        Buddy buddy;
        Iterator iterator = buddies.keySet().iterator();
        do {
            if (!iterator.hasNext())
                break;
            userId = (String) iterator.next();
            buddy = (Buddy) buddies.get(userId);
            if (buddy == null)
                continue;
            if (force || !buddy.contactQueried) {
                String number = StringUtils.parseName(userId);
                log((new StringBuilder("startQueryName,number="))
                        .append(number).toString());
                Uri uri = Uri.withAppendedPath(
                        android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                // The number goes in as the query cookie, and token 0 marks a name lookup. Results
                // arrive asynchronously in ContactQueryHandler, not here.
                queryHandler.startQuery(0, number, uri, new String[] {
                        "display_name", "photo_id", "lookup", "_id",
                        "photo_uri"
                }, null, null, null);
            }
        } while (true);
        return;
    }

    public final String getBuddyDisplayName(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Buddy buddy = getBuddy(userId);
            if (buddy != null)
                return buddy.getDisplayName();
            else
                return "";
        } else {
            return "";
        }
    }

    /**
     * Visible buddies ordered by buddyComparator: online ones first, each group sorted by display
     * name.
     */
    public final ArrayList getSortedBuddies() {
        ArrayList sortedBuddies = new ArrayList();
        ConcurrentHashMap visibleBuddies = getVisibleBuddies();
        if (visibleBuddies != null) {
            Iterator iterator = visibleBuddies.keySet().iterator();
            while (iterator.hasNext()) {
                Buddy buddy = (Buddy) visibleBuddies.get((String) iterator.next());
                sortedBuddies.add(buddy);
            }
        }
        Collections.sort(sortedBuddies, buddyComparator);
        return sortedBuddies;
    }

    /**
     * Same selection rule as queryNames, but it reads cached weather rows for the account
     * "number@DOMAIN" under token 2.
     */
    public final void queryWeather(boolean force) {
        String userId;
        Buddy buddy;
        Iterator iterator = buddies.keySet().iterator();
        do {
            if (!iterator.hasNext())
                break;
            userId = (String) iterator.next();
            buddy = (Buddy) buddies.get(userId);
            if (buddy == null)
                continue;
            if (force || !buddy.weatherQueried) {
                String number = StringUtils.parseName(userId);
                log((new StringBuilder("startQueryWeather,number="))
                        .append(number).toString());
                String selectionArgs[] = new String[1];
                // The account is rebuilt from the local part and AccountHelper.DOMAIN, so the
                // query matches on that domain even when the roster id uses another server name.
                selectionArgs[0] = (new StringBuilder(String.valueOf(number)))
                        .append("@").append(AccountHelper.DOMAIN).toString();
                queryHandler.startQuery(2, number,
                        WeatherTable.ASSIST_WEATHERS_URI, null,
                        "family_account=?", selectionArgs, null);
            }
        } while (true);
        return;
    }

    /**
     * Like getSortedBuddies, but keeps only buddies whose online flag is set.
     */
    public final ArrayList getOnlineBuddies() {
        ArrayList onlineBuddies = new ArrayList();
        ConcurrentHashMap visibleBuddies = getVisibleBuddies();
        if (visibleBuddies != null) {
            for (Iterator iterator = visibleBuddies.keySet().iterator(); iterator
                    .hasNext();) {
                String userId = (String) iterator.next();
                Buddy buddy = (Buddy) visibleBuddies.get(userId);
                if (buddy.online)
                    onlineBuddies.add(buddy);
            }
        }
        Collections.sort(onlineBuddies, buddyComparator);
        return onlineBuddies;
    }

    /**
     * Both coordinates at 0.0 are treated as no location and give null. For example, (0.0, 12.5)
     * is returned as {0.0, 12.5}, while (0.0, 0.0) gives null.
     */
    public final double[] getLocation(String userId) {
        log((new StringBuilder("getLocationInfo,userid=")).append(userId).toString());
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            if (buddy.latitude != 0.0D || buddy.longitude != 0.0D) {
                double coordinates[] = new double[2];
                coordinates[0] = buddy.latitude;
                coordinates[1] = buddy.longitude;
                return coordinates;
            }
        }
        return null;
    }

    /**
     * Posts message 1 to the background handler only when no message 1 is already waiting, so
     * bursts of roster events lead to one reload. Message 6 follows 5000 ms later with each
     * accepted request.
     */
    public final void loadRoster() {
        log("loadRoster");
        if (!eventHandler.hasMessages(1)) {
            eventHandler.sendEmptyMessage(1);
            eventHandler.sendEmptyMessageDelayed(6, 5000L);
        }
    }

    /**
     * Unlike updateRemoteStatus, this always disables the buddy and resets its settings, and it
     * notifies only when the buddy exists.
     */
    public final void clearRemoteStatus(String userId) {
        log((new StringBuilder("onBuddyRemoteStatusInfo,userid=")).append(userId)
                .toString());
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.enabled = false;
            buddy.settings = new RemoteStatus();
            XmppManager.notifyStatusChanged();
        }
    }

    /**
     * Smack passes user ids in the collection. Re-adding a user lifts any pending-removal mark, so
     * a later deletion of that user will notify again.
     */
    @Override
    public final void entriesAdded(Collection collection) {
        Iterator iterator = collection.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String userId = (String) iterator.next();
            log((new StringBuilder("entriesAdded, name=")).append(userId)
                    .toString());
            pendingRemovals.remove(userId);
        } while (true);

        loadRoster();
    }

    @Override
    public final void entriesDeleted(Collection collection) {
        Iterator iterator = collection.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String userId = (String) iterator.next();
            log((new StringBuilder("entriesDeleted, name=")).append(userId)
                    .toString());
            eventHandler.sendMessage(eventHandler.obtainMessage(3, userId));
            if (!pendingRemovals.contains(userId)) {
                NotificationHelper notificationHelper = NotificationHelper.getInstance();
                notificationHelper.notifyUnsubscribed(AccountHelper.toUserName(userId));
            }
        } while (true);
    }

    @Override
    public final void entriesUpdated(Collection collection) {
        Iterator iterator = collection.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String userId = (String) iterator.next();
            log((new StringBuilder("entriesUpdated, name=")).append(userId)
                    .toString());
            eventHandler.sendMessage(eventHandler.obtainMessage(2, userId));
        } while (true);
    }

    /**
     * Reloads vCards for offline visible buddies at most once every 48 hours (172800000 ms). A
     * stored time of -1 is treated as no earlier download.
     */
    final void loadOfflineVcards() {
        log("loadOfflineVcard");
        long now = System.currentTimeMillis();
        long lastDownloadTime = AppPreferences.getXmppAvatarDownloadTime();
        if (lastDownloadTime == -1L || now - lastDownloadTime >= 172800000L) {
            // The timestamp is saved before any vCard is fetched, so a failed or partial run still
            // waits out the full interval.
            AppPreferences.updateXmppAvatarDownloadTime();
            ConcurrentHashMap visibleBuddies = getVisibleBuddies();
            if (visibleBuddies != null && !visibleBuddies.isEmpty()) {
                Iterator iterator = visibleBuddies.keySet().iterator();
                do {
                    if (!iterator.hasNext())
                        return;
                    String userId = (String) iterator.next();
                    Buddy buddy = (Buddy) visibleBuddies.get(userId);
                    if (!buddy.online)
                        loadVcard(userId, "fakehash");
                } while (true);
            }
        } else {
            log("skip download offline vcard");
            return;
        }
    }

    @Override
    public final void presenceChanged(Presence presence) {
        log("jdoe RosterListener presenceChanged");
        if (presence == null) {
            log("presence == null");
        } else
            eventHandler.sendMessage(eventHandler.obtainMessage(4, presence));
    }

    /**
     * Handles every incoming Presence packet and ignores all other packet types.
     */
    @Override
    public final void processPacket(Packet packet) {
        if (packet instanceof Presence) {
            Presence presence = (Presence) packet;
            String from = presence.getFrom();
            if (presence.getType().equals(
                    org.jivesoftware.smack.packet.Presence.Type.subscribe)) {
                log("receive subscribe request");
                // Subscription requests go to the UI handler, which accepts them through
                // AccountHelper and shows an invite notice.
                Message message = uiHandler.obtainMessage(4, from);
                uiHandler.sendMessage(message);
            } else
            if (presence.getType().equals(
                    org.jivesoftware.smack.packet.Presence.Type.available)) {
                // For an available presence such as "alice@host/android_parent", the resource
                // "android_parent" is stored as the buddy's client type and saved under the bare
                // address "alice@host".
                String resource = StringUtils.parseResource(from);
                log((new StringBuilder("receive presence packet, resource="))
                        .append(resource).toString());
                String bareAddress = StringUtils.parseBareAddress(from);
                if (!TextUtils.isEmpty(resource)) {
                    Buddy buddy = (Buddy) buddies.get(bareAddress);
                    if (buddy != null) {
                        buddy.clientType = resource;
                        FamilyContract.updatePeerResource(StringUtils
                                .parseBareAddress(bareAddress), resource);
                    }
                }
            }
            // Every presence, subscribe requests included, is posted twice: as message 5 delayed
            // by 2000 ms, and as message 4 right away.
            Message delayedMessage = eventHandler.obtainMessage(5, packet);
            eventHandler.sendMessageDelayed(delayedMessage, 2000L);
            Message presenceMessage = eventHandler.obtainMessage(4, packet);
            eventHandler.sendMessage(presenceMessage);
        }
    }

    /**
     * Reads the whole stream at uri into memory through the shared buffer, then decodes it into a
     * circular contact photo. Any failure, an empty stream or running out of memory leaves
     * contactPhoto null instead of throwing.
     */
    void loadContactPhoto(Buddy buddy, Uri uri) {
        if (decodeBuffer == null) {
            decodeBuffer = new byte[16384];
        }
        try {
            log("Loading " + uri);
            InputStream stream = FamilyApplication.getInstance().getContentResolver().openInputStream(uri);
            if (stream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    while (true) {
                        int read = stream.read(decodeBuffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(decodeBuffer, 0, read);
                    }
                } finally {
                    // The stream is closed in finally, so a read error still releases it before
                    // the outer catch clears the photo.
                    stream.close();
                }
                byte[] bytes = outputStream.toByteArray();
                if (bytes != null && bytes.length != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    try {
                        buddy.contactPhoto = ImageUtil.toCircleBitmap(
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null));
                    } catch (OutOfMemoryError error) {
                        log("[inflateBitmap]cached OutOfMemoryError");
                        buddy.contactPhoto = null;
                    }
                } else {
                    log("[inflateBitmap] bytes == null || bytes.length == 0");
                    buddy.contactPhoto = null;
                }
            } else {
                log("Cannot load photo " + uri);
                buddy.contactPhoto = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            log("Cannot load photo " + uri);
            buddy.contactPhoto = null;
        }
    }

    /**
     * Refreshes one known buddy's roster type, subscription status and presence from the live
     * Roster, then saves it. Unknown ids, a null roster or a missing roster entry change nothing.
     */
    void updateBuddy(String userId) {
        // The connection is assumed non-null here. Unlike initBuddyList, this method does not
        // check it.
        XMPPConnection connection = XmppManager.getConnection();
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            Roster roster = connection.getRoster();
            if (roster != null) {
                RosterEntry entry = roster.getEntry(userId);
                if (entry != null) {
                    buddy.rosterType = entry.getType();
                    buddy.rosterStatus = entry.getStatus();
                    Presence presence = roster.getPresence(buddy.userId);
                    if (presence != null) {
                        buddy.online = presence.isAvailable();
                        buddy.presenceType = presence.getType();
                    } else {
                        buddy.online = false;
                        buddy.presenceType = null;
                    }
                    // parentClient is only recomputed when a presence exists. Otherwise the
                    // earlier value stays.
                    if (presence != null) {
                        if ("android_parent".equals(StringUtils.parseResource(presence.getFrom()))) {
                            buddy.parentClient = true;
                        } else {
                            buddy.parentClient = false;
                        }
                    }
                    // Putting the same object back under its own id leaves the map contents
                    // unchanged.
                    buddies.put(buddy.userId, buddy);
                    FamilyContract.addOrUpdateFamily(buddy);
                }
            }
        }
    }

    /**
     * Derives the bare id "name@server" from the full sender address. For example,
     * "alice@host/android_parent" gives userId "alice@host" and resource "android_parent", so
     * parentClient becomes true.
     */
    void updatePresence(Presence presence) {
        log("updatePresenceInfo, presence=" + presence);
        String from = presence.getFrom();
        String userId = new StringBuilder(String.valueOf(StringUtils.parseName(from))).append("@")
                .append(StringUtils.parseServer(from)).toString();
        log("updatePresenceInfo, address=" + from);
        log("updatePresenceInfo, userid=" + userId);
        String resource = StringUtils.parseResource(from);
        log("updatePresenceInfo, address resource=" + resource);
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.online = presence.isAvailable();
            if ("android_parent".equals(resource)) {
                buddy.parentClient = true;
            } else {
                buddy.parentClient = false;
            }
            buddy.presenceType = presence.getType();
            // Coming online triggers a request for the buddy's remote status. Going offline drops
            // the old settings, since they are no longer current.
            if (buddy.online) {
                XmppPacketSender.requestRemoteStatus(userId);
            } else if (!buddy.online) {
                buddy.settings = new RemoteStatus();
            }
        }
    }

    /**
     * Writes every non-null buddy in the given map to the family database through FamilyContract.
     */
    private static void saveAll(ConcurrentHashMap buddyMap) {
        if (buddyMap != null) {
            for (Iterator iterator = buddyMap.keySet().iterator(); iterator.hasNext();) {
                String userId = (String) iterator.next();
                Buddy buddy = (Buddy) buddyMap.get(userId);
                if (buddy != null) {
                    FamilyContract.addOrUpdateFamily(buddy);
                }
            }
        }
    }

    /**
     * Soft delete: the buddy stays in the map marked as remove, which hides it from the visible
     * lists while keeping its cached data. Storage gets the matching removed mark.
     */
    void deleteBuddy(String userId) {
        log("deleteBuddy " + userId);
        Buddy buddy = (Buddy) buddies.get(userId);
        if (buddy != null) {
            buddy.rosterType = org.jivesoftware.smack.packet.RosterPacket.ItemType.remove;
            buddy.online = false;
            buddy.presenceType = null;
            buddies.put(buddy.userId, buddy);
            FamilyContract.markAsRemoved(buddy.userId);
        }
    }

    static void logAbility(String userId, String ability) {
        log("userId=" + userId + " ability=" + ability);
    }

    // Marks every known buddy as removed, then rebuilds the list from the roster,
    // carrying over the locally cached data of buddies that are still present.
    void initBuddyList() {
        log("initBuddyList");
        XMPPConnection connection = XmppManager.getConnection();
        // Held for the whole rebuild so getVisibleBuddies never sees a half-marked list.
        synchronized (buddies) {
            // Without an authenticated connection nothing changes: no marks, no save and no UI
            // message.
            if (connection != null && connection.isAuthenticated()) {
                if (buddies != null) {
                    for (Iterator iterator = buddies.keySet().iterator(); iterator.hasNext();) {
                        String userId = (String) iterator.next();
                        ((Buddy) buddies.get(userId)).rosterType =
                                org.jivesoftware.smack.packet.RosterPacket.ItemType.remove;
                    }
                }
                Roster roster = connection.getRoster();
                // Each roster entry becomes a fresh Buddy. Ids that are missing from the roster
                // keep the remove mark set above and stay hidden.
                for (RosterEntry entry : roster.getEntries()) {
                    if (entry != null) {
                        Buddy buddy = new Buddy();
                        buddy.userId = entry.getUser();
                        buddy.rosterType = entry.getType();
                        buddy.rosterStatus = entry.getStatus();
                        log("rosterType=" + entry.getType());
                        Presence presence = roster.getPresence(buddy.userId);
                        if (presence != null) {
                            buddy.online = presence.isAvailable();
                            buddy.presenceType = presence.getType();
                        } else {
                            buddy.online = false;
                            buddy.presenceType = null;
                        }
                        if (presence != null) {
                            if ("android_parent".equals(StringUtils.parseResource(presence.getFrom()))) {
                                buddy.parentClient = true;
                            } else {
                                buddy.parentClient = false;
                            }
                        }
                        // Contact, location, avatar, weather and remote-status data come from the
                        // previous object so a rebuild does not force every lookup to run again.
                        Buddy cached = (Buddy) buddies.get(buddy.userId);
                        if (cached != null) {
                            buddy.contactQueried = cached.contactQueried;
                            buddy.weatherQueried = cached.weatherQueried;
                            buddy.contactId = cached.contactId;
                            buddy.contactName = cached.contactName;
                            buddy.contactLookupKey = cached.contactLookupKey;
                            buddy.contactPhotoUri = cached.contactPhotoUri;
                            buddy.contactPhoto = cached.contactPhoto;
                            buddy.contactPhotoId = cached.contactPhotoId;
                            buddy.contactNumber = cached.contactNumber;
                            buddy.latitude = cached.latitude;
                            buddy.longitude = cached.longitude;
                            if (cached.location != null) {
                                buddy.location = cached.location.copy();
                            }
                            buddy.avatar = cached.avatar;
                            buddy.vCard = cached.vCard;
                            buddy.vhash = cached.vhash;
                            // Settings and location are copied, while avatar, photo, vCard and
                            // weather objects are shared with the replaced buddy.
                            buddy.settings = cached.settings.copy();
                            buddy.weather = cached.weather;
                            buddy.enabled = cached.enabled;
                            buddy.visible = cached.visible;
                        } else {
                            // New buddies start unqueried, enabled and visible. This lets the
                            // message-1 pass that follows query their name and weather.
                            buddy.contactQueried = false;
                            buddy.weatherQueried = false;
                            buddy.contactName = null;
                            buddy.contactLookupKey = null;
                            buddy.contactPhotoUri = null;
                            buddy.contactPhoto = null;
                            buddy.contactPhotoId = null;
                            buddy.contactNumber = null;
                            buddy.settings = new RemoteStatus();
                            buddy.enabled = true;
                            buddy.visible = true;
                        }
                        buddies.put(buddy.userId, buddy);
                    }
                }
                // The whole map is saved, removed-marked entries included, before the UI handler
                // is told to start the follow-up queries.
                saveAll(buddies);
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Logs at error level under the tag "XmppBuddies", and only while FamilyApplication.isDebug is
     * set.
     */
    static void log(String message) {
        if (FamilyApplication.isDebug)
            Log.e("XmppBuddies", message);
    }

    /**
     * Order matters: the map must exist before restoreBuddies can replace it, and the comparator
     * must exist before any sorted list is built.
     */
    private BuddyManager() {
        buddies = new ConcurrentHashMap();
        queryHandler = new ContactQueryHandler(this, FamilyApplication
                .getInstance().getApplicationContext().getContentResolver());
        session = XmppManager.getInstance();
        buddyComparator = new Comparator() {

            @Override
            public final int compare(Object first, Object second) {
                Buddy firstBuddy = (Buddy) first;
                Buddy secondBuddy = (Buddy) second;
                if (firstBuddy.online && !secondBuddy.online)
                    return -1;
                if (!firstBuddy.online && secondBuddy.online)
                    return 1;
                return firstBuddy.getDisplayName().compareTo(
                        secondBuddy.getDisplayName());
            }

        };
        log("restoreBuddyList");
        restoreBuddies();
        // Registers the UI handler with XmppManager under code 3, the connection-state case
        // handled in uiHandler.
        XmppManager.registerHandler(uiHandler, 3);
        // The background thread is started before its looper is read, because getLooper only
        // returns once the thread is running.
        HandlerThread handlerThread = new HandlerThread("xmpp_buddies");
        handlerThread.start();
        looper = handlerThread.getLooper();
        eventHandler = new BuddyHandler(BuddyManager.this, looper);
    }

    /**
     * Rebuilds the map from stored family rows, excluding the user's own entry. An empty or null
     * result keeps the empty map created in the constructor.
     */
    private void restoreBuddies() {
        FamilyContract.loadFamilyDetails();
        List list = FamilyContract.getFamiliesExceptMe();
        if (list != null) {
            ConcurrentHashMap restored = new ConcurrentHashMap();
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Buddy buddy = (Buddy) iterator.next();
                restored.put(buddy.userId, buddy);
            }

            if (restored.size() > 0)
                buddies = restored;
        }
        XmppManager.notifyBuddyListChanged();
    }

    /**
     * Lazily creates the singleton, running the constructor's restore and thread setup on the
     * first call.
     */
    public static BuddyManager getInstance() {
        if (instance == null)
            instance = new BuddyManager();
        return instance;
    }

    /**
     * Returns -1 and shows the given message as a toast when no visible buddy exists, and returns
     * 0 otherwise.
     */
    public static int ensureConnected(String message) {
        if (getInstance().getSortedBuddies().size() == 0) {
            FamilyApplication.showToast(message);
            return -1;
        } else {
            return 0;
        }
    }

    public static void syncEmergencyContact() {
        log("syncEmergencyContact ");
    }

}
