/*
 * Dispatches remote-assist control packets exchanged over XMPP between family devices.
 * handleCommand executes requests from other devices and refuses them with "000A" unless both the
 * isZalralixBrand flag and the public-assist preference allow them. An accepted request is either
 * answered directly through XmppPacketSender, posted as a numbered message to the application's
 * main handler, or sent to FamilyService through a bound ServiceConnection. handleRcPacket and
 * handleUnsupportedPacket consume answers from peers, turning result codes into toasts, cached
 * remote status, locations and broadcasts, and handleSharePacket queues shared photos for
 * download. State lives in the FamilyApplication singleton, AppPreferences, system settings and
 * the buddy manager; the class itself holds only one constant.
 */
package com.zalralix.family.xmpp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.cache.NetworkUtil;
import com.zalralix.family.DownloadMonitor;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.AssistPayloadUtils;
import com.zalralix.family.assistant.BrightnessUtils;
import com.zalralix.family.assistant.RemoteStatus;
import com.zalralix.family.assistant.SoundSetup;
import com.zalralix.family.assistant.WifiOperation;
import com.zalralix.family.assistant.contacts.ContactsCandidatesActivity;
import com.zalralix.family.assistant.contacts.ContactsHandler;
import com.zalralix.family.provider.AssistRecordsContract;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.rdp.RdpManager;

import org.jivesoftware.smack.util.StringUtils;

public final class XmppCommandHandler {
	/** The vendor ROM's app holding FamilyService */
	public static final String FAMILY_SERVICE_PACKAGE = "com.zalralix.familyservice";

	/**
	 * Logs at error level under the tag XmppCommandHandler, only while FamilyApplication.isDebug
	 * is true; the ServiceConnection classes in this package log through it as well.
	 */
	static void logDebug(String data) {
		if (FamilyApplication.isDebug) {
			Log.e("XmppCommandHandler", data);
		}
	}

	/**
	 * Answers a status query with "0000". soundMode is 1 when vibrate-when-ringing is on and 0
	 * otherwise, and it is passed with the application instance to
	 * AssistPayloadUtils.buildStatusPayload to form the reply payload.
	 */
	public static void sendStatus(String from) {
        int soundMode = SoundSetup.isVibrateWhenRinging(FamilyApplication.getInstance()) ? 1 : 0;
        String payload = AssistPayloadUtils.buildStatusPayload(FamilyApplication.getInstance(), soundMode);
        XmppPacketSender.statusResponse(from, "0000", payload);
	}

    /**
     * Replies to an emergency-contact get or set, echoing option back. The sender's user part,
     * taken by StringUtils.parseName as the text before '@', is compared as a phone number with
     * the first stored contact. On a match the whole all_emergency_contact setting is sent with
     * "0000"; otherwise "0002" with an empty payload. Example: from "5551234@host/res" matches
     * when num[0] is "5551234".
     */
    private static void sendEcmResponse(String from, int option) {
        // only the first emergency contact gets the list
        String num[] = AccountHelper.getEmergencyContacts();
        // A null or empty contact list counts as no match, so the sender gets "0002".
        if (num != null && num.length > 0 && PhoneNumberUtils.compare(StringUtils.parseName(from), num[0])) {
            String payload = Settings.System.getString(FamilyApplication.getInstance().getApplicationContext().getContentResolver(),
                    "all_emergency_contact");
            XmppPacketSender.ecmResponse(from, "0000", option, payload);
        } else {
            XmppPacketSender.ecmResponse(from, "0002", option, "");
        }
    }

    /**
     * Relays a data-control result to in-app receivers as a broadcast, with errorCode, payload and
     * from as extras. Option 2 selects com.zalralix.datacontrol.set.response and any other option
     * selects the get.request action. handleRcPacket uses it for real replies and
     * handleUnsupportedPacket uses it for a locally made "0601" reply.
     */
    private static void broadcastDataControlResponse(String from,
            String errorCode, int option, String payload){
        logDebug("handleDataControlResponse, from=" + from +" payload="
                + payload);
        String action = option == 2 ? "com.zalralix.datacontrol.set.response"
                : "com.zalralix.datacontrol.get.request";
        Intent response = new Intent(action);
        response.putExtra("errorCode", errorCode);
        response.putExtra("payload", payload);
        response.putExtra("from", from);
        FamilyApplication.getInstance().sendBroadcast(response);
    }

