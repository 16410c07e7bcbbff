package com.zalralix.family.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.NotificationHelper;
import com.zalralix.family.provider.TouchDetailsContract;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Parses the chat bodies built by {@link XmppPacketSender} and routes them.
 *
 * Control packet: "1" kind(1) "0000" command(2) option(1) [payload(4) if kind 2] flag(1) content
 * Share packet:   "13" id(1) "0000" sequence(1) [pin(4) if id 2] mode(1) extra
 * A leading "2" marks a new-version packet; "2x" is a dummy, "2y" the version,
 * "2z" an unsupported-command answer.
 */
final class MessageListener implements PacketListener {

    static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("MessageListener", message);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof Message)) {
            return;
        }
        Message message = (Message) packet;
        String body = message.getBody();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        String from = StringUtils.parseBareAddress(message.getFrom());
        try {
            if (body.startsWith("2x") || body.startsWith("2y")) {
                // dummy or version packet
                return;
            }
            log("receive from " + from + ", body=" + body);
            if (body.startsWith("2z")) {
                ControlPacket unsupported = parseControlPacket(from, body.substring(2));
                if (unsupported != null) {
                    XmppCommandHandler.handleUnsupportedPacket(unsupported);
                }
            } else if (body.startsWith("2")) {
                ControlPacket cmd = parseControlPacket(from, body.substring(1));
                if (cmd == null) {
                    return;
                }
                if (cmd.kind == 1 && !isKnownCommand(cmd.command)) {
                    XmppPacketSender.sendUnsupportResponse(from, body.substring(1));
                } else {
                    dispatch(cmd);
                }
            } else if (body.startsWith("13")) {
                ShareMessage share = parseShareMessage(from, body);
                if (share != null) {
                    handleShare(share);
                }
            } else if (body.startsWith("1")) {
                ControlPacket cmd = parseControlPacket(from, body);
                if (cmd != null) {
                    dispatch(cmd);
                }
            }
        } catch (Exception e) {
            log("processPacket exception=" + e);
            e.printStackTrace();
        }
    }

    private static boolean isKnownCommand(int command) {
        return command >= 1 && command <= 18 && command != 13;
    }

    private static void dispatch(ControlPacket cmd) {
        if (cmd.kind == 1) {
            XmppCommandHandler.handleCommand(cmd);
        } else if (cmd.kind == 2) {
            if (cmd.command == 18) {
                XmppCommandHandler.handleRemoteDesktopCmd(cmd);
            } else {
                XmppCommandHandler.handleRcPacket(cmd);
            }
        }
    }

    private static ControlPacket parseControlPacket(String from, String body) {
        if (body == null || body.length() < 10 || body.charAt(0) != '1') {
            log("invalid control packet: " + body);
            return null;
        }
        try {
            int index = 1;
            int kind = Integer.parseInt(body.substring(index, index + 1));
            index += 1;
            // version "0000"
            index += 4;
            int command = Integer.parseInt(body.substring(index, index + 2));
            index += 2;
            int option = Integer.parseInt(body.substring(index, index + 1));
            index += 1;
            String payload = "0000";
            if (kind == 2) {
                payload = body.substring(index, index + 4);
                index += 4;
            }
            int flag = Integer.parseInt(body.substring(index, index + 1));
            index += 1;
            String content = index < body.length() ? body.substring(index) : null;
            return new ControlPacket(from, null, kind, command, option, flag, content, payload);
        } catch (Exception e) {
            log("parseControlPacket exception=" + e);
            return null;
        }
    }

    private static ShareMessage parseShareMessage(String from, String body) {
        try {
            int index = 2;
            int id = Integer.parseInt(body.substring(index, index + 1));
            index += 1;
            // version "0000"
            index += 4;
            int sequence;
            switch (body.charAt(index)) {
                case '3':
                    sequence = 2;
                    break;
                case '4':
                    sequence = 3;
                    break;
                case '5':
                    sequence = 4;
                    break;
                case '2':
                    sequence = 5;
                    break;
                case '6':
                    sequence = 6;
                    break;
                case '7':
                    sequence = 7;
                    break;
                default:
                    log("invalid share sequence: " + body);
                    return null;
            }
            index += 1;
            String pin = null;
            if (id == 2) {
                pin = body.substring(index, index + 4);
                index += 4;
            }
            int mode = Integer.parseInt(body.substring(index, index + 1));
            index += 1;
            String extra = index < body.length() ? body.substring(index) : null;
            ShareMessage share = new ShareMessage(from, null, id, sequence, extra, null);
            if (pin != null) {
                share.pin = pin;
            }
            share.mode = mode;
            share.timestamp = System.currentTimeMillis();
            return share;
        } catch (Exception e) {
            log("parseShareMessage exception=" + e);
            return null;
        }
    }

    private static void handleShare(ShareMessage share) {
        if (share.sequence == 7) {
            log("receive touch from " + share.from);
            TouchDetailsContract.addIncomingTouch(share.from, share.timestamp);
            NotificationHelper.touchUser = share.from;
            NotificationHelper.getInstance().playTouchNotification();
        } else {
            XmppCommandHandler.handleSharePacket(share);
        }
        XmppManager.notifyCommunicationChanged();
    }
}
