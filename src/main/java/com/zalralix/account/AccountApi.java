/*
 * Helpers for the account service: getErrorCode maps Volley failures to small negative codes, md5
 * hashes a string to lowercase hex, and changeUserAttribute turns a map of attributes into a JSON
 * body, adds the account ticket and device id, and queues an AccountJsonRequest. The shared
 * requestQueue must be assigned before any request is sent.
 */
package com.zalralix.account;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalralix.account.provider.AccountProvider;

public final class AccountApi {

	/**
	 * Shared by every request here; while it is still null, add() throws NullPointerException.
	 */
	public static RequestQueue requestQueue;

	public static int getErrorCode(VolleyError error) {
		// Timeout gives -1, no connection gives -2, and server, parse or any other error keeps -3.
		int errorCode = -3;

		if (error instanceof com.android.volley.TimeoutError) {
			errorCode = -1;
		} else if (error instanceof com.android.volley.ServerError) {
			// Keeps the default code
		} else if (error instanceof com.android.volley.ParseError) {
			// Keeps the default code
		} else if (error instanceof com.android.volley.NoConnectionError) {
			errorCode = -2;
		}

		return errorCode;
	}
	
	public static String md5(String value) {
		String md5String = null;
		MessageDigest raw;
		try {
			raw = MessageDigest.getInstance("MD5");
			byte[] md5Bytes;
			try {
				md5Bytes = raw.digest(value.getBytes("utf-8"));
				// The %032x padding restores leading zeros that BigInteger drops, so a digest
				// whose first byte is 0x0f still yields 32 characters instead of 31.
				md5String = String.format("%032x", new BigInteger(1, md5Bytes));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Stays null if MD5 or UTF-8 is unavailable.
		return md5String;
	}
	
	public static void changeUserAttribute(HashMap map, Response.Listener listener, Response.ErrorListener errorListener) {
		JSONObject object = new JSONObject();
		try {
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// Values must be Strings; any other type throws ClassCastException, which the
				// JSONException catch does not handle.
				object.put(key,(String) map.get(key));
			}
			
			// Put after the map entries, so these two keys override any same-named attributes from
			// the map.
			object.put("ticket", AccountProvider.getAccount().ticket);
			object.put("sessionid", AccountConfiguration.getDeviceId());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The request body carries the ticket, so only the attribute keys are logged
		Log.e("UserAccountApi", "keys="+map.keySet());

		JsonObjectRequest jsonObjectRequest = new AccountJsonRequest(
				"https://service2.vendor.example/v1/uc/changeUserAttribute",
				object, listener, errorListener);
		requestQueue.add(jsonObjectRequest);
	}
}
