package com.zalralix.family;

import android.os.Message;

import com.zalralix.family.assistant.NtpClient;

public final class ReachabilityThread extends Thread {

	final FamilyApplication application;
	
	public ReachabilityThread(FamilyApplication familyApplication) {
		this.application = familyApplication;
	}

	@Override
	public final void run() {
		 NtpClient ntpClient = new NtpClient ();
		  String[] hostnames={"time.nist.gov", "s2g.time.edu.cn" };
	      boolean visitable =false;
		  for(int i =0; i<hostnames.length;i++){
			  visitable = ntpClient.requestTime(hostnames[i]);
			  if(visitable){
				  break;
			  }
		  }
         
		
		FamilyApplication.logDebug("the visitable is " + visitable);
		
		Message msg = application.handler.obtainMessage(
				24,
				visitable ? 1 : 0, 0);
	    application.handler.sendMessage(msg);
	}

}