	/**
	 * Turns a peer's result code into a toast. "0000", "0001" and "0007" each pick a string
	 * formatted with the buddy's display name and the label resource subCommand. On "0000" a
	 * non-empty payload is also parsed as a RemoteStatus and stored for that buddy. A parse error
	 * is only logged, and the toast is still posted.
	 */
	private static void notifyAssistResult(String from, String errorCode,
			String payload, int subCommand) {
		Context ctx = FamilyApplication.getInstance().getApplicationContext();
        String buddyName = BuddyManager.getInstance().getBuddyDisplayName(from);
        String toastMsg = null;
        // Codes compare case-insensitively; a null errorCode matches none of the three, so no
        // toast is built.
        if ("0000".equalsIgnoreCase(errorCode)) {
            toastMsg = ctx.getString(R.string.assist_success, buddyName, ctx.getString(subCommand));
            if (!TextUtils.isEmpty(payload)) {
                try {
                    RemoteStatus status = AssistPayloadUtils
                            .parseCompleteStatus(payload);
                    logDebug(status.toString() + " from" + from);
                    XmppManager.getInstance().getBuddyManager()
                            .updateRemoteStatus(from, status, true);
                } catch (Exception e) {
                    logDebug("handleBasicStatusResponse exception =" + e);
                }
            }
        } else if ("0001".equalsIgnoreCase(errorCode)) {
            toastMsg = ctx.getString(R.string.assist_falied, buddyName, ctx.getString(subCommand));
        } else if ("0007".equalsIgnoreCase(errorCode)) {
            toastMsg = ctx.getString(R.string.assist_unsupport, buddyName, ctx.getString(subCommand));
        }// no toast for other codes

        if (toastMsg != null) {
            // Message 21 on the application handler carries the toast text; this is the only way
            // the result reaches the user here.
            Message message = FamilyApplication.getInstance().handler.obtainMessage(21, toastMsg);
            FamilyApplication.getInstance().handler.sendMessage(message);
        }
	}
	/**
	 * Processes a peer's reply. packet.payload holds the result code and packet.content the data,
	 * while the option field selects a sub-case for ECM, data-control and Wi-Fi replies. A null
	 * packet is ignored.
	 */
	public static void handleRcPacket(ControlPacket packet) {
		if (packet != null) {
			logDebug("receive RC packet:" + packet);
            // A command-13 reply carrying "000A" clears the sender's cached remote status and
            // bypasses the per-command switch entirely.
            if (packet.command == 13
                    && "000A".equalsIgnoreCase(packet.payload)) {
                logDebug("remote assist is not public");
                XmppManager.getInstance().getBuddyManager()
                        .clearRemoteStatus(packet.from);
            } else {

                switch (packet.command) {
                    case 10:
						logDebug("handleBasicStatusResponse:XMPP_GPS_INT");
						notifyAssistResult(packet.from, packet.payload,
								packet.content, R.string.gps);
						break;
                    case 8:
						logDebug("handleBasicStatusResponse:XMPP_BT_INT");
						notifyAssistResult(packet.from, packet.payload,
                                packet.content, R.string.bluetooth);
						break;
                    case 1:
						logDebug("handleLocationResponse");
						String fromLoc = packet.from;
						String errorCodeLoc = packet.payload;
						String payloadLoc = packet.content;
						logDebug("handleLocationResponse, from=" + fromLoc
								+ " payload=" + payloadLoc);
						// "0000" stores the location with true and "000A" stores it with false;
						// any other code leaves the stored location untouched.
						if ("0000".equalsIgnoreCase(errorCodeLoc))
							BuddyManager.getInstance().updateLocation(fromLoc,
								payloadLoc, true);
                        else if ("000A".equalsIgnoreCase(errorCodeLoc))
							BuddyManager.getInstance().updateLocation(fromLoc,
									payloadLoc, false);
						break;
                    case 2:
                        logDebug("handleContactResponse");
                        String fromContact = packet.from;
                        String payloadContact = packet.content;
                        logDebug("handleContactResponse, from=" + fromContact
                                + " payload=" + payloadContact);
                        // Hands the raw contact payload to the candidates activity's handler as
                        // message 1; the result code in packet.payload is not looked at.
                        Message contactMsg = ContactsCandidatesActivity.getInstance().handler
                                .obtainMessage(1, payloadContact);
                        ContactsCandidatesActivity.getInstance().handler.sendMessage(contactMsg);
                        break;
                    case 6:
						logDebug("handleGetStatusResponse");
						String fromStatus = packet.from;
						String errorCodeStatus = packet.payload;
						String payloadStatus = packet.content;
						logDebug("handleStatusResponse, from=" + fromStatus
								+ " payload=" + payloadStatus);
						// Only a non-empty "0000" payload is parsed; a parse failure is logged and
						// the previously cached status stays as it was.
						if ("0000".equalsIgnoreCase(errorCodeStatus)) {
							if (!TextUtils.isEmpty(payloadStatus)) {
								try {
									RemoteStatus status = AssistPayloadUtils
											.parseCompleteStatus(payloadStatus);
									logDebug(status.toString() + " from"
											+ fromStatus);
									XmppManager
											.getInstance()
											.getBuddyManager()
											.updateRemoteStatus(fromStatus,
													status, true);
								} catch (Exception e) {
									logDebug("handleStatusResponse exception ="
											+ e);
								}
							}
						} else if ("0001".equalsIgnoreCase(errorCodeStatus)) {
							// A failure reply has no usable payload, so a fresh RemoteStatus with
							// assistStatus 3 is stored to record it; "000A" below stores null with
							// false instead.
							RemoteStatus status = new RemoteStatus();
							status.assistStatus = 3;
							XmppManager
									.getInstance()
									.getBuddyManager()
									.updateRemoteStatus(fromStatus, status,
											true);
                        } else if ("000A".equalsIgnoreCase(errorCodeStatus))
							XmppManager.getInstance().getBuddyManager()
									.updateRemoteStatus(fromStatus, null, false);
						break;
                    case 4:
						// Reset replies, like reboot replies (command 17) and unlock replies
						// (command 3), pass null content, so they only ever toast and never update
						// the cached remote status.
						logDebug("handleBasicStatusResponse:XMPP_RECOVER_INT");
						// result codes:
						// 0000:success;
						// 0001:failed
						// 0007:unsupport
						notifyAssistResult(packet.from, packet.payload, null,
								R.string.reset);
						break;
                    case 5:
						logDebug("handleBasicStatusResponse:XMPP_DATA_INT");
						notifyAssistResult(packet.from, packet.payload,
								packet.content, R.string.data);
						break;
                    case 17:
						logDebug("handleBasicStatusResponse:XMPP_REBOOT_INT");
						notifyAssistResult(packet.from, packet.payload, null,
								R.string.reboot);
						break;
                    case 11:
						logDebug("handleBasicStatusResponse:XMPP_SOUND_INT");
						notifyAssistResult(packet.from, packet.payload,
								packet.content, R.string.sound);
						break;
                    case 12:
						logDebug("handleBasicStatusResponse:XMPP_BRIGHT_INT");
						notifyAssistResult(packet.from, packet.payload,
								packet.content, R.string.brightness);
                        break;
                    case 3:
                        logDebug("handleBasicStatusResponse:XMPP_UNLOCK_INT");
                        notifyAssistResult(packet.from, packet.payload,
                                null, R.string.unlock);
                        break;
                    case 7:
                        logDebug("handleEcmResponse");
                        String from = packet.from;
                        String errorCode = packet.payload;
                        int option = packet.option;
                        String payload = packet.content;
                        logDebug("handleEcmResponse, from=" + from
                                + " payload=" + payload);
                        // ECM replies are re-broadcast rather than toasted. Option 2 maps to the
                        // ecm set-response action and any other option to the get-response action,
                        // with the same three extras as the data-control broadcast.
                        String action = option == 2 ? "com.zalralix.ecm.set.response"
                                : "com.zalralix.ecm.get.response";
                        Intent response = new Intent(action);
                        response.putExtra("errorCode", errorCode);
                        response.putExtra("payload", payload);
                        response.putExtra("from", from);
                        FamilyApplication.getInstance().sendBroadcast(response);
                        break;

                    case 16:
                        logDebug("handleDataControlResponse");
                        broadcastDataControlResponse(packet.from,
                                packet.payload, packet.option, packet.content);
                        break;
                    case 9:{
                        logDebug("got the wifi response data!:" + packet.content);
                        // Only option 1 and option 2 replies clear the Wi-Fi request timeout flag;
                        // other options also send no broadcast, because the inner switch ignores
                        // them.
                        if (packet.option == 1 || packet.option == 2) {
                            FamilyApplication.setWifiRequestTimeout(false);
                        }
                        switch (packet.option) {
                            case 1:
                                logDebug("got wifi ap info, will try notify WifiRemoteActivity...");
                                Intent intent = new Intent("com.zalralix.wifi.resp");
                                intent.putExtra("typecode", "1"); // the wifi ap
                                intent.putExtra("payload", packet.content);
                                FamilyApplication.getInstance().sendBroadcast(intent);
                                break;
                            case 2:
                                logDebug("the set wifi result:" + packet.content + ", error code=" + packet.payload);
                                intent = new Intent("com.zalralix.wifi.resp");
                                // typecode 2 marks a successful set and any other code maps to 99.
                                // packet.payload must be non-null for option 2, as equals is
                                // called on it directly.
                                if (packet.payload.equals("0000")) {// success
                                    intent.putExtra("typecode", "2");
                                } else {
                                    intent.putExtra("typecode", "99");
                                }
                                intent.putExtra("payload", packet.content);
                                FamilyApplication.getInstance().sendBroadcast(intent);
                                break;
                            default:
                                break;
                        }
                    }
                    // This break belongs to the outer case 9; the inner switch's breaks only leave
                    // the option switch.
                    break;
                    default:
                        break;
                }
            }
		}
	}

