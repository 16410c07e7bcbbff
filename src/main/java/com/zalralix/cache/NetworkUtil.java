package com.zalralix.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtil
{

    public NetworkUtil()
    {
    }

    /**
     * @return 0 no network, 1 mobile, 2 wifi
     */
    public static int getNetworkType(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if(info == null || !info.isConnected())
            return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return getNetworkType(context) != 0;
    }

    public static boolean isMobileNetwork(Context context)
    {
        return getNetworkType(context) == 1;
    }

    public static boolean isNetworkFast(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if(info == null || !info.isConnected())
            return false;
        if(info.getType() != ConnectivityManager.TYPE_MOBILE)
            return true;
        switch(info.getSubtype())
        {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return false;
        }
        return true;
    }

    public static String fetch(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if(connection.getResponseCode() != 200)
                return "";
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len;
            while((len = in.read(buffer)) != -1) 
                out.write(buffer, 0, len);
            in.close();
            return out.toString("utf-8").trim();
        }
        catch(Exception e)
        {
            return "";
        }
        finally
        {
            if(connection != null)
                connection.disconnect();
        }
    }
}
