/*
 * Coordinates a remote-desktop call with a separate RDP app: it starts, stops and signals that
 * app's service through explicit intents with the READY action, keeps the single current
 * RdpSession, and shows the caller's progress dialog. A call begins in startRdpCall, which builds
 * the session and dialog and posts to RdpHandler; RdpHandler then starts the service, exchanges
 * JSON handshakes over XMPP and calls back into sendResponseStatus and dropSession.
 * startHandlerThread must run before startRdpCall, since rdpHandler is created only there.
 */
package com.zalralix.family.rdp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.widget.AlertDialogBuilder;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Remote Desktop Manager
 * 
 */
public final class RdpManager {

	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static RdpManager instance = null;
	public static RdpManager getInstance() {
		if (instance == null) {
			instance = new RdpManager();
		}
		return instance;
	}

	////////////////////// KEY Setting ///////////////////////
	// class names
	private final String callActivityClassName="RemoteCareCallingActivity" ;
	private final String callServiceClassName="RemoteCareService";

	// status
	private final int STATUS_SIP_LOGIN_OK=1;
	private final int STATUS_SIP_LOGIN_FAIL=2;
	private final int STATUS_CALL_START=3;
	private final int STATUS_ABORT=4;
	private final int STATUS_END=5;
	private final int STATUS_REMOTE_BUSY=6;
	private final int STATUS_REMOTE_DENY=7;
	private final int STATUS_GSM_CALL=8;
	private final int STATUS_REMOTE_SLOW=4;
	private final int STATUS_LOCAL_SLOW=1;
	
	private final int ROLE_CALLER=2;
	private final int ROLE_CALLEE=3;
	
	private final int MSG_SHOW_PROGRESS=4;
	private final int MSG_START_SERVICE=5;
	private final int MSG_HANDSHAKE=6;
	private final int MSG_BROADCAST=7;
	private final int MSG_CALL_STATE=8;
	private final int MSG_STUN_INIT=9;
	private final int MSG_STATUS_CHECK = 10;
	
	private final int SESSION_CALLER=1;
	private final int SESSION_CALLEE=1;
	private final int SESSION_BUSY=2;
	
	////////////////////// Static Declare ///////////////////////
	/* Handlers */
	public RdpHandler rdpHandler;
	/**
	 * Handler() without a looper binds to the thread constructing this object, so the first
	 * getInstance call must run on a thread with a Looper; WaitingHandler changes a view, which
	 * Android allows only on the UI thread.
	 */
	public   Handler waitingHandler = new WaitingHandler(this);
	private  Handler checkHandler = new CheckHandler(this);

	/* Common */
	private final Context appContext = FamilyApplication.getInstance().getApplicationContext();
	final Resources resources = appContext.getResources();
	private final ActivityManager activityManager = 
			(ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);// 当前正在运行哪些activity 

	/* others */
	private final String defaultStunServer="rdp.remote.example:19999";
	/**
	 * Set by startRdpCall on the caller, and by RdpHandler on the callee or when the call-start
	 * broadcast comes first; null means no call.
	 */
	RdpSession session;
	
	// When a call start, we must set this active
	// and when call end,cancel or destroy, we must set it null
	Dialog progressDialog;

	//////////////////////Help Functions ///////////////////////
	void showToast(int resId) {
		Toast.makeText(appContext, resources.getString(resId), Toast.LENGTH_LONG).show();
	}

	/**
	 * Send response status back to caller
	 * @param status
	 */
	void sendResponseStatus(int status) {
		// Without a session there is no peer to reply to, so nothing is sent.
		if (session == null) {
			log("response when mSession == null");
			return ;
		}
		log("response status = " + status);
		// Stored on the session so that toJson carries it under the "status" key.
		session.status = status;
		XmppPacketSender.remoteDesktopResponse(session.peerId, session.toJson());
	}
	static void log(String log) {
		Log.e("RdpManager", log);
	}
	
