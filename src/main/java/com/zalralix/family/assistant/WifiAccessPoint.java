/*
 * Holds one Wi-Fi access point's text fields as the list adapter shows them, plus the activity it
 * belongs to.
 */
package com.zalralix.family.assistant;

public final class WifiAccessPoint {
    public String ssid;
    public String bssid;
    public String capabilities;
    public String status;
    public String signalLevel;
    final   RemoteWifiActivity activity;
    
    public WifiAccessPoint(RemoteWifiActivity activity){
        this.activity =  activity;
    }
    
}
