/*
 * Shares a photo in three steps: it records an upload, requests an upload token over HTTP, then
 * hands the token, key and file URI to com.b.c.a.a. sharePhoto stores an UploadTask in
 * pendingTasks and posts message 1 to uploadHandler. uploadHandler sends one token request for
 * each task still in state 1. responseHandler stores the reply's fields on the task and calls
 * requestUploadFile, or marks the share record as failed. The task's state always moves 1, 2, 3 in
 * that order, and each step finds the task by its request id.
 */
package com.zalralix.family.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.net.connection.RequestSender;
import com.zalralix.common.util.TimeUtils;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ToastHelper;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppPacketSender;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ShareManager {
	private static ShareManager instance = null;

	Context context;

	/**
	 * Keys are request ids, and each id is also set on the token request so that the response can
	 * find its task.
	 */
	ConcurrentHashMap<Integer, UploadTask> pendingTasks = new ConcurrentHashMap<Integer, UploadTask>();

	/**
	 * Static, so ids start at 1 and keep growing across all sharePhoto calls.
	 */
	private static int nextRequestId = 1;

	/**
	 * Builds the instance on the first call; later calls return it and ignore their context
	 * argument.
	 */
	public static ShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShareManager(context);
		}
		return instance;
	}

	private ShareManager(Context context) {
		this.context = context;
	}

	static void log(String msg) {
		if (FamilyApplication.isDebug) {
			Log.d("ShareManager", msg);
		}
	}

	/**
	 * Always returns 0; the result is reported later through the share record and toasts.
	 */
	public int sharePhoto(String to, Uri uri) {

		String fileName = uri.getPath();
		fileName = uri.getLastPathSegment();
		log("sharePhoto, fileName = " + fileName + ", to =" + to);
		Uri remoteUrl = CommunicationRecords
				.addUploadRecord(AccountHelper.getCurrentAccount(), to, fileName);
		UploadTask task = new UploadTask(this, to, uri, remoteUrl);

		pendingTasks.put(nextRequestId, task);
		nextRequestId++;
		// 1: request upload tokens for the pending tasks
		uploadHandler.sendEmptyMessage(1);

		return 0;
	}

	private Handler uploadHandler = new Handler() {

		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With no account id nothing is sent, and tasks stay in state 1 until another
				// message 1 arrives.
				if (TextUtils.isEmpty(AppPreferences.getAccountId())) {
					// don't right now, pending fist
					log("upload token is empty, should not be here!!!!!!!!!");
				} else {
					log("requestUploadToken");
					String sessionId = AppPreferences.getAccountId();
					Set<Integer> keySet = pendingTasks.keySet();
					for (int index : keySet) {
						UploadTask task = pendingTasks.get(index);
						// 1: pending, 2: token requested
						if (task != null && task.state == 1) {
							RequestSender sender = new RequestSender("https://service.example/v1/uc/app/token");
							sender.setHandler(responseHandler);
							sender.setRequestId(index);
							JSONObject json = new JSONObject();
							try {
								// APPname: package 名android:name
								json.put("appname", "com.zalralix.netdisk");
								json.put("ticket", sessionId);
								json.put("sessionid",
										AppPreferences.getSessionId());
								sender.sendPostRequest(
										json.toString(),
										Integer.parseInt(TimeUtils.formatNow("ddmmss")));
							} catch (Exception e) {
								log("send sms exception:");
								e.printStackTrace();
							}
							// Setting state 2 keeps a later message 1 from requesting a second
							// token for the same task.
							task.state = 2;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	Handler responseHandler = new Handler() {

		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 300: {
				int reqKey = msg.arg1;
				String downloadUri = null;
				String token = null; 
				String key = null; 
				// Stays -1 if the reply can't be parsed or lacks a code, which sends it to the
				// failure branch below.
				int errorCode = -1;
				try {
					JSONObject ret = new JSONObject(msg.obj.toString());
					errorCode = ret.getInt("code");

					if (errorCode == 0) {
						JSONObject body = new JSONObject(ret.getString("body"));
						token = body.getString("token");
						key = body.getString("key");
						downloadUri = body.getString("downloadurl");
					}
					log("downloadUri="+downloadUri);
					log("token received="+(token != null));
					log("key="+key);
				} catch (Exception e) {
					log("e="+e);
				}
				log("handleUploadTokenResponse, errorCode=" + errorCode);
				final UploadTask task = pendingTasks.get(reqKey);
				if (task != null) {
					switch (errorCode) {
					case 0:
						task.uploadToken = token;
						task.key = key;
						task.downloadUrl = downloadUri;
						requestUploadFile(reqKey);
						break;
					// The task stays in pendingTasks, and its record is marked 3 with downloadUrl,
					// which is still null on this path.
					default:
						log("handleUploadTokenResponse, errorcode= "
								+ errorCode);
						CommunicationRecords.updateSharePhotoResult(task
								.remoteUri, 3, task.downloadUrl);
						ToastHelper.showShareError(context, 5);
						break;
					}
				}

				break;
			}
			// token request failed
			case 310:
			case 311: {
				// Unlike case 300, the request id is in arg2 here and arg1 carries a reason.
				final int reqKey = msg.arg2;
				int reason = msg.arg1;
				final UploadTask task = pendingTasks.get(reqKey);
				if (task != null) {
					CommunicationRecords.updateSharePhotoResult(task.remoteUri,
							3, task.downloadUrl);
					ToastHelper.showShareError(context, 3);
					pendingTasks.remove(reqKey);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Precondition: reqKey must be in pendingTasks, which holds when it is called from case 0 of
	 * responseHandler.
	 */
	private void requestUploadFile(final int reqKey) {
		log("requestUploadFile, index=" + reqKey);

		final UploadTask task = pendingTasks.get(reqKey);
		// 3: uploading
		task.state = 3;

		com.b.e.d extra = new com.b.e.d();

		com.b.a.a token = new com.b.a.a();
		token.a(task.uploadToken);
		com.b.c.a.a(context, token, task.key, task.sourceUri, extra,
				new com.b.e.a() {

					final UploadTask uploadTask = task;

					public final void a(long now, long total) {
						// The percentage uses integer division; for example, now 512 of total 2048
						// logs 25.
						log("upload onProcess, process=" + (100 * now / total));
					}

					public final void a(com.b.e.b ret) {
						log("upload onFailure, ret=" + ret);
						CommunicationRecords.updateSharePhotoResult(
								uploadTask.remoteUri,
								3, uploadTask.downloadUrl);
						ToastHelper.showShareError(context, 4);
					}

					public final void a() {
						log("upload success, uri=" + uploadTask.sourceUri);
						// Marks the record 2 and sends the target the last path segment, then ";"
						// and the download URL; for example, "a.jpg;" followed by the URL.
						CommunicationRecords.updateSharePhotoResult(uploadTask.remoteUri, 2, uploadTask.downloadUrl);
						XmppPacketSender
								.shareMsgToMultiUser(
										uploadTask.target,
										2,
										(uploadTask.sourceUri.getLastPathSegment() + ";" + uploadTask.downloadUrl),
										uploadTask.remoteUri);
					}
				});
	}
}
