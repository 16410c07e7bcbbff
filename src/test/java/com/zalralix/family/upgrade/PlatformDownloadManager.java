package com.zalralix.family.upgrade;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's DownloadManager with a query cursor that answers as the platform's does: every column readable
 * with any getter, the whole Cursor API (isAfterLast...), and the status filter applied; ids that start at 1 and an empty
 * description as the platform's rows have; and requests that, like the platform's, accept any public directory for an app that targets an
 * SDK before Q (legacy external storage).
 */
@Implements(DownloadManager.class)
public class PlatformDownloadManager extends ShadowDownloadManager {

	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI,
			DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION };

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		if (((ShadowRequest) Shadow.extract(request)).getDescription() == null) {
			request.setDescription(""); // the download service's default for the column
		}
		long id = super.enqueue(request);
		if (id == 0) {
			super.remove(id);
			id = super.enqueue(request);
		}
		return id;
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
		MatrixCursor result = new MatrixCursor(COLUMNS);
		Cursor c = super.query(query);
		for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if (status == 0) {
				status = DownloadManager.STATUS_PENDING;
			}
			if (statusFlags != null && (statusFlags & status) == 0) {
				continue;
			}
			Object[] values = new Object[COLUMNS.length];
			values[2] = 0;
			for (int i = 0; i < COLUMNS.length; i++) {
				int index = c.getColumnIndex(COLUMNS[i]);
				if (i == 1) {
					values[i] = status;
				} else if (i == 0 || i == 3 || i == 4) {
					values[i] = c.getLong(index);
				} else if (i > 4) {
					values[i] = c.getString(index);
				}
			}
			result.addRow(values);
		}
		c.close();
		return result;
	}

	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowDownloadManager.ShadowRequest {

		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
				throws Exception {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
				return super.setDestinationInExternalPublicDir(dirType, subPath);
			}
			java.io.File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}
}
