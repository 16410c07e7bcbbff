/*
 * Volley JSON request carrying fixed account-service headers set at construction: sysid,
 * systicket, a devicetype chosen from AccountConfig.useAltLayout, and a Content-Type. getHeaders
 * returns that same map, and getPriority falls back to NORMAL while priority is null.
 */
package com.zalralix.account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public final class AccountJsonRequest extends JsonObjectRequest {
	private Map headers = new HashMap();
	private Request.Priority priority = null;
	
	public AccountJsonRequest(String url, JSONObject jsonRequest,
			Response.Listener listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
		putHeader("sysid", "2");
		putHeader("systicket", "YOUR_SYSTICKET");
		// Read once here, so a later change of the flag does not alter a request already built.
		if (AccountConfig.useAltLayout) {
			putHeader("devicetype", "2");
		} else {
			putHeader("devicetype", "0");
		}
		putHeader("Content-Type", "text/plain;charset=utf-8");
	}
	
	private void putHeader(String key, String value) {
		headers.put(key,value);
	}
	
	@Override
	public final Map getHeaders() {
		return headers;
	}
	
	@Override
	public final Request.Priority getPriority() {
		return priority != null ? priority : Request.Priority.NORMAL;
	}
}
