/*
 * Holds one call's state and converts it to and from the JSON handshake sent over XMPP. toJson
 * writes the local version, a fixed minimum of 9, the status and the shared STUN server under
 * "sip"; parseJson reads the peer's version, minimum and status into this same object.
 */
package com.zalralix.family.rdp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RDP build session bundle class  
 */
public final class RdpSession {

	/** Member */
	public String peerId;
	public int callRole;			// Caller or Callee
	public int myRole;
	public int localVersion;
	private final String VERSION_KEY = "version";
	private final String MIN_VERSION_KEY = "minversion";
	private final String STATUS_KEY = "status";
	private final String SIP_KEY = "sip";

	public int remoteVersion = 0;
	public int remoteMinVersion = 0;
	public int status = 0;
	public long startTime;	// start time
	/**
	 * Static, so one value serves all sessions; RdpHandler message 4 sets it.
	 */
	public static String stunServer;

	public final String toJson() {
		JSONObject jsonObject = new JSONObject();   
		try {   
			jsonObject.put(VERSION_KEY, localVersion);   
			jsonObject.put(MIN_VERSION_KEY, 9);   // minimal supported remote version
			jsonObject.put(STATUS_KEY, status); 
			jsonObject.put(SIP_KEY, stunServer); 
		} catch (JSONException e) {   
			e.printStackTrace();
			// An empty string is sent when building the JSON fails.
			return "";
		}
		return jsonObject.toString();  
	}   
	public final void parseJson(String json) {
		try {   
			JSONObject jr;   
			jr = new JSONObject(json);   
			// "version" is required: if it is missing, parsing stops there and minimum and status
			// keep their old values.
			remoteVersion = jr.getInt(VERSION_KEY);
			if (jr.has(MIN_VERSION_KEY))
				remoteMinVersion = jr.getInt(MIN_VERSION_KEY);
			if (jr.has(STATUS_KEY))
				status = jr.getInt(STATUS_KEY);
		} catch (JSONException e) {   
			e.printStackTrace();   
		}   
	}
}