    /**
     * Handles a peer's notice that it cannot run a command this device sent. Command 17 builds a
     * "version too low" toast naming the reboot feature. Command 16 is answered locally with a
     * "0601" data-control broadcast and returns before the toast step, so data-control receivers
     * still get a reply. Other commands produce nothing beyond the log line.
     */
    public static void handleUnsupportedPacket(ControlPacket cmd) {
        if (cmd != null) {
            logDebug("receive Unsupport RC packet:" + cmd);
            String toastMsg = null;
            Context ctx = FamilyApplication.getInstance().getApplicationContext();
            String buddyName = BuddyManager.getInstance().getBuddyDisplayName(cmd.from);
            switch(cmd.command) {
                case 17:
                    toastMsg = ctx.getString(R.string.assist_unsupport_ver_low, buddyName, ctx.getString(R.string.reboot));
                    break;
                case 16:
                    toastMsg = ctx.getString(R.string.assist_unsupport_ver_low, buddyName, ctx.getString(R.string.data_control_title));
                    broadcastDataControlResponse(cmd.from, "0601", cmd.option, cmd.content);
                    return;
                default:
                    break;
            }
            if (toastMsg != null) {
                Message message = FamilyApplication.getInstance().handler.obtainMessage(21, toastMsg);
                FamilyApplication.getInstance().handler.sendMessage(message);
            }
        }
	}

