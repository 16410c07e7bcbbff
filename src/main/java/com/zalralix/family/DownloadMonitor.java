/*
 * Downloads photos through the system DownloadManager and keeps their communication records in
 * step with each download's outcome. One lazily created instance owns a background HandlerThread
 * whose DownloadHandler receives numbered messages: 1 five seconds after creation, 2 from
 * ContentChangeObserver when download rows change, 3 from CompleteReceiver with a finished id, and
 * 4 from requestDownload carrying a DownloadRecord. insertDownload enqueues a request into the
 * gallery's In folder and adds its id to pendingIds. queryDownloadProgress polls those ids,
 * records percentages and writes result 2 on success or 3 on failure; checkDownloadTaskStatus does
 * the same for ids the records still list as in progress.
 */
package com.zalralix.family;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ToastHelper;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.provider.TransferRecord;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.cache.FileUtil;
import com.zalralix.cache.SdCardUtils;
import com.zalralix.cache.SdNotEnoughSpaceException;
import com.zalralix.cache.SdUnavailableException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载监控类. 通过系统 DownloadManager 下载文件，并监控下载进度和完成状态.
 */
public final class DownloadMonitor {
	private CompleteReceiver completeReceiver;
	private Context appContext;
	/**
	 * Download ids enqueued by this instance and not yet seen as finished; queryDownloadProgress
	 * drops an id once its status is successful or failed, and reDownloadPhotos drops one before
	 * replacing its download.
	 */
	ArrayList pendingIds;
	DownloadManager downloadManager;
	/**
	 * Latest whole-number percentage per download id, written by queryDownloadProgress on each
	 * poll.
	 */
	HashMap progressById;
	/**
	 * Handler on the download_sub_thread looper; the observer, the completion receiver and
	 * requestDownload all post to it, so those messages are handled on that background thread.
	 */
	DownloadHandler handler;
	private Looper looper;
	private static DownloadMonitor sInstance = null;
	private ContentObserver observer;