	/**
	 * Drop current session completely 
	 */
	final void dropSession() {
		log("drop current session");
		// cancel rdp connect
		log("try cancelRdpCall");
		// The RDP app is told to cancel (act 4) before the session is cleared; this intent goes
		// out even when no session exists.
		try {
			Intent service = new Intent();
			service.setAction("com.zalralix.remotedesktop.READY");
			service.setPackage(RdpAppManager.getPackageName());
			service.putExtra("act", 4);
			appContext.startService(service);
			log("cancelRdpCall");
		} catch (Exception e) {
			log("Exception at cancelRdpCall");
			e.printStackTrace();
		}
		if (session != null) {
			synchronized(session) {
				session = null;
			} 
		}
		
		// reset values
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	///////////////////// Check Functions //////////////////
	/**
	 * check rdp Activity is running 
	 * @return true if running
	 */
	final boolean isCallActivityRunning() {
		// Looks at up to 100 tasks and matches the class name of each top activity by substring.
		for (ActivityManager.RunningTaskInfo info:activityManager.getRunningTasks(100)) {
			if ( info.topActivity.getClassName().contains(callActivityClassName)) {
				// Finding the call screen has a side effect: the RDP service is told "busy", so
				// every caller of this check also sends that notice.
				log("try tellServiceBusy");
				try {
					Intent service = new Intent();
					service.setAction("com.zalralix.remotedesktop.READY");
					service.setPackage(RdpAppManager.getPackageName());
					service.putExtra("tell", "busy");
					appContext.startService(service);
					log("tellServiceBusy");
				} catch (Exception e) {

				}
				return true;
			}
		}
		return false;
	}

	/**
	 * check rdp Service is running 
	 * @return true if running
	 */
	final boolean isCallServiceRunning() {
		// Looks at up to 50 running services; a substring match on the class name counts as
		// running.
		for (ActivityManager.RunningServiceInfo info:activityManager.getRunningServices(50)) {
			if ( info.service.getClassName().contains(callServiceClassName)) {
				return true;
			}
		}
		return false;	
	}
	/**
	 * Get version code of the rdp app
	 * @return version code of the rdp app, 0 if not installed
	 */
	final int getVersionCode()
	{
		int versionCode=0;
		String packageName = RdpAppManager.getPackageName();
		try {
			// NameNotFoundException leaves 0, which RdpHandler answers with status 1 on an
			// incoming request.
			versionCode = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}		
		return versionCode;
	}

	/**
	 * Start RDP Service
	 */
	final boolean startCallService(RdpSession session) {
		log("try startCallService");
		try {
			// Carries the account credentials and preferences; "relay" is passed as a string and
			// "logger" as an int.
			Intent service = new Intent();
			service.setAction("com.zalralix.remotedesktop.READY");
			service.setPackage(RdpAppManager.getPackageName());
			service.putExtra("myId", AppPreferences.getAccountName());
			service.putExtra("pwd", AppPreferences.getAccountId());
			service.putExtra("devId", AppPreferences.getSessionId());
			if (AppPreferences.isRdpRelayMode()) {
				service.putExtra("relay", "1");
			} else {
				service.putExtra("relay", "0");
			}
			if (AppPreferences.isRdpLoggerMode()) {
				service.putExtra("logger", 1);
			} else {
				service.putExtra("logger", 0);				
			}
			// Only the caller passes buddyId, the part of the peer's XMPP address that
			// StringUtils.parseName extracts, and myRole; a callee's service gets neither.
			if (session.callRole == SESSION_CALLER) {
				service.putExtra("buddyId", StringUtils.parseName(this.session.peerId)); 
				service.putExtra("myRole", this.session.myRole);
			}
			service.putExtra("stun", RdpSession.stunServer); // Stun server
			appContext.startService(service);
			log("startCallService");
			// true only means startService did not throw.
			return true;
		} catch (Exception e) {
			// callRole 2 is the callee; it tells the caller it is busy with status 6.
			if(session.callRole == 2) {
				sendResponseStatus(STATUS_REMOTE_BUSY);
			}
		}
		return false;
	}
	
	/**
	 * Send Handshake packet to remote 
	 */
	public final void sendHandshakeRequest() {
		if (session == null) return;
		// Message 1 makes WaitingHandler switch the dialog label to the waiting text before the
		// request is sent.
		Message uiMsg = waitingHandler.obtainMessage(1);
		waitingHandler.sendMessage(uiMsg);

		String remoteLoginBundle = session.toJson();
		XmppPacketSender.requestRemoteDesktop(session.peerId, remoteLoginBundle);
		log("requset hsk = " + remoteLoginBundle);
	}
	
	/**
	 * Called by CheckHandler when the XMPP connection state is 4: starts the service with the
	 * account extras only, without peer, role or STUN values.
	 */
	public final void startCallServiceWithoutSession() {
		try {
			Intent service = new Intent();
			service.setAction("com.zalralix.remotedesktop.READY");
			service.setPackage(RdpAppManager.getPackageName());
			service.putExtra("myId", AppPreferences.getAccountName());
			service.putExtra("pwd", AppPreferences.getAccountId());
			service.putExtra("devId", AppPreferences.getSessionId());
			if (AppPreferences.isRdpRelayMode()) {
				service.putExtra("relay", "1");
			} else {
				service.putExtra("relay", "0");
			}
			if (AppPreferences.isRdpLoggerMode()) {
				service.putExtra("logger", 1);
			} else {
				service.putExtra("logger", 0);				
			}
			appContext.startService(service);
			log("startCallService");
		} catch (Exception e) {
			log("startCallService Exception");
		}
	}
	/**
	 * Start a Remote Desktop P2P communicate
	 * @param currentActivity
	 * @param buddyId
	 */
	public final void startRdpCall(Activity currentActivity, String buddyId, int role) {
		//	Prepare to call new, do some check
		if (isCallActivityRunning()) {
			// With the call screen up and a session present, the new call is refused and a caller
			// is brought back to its call screen through the CALL action. Without a session it
			// only logs and goes on to start a new call.
			if (session != null) {
				showToast(R.string.rdp_busy);
				if (session.callRole == SESSION_CALLER) {
					log("try openCallActivity");
					try {
						Intent intent = new Intent();
						intent.setAction("com.zalralix.remotedesktop.CALL");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						log("startCallActivity");
						return ;
					} catch (Exception e) {
						return ;
					}
				}
				return ;
			}
			else {
				log("lose session?");
			}
		}
		
		// New session 
		session = new RdpSession();
		// A version of 0 here, from a missing RDP app, is still sent unchanged in the handshake.
		session.localVersion = getVersionCode();
		session.peerId = buddyId;
		session.myRole = role;
		session.callRole = SESSION_CALLER;
		session.startTime = System.currentTimeMillis();

		// Show progress dialog
		log("showProgressDialog()");
		AlertDialogBuilder builder = new AlertDialogBuilder(currentActivity, ThemeHelper.resolveTheme());
		View root;
		// Both layouts must contain rdp_progress_ic and rdp_progress_label, since the views found
		// below are used without a null check.
		if(FamilyApplication.isZalralixBrand){
			root = View.inflate(appContext, R.layout.s_dialog_rdp_progress, null);
		} else {
			root = View.inflate(appContext, R.layout.dialog_rdp_progress, null);
		}
		builder.setView(root);
		ImageView icon = (ImageView)root.findViewById(R.id.rdp_progress_ic);
		TextView  text = (TextView) root.findViewById(R.id.rdp_progress_label);

		// Cancel only stops the RDP service through CancelClickListener; the session stays until a
		// broadcast or response ends it.
		builder.setNegativeButton(R.string.cancel_button, new CancelClickListener(this));
		Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.assist_progress_animation);
		icon.startAnimation(animation);
		text.setText("...");
		progressDialog = builder.create();
		// Not cancelable, so the back key does not close it; RdpHandler and dropSession dismiss it
		// and reset the field to null.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Send SYN
		Message handlerMsg  = rdpHandler.obtainMessage(1);
		rdpHandler.sendMessage(handlerMsg);		
	}


