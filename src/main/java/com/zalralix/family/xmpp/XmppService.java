/*
 * Runs the app's XMPP client on a single Android Handler: numbered messages drive setup, connect
 * and login, reconnect, disconnect, pings, packet and share sending, and roster edits, all on the
 * looper given to getInstance. The one static instance builds a Smack TCP connection in initSmack,
 * and its listeners feed connection events back through setState, which reports the integer state
 * to XmppManager and runs a repeating ping alarm only while the state is 4. The alarm broadcast
 * and repeated ping failures come back in as messages 5 and 3. A scheduled background task
 * separately expires share and touch records still waiting for delivery receipts, and monitorCount
 * tells it whether a scan is worth doing.
 */
package com.zalralix.family.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.provider.TouchDetailsContract;
import com.zalralix.family.provider.TouchRecord;
import com.zalralix.family.provider.TransferRecord;
import com.zalralix.family.rdp.RdpManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.SmackException.NotLoggedInException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Message codes handled below: 0 init, 1 connect and login, 2 disconnect, 3 reconnect, 4 send
 * packet, 5 ping, 6 add buddy, 7 remove buddy, 9 share, 10 sync emergency contacts, 11 chat
 * packet, 100 network change.
 */
public final class XmppService extends Handler {

    /*
     * the interval (how often, in milliseconds) that the client sends a
     * keep-alive message the server.
     */
    private static final int PING_INTERVAL = 178000;

    /**
     * Period of the receipt monitor task, and also the starting value of pingInterval, the age
     * after which a record still waiting for a receipt counts as timed out.
     */
    private static final int MONITOR_INTERVAL = 30000;

    private Context context = null;

    /**
     * Set once by getInstance; the ping broadcast receiver, the connection listener and the ping
     * failure listener all reach the service through this field, so getInstance must have run
     * before any of them fires.
     */
    private static XmppService instance = null;

    private PingManager pingManager = null;
    
    private ConnectionConfiguration connectionConfig = null;

    /**
     * Built in initSmack and stays null until message 0 has been handled, which is why most
     * handlers check it before use.
     */
    XMPPConnection connection = null;

    /**
     * Filled when the connection authenticates, then watched by BuddyManager for roster changes.
     */
    Roster roster;

    private ConnectionListener connectionListener = null;

    private MessageListener messageListener = null;

    /**
     * Starts at 1, the value set whenever the connection closes or a connect fails; 4 is set once
     * logged in and is the only value that turns the ping alarm on.
     */
    private int state = 1;
    
    private AlarmManager alarmManager;
    
    private PendingIntent pingIntent;
    
    /**
     * Records whether the repeating alarm is scheduled, so setPingAlarm neither schedules nor
     * cancels it twice.
     */
    private boolean pingAlarmOn = false;
    
    /**
     * Rough count of sent packets that may still await receipts; monitorTask skips its database
     * scan when this is zero or less and otherwise resets it to the number of pending records it
     * found, and starting at 1 makes the first run scan.
     */
    int monitorCount = 1;
    
    /**
     * Timeout for pending records, in milliseconds; it equals MONITOR_INTERVAL, so a record more
     * than 30 seconds old at the time of a scan is timed out.
     */
    int pingInterval = MONITOR_INTERVAL;
    
    private Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            log("monitorCount =" + monitorCount);
            // Nothing has been sent since a scan last found no pending records, so both queries
            // are skipped.
            if (monitorCount <= 0) {
                return;
            }

            long curTime = System.currentTimeMillis();
            List<TransferRecord> shareRecords = CommunicationRecords.getWaitForXmppReceiptRecords();
            for (TransferRecord record : shareRecords) {
                log("interval=" + (curTime - record.date));
                // Example: a record dated 45000 ms before curTime exceeds 30000 and is marked
                // timed out, while one dated 20000 ms before is left for a later run.
                if ((curTime - record.date) > pingInterval) {
                    CommunicationRecords.updateSharePhotoTimeout(record.id, record.receiptStatus);
                }
            }

