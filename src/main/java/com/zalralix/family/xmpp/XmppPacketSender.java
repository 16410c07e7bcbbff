package com.zalralix.family.xmpp;

import android.net.Uri;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public final class XmppPacketSender {

    public static String encodeSharePacket(ShareMessage msg) {
        StringBuilder sb = new StringBuilder();
        try {
            final String type = "1";
            sb.append(type);

            final String command = "3";
            sb.append(command);

            final String id = AccountHelper.encodeKind(msg.id);
            sb.append(id);

            sb.append("0000");

            final String sequence;
            switch (msg.sequence) {
                case 2:
                    sequence = "3";
                    break;
                case 3:
                    sequence = "4";
                    break;
                case 4:
                    sequence = "5";
                    break;
                case 5:
                    sequence = "2";
                    break;
                case 6:
                    sequence = "6";
                    break;
                case 7:
                    sequence = "7";
                    break;
                default:
                    throw new IllegalArgumentException("invalid payload type int!");
            }
            sb.append(sequence);

            if (msg.id == 2) {
                sb.append(msg.pin);
            }

            final String flag = AccountHelper.encodeFlag(msg.mode);
            sb.append(flag);

            // extra content
            if (msg.extra != null) {
                sb.append(msg.extra);
            }
        } catch (Exception e) {
            if (FamilyApplication.isDebug) Log.e("encodeSharePacket", "got exception: " + e);
            return null;
        }

        return sb.toString();
    }

    public static void sendPacket(ControlPacket cmd) {
        if (cmd.to == null) {
            log("no destination!");
            return;
        }
        Message msg = new Message(cmd.to, Message.Type.chat);
        String content = buildPacketString(cmd);
        if (content != null) {
            msg.setBody(content);
            log("send packet:" + content);
            sendMessagePacket(msg);
        }
    }

    private static void sendPrefixedPacket(ControlPacket cmd, String prefix) {
        if (cmd.to == null) {
            log("no destination!");
            return;
        }
        Message msg = new Message(cmd.to, Message.Type.chat);
        StringBuilder sb = new StringBuilder();
        String content;
        try {
            sb.append(prefix);
            final String type = "1";
            sb.append(type);

            final String kind = AccountHelper.encodeKind(cmd.kind);
            sb.append(kind);

            final String version = "0000";
            sb.append(version);

            final String command = AccountHelper.encodeCommand(cmd.command);
            sb.append(command);

            String option = AccountHelper.encodeOption(cmd.option);
            sb.append(option);

            if (cmd.kind == 2) {
                sb.append(cmd.payload);//if kind is response
            }

            String flag = AccountHelper.encodeFlag(cmd.flag);
            sb.append(flag);

            // extra content
            if (cmd.content != null) {
                sb.append(cmd.content);
            }

            content = sb.toString();
        } catch (Exception e) {
            log("got exception: " + e);
            return;
        }

        if (content != null) {
            msg.setBody(content);
            log("send packet:" + content);
            sendMessagePacket(msg);
        }
    }

    private static void sendMessagePacket(Packet packet) {
        // every packet is preceded by a dummy packet to the same destination
        String to = packet.getTo();
        sendDummyPacket(to);
        XmppManager.sendMessagePacket(packet);
    }

    public static void sendDummyPacket(String to) {
        log("sendDummyPacket ");
        Message msg = new Message(to, Message.Type.chat);
        // dummy message body
        StringBuilder sb = new StringBuilder();
        sb.append("2");
        sb.append("x");
        final int length = 10;
        for (int i = 0; i < length; ++i) {
            sb.append("ab");
        }
        msg.setBody(sb.toString());
        XmppManager.sendMessagePacket(msg);
    }

    private static String buildPacketString(ControlPacket cmd) {
        StringBuilder sb = new StringBuilder();
        String content;
        try {
            final String type = "1";
            sb.append(type);

            final String kind = AccountHelper.encodeKind(cmd.kind);
            sb.append(kind);

            final String version = "0000";
            sb.append(version);

            final String command = AccountHelper.encodeCommand(cmd.command);
            sb.append(command);

            final String option = AccountHelper.encodeOption(cmd.option);
            sb.append(option);

            if (cmd.kind == 2) {
                sb.append(cmd.payload);
            }

            final String flag = AccountHelper.encodeFlag(cmd.flag);
            sb.append(flag);

            // extra content
            if (cmd.content != null) {
                sb.append(cmd.content);
            }

            content = sb.toString();
        } catch (Exception e) {
            log("got exception: " + e);
            return null;
        }

        return content;
    }

    public static void basicStatusResponse(String to, String errorCode, int command, int option, String content) {
        log("sendBasicStatusResponse userid=" + to);
        ControlPacket cmdPacket = new ControlPacket(null, to,
                2, command, option, 2, content, errorCode);
        sendPacket(cmdPacket);
    }

    /**
     * Set the screen brightness of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void setBrightness(String to, String brightness) {
        log("sendSetBrightnessRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                1, 12,
                2, brightness);
        sendPacket(cmd);
    }

    /**
     * Request the status of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestRemoteStatus(String to) {
        log("sendGetRemoteStatusRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to, 6, 1);
        sendPacket(cmd);
    }

    /**
     * Set the ring sound of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void setSound(String to, String type) {
        log("sendSetSoundRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                1, 11,
                2, type);
        sendPacket(cmd);
    }

    /**
     * Request the location of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestLocation(String to) {
        log("sendLocationRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                1, 1);
        sendPacket(cmd);
    }

    /**
     * Request to get the ECM mode of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestEcm(String to) {
        log("sendGetEcmRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                7, 1);
        sendPacket(cmd);
    }

    /**
     * Set the ECM mode of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void setEcm(String to, String mode) {
        log("sendSetEcmRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                1, 7,
                2, mode);
        sendPacket(cmd);
    }

    /**
     * Send the be-ECM request to a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestBeEcm(String to) {
        log("sendBeEcmRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                14, 2);
        sendPacket(cmd);
    }

    /**
     * Request to reboot a remote host
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestReboot(String to) {
        log("sendRebootRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                17, 2);
        sendPrefixedPacket(cmd, "2");

    }

    /**
     * Request to unlock a remote host
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestUnlock(String to) {
        log("sendunLockRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                3, 2);
        sendPacket(cmd);
    }

    /**
     * Request to reset a remote host
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void requestReset(String to) {
        log("sendResetRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                4, 2);
        sendPacket(cmd);
    }

    /**
     * Toggle the Bluetooth switch status of a specified remote user
     *
     * @param to  The buddy id of the remote user to send the request
     * @param mod The option code to send
     */
    public static void toggleBluetooth(String to, int mod) {
        log("sendToggleBluetoothRequest userid=" + to + " optCode= " + mod);
        ControlPacket cmd = new ControlPacket(to, 8,
                mod);
        sendPacket(cmd);
    }

    /**
     * Request the WIFI switch status of a specified remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static int requestWifiOn(String to) {
        FamilyApplication.setWifiRequestTimeout(true);
        log("sendunLockRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                9, 1);
        sendPacket(cmd);
        return 0;
    }

    /**
     * Toggle the WIFI switch status of a specified remote user
     *
     * @param to  The buddy id of the remote user to send the request
     * @param mod The option code to send
     */
    public static void toggleWifi(String to, int mod) {
        log("sendToggleWIFIRequest userid=" + to + " optCode= " + mod);
        ControlPacket cmd = new ControlPacket(to, 9,
                mod);
        sendPacket(cmd);
    }

    /**
     * Toggle the data switch status of a specified remote user
     *
     * @param to  The buddy id of the remote user to send the request
     * @param mod The option code to send
     */
    public static void toggleData(String to, int mod) {
        log("sendToggleDataRequest userid=" + to + " optCode= " + mod);
        ControlPacket cmd = new ControlPacket(to, 5,
                mod);
        sendPacket(cmd);
    }

    /**
     * @param to  The buddy id of the remote user to send the request
     * @param mod The option code to send
     */
    public static void toggleGps(String to, int mod) {
        log("sendToggleGPSRequest userid=" + to + " optCode= " + mod);
        ControlPacket cmd = new ControlPacket(to, 10,
                mod);
        sendPacket(cmd);
    }

    /**
     * Send the contact edit request to a remote user
     *
     * @param to The buddy id of the remote user to send the request
     */
    public static void editContactRequest(String to, String username) {
        log("sendEditContactRequest userid=" + to);
        ControlPacket cmd = new ControlPacket(to,
                1, 2,
                2, username);
        sendPacket(cmd);
    }

    /**
     * Send the WiFi toggle response to a specified remote user
     *
     * @param to   The buddy id of the remote user to send the response
     * @param errorCode Result code of the request
     * @param option    The option code to send
     */
    public static void toggleWifiResponse(String to, String errorCode, int option) {
        log("sendToggleWIFIResponse userid=" + to + " optCode= " + option);
        ControlPacket cmd = new ControlPacket(to, 9,
                option, errorCode);
        sendPacket(cmd);
    }

    /**
     * Send the ECM response to the remote request
     *
     * @param to      The buddy id of the remote user to send the response
     * @param errorCode Result code of the request
     * @param option    The option code to send
     */
    public static void ecmResponse(String to, String errorCode, int option, String content) {
        log("sendEcmResponse userid=" + to + "optCode=" + option);
        ControlPacket cmd = new ControlPacket(null, to,
                2, 7,
                option, 2, content, errorCode);
        sendPacket(cmd);
    }

    public static void statusResponse(String to, String errorCode, String content) {
        log("sendStatusResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(null, to,
                2, 6,
                1, 2, content, errorCode);
        sendPacket(cmd);
    }

    public static void locationResponse(String to, String errorCode, String content) {
        log("sendLocationResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(null, to,
                2, 1,
                1,
                2, content, errorCode);
        sendPacket(cmd);
    }

    public static void editContactResponse(String to, String errorCode, String content) {
        log("sendEditContactResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(null, to,
                2, 2,
                2,
                2, content, errorCode);
        sendPacket(cmd);
    }

    public static void resetResponse(String to, String errorCode) {
        log("sendResetResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(to, 4,
                2, errorCode);
        sendPacket(cmd);
    }

    public static void rebootResponse(String to, String errorCode) {
        log("sendRebootResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(to, 17,
                2, errorCode);
        sendPacket(cmd);
    }

    public static void unlockResponse(String to, String errorCode) {
        log("sendunLockResponse userid=" + to);
        ControlPacket cmd = new ControlPacket(to, 3,
                2, errorCode);
        sendPacket(cmd);
    }

    public static void remoteDesktopResponse(String to, String content) {
        log("sendRemoteDesktopResponse userid=" + to);
        Message msg = new Message(to, Message.Type.chat);
        // dummy message body
        StringBuilder sb = new StringBuilder();
        sb.append("2");
        sb.append("x");
        final int length = 100;
        for (int i = 0; i < length; ++i) {
            sb.append("ab");
        }
        msg.setBody(sb.toString());
        sendMessagePacket(msg);

        ControlPacket cmd = new ControlPacket(to,
                2,
                18,
                2, content);
        sendPacket(cmd);
    }

    public static boolean requestRemoteDesktop(String to, String content) {
        log("sendRemoteDesktopRequest userid=" + to);
        Message msg = new Message(to, Message.Type.chat);
        // dummy message body
        StringBuilder sb = new StringBuilder();
        sb.append("2");
        sb.append("x");
        final int length = 100;
        for (int i = 0; i < length; ++i) {
            sb.append("ab");
        }
        msg.setBody(sb.toString());
        sendMessagePacket(msg);

        ControlPacket cmd = new ControlPacket(to,
                1,
                18,
                2, content);
        sendPacket(cmd);
        return true;
    }

    /**
     * Share a message to multiple users
     *
     * @param groupid     The group ID
     * @param sequence    Message body type
     * @param pahtfile    The file path of the message
     * @param conent_view The content URI of the message
     */
    public static void shareMsgToMultiUser(String groupid, int sequence, String pahtfile, Uri conent_view) {
        log("sendShareMsgToMultiUser");

        ShareMessage sharemsg = new ShareMessage(null, groupid,
                1, sequence, pahtfile, conent_view);
        XmppManager.sendShareMessage(sharemsg);

    }

    public static void sendVersionResponse(String to) {
        log("sendVersionRsp");
        Message msg = new Message(to, Message.Type.chat);
        msg.setBody("2y2");
        sendMessagePacket(msg);

    }

    public static void setDataControl(String userid, String mode) {
        log("sendSetDataControlRequest userid=" + userid);
        ControlPacket cmd = new ControlPacket(userid,
                1,
                16,
                3,
                mode);
        sendPrefixedPacket(cmd, "2");
    }

    public static void requestDataControl(String userid) {
        log("sendGetDataControlRequest userid=" + userid);
        ControlPacket cmd = new ControlPacket(userid,
                16,
                1);
        sendPrefixedPacket(cmd, "2");

    }

    public static void setDataControlResponse(String to, String errorCode, String content) {
        log("sendSetDataControlResponse userid=" + to + "optCode=2");
        ControlPacket cmd = new ControlPacket(null, to,
                2,
                16,
                2,
                3,
                content,
                errorCode);
        sendPrefixedPacket(cmd, "2");
    }

    public static void dataControlResponse(String to, String errorCode, int option, String content) {
        log("sendGetDataControlResponse userid=" + to + "optCode=" + option);
        ControlPacket cmd = new ControlPacket(null, to,
                2,
                16,
                option,
                3,
                content,
                errorCode);
        sendPrefixedPacket(cmd, "2");
    }

    public static void setDataResponse(String userid, String errorCode) {
        sendPacket(new ControlPacket(null, userid,
                2,
                13,
                2,
                2,
                null,
                errorCode));
    }

    public static void sendUnsupportResponse(String to, String unsupportid) {
        log("sendUnsupportResponse");

        Message msg = new Message(to, Message.Type.chat);
        if (unsupportid != null) {
            msg.setBody("2z" + unsupportid);
            sendMessagePacket(msg);
        }

    }

    private static void log(String message) {
        if (FamilyApplication.isDebug) Log.e("XmppPacketSender", message);
    }
}