	////////////////////// Handler help function ///////////////////////
	public final void startHandlerThread() {
			 // getLooper waits until the new thread's looper exists, so the handler can be built
			 // right after start.
			 HandlerThread  thread = new HandlerThread("rdp_service");
			 thread.start();
			 Looper loop = thread.getLooper();
			 rdpHandler = new RdpHandler(this,loop);

			 // fetch the stun server
			 rdpHandler.sendMessage(rdpHandler.obtainMessage(4));
	
			// CheckHandler gets what 0 from XmppManager and starts or stops the service as the
			// connection state changes.
			XmppManager.registerHandler(checkHandler, 0);
	}

	public final boolean checkNotBusy() { 
		// Uses the same check as startRdpCall, so a busy result also sends the "busy" notice to
		// the RDP service.
		if (isCallActivityRunning()) {
			showToast(R.string.rdp_busy);
			return false;
		}
		return true;
	}

	public final void stopCallService() {
		// We will check if Service is running, if not ,do not stop it
		boolean hasRunning =false;
		// Needs a process whose name equals RdpAppManager.processName exactly; without one,
		// stopService is not called.
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
			String processName = processInfo.processName;
			if (processName.equals(RdpAppManager.processName)) {
				hasRunning = true;
				break;
			}
		}
		if (!hasRunning) {
			log("has already no rdp process");
			return ;
		}

		// stop rdp Service
		try {
			Intent service = new Intent();
			service.setAction("com.zalralix.remotedesktop.READY");
			service.setPackage(RdpAppManager.getPackageName());
			appContext.stopService(service);
			log("stopCallService");
		} catch (Exception e) {
			log("stopCallService Exception");
		}
	}


	/**
	 * Stop remote desktop logging service
	 */
	public final void stopRdpLogger() {
		try {
			Intent service = new Intent();
			service.setAction("com.zalralix.remotedesktop.READY");
			service.setPackage(RdpAppManager.getPackageName());
			// Sends logger 0 with only myId, without credentials, relay or STUN extras.
			service.putExtra("myId", AppPreferences.getAccountName());
			service.putExtra("logger", 0); 
			appContext.startService(service);
			log("stop rdp logger");
		} catch (Exception e) {
			log("Exception when stop rdp logger");
		}
	}

}