    /**
     * Passes the packet unchanged to RdpManager's handler as message 2; all remote-desktop work
     * happens there, on that handler's thread.
     */
    public static void handleRemoteDesktopCmd(ControlPacket rawPacket) {
        Message msg = RdpManager.getInstance().rdpHandler.obtainMessage(
                2, rawPacket);
        logDebug("cgm handleRemoteDesktopCmd");
        RdpManager.getInstance().rdpHandler.sendMessage(msg);
    }

	/**
	 * Drops the user part of account from the AppPreferences waiting list, then adds the full
	 * address as a buddy through XmppManager.
	 */
	private static void addFamilyMember(String account) {
		AppPreferences.removeWaitUser(StringUtils.parseName(account));
		XmppManager.addBuddy(account);
	}

    /**
     * Executes a remote-assist command received from another device.
     *
     * @param item
     */
	static void handleCommand(ControlPacket item) {
        Message message;
		if (item != null) {
			logDebug("receive RC packet:" + item);

            // First gate: when isZalralixBrand is false nothing is executed. Location (1) and
            // status (6) requests get their own "000A" replies and every other command a
            // setDataResponse "000A". Neither the wait-list check nor recording runs on this path.
            if (!FamilyApplication.isZalralixBrand) {
                logDebug("not inSimpleMode, not open assist function currently=" + StringUtils.parseName(item.from));
				if (item.command == 1)
					XmppPacketSender.locationResponse(item.from, "000A", null);
				else if (item.command == 6)
					XmppPacketSender.statusResponse(item.from, "000A", null);
                else
					XmppPacketSender.setDataResponse(item.from, "000A");
			} else if (!AppPreferences.isPublicAssist()) {
				// Second gate, with public assist off: the same refusal is sent, except that
				// location requests now fall through to setDataResponse rather than
				// locationResponse.
				if (item.command == 6)
					XmppPacketSender.statusResponse(item.from, "000A", null);
                else
					XmppPacketSender.setDataResponse(item.from, "000A");
			} else {
                // Every accepted command except a status query refreshes the remote-control
                // timestamp before it runs, including command numbers the switch does not know.
                if (item.command != 6) {
                    AppPreferences.updateRemoteControlTimestamp();
                }
                switch (item.command) {
                    case 1:
                        logDebug("handleLocationCmd");
                        String fromLoc = item.from;
                        // Location also needs the public-location setting. When it is on, the
                        // request goes to the application handler as message 8 with the requester
                        // as obj; otherwise "000A" is sent at once.
                        if (AppPreferences.isPublicLocation()) {
                            message = FamilyApplication.getInstance().handler
                                    .obtainMessage(
                                            8,
                                            fromLoc);
                            FamilyApplication.getInstance().handler
                                    .sendMessage(message);
                        } else
                            XmppPacketSender.locationResponse(fromLoc, "000A",
                                    null);
                        break;
                    case 2:
                        logDebug("handleContactCmd");
                        String fromContact = item.from;
                        String contact = item.content;
                        // The handler is told first with message 11, then contacts are imported on
                        // this thread. A count of zero or more is sent as "0000" with that count
                        // as text, and a negative value as "0001" with the value; for example, 3
                        // imported contacts reply "0000" and "3".
                        message = FamilyApplication.getInstance().handler
                                .obtainMessage(
                                        11,
                                        fromContact);
                        FamilyApplication.getInstance().handler
                                .sendMessage(message);
                        ContactsHandler contactsHandler = new ContactsHandler();
                        int ret_int = contactsHandler.importContacts(contact);
                        if (ret_int >= 0)
                            XmppPacketSender.editContactResponse(fromContact,
                                    "0000", String.valueOf(ret_int));
                        else
                            XmppPacketSender.editContactResponse(fromContact,
                                    "0001", String.valueOf(ret_int));
                        break;
                    case 3:
                        logDebug("handleUnlockCmd");
                        String fromUnclock = item.from;
                        // bind FamilyService
                        if (FamilyApplication.isZalralixBrand) {
                            UnlockServiceConnection connection = new UnlockServiceConnection(
                                    fromUnclock);
                            // Binds FamilyService inside FAMILY_SERVICE_PACKAGE with
                            // BIND_AUTO_CREATE and returns at once; this method sends no reply on
                            // this branch.
                            FamilyApplication.getInstance().bindService(
                                    new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                    connection, Context.BIND_AUTO_CREATE);
                        } else
                            XmppPacketSender.unlockResponse(fromUnclock, "0007");
                        break;
                    case 17:
                        logDebug("handleRebootCmd");
                        String rebootFrom = item.from;
                        // bind FamilyService
                        if (FamilyApplication.isZalralixBrand && AccountHelper.isAccountReady()) {
                            RebootServiceConnection connection = new RebootServiceConnection(
                                    rebootFrom);
                            FamilyApplication.getInstance().bindService(
                                    new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                    connection, Context.BIND_AUTO_CREATE);
                        } else
                            XmppPacketSender.rebootResponse(rebootFrom, "0007");
                        break;
                    case 4:
                        logDebug("handleResetCmd");
                        String fromReset = item.from;
                        if (FamilyApplication.isZalralixBrand) {
                            // OneKeyRecoverConnection calls addItem once bound, replies "0000" or
                            // "0001" and unbinds.
                            OneKeyRecoverConnection connection = new OneKeyRecoverConnection(
                                    fromReset);
                            FamilyApplication.getInstance().bindService(
                                    new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                    connection, Context.BIND_AUTO_CREATE);
                        } else
                            XmppPacketSender.resetResponse(fromReset, "0007");
                        break;
                    case 10:
                        logDebug("handleToggleGPSCmd");
                        String fromGPS = item.from;
                        int gpsOption = item.option;
                        if (FamilyApplication.isZalralixBrand) {
                            // The boolean argument is true only for option 5; the raw option is
                            // passed as well, so the connection can echo it back.
                            GpsToggleServiceConnection connection = new GpsToggleServiceConnection(
                                    gpsOption == 5, fromGPS, gpsOption);
                            FamilyApplication.getInstance().bindService(
                                    new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                    connection, Context.BIND_AUTO_CREATE);
                        } else {
                            // The unsupported reply goes through basicStatusResponse with command
                            // 10, the option echoed and an empty payload.
                            XmppPacketSender.basicStatusResponse(fromGPS,
                                    "0007", 10,
                                    gpsOption, "");
                        }
                        break;
                    case 8:
                        logDebug("handleToggleBluetoothCmd");
                        String fromBluetooth = item.from;
                        int optionBluetooth = item.option;
                        // Option 5 enables and option 6 disables the default Bluetooth adapter;
                        // any other option changes nothing but still gets the delayed report
                        // below.
                        if (optionBluetooth == 5) {
                            BluetoothAdapter.getDefaultAdapter().enable();
                        } else if (optionBluetooth == 6) {
                            BluetoothAdapter.getDefaultAdapter().disable();
                        }
                        // Message 15 is handled 2000 ms after the toggle call, with arg1 = 8
                        // naming the command and arg2 = the option.
                        message = FamilyApplication.getInstance().handler
                                .obtainMessage(
                                        15,
                                        fromBluetooth);
                        message.arg1 = 8;
                        message.arg2 = optionBluetooth;
                        FamilyApplication.getInstance().handler
                                .sendMessageDelayed(message,
                                        2000L);
                        break;
                    case 5:
                        logDebug("handleToggleDataCmd");
                        String fromData = item.from;
                        int optionData = item.option;
                        // arg1 carries the option. Option 5 posts message 9 at once. Option 6 with
                        // a network available refreshes the roster right away while message 9
                        // waits 2000 ms; without a network it posts immediately. Any other option
                        // posts nothing.
                        message = FamilyApplication.getInstance().handler.obtainMessage(9, fromData);
                        message.arg1 = optionData;
                        if (optionData == 5) {// open
                            FamilyApplication.getInstance().handler.sendMessage(message);
                        } else if (optionData == 6) {// close
                            boolean hasNetwork = NetworkUtil.isNetworkAvailable(FamilyApplication.getInstance());
                            if (hasNetwork) {
                                FamilyApplication.getInstance().handler.sendMessageDelayed(message, 2000L);
                                XmppManager.refreshRoster();
                            } else {
                                FamilyApplication.getInstance().handler.sendMessage(message);
                            }
                        }
                        break;
                    case 11:
                        logDebug("handleSetSoundCmd");
                        String fromSound = item.from;
                        int soundOption = item.option;
                        String soundPayload = item.content;
                        // Nothing is sent from here; the requester, payload and option all go to
                        // SoundSetup.applySoundProfile.
                        SoundSetup.applySoundProfile(FamilyApplication.getInstance(), fromSound, soundPayload, soundOption);
                        break;
                    case 12:
                        logDebug("handleSetBrightnessCmd");
                        String fromBlight = item.from;
                        int optionBlight = item.option;
                        String payloadBlight = item.content;
                        // Brightness is applied from the payload string first; message 15 then
                        // follows 2000 ms later with arg1 = 12 and arg2 = the option, the same
                        // shape the Bluetooth report uses.
                        BrightnessUtils.setBrightness(FamilyApplication.getInstance(), payloadBlight);
                        message = FamilyApplication.getInstance().handler.obtainMessage(15, fromBlight);
                        message.arg1 = 12;
                        message.arg2 = optionBlight;
                        FamilyApplication.getInstance().handler.sendMessageDelayed(message, 2000L);
                        break;
                    case 6:
                        // Only option 1 is answered; other status options get no reply, yet the
                        // recording step below still stores them.
                        if (item.option == 1) {
                            logDebug("handleGetStatusCmd");
                            sendStatus(item.from);
                        }
                        break;
                    case 7:
                        logDebug("handleGetEcmCmd");
                        // Option 1 reads the list; every other option is treated as a set.
                        if (item.option == 1) {
                            sendEcmResponse(item.from, 1);
                        } else {
                            String fromSetEcm = item.from;
                            String payloadSetEcm = item.content;
                            // get all EC contact.
                            String all = Settings.System.getString(FamilyApplication.getInstance()
                                    .getApplicationContext().getContentResolver(),
                                    "all_emergency_contact");
                            // A missing setting becomes "", so split and index 0 below cannot fail
                            // on null.
                            all = (all == null ? ""
                                    : all);// avoid NPE
                            logDebug("handleSetEcmCmd, payload=" + payloadSetEcm);
                            // The set is accepted only when the sender's user part matches, by
                            // PhoneNumberUtils.compare, the first entry of the stored
                            // semicolon-separated list; a non-matching sender gets no reply at
                            // all.
                            if (PhoneNumberUtils.compare(
                                    StringUtils.parseName(fromSetEcm), all.split(";")[0])) {// check
                                // contact.
                                try {
                                    // More than five numbers, for example "1;2;3;4;5;6" splitting
                                    // into 6 entries, or a null payload throwing in split, ends
                                    // with break. That break leaves the outer command switch:
                                    // nothing is saved and no reply is sent, but the wait-list and
                                    // recording steps after the switch still run.
                                    String[] emergencyNums = payloadSetEcm.split(";");
                                    if (emergencyNums.length > 5) {
                                        // invalid
                                        // over the size.
                                        break;
                                    }
                                } catch (Exception e) {
                                    logDebug("Exception = " + e);
                                    break;
                                }
                                // save the list
                                AccountHelper
                                        .saveEmergencyContact(payloadSetEcm);
                                // response
                                sendEcmResponse(fromSetEcm, 2);
                            }
                        }
                        break;
                    case 9:
                        logDebug("Wifi Settings...");
                        // Message 19 is built for every option, with arg1 as the option, but it is
                        // only posted for options 5 and 6. Options 1 and 2 go straight to a new
                        // WifiOperation holding the requester's address.
                        message = FamilyApplication.getInstance().handler.obtainMessage(19, item.from);
                        message.arg1 = item.option; // scan: 1 or connect:2
                        switch (item.option) {
                            case 1:
                                new WifiOperation(item.from).scan();
                                break;
                            case 2:
                                logDebug("get the set password cmd");
                                new WifiOperation(item.from).connect(item.content);
                                break;
                            case 5:
                                FamilyApplication.getInstance().handler.sendMessage(message);
                                break;
                            case 6:
                                // Option 6 checks whether Wi-Fi is connected or connecting. If it
                                // is, the roster is refreshed and message 19 waits 2000 ms;
                                // otherwise the message is posted at once. Option 6 is the only
                                // option that replies "0000" from here, and it does so before the
                                // handler has acted.
                                Context context = FamilyApplication.getInstance();
                                boolean enabled = false;
                                if (context != null) {
                                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    if (info != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)){
                                        enabled = true;
                                    }
                                }
                                if (enabled) {
                                    FamilyApplication.getInstance().handler.sendMessageDelayed(message, 2000L);
                                    XmppManager.refreshRoster();
                                } else {
                                    FamilyApplication.getInstance().handler.sendMessage(message);
                                }
                                XmppPacketSender.toggleWifiResponse(item.from, "0000", item.option);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 14:
                        // A peer accepting the family request: message 27 carries the full address
                        // to the handler, then the user part leaves the waiting list and the
                        // address becomes a buddy. Command 14 is excluded from the wait-list check
                        // and from recording below.
                        String fromChldBeFmaily = item.from;
                        String own = StringUtils.parseName(fromChldBeFmaily);
                        logDebug(fromChldBeFmaily + " accept be family");
                        Message msg = new Message();
                        msg.obj = fromChldBeFmaily;
                        msg.what = 27;
                        FamilyApplication.getInstance().handler.sendMessage(msg);
                        AppPreferences.removeWaitUser(own);
                        XmppManager.addBuddy(fromChldBeFmaily);
                        break;
                    case 16:
                        logDebug("handle data control cmd");
                        // Get (option 1) and set (option 2) both need the brand flag and a ready
                        // account. Without them, get answers dataControlResponse "0007" and set
                        // answers setDataControlResponse "0007". Options other than 1 and 2 do
                        // nothing.
                        if (item.option == 1) {
                            String fromGet = item.from;
                            if (FamilyApplication.isZalralixBrand && AccountHelper.isAccountReady()) {
                                DataControlGetConnection connection = new DataControlGetConnection(
                                        fromGet);
                                FamilyApplication.getInstance().bindService(
                                        new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                        connection, Context.BIND_AUTO_CREATE);
                            } else
                                XmppPacketSender.dataControlResponse(fromGet, "0007", 1, "");
                        } else if (item.option == 2) {
                            String fromSet = item.from;
                            String payloadSet = item.content;
                            if (FamilyApplication.isZalralixBrand && AccountHelper.isAccountReady()) {
                                DataControlSetConnection connection = new DataControlSetConnection(
                                        payloadSet, fromSet);
                                FamilyApplication.getInstance().bindService(
                                        new Intent("com.zalralix.action.LAUNCH_FAMILY_SERIVCE").setPackage(FAMILY_SERVICE_PACKAGE),
                                        connection, Context.BIND_AUTO_CREATE);
                            } else
                                XmppPacketSender.setDataControlResponse(fromSet, "0007", "");
                        }
                        break;
                    case 15:
                        logDebug("handleChildBeFamilyCmd");
                        addFamilyMember(item.from);
                        break;
                    case 18:
                        logDebug("handleRemoteDesktopRqst...");
                        // The packet is only queued to RdpManager's handler, so this call returns
                        // before any remote-desktop work is done.
                        handleRemoteDesktopCmd(item);
                        break;
                }

				// After any accepted command except 14, a sender still on the waiting list is
				// added as a family member.
				if (item.command != 14
						&& AppPreferences.isWaitUser(StringUtils
								.parseName(item.from))) {
					addFamilyMember(item.from);
                }
				// Not recorded: status queries with option 1, commands 14 and 15, and ECM reads
				// (command 7, option 1). Every other accepted packet goes to
				// AssistRecordsContract.addRecord, including unknown command numbers and ECM sets
				// that were refused or cut short.
				if (item.command == 6 && item.option == 1) {
					// status queries are not recorded
                } else if (item.command != 15 &&
                        item.command != 14) {
                    if (item.command != 7 ||
                            item.option != 1) {
                        AssistRecordsContract.addRecord(item);
					}
				}
			}

		}
	}

