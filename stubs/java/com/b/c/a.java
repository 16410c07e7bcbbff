// Stand-in for the cloud upload SDK's IO.putFile (Qiniu-like SDK 6, obfuscated as com.b): posts the file as multipart/form-data (token, key, file) to the upload store.
package com.b.c;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {

	public static final String UP_HOST = "http://service.example/upload";

	public static void a(final Context context, final com.b.a.a auth, final String key, final Uri uri,
			final com.b.e.d extra, final com.b.e.a callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("upload") {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					InputStream source = "file".equals(uri.getScheme())
							? new FileInputStream(uri.getPath())
							: context.getContentResolver().openInputStream(uri);
					byte[] data = readAll(source);
					final long total = data.length;
					String boundary = "----" + Long.toHexString(System.nanoTime());
					String name = uri.getLastPathSegment();

					ByteArrayOutputStream head = new ByteArrayOutputStream();
					writeField(head, boundary, "token", auth.uploadToken);
					writeField(head, boundary, "key", key);
					head.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
					byte[] headBytes = head.toByteArray();

					conn = (HttpURLConnection) new URL(UP_HOST).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					conn.setFixedLengthStreamingMode(headBytes.length + data.length + tail.length);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					out.write(headBytes);
					int sent = 0;
					while (sent < data.length) {
						int n = Math.min(16 * 1024, data.length - sent);
						out.write(data, sent, n);
						sent += n;
						final long now = sent;
						main.post(new Runnable() {
							public void run() {
								callback.a(now, total);
							}
						});
					}
					out.write(tail);
					out.flush();
					out.close();

					final int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final String body = in != null ? new String(readAll(in), "UTF-8") : "";
					main.post(new Runnable() {
						public void run() {
							if (code == 200) {
								callback.a();
							} else {
								callback.a(new com.b.e.b(code, body, null));
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callback.a(new com.b.e.b(-1, null, e));
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static void writeField(ByteArrayOutputStream out, String boundary, String name, String value)
			throws java.io.IOException {
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return buf.toByteArray();
	}
}
