package com.zalralix.family.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.xmpp.ControlPacket;
import com.zalralix.family.xmpp.XmppPacketSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles one remote scan or connect request for request.userId. The shared receiver is registered
 * for one of the two flows and unregisters itself when that flow ends.
 */
public final class WifiOperation {
	Context context;
    List scanResults;
    OperationParams request;
    String targetSsid;
    String connectedSsid;
    WifiManager wifiManager;
    
    /**
     * Only adds per-AP logs, and only in debug builds.
     */
    boolean verbose = true;
    /**
     * Stays -1 until connect gets an id from add/updateNetwork.
     */
    int networkId = -1;
    private InternetChecker internetChecker;
    
    public WifiOperation(String str)
    {
        context = FamilyApplication.getInstance()
				.getApplicationContext();
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        request = new OperationParams(this);
        request.userId = str;
        connectedSsid = "";
    }

    /**
     * Order matters here. "WAPI-PSK" also contains "PSK", so WAPI is tested first, and a string
     * holding both PSK and EAP counts as PSK. The codes are only compared with each other.
     */
    private static int getSecurityType(ScanResult scanresult)
    {
        int i;
        if(scanresult.capabilities.contains("WAPI-PSK"))
            i = 6;
        else
        if(scanresult.capabilities.contains("WAPI-CERT"))
            i = 7;
        else
        if(scanresult.capabilities.contains("WEP"))
            i = 1;
        else
        if(scanresult.capabilities.contains("PSK"))
            i = 2;
        else
        if(scanresult.capabilities.contains("EAP"))
            i = 5;
        else
            i = 0;
        return i;
    }

    /**
     * Dedupes scanResults first, which replaces the list. Each AP becomes
     * "SSID`BSSID`capabilities`Connected-or-space`bars|", for example "Home`<bssid>`[WPA2-PSK]`
     * `2|".
     */
    final String buildScanSummary()
    {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder("");
        Iterator iterator;
        ScanResult scanResult;
        dedupeScanResults();

        for(iterator = scanResults.iterator();iterator.hasNext();) {
    		scanResult = (ScanResult)iterator.next();
			if(scanResult.SSID.equals("")) {
				if (FamilyApplication.isDebug) {
		            Log.i("RemoteWifiOperation", "Well, found empty AP, don't process this!");
				}
		        continue;
			} 
			
            stringBuilder.append(scanResult.SSID);
            stringBuilder.append("`");
            stringBuilder.append(scanResult.BSSID);
            stringBuilder.append("`");
            stringBuilder.append(scanResult.capabilities);
            stringBuilder.append("`");
            if(scanResult.SSID.equals(connectedSsid))
            	stringBuilder.append("Connected");
        	else
        		stringBuilder.append(" "); // just a place holder
            // Bars come from |dBm|: below 66 gives 3, 66..80 gives 2, 81..105 gives 1, and 106 or
            // more gives 0. For example, -70 gives 2.
            int status = Math.abs(scanResult.level);
            int signalLevel = 0;
            if(status < 66)
                signalLevel = 3;
            else if(status >= 66 && status < 81)
            	signalLevel = 2;
            else if(status >= 81 && status < 106)
                signalLevel = 1;
            stringBuilder.append("`");
            stringBuilder.append(Integer.valueOf(signalLevel).toString());
            stringBuilder.append("|");
	    }
        return stringBuilder.toString();
    }

    static int reportScanResults(OperationParams request)
    {
        // Scan reports always carry result code "0000".
        ControlPacket controlpacket = new ControlPacket(null, request.userId, 2, 9, 1, 2, request.message, "0000");
        XmppPacketSender.sendPacket(controlpacket);
        return 0;
    }

    /**
     * Keeps one entry per SSID and security type. Ad-hoc ([IBSS]) entries and empty SSIDs are
     * dropped. The same SSID with another security type stays a separate entry. Nothing changes
     * while scanResults is null.
     */
    private void dedupeScanResults() {
        ArrayList sanitisedList = new ArrayList();
        ScanResultGroups scanResultGroups = new ScanResultGroups(this);
        if (scanResults != null) {
            Iterator iterator = scanResults.iterator();

            while (iterator.hasNext()) {
                ScanResult scanResult = (ScanResult) iterator.next();

                if (TextUtils.isEmpty(scanResult.SSID) || scanResult.capabilities.contains("[IBSS]")) {
                    continue;
                }
                boolean isDup = false;
                Iterator iterator2 = scanResultGroups.getGroup(scanResult.SSID).iterator();

                while (iterator2.hasNext()) {
                    ScanResult scanResultToCheck = (ScanResult) iterator2.next();

                    // Every entry in the group has this SSID, so only the security type decides.
                    boolean foundOneDup = scanResultToCheck.SSID.equals(scanResult.SSID)  && getSecurityType(scanResultToCheck) == getSecurityType(scanResult);
                    if (foundOneDup) {
                        // keep the stronger signal in the already collected entry
                        if (WifiManager.compareSignalLevel(scanResult.level, scanResultToCheck.level) > 0) {
                            // The stronger duplicate's values are copied into the kept ScanResult,
                            // which changes the object from WifiManager. Its security type stays
                            // the same because it matched.
                            scanResultToCheck.level = scanResult.level;
                            scanResultToCheck.BSSID = scanResult.BSSID;
                            scanResultToCheck.capabilities = scanResult.capabilities;
                        }
                        isDup = true;
                    }
                }

                if (!isDup) {
                    sanitisedList.add(scanResult);
                    scanResultGroups.addToGroup(scanResult.SSID, scanResult);
                }
            }
            scanResults = sanitisedList;
        }
    }

