package com.zalralix.family.assistant;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

/**
 * Runs the NTP check off the main thread and reports the outcome through a broadcast that
 * WifiOperation's receiver handles.
 */
public final class InternetChecker extends Thread {
	private Context context;  
	final WifiOperation owner;
	/**
	 * Volatile because the receiver reads it on the main thread. It stays null until the check
	 * ends.
	 */
	volatile String checkResult;
	
	public InternetChecker(WifiOperation owner, Context c) {
		super();
		this.owner = owner;
		
		this.context = c;
	}
	
	@Override
	public void run() {
		boolean result = false;
		NtpClient client = new NtpClient();
		String ntpservers[] = {"time.nist.gov", 
				"s2g.time.edu.cn"};
		
		// wait 8 seconds before checking
		try {
		// An interrupt only cuts this wait short.
		Thread.sleep(8000);
		} catch(InterruptedException e) {
		}
		
		if (FamilyApplication.isDebug)
			 Log.e("a22301", "MARK of BEGIN");
		int numServer = ntpservers.length;
		// The first server that answers ends the loop.
		for (int i = 0; i < numServer; i++) {
			 if (FamilyApplication.isDebug)
  			  Log.e("a22301", "WAWA, for " + i);
			 result = client.requestTime(ntpservers[i]);
			 if (result)
				 break;
		}
		
		if (FamilyApplication.isDebug)
			 Log.e("a22301", "MARK of END, retult:" + result);
		// send a broadcast for the checking result
		checkResult = result ? "1" : "0";
		// checkResult is set before this broadcast, so the receiver already sees it.
		Intent intent = new Intent("com.zalralix.check.internet");
		intent.setPackage(context.getPackageName());
		if (result) {
			intent.putExtra("result", "1");
		} else {
			intent.putExtra("result", "0");
		}
		context.sendBroadcast(intent);
	}
}
