/*
 * Holds service settings in static fields that load fills from the private preferences file
 * service_framework_cfg. On the first call, when the stored dirty marker is 0 or absent, load
 * assigns built-in defaults, writes them all back with the marker set to 1, and commits; later
 * calls read each key with the same defaults as fallbacks. Callers must run load before reading
 * the fields, which otherwise keep Java defaults of null, false and 0.
 */
package com.zalralix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class ConfigInfo
{
    public static boolean useProxy;
    public static String userAgent;
    public static String serverUrl;
    public static String serverUrlSecure;
    public static String serverPhoneNumber;
    public static String userPhoneKey;
    public static int timeOut;
    public static int maxConnection;
    public static boolean shareImgWifiOnly;
    public static boolean upgradeMapWifiOnly;
    
    /**
     * Keeps the value read from storage, so it is still 0 after the first-run branch even though 1
     * has been saved.
     */
    public static int dirtyFlag = 0;

    public static int load(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("service_framework_cfg", Context.MODE_PRIVATE);
        dirtyFlag = sp.getInt("dirty", 0);
        if(dirtyFlag == 0)
        {
            android.content.SharedPreferences.Editor editor = sp.edit();
            editor.putInt("dirty", 1);
            useProxy = false;
            userAgent = "Mozilla/5.0 (Windows NT 5.1; rv:5.0) Gecko/20100101 Firefox/5.0";
            serverUrl = "http://service2.provider.example/";
            serverUrlSecure = "https://service2.provider.example/";
            serverPhoneNumber = "1069000000000000";
            userPhoneKey = "u_phone_num";
            timeOut = 15000;
            maxConnection = 4;
            shareImgWifiOnly = true;
            upgradeMapWifiOnly = true;
            editor.putBoolean("use_proxy", useProxy);
            // The key starts with a space; the read below uses the identical spelling, so any
            // change must be made in both places.
            editor.putString(" user_agent", userAgent);
            editor.putString("server_url", serverUrl);
            editor.putString("server_url_s", serverUrlSecure);
            editor.putString("server_phone_number", serverPhoneNumber);
            editor.putString("user_phone_key", userPhoneKey);
            editor.putInt("time_out", timeOut);
            editor.putInt("max_connection", maxConnection);
            editor.putBoolean("share_img_wifi_only", shareImgWifiOnly);
            editor.putBoolean("upgrade_map_wifi_only", upgradeMapWifiOnly);
            // commit writes synchronously, so the defaults are stored before load returns.
            editor.commit();
        } else
        {
            useProxy = sp.getBoolean("use_proxy", false);
            userAgent = sp.getString(" user_agent", "Mozilla/5.0 (Windows NT 5.1; rv:5.0) Gecko/20100101 Firefox/5.0");
            serverUrl = sp.getString("server_url", "http://service2.provider.example/");
            serverUrlSecure = sp.getString("server_url_s", "https://service2.provider.example/");
            serverPhoneNumber = sp.getString("server_phone_number", "1069000000000000");
            userPhoneKey = sp.getString("user_phone_key", "u_phone_num");
            timeOut = sp.getInt("time_out", 15000);
            maxConnection = sp.getInt("max_connection", 4);
            shareImgWifiOnly = sp.getBoolean("share_img_wifi_only", true);
            upgradeMapWifiOnly = sp.getBoolean("upgrade_map_wifi_only", true);
            Log.d("ConfigInfo", "proxy:" + useProxy + ", UA:" + userAgent);
            Log.d("ConfigInfo", "http URL:" + serverUrl + ", https URL:" + serverUrlSecure);
        }
        // Returns 0 on both paths, so the result does not tell which branch ran.
        return 0;
    }

}