    final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context receiverContext, Intent intent)
        {
            ScanResult scanresult;
            Iterator iterator;
            int j;
            WifiInfo wifiinfo;
            if(FamilyApplication.isDebug)
                Log.i("RemoteWifiOperation", "found the broadcast action:" + intent.getAction());
            if(intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
                scanResults = wifiManager.getScanResults();
                if(FamilyApplication.isDebug)
                    Log.i("RemoteWifiOperation", "the AP full size=" + scanResults.size());
                if(verbose) {
                    iterator = scanResults.iterator();
                    j = 0;
                    while(iterator.hasNext())  {
                        scanresult = (ScanResult)iterator.next();
                        if(FamilyApplication.isDebug) {
                            Log.i("RemoteWifiOperation", "[" + j + "] SSID - " + scanresult.SSID + ", BSSID - " + scanresult.BSSID + ", capablities - " + scanresult.capabilities);
                            j++;
                        }
                    }
                }
                wifiinfo = wifiManager.getConnectionInfo();
                if(wifiinfo != null && wifiinfo.getSupplicantState() == SupplicantState.COMPLETED) {
                	String ssid = wifiinfo.getSSID();
                	// On sdkVersion 16 and up, getSSID is taken as quoted and the outer characters
                	// are stripped. For example, "\"Home\"" becomes Home.
                	if(FamilyApplication.sdkVersion >= 16)
                		connectedSsid = ssid.substring(1, ssid.length() - 1);
                	else
                		connectedSsid = ssid;
                    
                    if(FamilyApplication.isDebug)
                        Log.i("RemoteWifiOperation", "the already connected nw:" + connectedSsid);
                }
                request.message = buildScanSummary();
                reportScanResults(request);
            } 
            else if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            	NetworkInfo networkinfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            	// targetSsid holds the quoted SSID set in connect. Any other state change returns
            	// and keeps the receiver waiting.
            	if(networkinfo.getTypeName().equals("WIFI") && targetSsid.equals(networkinfo.getExtraInfo()) && networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    if(FamilyApplication.isDebug)
                        Log.i("RemoteWifiOperation", "got a connected WIfi, will check the connectivity to internet...");
                    // Once connected, the 20 s timeout is cancelled, so from here only the
                    // checker's own waits bound the flow.
                    handler.removeCallbacks(connectTimeout);
            		internetChecker = new InternetChecker(WifiOperation.this, context);
            		internetChecker.start();
                }
            	// Stays registered to receive the checker's broadcast.
            	return;
            }
            else if(intent.getAction().equals("com.zalralix.check.internet")) {
                InternetChecker checker = internetChecker;
                // Reads the checker's field rather than the intent extra. With no result yet, it
                // keeps waiting.
                String s = checker != null ? checker.checkResult : null;
                if(s == null)
                    return;
                if(FamilyApplication.isDebug)
                    Log.i("RemoteWifiOperation", "the check of " + targetSsid + " (NWID-" + networkId + ")" + " result roll back, value:" + s);
            	if(s.equals("1")) {
            		request.resultCode = "0000";
                    // Strips the quotes added in connect.
                    String temp = targetSsid.substring(1, targetSsid.length() - 1);
            		request.message = temp + "|" + "Connected";
            		reportConnectResult(request);
            	} else {
            		// resultCode is still "0001" from connect, so this is reported as a failure.
            		wifiManager.disableNetwork(networkId);
            		request.message = "No internet on the Wifi NW, nw id = " + networkId;
            		reportConnectResult(request);
            	}
            }
            else {
            	return;
            }
            // Reached only by the scan branch and by the internet-check result.
            context.unregisterReceiver(receiver);
        }
    };

    final Handler handler = new Handler(Looper.getMainLooper());

    // the network never came up (e.g. a wrong key): give up on it and report the failure
    final Runnable connectTimeout = new Runnable()
    {
        @Override
        public final void run()
        {
            // Runs on the main looper 20 s after enableNetwork, unless a connection to the target
            // cancels it first.
            context.unregisterReceiver(receiver);
            wifiManager.disableNetwork(networkId);
            request.message = "Timed out connecting the Wifi NW, nw id = " + networkId;
            reportConnectResult(request);
        }
    };

    /**
     * resultCode must be set before this call; connect sets it first. Any code other than "0000"
     * is logged as a failure.
     */
    static int reportConnectResult(OperationParams request)
    {
        if(!request.resultCode.equals("0000") && FamilyApplication.isDebug)
            Log.e("RemoteWifiOperation", "connect Wifi failed with - " + request.message);
        ControlPacket controlpacket = new ControlPacket(null, request.userId, 2, 9, 2, 2, request.message, request.resultCode);
        XmppPacketSender.sendPacket(controlpacket);
        return 0;
    }

    /**
     * s is "ssid|bssid|key". Any other field count returns -1 without a report. Otherwise it
     * returns 0 once a result is reported or tracking has started.
     */
    public final int connect(String s)
    {
        List configlist  = wifiManager.getConfiguredNetworks();
        // parse the request message, got: ssid | bssid | key
        String parts[]= s.split("\\|");
        if (parts.length == 3) {
        	WifiConfiguration wificonfiguration = new WifiConfiguration();
            // WifiConfiguration expects string SSIDs and passphrases to be quoted.
            wificonfiguration.SSID = "\"" + parts[0] + "\"";
        	wificonfiguration.BSSID = parts[1];
        	wificonfiguration.preSharedKey = "\"" + parts[2] + "\"";
        	wificonfiguration.networkId = -1;

        	for (Iterator iterator = configlist.iterator(); iterator.hasNext();) {
			  	WifiConfiguration hasConfig = (WifiConfiguration)iterator.next();
			  	// Reusing a saved config's id makes this an update rather than a second entry for
			  	// the same SSID.
			  	if (wificonfiguration.SSID.equals(hasConfig.SSID)) {
				   wificonfiguration.networkId = hasConfig.networkId;
				   break;
				}
        	}
        	targetSsid = wificonfiguration.SSID;
        	
		    if(wificonfiguration.networkId == -1)
            networkId = wifiManager.addNetwork(wificonfiguration);
	    	else
            networkId = wifiManager.updateNetwork(wificonfiguration);
            
	        // Failure is the default. Only the success path of the internet check sets "0000".
	        request.resultCode = "0001";
	        if(networkId != -1) {
	            // Passing true also disables the other saved networks.
	            if(!wifiManager.enableNetwork(networkId, true)) {
	                request.message = "Failed enable Network with config, nw id = " + networkId;
	                return reportConnectResult(request);
	            } else {
	                if(FamilyApplication.isDebug)
	                    Log.i("RemoteWifiOperation", "enabled the Wifi NW OK, will track the broadcasting later.");
	                IntentFilter filter = new IntentFilter();
	                filter.addAction("android.net.wifi.STATE_CHANGE");
	                filter.addAction("com.zalralix.check.internet");
	                // Both the connect event and the checker's result arrive through this one
	                // receiver.
	                context.registerReceiver(receiver, filter);
	                handler.postDelayed(connectTimeout, 20000L);
	            }
	        } else {
	            request.message = "Failed call the add/updateNetwork() API.";
	            return reportConnectResult(request);
	        }
	        return 0;
        } else {
        	return -1;
        }
    }
    
    /**
     * Turns Wi-Fi on if needed. With no cached results, it starts a scan and the receiver reports
     * later; otherwise it reports now. It always returns the string "NULL".
     */
    public final String scan()
    {
        int i;
        i = wifiManager.getWifiState();
        if(i != WifiManager.WIFI_STATE_ENABLED) {
            if(FamilyApplication.isDebug)
                Log.i("RemoteWifiOperation", "Wifi state is: " + i + ", turn on it!");
            wifiManager.setWifiEnabled(true);
        }
        
        scanResults = wifiManager.getScanResults();
        if(scanResults.size() == 0) {
            wifiManager.startScan();
            if(FamilyApplication.isDebug)
                Log.i("RemoteWifiOperation", "will try track the wifi scan broadcasting...");
            context.registerReceiver(receiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        } else {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            if(wifiinfo != null && wifiinfo.getSupplicantState() == SupplicantState.COMPLETED) {
            	String ssid = wifiinfo.getSSID();
            	if(FamilyApplication.sdkVersion >= 16)
            		connectedSsid = ssid.substring(1, ssid.length() - 1);
            	else
            		connectedSsid = ssid;
                
                if(FamilyApplication.isDebug)
                    Log.i("RemoteWifiOperation", "the already connected wifi nw is:" + connectedSsid);
            }
            if(FamilyApplication.isDebug)
                Log.i("RemoteWifiOperation", "Since there're already " + scanResults.size() + " ap, send them");
            request.message = buildScanSummary();
            reportScanResults(request);
        }
        return "NULL";
    }
    
}
