// Stand-in for the phone's download service behind DownloadManager (Robolectric's only records requests): it fetches each
// request's URI over HTTP(S) into its destination, keeps the row as the platform does and broadcasts the completion.
package host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(DownloadManager.class)
public class DownloadService extends ShadowDownloadManager {

	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI,
			DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION };
	/** Where the platform's download provider tells observers that its rows changed. */
	private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");

	/** Takes the request (row ids start at 1); the service starts it once the phone's main looper runs. */
	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		if (id == 0) {
			super.remove(id);
			id = super.enqueue(request);
		}
		Request download = Shadow.extract(request);
		synchronized (ShadowDownloadManager.class) {
			download.setTotalSize(-1);
			download.setStatus(DownloadManager.STATUS_PENDING);
		}
		long row = id;
		new Handler(Looper.getMainLooper()).post(() -> start(RuntimeEnvironment.getApplication(), row, download));
		return id;
	}

	/** Fetches the download if the phone's network is one the request allows, else it waits for Wi-Fi (or a network). */
	private static void start(Context app, long id, Request download) {
		NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		int type = network == null ? 0 : network.getType() == ConnectivityManager.TYPE_WIFI
				? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE;
		if ((download.getAllowedNetworkTypes() & type) == 0) {
			synchronized (ShadowDownloadManager.class) {
				download.setStatus(DownloadManager.STATUS_PAUSED);
				download.reason = network == null ? DownloadManager.PAUSED_WAITING_FOR_NETWORK
						: DownloadManager.PAUSED_QUEUED_FOR_WIFI;
			}
			app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
			return;
		}
		new Thread(() -> fetch(app, id, download), "download " + id).start();
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
		MatrixCursor result = new MatrixCursor(COLUMNS);
		synchronized (ShadowDownloadManager.class) {
			Cursor c = super.query(query);
			for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
				Request d = Shadow.extract(getRequest(id));
				if (statusFlags == null || (statusFlags & d.getStatus()) != 0) {
					result.addRow(new Object[] { id, d.getStatus(), d.reason, d.getTotalSize(), d.getBytesSoFar(),
							d.localUri, d.getUri().toString(), text(d.getTitle()), text(d.getDescription()) });
				}
			}
			c.close();
		}
		return result;
	}

	/** A finished download's file Uri, as the platform answers for a download to external storage (null until it succeeds). */
	@Implementation
	protected Uri getUriForDownloadedFile(long id) {
		synchronized (ShadowDownloadManager.class) {
			DownloadManager.Request request = getRequest(id);
			Request d = request == null ? null : Shadow.extract(request);
			return d != null && d.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? Uri.parse(d.localUri) : null;
		}
	}

	private static String text(CharSequence s) {
		return s == null ? "" : s.toString();
	}

	private static void fetch(Context app, long id, Request download) {
		int code = 0;
		try {
			File file = new File(download.getDestination().getPath());
			HttpURLConnection c = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
			code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + download.getUri());
			}
			file.getParentFile().mkdirs();
			synchronized (ShadowDownloadManager.class) {
				download.setStatus(DownloadManager.STATUS_RUNNING);
				download.setTotalSize(c.getContentLengthLong());
				download.localUri = Uri.fromFile(file).toString();
			}
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					synchronized (ShadowDownloadManager.class) {
						download.setBytesSoFar(download.getBytesSoFar() + n);
					}
				}
			}
			synchronized (ShadowDownloadManager.class) {
				download.setTotalSize(download.getBytesSoFar());
				download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			}
		} catch (Exception e) {
			synchronized (ShadowDownloadManager.class) {
				download.reason = code >= 400 ? code : DownloadManager.ERROR_UNKNOWN;
				download.setStatus(DownloadManager.STATUS_FAILED);
			}
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		});
	}

	/**
	 * A request as the service keeps it; a public directory is, as on the platform, a folder of the external storage,
	 * taken as is for an app before Q (legacy storage).
	 */
	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowDownloadManager.ShadowRequest {

		@RealObject
		private DownloadManager.Request request;
		int reason;
		String localUri;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
				throws Exception {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
				return super.setDestinationInExternalPublicDir(dirType, subPath);
			}
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}
}
