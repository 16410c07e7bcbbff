/*
 * Runs the remote-desktop control flow on a message queue: what 1 starts the RDP service and sends
 * the handshake, what 2 handles handshake requests and responses carried in ControlPacket objects,
 * what 3 reacts to status Bundles from the RDP app, and what 4 loads the STUN server. Every case
 * reads and replaces the shared RdpManager.session and progressDialog, so a session dropped while
 * handling one message is gone for the next.
 */
package com.zalralix.family.rdp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalralix.cache.NetworkUtil;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.ControlPacket;

public final class RdpHandler extends Handler {

	final RdpManager manager ;

	/**
	 * The looper decides the thread; RdpManager.startHandlerThread passes a HandlerThread's
	 * looper, so the blocking network fetch in case 4 stays off the UI thread.
	 */
	public RdpHandler(RdpManager am,Looper loop) {
		super(loop);
		manager=am;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // send Handshake
			// Needs the session built by RdpManager.startRdpCall; if there is none or
			// startCallService throws, no handshake is sent.
			if (manager.session != null && manager.startCallService(manager.session)) {
				manager.sendHandshakeRequest();
			} else {
				manager.log("startCallService fail, can't continue");
			}
			break;
		case 2: // process Handshake
			ControlPacket packet = (ControlPacket) msg.obj;
			int direction = packet.kind;
			manager.log("direction=" + packet.kind);
			// kind 2 is the peer's answer to our request, kind 1 is an incoming request from a
			// caller.
			if (direction == 2) { /** get response */
				if (manager.session == null) {
					manager.log("lost session");
					return ;
				} 
				// A response is accepted only from the peer we asked; a null peerId accepts any
				// sender.
				if (manager.session.peerId != null && !manager.session.peerId.equals(packet.from)) {
					manager.log("response msg from" + packet.from + " conflict with " + manager.session.peerId);
					return ;
				}
				manager.log("get response " + packet.content + " from=" + packet.from);
				String remoteBundle = packet.content;
				manager.log("rcv hsk = " + remoteBundle);
				
				// parseJson overwrites status with the peer's code, which chooses the branch
				// below; if the JSON has no "status" key the earlier value stays.
				manager.session.parseJson(remoteBundle);
				// Codes 1, 2 and 6 end the session; 3, 4, 7 and 8 only show a toast and keep it; 5
				// closes the waiting dialog.
				switch (manager.session.status) {
				case 1:
					manager.showToast(R.string.rdp_remote_sip_open_fail);
					manager.dropSession();
					break;
				case 2:
					manager.showToast(R.string.rdp_remote_sip_login_fail);
					manager.dropSession();
					break;
				case 3:
					manager.showToast(R.string.rdp_remote_version_toolow);
					break;
				case 4:
					manager.showToast(R.string.rdp_remote_gsm_call);
					break;
				case 5: // Remote receive BRD_SIP_CALL_START
					if (manager.progressDialog != null) {
						manager.progressDialog.dismiss();
						manager.progressDialog = null;
					}
					break;
				case 6:
					manager.showToast(R.string.rdp_remote_sip_open_fail);
					manager.dropSession();
					break;
				case 7:
					manager.showToast(R.string.rdp_version_toolow);
					break;
				case 8:
					manager.showToast(R.string.rdp_remote_mobile_data);
					break;
				}
			} else if (direction == 1) {
				manager.log("get request " + packet.content + " from=" + packet.from);
				/* check RdpTask is running */
				if (manager.isCallActivityRunning()) {
					manager.log("RdpTask is running ");
					return ;
				}

				if (manager.session != null) {
					manager.log("bad session\n");
				}
				/** Do handshake */
				String peerId = packet.from;
				String remoteBundle = packet.content;
				// Any existing session is replaced; callRole 2 marks this side as callee, which
				// startCallService uses to answer status 6 if it fails.
				manager.session = new RdpSession();
				manager.session.localVersion = manager.getVersionCode();
				manager.session.peerId = peerId;
				manager.session.callRole = 2;
				manager.session.parseJson(remoteBundle);
				manager.log("get hsk = " + remoteBundle);

				/** process session bundle */
				if (manager.session.localVersion <= 0) {
					// getVersionCode gives 0 when the RDP app package is not found, so the reply
					// is 1 and the service is not started.
					manager.sendResponseStatus(1);
					manager.session = null;
					break;
				} else {
					// Example: local 12 with a peer minimum of 15 replies 3; local 12 with peer
					// version 8 replies 7, since 8 is below 9. In both cases the service is still
					// started below.
					if (manager.session.localVersion < manager.session.remoteMinVersion) {
						manager.sendResponseStatus(3);
					} else if (9 > manager.session.remoteVersion) { // minimal supported remote version
						manager.sendResponseStatus(7);
					}
				}
				// This check is independent of the version checks, so a peer can receive two
				// replies, e.g. 7 and then 8.
				if (1 == FamilyApplication.networkType) {
					manager.sendResponseStatus(8);
				}
				if (manager.isCallServiceRunning()) {
					manager.log("rdp Service has already running");
				}
				// start the rdp service
				manager.startCallService(manager.session);
			}
			break;
		case 3: // process Broadcast
			Bundle bundle = (Bundle)msg.obj;
			// check in-call
			try {
				// Broadcasts are ignored without a session, except data 3, which can arrive before
				// the XMPP handshake and then creates the session itself.
				if (manager.session != null || bundle.getInt("data", 0) == 3) {
					int data = bundle.getInt("data", 0);
					manager.log("processRdpBroadcast="+data);
					// Cases that break reach dropSession after the switch; cases that return keep
					// the session.
					switch (data) {
					case 5:
						manager.showToast(R.string.rdp_end);
						manager.dropSession();	
						return;
					case 3:
						String buddy =bundle.getString("buddy");
						manager.log("BRD_SIP_CALL_START "+buddy);
						//
						if (manager.progressDialog != null) {
							manager.progressDialog.dismiss();
							manager.progressDialog = null;
						}
						//
						if (manager.session == null || manager.session.callRole != 1) {
							if (manager.session != null) {
								if (manager.session.peerId != null && buddy !=null && manager.session.peerId.contains(buddy)) {
									manager.sendResponseStatus(5);
								}
							} else { 
								manager.log("sip call is faster than xmpp");
								manager.session = new RdpSession();
								manager.session.peerId=AccountHelper.normalizeAccount(buddy);
							}
							// myRole 0 means the extra is absent, so the existing role is kept.
							int role = bundle.getInt("myRole", 0);
							if (role != 0) {
								manager.session.myRole = role;
							}
						}
						return;
					case 2:
						// this is used in Caller
						if (manager.session.callRole == 1) {
							manager.showToast(R.string.rdp_sip_login_fail);
							return;
						}
						manager.sendResponseStatus(2);
						break;
					case 1:
						manager.log("sip login ok");
						return ;
					case 4:
						manager.showToast(R.string.rdp_abort);
						break;
					case 6:
						manager.showToast(R.string.rdp_remote_busy);
						return ;
					case 7:
						manager.showToast(R.string.rdp_remote_deny);
						break;
					case 8:
						manager.showToast(R.string.rdp_gsm_call);
						// Only the callee informs the peer, with status 4.
						if (manager.session != null && manager.session.callRole == 2) {
							manager.sendResponseStatus(4);
						}
						break;
					case 10:
						manager.showToast(R.string.rdp_local_slow);
						break;
					case 9:
						manager.showToast(R.string.rdp_remote_slow);
						break;
					default:
						return ;
					}
					manager.dropSession();
				}
			} catch (Exception e) { }
			break;
			
		case 4:	// stun getter thread
			// get current stun server settings
			if (RdpSession.stunServer == null || RdpSession.stunServer.equals("")) {
				String rsp =NetworkUtil.fetch("http://service2.remote.example/v1/uc/stun");
				// The reply is a ';'-separated list and only its first entry is used; an empty
				// reply or empty first entry falls back to the built-in default.
				String[] stuns= rsp.split(";");
				if (!rsp.equals("") && !stuns[0].equals("")) {
					RdpSession.stunServer = stuns[0];
				} else {
					RdpSession.stunServer = "rdp.remote.example:19999";
				}
			}
			break;
		}
		return ;
	}
}