            List<TouchRecord> records = TouchDetailsContract.getPendingReceiptRecords();
            for (TouchRecord record : records) {
                log("interval=" + (curTime - record.date));
                if ((curTime - record.date) > pingInterval) {
                    // Touch records past the timeout are deleted outright instead of being marked.
                    TouchDetailsContract.deleteTouchRecord(record.touchTo, record.id);
                }
            }
            // The list sizes include records expired in this pass, so monitorCount stays positive
            // and the next run scans once more; it drops to zero only after a scan finds nothing
            // pending.
            monitorCount = shareRecords.size() + records.size();
        }
    };

    /**
     * Reachable only through getInstance. The ping alarm itself is not started here; setPingAlarm
     * starts it once the state becomes 4.
     */
    private XmppService(Looper looper) {
        super(looper);

        context = FamilyApplication.getInstance().getApplicationContext();
        log("XmppService, context=" + context);
        
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.zalralix.family.alarm.ping", null);
        // Request code 0 and flags 0 yield the single PendingIntent that setPingAlarm both
        // schedules and cancels, so the cancel matches the alarm it set.
        pingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        log("registerPingReceiver");
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalralix.family.alarm.ping");

        BroadcastReceiver pingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                log("onReceive");
                // Each alarm broadcast becomes message 5, so the blocking ping runs on the
                // handler's looper rather than inside the receiver.
                instance.sendEmptyMessage(5);
            }
        };
        context.registerReceiver(pingReceiver, filter);
        
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // The first scan comes after 5 seconds and then every 30 seconds on its own thread,
        // whatever the connection state.
        scheduler.scheduleAtFixedRate(monitorTask, 5000, MONITOR_INTERVAL, TimeUnit.MILLISECONDS);

        // The code 100 matches the network change case in handleMessage.
        FamilyApplication.getInstance().registerHandler(this, 100);
    }

    /**
     * Creates the singleton on the first call; the looper passed on any later call is ignored.
     */
    public static XmppService getInstance(Looper looper) {
        if (instance == null) {
            instance = new XmppService(looper);
        }

        return instance;
    }

    /**
     * Sends one chat message per semicolon-separated receiver, each with the same encoded body and
     * a delivery receipt request. The packet ids, with a 0 status for each, are saved against
     * shareMsg.uri before any send, so early receipts can be matched. Example: to "a;b" gives
     * receiptId "idA;idB;" and receiptStatus "0;0;".
     */
    private void sendShareMessage(ShareMessage shareMsg) {
        //parse multi-receivers
        String[] receivers = shareMsg.to.split(";");

        String packetStr = XmppPacketSender.encodeSharePacket(shareMsg);
        
        // A null encoding sends nothing and records no receipt ids.
        if (packetStr != null) {
            Message[] msgs = new Message[receivers.length];
            String receiptId = "";
            String receiptStatus = "";
            for (int i = 0; i < receivers.length; i++) {
                Message message = new Message(receivers[i], Type.chat);
                DeliveryReceiptManager.addDeliveryReceiptRequest(message);
                message.setBody(packetStr);
                receiptId = receiptId + message.getPacketID() + ";";
                receiptStatus = receiptStatus + "0;";
                msgs[i] = message;
            }
            
            if (!TextUtils.isEmpty(receiptId)) {
                SnsProviderHelper.updateReceiptStatus(shareMsg.uri, receiptId, receiptStatus);
            }
            
            // Each send is tried on its own, so one failure does not stop the others; monitorCount
            // rises with each successful send, which makes the monitor task scan again.
            for (int i = 0; i < msgs.length; i ++) {
                try {
                    connection.sendPacket(msgs[i]);
                    XmppPacketSender.sendDummyPacket(msgs[i].getTo());
                    monitorCount ++;
                } catch (Exception e) {
                    log("sendSharePacket exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the text as message 4 to the application's handler; it only enqueues, so any thread
     * may call it.
     */
    static void notifyUi(String text) {
        android.os.Message msg = FamilyApplication.getInstance().handler.obtainMessage(4,
                text);
        FamilyApplication.getInstance().handler.sendMessage(msg);
    }

    /**
     * Runs on Smack's threads and maps connection events to states through the singleton:
     * authentication and a successful reconnect set 4, a close or a failed reconnect sets 1, and a
     * pending reconnect sets 3.
     */
    private static class XmppConnectionListener implements ConnectionListener {
        @Override
        public void connected(XMPPConnection xmppConnection) {
            log("ConnectionListener connected");
        }

        @Override
        public void authenticated(XMPPConnection xmppConnection) {
            log("ConnectionListener authenticated");
            // The roster is fetched only after authentication and handed to BuddyManager before
            // state 4 is published.
            instance.roster = instance.connection.getRoster();
            instance.roster.addRosterListener(BuddyManager.getInstance());
            BuddyManager.getInstance().loadRoster();
            instance.setState(4);
        }

        @Override
        public void connectionClosed() {
            log("connectionClosed");
            notifyUi("Xmpp connectionClosed :");
            instance.setState(1);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            log("connectionClosedOnError:" + e);
            notifyUi("Xmpp connectionClosedOnError :" + e);
            instance.setState(1);

            // String.valueOf turns a null exception into the text "null", so the contains check
            // cannot throw.
            String errorTag = String.valueOf(e);
            // This phrase in the error means the same account has logged in elsewhere; the exit is
            // then marked as user-made and the login flag cleared, so case 100 stops reconnecting
            // on both parent and child devices, and the UI is told with message 7.
            if (!TextUtils.isEmpty(errorTag)
                    && errorTag.contains("Replaced by new connection")) {
                log("connectionClosedOnError: relogined in other device");
                
                AppPreferences.setExitByUser(true);
                AppPreferences.setLoginByUser(false);

                FamilyApplication.getInstance().handler.sendEmptyMessage(7);
                
                //stop video call
                RdpManager.getInstance().stopCallService();
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            log("reconnectingIn in " + seconds + "seconds");
            instance.setState(3);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            log("reconnectionFailed" + e);
            instance.setState(1);
        }

        @Override
        public void reconnectionSuccessful() {
            log("reconnectionSuccessful");
            instance.setState(4);
        }
    }

    /**
     * Repeated values are ignored, so XmppManager is notified and the alarm toggled only on a real
     * change; entering 4 starts the pings and any other value stops them.
     */
    final void setState(int state) {
        if (state != this.state) {
            //the state is changed here!       
            this.state = state;
            XmppManager.updateState(this.state);
            if (this.state == 4) {
                setPingAlarm(true);
            } else {
                setPingAlarm(false);
            }
        }
    }
    
    /**
     * Parent devices use alarm type 4 inside a try, so a rejection is only printed; other devices
     * use RTC_WAKEUP. Both repeat every PING_INTERVAL, 178 seconds, starting now.
     */
    private void setPingAlarm(boolean enable) {
        log("setPingAlarm, enable=" + enable);
        if (enable != pingAlarmOn) {
            if (enable) {
                if (FamilyApplication.isParent) {
                    try {
                        // alarm type 4 is outside the public SDK and may be rejected
                        int alarmType = 4;
                        alarmManager.setRepeating(alarmType,
                                System.currentTimeMillis(), PING_INTERVAL, pingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(), PING_INTERVAL, pingIntent);
                }
                pingAlarmOn = true;
            } else {
                alarmManager.cancel(pingIntent);
                pingAlarmOn = false;
            }
        }
    }

    /**
     * Logs at error level, and only when FamilyApplication.isDebug is true.
     */
    static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("XmppService:", message);
        }
    }

    /**
     * Sets Smack-wide defaults, builds the connection and attaches every listener, but does not
     * connect. It should run once, through message 0, before any connect message, since each call
     * builds a new connection. On a configuration error it returns with the connection still null.
     */
    private void initSmack() {
        log("initSmack");
        
        // Replies such as pings and roster requests are awaited for up to 20 seconds.
        SmackConfiguration.setDefaultPacketReplyTimeout(20 * 1000);
        // In manual mode incoming subscription requests are not accepted automatically but are
        // left for the app to handle.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        ServiceDiscoveryManager.setDefaultIdentity(new DiscoverInfo.Identity("Client", "Family",
                "Phone"));
        try {
            connectionConfig = new ConnectionConfiguration(
                    "talk2.messaging.example", 5222, AccountHelper.DOMAIN);
            connectionConfig.setCompressionEnabled(true);
            connectionConfig.setDebuggerEnabled(FamilyApplication.isDebug);
            connectionConfig.setReconnectionAllowed(true);
            // TLS is required, so connecting to a server that does not offer it fails.
            connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            connectionConfig.setSendPresence(true);
            connectionConfig.setReconnectionAllowed(true);
        } catch (Exception e) {
            log("connection config exception:" + e);
            return;
        }

        messageListener = new MessageListener();
        connectionListener = new XmppConnectionListener();

        connection = new XMPPTCPConnection(connectionConfig);
        if (connection != null) {
            DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
            // Auto receipts answer the receipt requests in incoming messages; the listener below
            // marks this app's own share messages as delivered by the packet ids stored in
            // sendShareMessage.
            dm.enableAutoReceipts();
            dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(String fromjid, String toJid, String receiptId) {
                    log("onReceiptReceived, fromjid=" + fromjid + "  toJid=" + toJid
                            + "receiptId" + receiptId);
                    SnsProviderHelper.markShareMsgReceipt(receiptId);
                }
            });
            connection.addConnectionListener(connectionListener);
            // Only chat-type messages reach MessageListener, and only presence packets reach
            // BuddyManager.
            connection.addPacketListener(messageListener, new MessageTypeFilter(
                    Type.chat));
            connection.addPacketListener(BuddyManager.getInstance(), new PacketTypeFilter(
                    Presence.class));
            pingManager = PingManager.getInstanceFor(connection);
            pingManager.registerPingFailedListener(new PingFailedListener() {
                @Override
                public void pingFailed() {
                    log("XMPP pingFailed");
                    // pingFailCount is static and shared with case 5, which resets it after a
                    // successful ping.
                    pingFailCount++;
                    log("XMPP pingFailed, ping_failed_count=" + pingFailCount);
                    // Three failures in a row trigger one reconnect, never queued twice, and the
                    // count then restarts; after fewer failures another ping is queued at once.
                    // Example: two failures give two extra pings, and the third failure asks for a
                    // reconnect.
                    if (pingFailCount >= 3) {
                        if (!instance.hasMessages(3)) {
                            log("XMPP pingFailed, send reconnect message");
                            instance.sendEmptyMessage(3);
                        }
                        pingFailCount = 0;
                    } else {
                        instance.sendEmptyMessage(5);
                    }
                }
            });
            // State 0 marks the connection as built but not yet connected, and the alarm stays
            // off.
            setState(0);
        }
    }

    /**
     * Returns early when already connected; otherwise it reports 2 while connecting and 1 on any
     * failure. Success sets no state here, because state 4 comes from login or from the
     * authenticated callback.
     */
    private void connect() {
        if (connection != null && connection.isConnected()) {
            log("already connected");
            return;
        }

        log("start connect");
        setState(2);
        try {
            connection.connect();
        } catch (Exception e) {
            log("XMPP connection failed:" + e);
            e.printStackTrace();
            setState(1);
        }
    }

    /**
     * When already authenticated it only reports 4. When connected but not authenticated it logs
     * in with the stored account name and id under a resource naming parent or child. When not
     * connected it reports 1.
     */
    private void login() {
        if (connection != null && connection.isAuthenticated()) {
            log("already logged in");
            setState(4);
            XmppManager.updateState(state);
        } else if (connection != null && connection.isConnected()) {
            try {
                log("login username=" + AppPreferences.getAccountName());
                log("login pass=***");
                connection.login(AppPreferences.getAccountName(),
                        AppPreferences.getAccountId(),
                        FamilyApplication.isParent ? "android_parent"
                                : "android_child");
            } catch (Exception e) {
                log("Xmpp login failed" + e);
                e.printStackTrace();
                notifyUi("Xmpp Login Failed:" + e);
                String text = e.toString();
                // A SASL not-authorized reply means the stored credentials were rejected: state 6
                // is set, the preferences are cleared, LauncherActivity is started and the
                // connection is closed.
                if (e instanceof SASLErrorException && text != null
                        && text.contains("not-authorized")) {
                    //credentials rejected by the server
                    //should re register again
                    
                    setState(6);
                    AppPreferences.clearAll();
                    
                    log("start register activity");

                    Intent intent = new Intent();
                    intent.setClass(FamilyApplication.getInstance(), LauncherActivity.class);
                    // The new-task flag is required because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Context context = FamilyApplication.getInstance().getApplicationContext();
                    context.startActivity(intent);
                    
                    try {
                        connection.disconnect();
                    } catch (NotConnectedException e1) {
                        log("login failed");
                        e1.printStackTrace();
                    }
                } else if (TextUtils.isEmpty(AppPreferences.getAccountName())
                        || TextUtils.isEmpty(AppPreferences.getAccountId())) {
                    //not finished register flow yet
                    log("start register activity");
                } else { 
                    //other error
                    setState(1);
                    try {
                        connection.disconnect();
                    } catch (NotConnectedException e1) {
                        e1.printStackTrace();
                    }
                }
                // Every failure path returns here, so the login flags below are set only after a
                // successful login.
                return;
            }
            // These flags let case 100 act on later network changes for both parent and child
            // devices.
            AppPreferences.setExitByUser(false);
            AppPreferences.setLoginByUser(true);
            setState(4);
        } else {
            log("not connected");
            setState(1);
        }
    }

    /*
     * ping is used to detect dead connection
     */
    static int pingFailCount = 0;

    /**
     * Runs on the looper passed to getInstance, so connection work here runs one message at a
     * time, and blocking calls such as connect, login and ping hold the looper until they return.
     */
    @Override
    public final void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 0:
                log("INIT_SERVICE");
                initSmack();
                break;
                
            case 1:
                log("CONNECT_AND_LOGIN");
                // An empty account id means no registration has happened yet, so no connection is
                // attempted.
                if (TextUtils.isEmpty(AppPreferences.getAccountId())) {
                    log("token is empty");
                    break;
                } else {
                    connect();
                    login();
                }
                break;
                
            case 2:
                log("DISCONNECT");
                // The intermediate 5 marks the disconnect in progress and cancels the ping alarm,
                // and the final 1 marks it done.
                setState(5);
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (NotConnectedException e) {
                    log("DISCONNECT");
                    e.printStackTrace();
                }
                setState(1);
                break;
                
            case 3:
                log("reconnect");
                // A live connection is dropped first so that connect below starts afresh instead
                // of returning early as already connected.
                if (connection != null && connection.isConnected()) {
                    log("disconnected then reconnect");
                    try {
                        connection.disconnect();
                    } catch (NotConnectedException e) {
                        log("Constants.DISCONNECT");
                        e.printStackTrace();
                    }
                }
                
                if (TextUtils.isEmpty(AppPreferences.getAccountId())) {
                    log("token is empty");
                    break;
                } else {
                    connect();
                    login();
                }
                break;
                
            case 4:
                log("SEND_PACKET");
                if (connection != null && connection.isConnected()) {
                    try {
                        // msg.obj must be a Smack Packet; a wrong type fails the cast and is
                        // caught together with send errors.
                        connection.sendPacket((Packet) msg.obj);
                    } catch (Exception e) {
                        log("NotConnectedException");
                        e.printStackTrace();
                    }
                } else {
                    log("SEND_PACKET: network doesn't connect");
                }
                break;
                
            case 9:
                log("SEND_SHARE_PACKET");
                if (connection != null && connection.isConnected()) {
                    try {
                        sendShareMessage((ShareMessage) msg.obj);
                    } catch (Exception e) {
                        log("NotConnectedException");
                        e.printStackTrace();
                    }
                } else {
                    log("SEND_PACKET: network doesn't connect");
                }
                break;
                
            case 11:
                log("SEND_CHAT_PACKET");
                if (connection != null && connection.isConnected()) {
                    try {
                        connection.sendPacket((Packet) msg.obj);
                        // Chat packets raise monitorCount just as share messages do, so the
                        // monitor scans for pending receipts on its next run.
                        monitorCount++;
                    } catch (Exception e) {
                        log("sendSharePacket exception");
                        e.printStackTrace();
                    }
                } else {
                    log("SEND_PACKET: network doesn't connect");
                }
                break;
                
            case 5:
                // Pings only while connected, and pingMyServer blocks until it gets a reply or
                // times out. A false result leaves pingFailCount unchanged, while a
                // NotConnectedException asks for a reconnect directly.
                if (connection != null && connection.isConnected()) {
                    log("ping start");
                    boolean succ = true;
                    try {
                        succ = pingManager.pingMyServer();
                    } catch (NotConnectedException e) {
                        e.printStackTrace();
                        succ = false;
                        // hasMessages keeps at most one reconnect queued, the same check the ping
                        // failure listener makes.
                        if (!instance.hasMessages(3)) {
                            log("NotConnectedException, send reconnect message");
                            instance.sendEmptyMessage(3);
                        }
                    }
                    
                    if (succ == true) {
                        pingFailCount = 0;
                    }
                    log("ping done, ret=" + succ);
                }
                break;
                
            case 6:
                log("ADD_BUDDY");
                String addItemJid = (String) msg.obj;
                if (connection != null && connection.isConnected()) {
                    try {
                        // The JID also serves as the display name, and no groups are given.
                        connection.getRoster().createEntry(addItemJid, addItemJid, null);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (NotConnectedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                log("REMOVE_BUDDY");
                String removeItemJid = (String) msg.obj;
                if (connection != null && connection.isConnected()) {
                    // The entry is looked up first because removeEntry takes a RosterEntry rather
                    // than a JID.
                    RosterEntry removeEntry = connection.getRoster().getEntry(removeItemJid);
                    try {
                        connection.getRoster().removeEntry(removeEntry);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (NotConnectedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 100:
                log("nework state changed");
                // Network changes are ignored after a user exit on a parent device, before a user
                // login on a child device, or before initSmack has built the connection.
                if ((FamilyApplication.isParent && AppPreferences.isExitByUser())
                        || (!FamilyApplication.isParent && !AppPreferences.isLoginByUser())
                        || connection == null) {
                    break;
                }
                // Type 0 queues a disconnect and sets state 1 at once; types 1 and 2 queue a
                // reconnect, which drops any live session and builds a new one; other values are
                // ignored.
                switch (FamilyApplication.networkType) {
                    case 0:
                        this.sendEmptyMessage(2);
                        setState(1);
                        break;
                        
                    case 1:
                    case 2:
                        this.sendEmptyMessage(3);
                        break;
                        
                    default:
                        break;
                }
                break;
                
            case 10:
                log("SYNC_ECM_CONTACT");
                BuddyManager.getInstance().syncEmergencyContact();
                break;
                
            default:
                break;
        }
    }

    /**
     * The last value passed to setState.
     */
    public final int getState() {
        return state;
    }
    
    /**
     * Null until message 0 has been handled.
     */
    public final XMPPConnection getConnection() {
        return connection;
    }
}
