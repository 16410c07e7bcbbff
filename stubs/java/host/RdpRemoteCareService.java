// Stand-in for the remote-desktop app com.zalralix.rdp's RemoteCareService (screen sharing not rebuilt): takes the
// com.zalralix.remotedesktop.READY intents and broadcasts the statuses (action com.zalralix.remotedesktop.STATUS, int extra "data").
package host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class RdpRemoteCareService extends Service {

	public static final String PACKAGE = "com.zalralix.rdp";
	public static final String ACTION_READY = "com.zalralix.remotedesktop.READY";
	public static final String ACTION_CALL = "com.zalralix.remotedesktop.CALL";
	public static final String ACTION_STATUS = "com.zalralix.remotedesktop.STATUS";

	// statuses, as the family app reads them
	public static final int STATUS_LOGIN_OK = 1;
	public static final int STATUS_LOGIN_FAIL = 2;
	public static final int STATUS_CALL_START = 3;
	public static final int STATUS_END = 5;

	String myId;
	String buddyId;
	boolean inCall;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Log.d("RdpRemoteCareService", "onStartCommand " + intent.getExtras());
		if (intent.getIntExtra("act", 0) == 4) {
			// the family app dropped its session
			if (inCall) {
				inCall = false;
				buddyId = null;
			}
			return START_NOT_STICKY;
		}
		if (intent.hasExtra("tell")) {
			return START_NOT_STICKY;
		}
		if (intent.hasExtra("myId") && intent.hasExtra("pwd")) {
			myId = intent.getStringExtra("myId");
			String pwd = intent.getStringExtra("pwd");
			if (myId == null || myId.length() == 0 || pwd == null || pwd.length() == 0) {
				broadcast(STATUS_LOGIN_FAIL, null, 0);
				return START_NOT_STICKY;
			}
			broadcast(STATUS_LOGIN_OK, null, 0);
			if (intent.hasExtra("buddyId")) {
				// the caller side: the call to the buddy starts
				buddyId = intent.getStringExtra("buddyId");
				inCall = true;
				broadcast(STATUS_CALL_START, buddyId, intent.getIntExtra("myRole", 0));
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (inCall) {
			inCall = false;
			broadcast(STATUS_END, buddyId, 0);
		}
		super.onDestroy();
	}

	void broadcast(int status, String buddy, int role) {
		Intent statusIntent = new Intent(ACTION_STATUS);
		statusIntent.putExtra("data", status);
		if (buddy != null) {
			statusIntent.putExtra("buddy", buddy);
		}
		if (role != 0) {
			statusIntent.putExtra("myRole", role);
		}
		sendBroadcast(statusIntent);
	}
}
