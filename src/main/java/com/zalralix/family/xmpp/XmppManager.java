package com.zalralix.family.xmpp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zalralix.cache.AsyncResult;
import com.zalralix.cache.RegistrantList;
import com.zalralix.family.FamilyApplication;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Facade of the XMPP session: starts {@link XmppService} on its own thread,
 * passes requests to it and tells the registered handlers about changes.
 *
 * Connection states: 0 init, 1 disconnected, 2 connecting, 3 reconnecting,
 * 4 online, 5 disconnected by user, 6 bad credentials.
 */
public final class XmppManager {

    private static XmppManager instance = null;

    private static XmppService xmppService = null;

    private static int state = 1;

    // connection state changes, result is the Integer state
    private static final RegistrantList stateRegistrants = new RegistrantList();
    // the buddy list was rebuilt
    private static final RegistrantList rosterRegistrants = new RegistrantList();
    // a buddy's presence, status, location or weather changed
    private static final RegistrantList presenceRegistrants = new RegistrantList();
    // a buddy's subscription changed or an invite arrived
    private static final RegistrantList subscriptionRegistrants = new RegistrantList();
    // own nick name, avatar, birthday or location changed
    private static final RegistrantList myInfoRegistrants = new RegistrantList();
    // shared photos or touches changed
    private static final RegistrantList communicationRegistrants = new RegistrantList();

    private XmppManager() {
    }

    static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("XmppManager", message);
        }
    }

    public static synchronized XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    public static BuddyManager getBuddyManager() {
        return BuddyManager.getInstance();
    }

    public static XmppService getXmppService() {
        return xmppService;
    }

    public static XMPPConnection getConnection() {
        if (xmppService == null) {
            return null;
        }
        return xmppService.getConnection();
    }

    public static int getConnectionState() {
        return state;
    }

    private static synchronized void startService() {
        if (xmppService == null) {
            log("startService");
            // the buddy list lives on the caller's (main) thread
            BuddyManager.getInstance();
            HandlerThread thread = new HandlerThread("xmpp_service");
            thread.start();
            xmppService = XmppService.getInstance(thread.getLooper());
            xmppService.sendEmptyMessage(0);
        }
    }

    /**
     * Connects and logs in, starting the session first if needed
     */
    public static void connect() {
        log("connect, state=" + state);
        startService();
        if (!xmppService.hasMessages(1) && !xmppService.hasMessages(3)) {
            xmppService.sendEmptyMessage(1);
        }
    }

    public static void shutdown() {
        log("shutdown");
        if (xmppService != null) {
            xmppService.sendEmptyMessage(2);
        }
    }

    private static void sendToService(int what, Object obj) {
        if (xmppService != null) {
            xmppService.sendMessage(xmppService.obtainMessage(what, obj));
        } else {
            log("service not started, drop message " + what);
        }
    }

    public static void sendMessagePacket(Packet packet) {
        sendToService(4, packet);
    }

    public static void sendShareMessage(ShareMessage message) {
        sendToService(9, message);
    }

    public static void addBuddy(String userId) {
        sendToService(6, AccountHelper.normalizeAccount(userId));
    }

    public static void removeBuddy(String userId) {
        sendToService(7, AccountHelper.normalizeAccount(userId));
    }

    public static void resendSubscription(String userId) {
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(AccountHelper.normalizeAccount(userId));
        sendMessagePacket(subscribe);
    }

    public static void refreshRoster() {
        BuddyManager.getInstance().loadRoster();
    }

    /* Handler lists */

    public static void registerHandler(Handler h, int what) {
        stateRegistrants.register(h, what);
    }

    public static void registerRosterHandler(Handler h, int what) {
        rosterRegistrants.register(h, what);
    }

    public static void registerPresenceHandler(Handler h, int what) {
        presenceRegistrants.register(h, what);
    }

    public static void addSubscriptionHandler(Handler h, int what) {
        subscriptionRegistrants.register(h, what);
    }

    public static void registerMyInfoHandler(Handler h) {
        myInfoRegistrants.register(h, 1);
    }

    public static void registerCommunicationHandler(Handler h, int what) {
        communicationRegistrants.register(h, what);
    }

    /**
     * Removes the handler from every list
     */
    public static void unregisterHandler(Handler h) {
        stateRegistrants.unregister(h);
        rosterRegistrants.unregister(h);
        presenceRegistrants.unregister(h);
        subscriptionRegistrants.unregister(h);
        myInfoRegistrants.unregister(h);
        communicationRegistrants.unregister(h);
    }

    /* Notifications */

    static void updateState(int newState) {
        log("updateState, state=" + newState);
        state = newState;
        stateRegistrants.notifyResult(new AsyncResult(null, Integer.valueOf(newState), null));
    }

    public static void notifyStatusChanged() {
        stateRegistrants.notifyResult(new AsyncResult(null, Integer.valueOf(state), null));
    }

    public static void notifyLocationChanged() {
        presenceRegistrants.notifyWithoutResult();
    }

    public static void notifyWeatherChanged() {
        presenceRegistrants.notifyWithoutResult();
    }

    public static void notifyBuddyChanged() {
        presenceRegistrants.notifyWithoutResult();
        subscriptionRegistrants.notifyWithoutResult();
    }

    public static void notifyBuddyListChanged() {
        rosterRegistrants.notifyWithoutResult();
    }

    public static void refreshNotifications() {
        subscriptionRegistrants.notifyWithoutResult();
    }

    public static void notifyMyInfoChanged() {
        myInfoRegistrants.notifyWithoutResult();
    }

    public static void notifyCommunicationChanged() {
        communicationRegistrants.notifyWithoutResult();
    }
}