	private DownloadMonitor() {
		// The observer's own Handler is on the main looper, so onChange runs there and only posts
		// message 2 to the worker handler.
		observer = new ContentChangeObserver(this, new Handler(Looper.getMainLooper()));
		pendingIds = new ArrayList();
		progressById = new HashMap();

		appContext = FamilyApplication.getInstance().getApplicationContext();
		// "download" is the DOWNLOAD_SERVICE name, so this yields the system DownloadManager.
		downloadManager = (DownloadManager) appContext
				.getSystemService("download");
		HandlerThread thread = new HandlerThread("download_sub_thread");
		thread.start();
		looper = thread.getLooper();
		handler = new DownloadHandler(this, looper);
		completeReceiver = new CompleteReceiver(this);
		// Completion broadcasts arrive at CompleteReceiver, which forwards each id as message 3.
		appContext.registerReceiver(completeReceiver, new IntentFilter(
				"android.intent.action.DOWNLOAD_COMPLETE"));
		// Passing true also reports changes to descendant URIs, so a change to any single download
		// row triggers the observer.
		appContext.getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true, observer);
		// The first message 1 is posted five seconds after construction.
		handler.sendEmptyMessageDelayed(1, 5000L);
	}

	/**
	 * Created on the first call; the constructor starts the thread and registers the receiver and
	 * observer, and later calls reuse that instance.
	 */
	public static DownloadMonitor getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadMonitor();
		}

		return sInstance;
	}

	final void processPendingDownloads() {
		checkDownloadTaskStatus(this);
	}

	final void checkDownloadStatus() {
		queryDownloadProgress(this);
	}

	final void startDownloadRecord(DownloadRecord record) {
		insertDownload(this, record);
	}

	/**
	 * Builds one DownloadManager request per record. A non-share record also gets a communication
	 * record holding the new download id; when the card check fails, it instead gets a record with
	 * download id 0 marked with result 3. Any exception while building or enqueuing shows the
	 * downloads-disabled dialog instead of propagating.
	 */
	static void insertDownload(DownloadMonitor monitor, DownloadRecord record) {
		log("insertDownload fileName=");
		try {
			boolean wifiOnly = AppPreferences.isSharePhotoOnlyWifi();
			boolean hasEnoughSpace = false;
			try {
				// 1048576 is 1024 × 1024 bytes; if checkSpace throws either exception,
				// hasEnoughSpace stays false and nothing is enqueued.
				SdCardUtils.checkSpace(1048576);
				hasEnoughSpace = true;
			} catch (SdUnavailableException e1) {
			} catch (SdNotEnoughSpaceException e1) {
			}
			android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
					Uri.parse(record.downloadURL));
			request.setTitle(record.fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			if (wifiOnly) {
				// Restricts to Wi-Fi when the share-photo Wi-Fi-only preference is on; otherwise
				// DownloadManager's default of any network applies.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			request.setVisibleInDownloadsUi(false);
			// This later call replaces the visibility set above, so the download shows no
			// notification.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			request.allowScanningByMediaScanner();
			if (hasEnoughSpace) {
				File galleryDir = new File(FamilyApplication.galleryInPath);
				// mkdirs is attempted once; if the folder still doesn't exist afterwards, nothing
				// is enqueued or recorded for this record.
				if (!galleryDir.exists()) {
					galleryDir.mkdirs();
				}
				if (galleryDir.exists()) {
					request.setDestinationInExternalPublicDir(
							"/FamilyGallery/In", record.fileName);
					// shared files are tagged so that failures are not recorded
					if (record.isShare) {
						request.setDescription("FamilyShare");
					}
					long downloadId = monitor.downloadManager.enqueue(request);
					log((new StringBuilder()).append("download taskid=")
							.append(downloadId).toString());
					// Share downloads get no communication record here, but their ids are still
					// added to pendingIds below.
					if (!record.isShare) {
						CommunicationRecords.addDownloadPhotoRecord(record.sender,
								AccountHelper.getCurrentAccount(), record.fileName,
								record.downloadURL, downloadId, wifiOnly,
								record.date);
					}
					// Adding the id lets queryDownloadProgress poll it from now on.
					monitor.pendingIds.add(Long.valueOf(downloadId));
				}
			} else if (!record.isShare) {
				// no memory card or no room on it: the photo is kept as a failed download
				Uri failed = CommunicationRecords.addDownloadPhotoRecord(record.sender,
						AccountHelper.getCurrentAccount(), record.fileName,
						record.downloadURL, 0, wifiOnly, record.date);
				CommunicationRecords.updateSharePhotoResult(failed, 3,
						record.downloadURL);
			}
		} catch (Exception e) {
			// The dialog text formats check_downloadmng_is_disable with the gallery_photo string
			// as its argument.
			Context context = FamilyApplication.getInstance();
			String mesg = context
					.getString(
							R.string.check_downloadmng_is_disable,
							new String[] { context
									.getString(R.string.gallery_photo) });
			ToastHelper.showDownloadsDisabledDialog(context, mesg, e);
		}
	}

	/**
	 * Unlike queryDownloadProgress, this reads its ids from the records rather than from
	 * pendingIds, and it never changes pendingIds.
	 */
	static void checkDownloadTaskStatus(DownloadMonitor monitor) {
		List downloadIds = CommunicationRecords.getInprogressDownloadIds();
		log((new StringBuilder()).append("checkDownloadTaskStatus, mylist.size=")
				.append(downloadIds.size()).toString());
		if (downloadIds.size() > 0) {
			long[] ids = new long[downloadIds.size()];
			for (int i = 0; i < downloadIds.size(); i++) {
				ids[i] = (Long) downloadIds.get(i);
			}
			android.app.DownloadManager.Query query = new android.app.DownloadManager.Query()
					.setFilterById(ids);
			Cursor cursor = null;
			try {
				cursor = monitor.downloadManager.query(query);
				// A null cursor ends the check with no updates.
				if (cursor == null) {
					return;
				}
				// On an empty cursor, moveToFirst leaves it past the end, so the loop body never
				// runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long downloadId = cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					log("download=" + downloadId);
					log("status=" + status);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						// On success it stores result 2 with the last path segment of the URI that
						// DownloadManager gives for the downloaded file.
						CommunicationRecords.updateDownloadResult(downloadId, 2,
								monitor.downloadManager.getUriForDownloadedFile(
										downloadId).getLastPathSegment());
					} else if (status == DownloadManager.STATUS_FAILED) {
						// Failure stores result 3 with no path; other statuses such as pending,
						// running or paused leave the record unchanged.
						CommunicationRecords.updateDownloadResult(downloadId, 3,
								null);
					}
					cursor.moveToNext();
				}
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	static void log(String mesg) {
		if (FamilyApplication.isDebug) {
			Log.d("DownloadMonitor", mesg);
		}
	}

	/**
	 * Polls only the ids in pendingIds; when there are none, it returns without querying.
	 */
	static void queryDownloadProgress(DownloadMonitor monitor) {
		log((new StringBuilder()).append("queryDownloadProgress, myList.size()=")
				.append(monitor.pendingIds.size()).toString());
		if (monitor.pendingIds.size() != 0) {
			long[] ids = new long[monitor.pendingIds.size()];
			for (int i = 0; i < monitor.pendingIds.size(); i++) {
				ids[i] = (Long) monitor.pendingIds.get(i);
			}
			android.app.DownloadManager.Query query = new android.app.DownloadManager.Query()
					.setFilterById(ids);
			Cursor cursor = null;
			try {
				cursor = monitor.downloadManager.query(query);
				// A fresh cursor starts before its first row, so moveToNext visits every row; a
				// null cursor skips the loop.
				while (cursor != null && cursor.moveToNext()) {
					long downloadId = cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
					int bytesSoFar = cursor.getInt(cursor
							.getColumnIndexOrThrow("bytes_so_far"));
					int totalSize = cursor.getInt(cursor
							.getColumnIndexOrThrow("total_size"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					// Integer percentage, truncated: 512 bytes of 2048 gives 512 * 100 / 2048 =
					// 25.
					int progress = bytesSoFar * 100 / totalSize;
					String description = cursor.getString(cursor
							.getColumnIndexOrThrow("description"));
					log("id=" + downloadId + " progress=" + progress
							+ " status=" + status);
					monitor.progressById.put(downloadId, progress);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						// Success writes result 2 without a file name, unlike
						// checkDownloadTaskStatus.
						CommunicationRecords.updateDownloadResult(downloadId, 2,
								null);
						// Long.valueOf makes this ArrayList.remove(Object), which removes the id
						// by value instead of treating it as an index.
						monitor.pendingIds.remove(Long.valueOf(downloadId));
					} else if (status == DownloadManager.STATUS_FAILED) {
						// A null description counts as a non-share download, so its failure is
						// recorded.
						if (description == null
								|| !description.equals("FamilyShare")) {
							CommunicationRecords.updateDownloadResult(
									downloadId, 3, null);
						}
						// Finished ids leave pendingIds whether or not a result was written, so
						// they are not polled again.
						monitor.pendingIds.remove(Long.valueOf(downloadId));
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return;
		}
	}

	/**
	 * Only wraps the arguments in a DownloadRecord and posts it as message 4; the caller's thread
	 * does no download work.
	 */
	public final void requestDownload(String sender, String fileName,
			String downloadURL, long date) {
		log("requestDownload fileName=" + fileName);
		DownloadRecord record = new DownloadRecord(this, downloadURL, fileName,
				sender, date);
		Message message = handler.obtainMessage(4, record);
		handler.sendMessage(message);
	}

	/**
	 * Restarts, on the calling thread, every download the records report as pending for the given
	 * mode. For each record, the old download is removed from DownloadManager and from pendingIds
	 * and its file under galleryInPath is deleted. A fresh request for the same URL and file name
	 * is then enqueued, and its id is written back with updateForRedownload.
	 */
	public final void reDownloadPhotos(boolean autoDown) {
		log("reDownloadPhotos");
		List pendingNetworkDownloads = CommunicationRecords
				.getPendingNetworkDownloads(autoDown);
		if (pendingNetworkDownloads != null) {
			log((new StringBuilder()).append("pendingNetworkDownloads=")
					.append(pendingNetworkDownloads).toString());
			int count = pendingNetworkDownloads.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					TransferRecord record = (TransferRecord) pendingNetworkDownloads
							.get(i);
					downloadManager.remove(record.downloadId);
					pendingIds.remove(Long.valueOf(record.downloadId));

					FileUtil.deleteFile(FamilyApplication.galleryInPath + "/" + record.storagePath);
					try {
						// Pauses 100 ms per record between deleting the file and enqueuing again;
						// with five records the loop sleeps 500 ms in total.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// payLoad holds the URL and storagePath the file name, and both are reused
					// unchanged for the new request.
					long rowId = record.id;
					String fileName = record.storagePath;
					String downloadURL = record.payLoad;
					log((new StringBuilder()).append("redownloadPhoto fileName=")
							.append(fileName).toString());

					boolean hasEnoughSpace = false;
					try {
						try {
							SdCardUtils.checkSpace(1048576);
							hasEnoughSpace = true;
						} catch (SdUnavailableException e1) {
						} catch (SdNotEnoughSpaceException e1) {
						}
						android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
								Uri.parse(downloadURL));
						request.setTitle(fileName);
						// Here the Wi-Fi restriction follows autoDown, not the preference that
						// insertDownload uses.
						if (autoDown) {
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
						}
						request.setVisibleInDownloadsUi(false);
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
						request.allowScanningByMediaScanner();
						if (hasEnoughSpace) {
							File galleryDir = new File(
									FamilyApplication.galleryInPath);
							if (!galleryDir.exists()) {
								galleryDir.mkdirs();
							}
							if (galleryDir.exists()) {
								request
										.setDestinationInExternalPublicDir(
												"/FamilyGallery/In", fileName);
								long downloadId = downloadManager
										.enqueue(request);
								pendingIds.add(Long.valueOf(downloadId));
								log((new StringBuilder())
										.append("redownloadPhoto downloadid=")
										.append(downloadId).toString());
								// Stores the new id on the existing row rowId instead of adding a
								// new record.
								CommunicationRecords.updateForRedownload(
										rowId, fileName, downloadId, autoDown);
							}
						} else {
							// the old download is gone and no new one can start: the photo is failed
							CommunicationRecords.updateSharePhotoResult(ContentUris
									.withAppendedId(CommunicationRecords.COMMUNICATIONS_URI, rowId),
									3, downloadURL);
						}
					} catch (Exception e) {
						// A failure for one record shows the dialog, and the loop goes on to the
						// next record.
						Context context = FamilyApplication.getInstance();
						String mesg = context
								.getString(
										R.string.check_downloadmng_is_disable,
										new String[] { context
												.getString(R.string.gallery_photo) });
						ToastHelper.showDownloadsDisabledDialog(context, mesg,
								e);
					}
				}

				return;
			}
		}
	}

	/**
	 * Receives DOWNLOAD_COMPLETE broadcasts through the registration in the constructor and hands
	 * each id to the worker thread.
	 */
	public static class CompleteReceiver extends BroadcastReceiver {

		final DownloadMonitor monitor;

		public CompleteReceiver(DownloadMonitor downloadMonitor) {
			super();
			monitor = downloadMonitor;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the fallback when the broadcast carries no id, and such broadcasts post
			// nothing.
			long downloadId = intent.getLongExtra("extra_download_id", -1L);
			DownloadMonitor.log((new StringBuilder()).append("download complete, id=")
					.append(downloadId).toString());
			if (downloadId != -1L) {
				// The id travels as message 3, boxed as a Long in msg.obj.
				Message msg = monitor.handler.obtainMessage(3, Long.valueOf(downloadId));
				monitor.handler.sendMessage(msg);
			}
		}
	}
}