    /**
     * Queues a shared photo for download, ignoring packets with sequence 7. extra is split at its
     * first ';': the part before it becomes the file key with ".jpg" appended, and the rest is the
     * URL. For example, "abc;u" gives "abc.jpg" and "u".
     */
    public static void handleSharePacket(ShareMessage packet) {
		if (packet != null) {
			logDebug("receive share packet:" + packet);
			if (packet.sequence != 7) {
				String fileNamePhoto;
				String url_photo;
				try {
					// A missing ';' makes indexOf return -1 and substring throw, as does a null
					// extra; the exception is logged and the packet dropped.
					int lastKeyIndex = packet.extra.indexOf(";");
					String key = packet.extra.substring(0, lastKeyIndex);
					fileNamePhoto = key + ".jpg";
					url_photo = packet.extra
							.substring(lastKeyIndex + 1);
				} catch (Exception e) {
					logDebug("handleSharePacket exception=" + e);
					return;
				}
				logDebug("handleSharePacket fileName=" + fileNamePhoto);
				// When isDuplicatePhoto reports the URL, the packet is only logged; otherwise
				// DownloadMonitor receives the sender, file name, URL and packet timestamp.
				if (CommunicationRecords.isDuplicatePhoto(url_photo)) {
					logDebug("!!!!! received duplicate share photo msg!!!!!! uri="+url_photo);
                } else {
                    DownloadMonitor.getInstance().requestDownload(
							packet.from, fileNamePhoto, url_photo,
							packet.timestamp);
                }

			}

		}
	}

}
