/*
 * Talks to an upgrade server in JSON. buildRequestBody describes the device and each installed
 * app's package and version code, postJson sends that text and returns the raw response, and
 * parseAppInfos turns the response into AppVersionInfo entries. Each method's output fits the next
 * one's input, and readStream collects the response body line by line.
 */
package com.zalralix.family.upgrade;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.provider.AppVersionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeApi {
    
    /**
     * Sends jsonText as the body of a POST with 40-second connect and read timeouts and returns
     * the response body. An error status (400 and above) makes getInputStream throw IOException,
     * which propagates, as does any timeout.
     */
    static String postJson(String urlString, String jsonText) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(40000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // getBytes() uses the platform default charset, and the Content-Type header names no
        // charset.
        final byte[] bs = jsonText.getBytes();
        OutputStream out = connection.getOutputStream();
        out.write(bs);
        out.close();
        InputStream responseStream = connection.getInputStream();
        // Each response line gets a trailing newline, so the returned text ends with one whenever
        // the body is non-empty.
        String statusMessage = readStream(responseStream).toString();
        responseStream.close();
        connection.disconnect();
        return statusMessage;
    }
    
    /**
     * Builds the request JSON. Brand and model are URL-encoded before being placed in it, imei is
     * null when no TelephonyManager is available, and deviceno is read from the Java system
     * properties. Each app adds one object such as {"pkg":"a.b","clientVerCode":12} to appinfos.
     */
    static String buildRequestBody(Collection<AppInfo> appInfoList) throws UnsupportedEncodingException, JSONException {
        TelephonyManager tm = (TelephonyManager) FamilyApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm != null ? tm.getDeviceId() : null;
        Properties properties = System.getProperties();
        String deviceNo = properties != null ? properties.getProperty("ro.serialno", null) : null;
        String brand = FamilyApplication.brand;
        String encodedBrand = URLEncoder.encode(brand, "UTF-8");
        String model = FamilyApplication.model;
        String encodedModel = URLEncoder.encode(model, "UTF-8");
        int sdkVersion = Build.VERSION.SDK_INT;
        JSONObject rootObj = new JSONObject();
        JSONArray appsArray = new JSONArray();
        rootObj.put("brand", encodedBrand);
        rootObj.put("model", encodedModel);
        rootObj.put("imei", imei);
        rootObj.put("deviceno", deviceNo);
        rootObj.put("sdk", sdkVersion);
        for (AppInfo appInfo : appInfoList) {
            JSONObject appObj = new JSONObject();
            appObj.put("pkg", appInfo.pkgName);
            appObj.put("clientVerCode", appInfo.verCodeCur);
            appsArray.put(appObj);
        }
        rootObj.put("appinfos", appsArray);
        UpgradeHelper.logDebug("rootObj=" + rootObj);
        return rootObj.toString();
    }

    private static StringBuffer readStream(InputStream in) throws IOException {
        StringBuffer sb;
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            sb = new StringBuffer();
            for (String line = null; (line = reader.readLine()) != null;) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb;
        }
        return null;
    }
    
    /**
     * Returns one AppVersionInfo per element of appinfos, taken either from the top level or from
     * a non-null body object. It returns null when that array is missing or empty, or on any
     * JSONException.
     */
    static List<AppVersionInfo> parseAppInfos(String jsonText) {
        List<AppVersionInfo> list = null;
        try {
            String startKey = "{";
            String endKey = "}";
            // Cutting from the first { to the last } drops any text around the JSON object, such
            // as the trailing newline added by readStream.
            int startIndex = jsonText.indexOf(startKey);
            int endIndex = jsonText.lastIndexOf(endKey);
            String resultText = jsonText.substring(startIndex, endIndex + 1);
            JSONObject resultObj = new JSONObject(resultText);

            // Use the "body" object when the response has one
            if (resultObj.has("body") && !resultObj.isNull("body")) {
                resultObj = resultObj.getJSONObject("body");
            }

            JSONArray appInfoArr = new JSONArray();
            if (resultObj.has("appinfos")) {
                appInfoArr = resultObj.getJSONArray("appinfos");
            }
            if (appInfoArr != null && appInfoArr.length() > 0) {
                list = new ArrayList<AppVersionInfo>();
                for (int count = 0; count < appInfoArr.length(); count++) {
                    JSONObject appObj = appInfoArr.getJSONObject(count);
                    AppVersionInfo appInfo = new AppVersionInfo();
                    // Every field is required: a single entry missing, say, patchmd5 throws
                    // JSONException, and the whole method returns null, discarding entries already
                    // parsed.
                    appInfo.appIsTest = appObj.getInt("istest");
                    appInfo.pkgName = appObj.getString("pkg");
                    appInfo.verMin = appObj.getInt("minver");
                    appInfo.verCode = appObj.getInt("curver");
                    appInfo.verName = appObj.getString("vername");
                    appInfo.verDesp = appObj.getString("desp");
                    appInfo.verRlsTime = appObj.getString("rlstime");
                    appInfo.verSmallPic = appObj.getString("icon");
                    appInfo.verLargePics = appObj.getString("pic");
                    appInfo.verTitle = appObj.getString("title");
                    appInfo.appName = appObj.getString("appname");
                    appInfo.fullApkUrl = appObj.getString("downloadurl");
                    appInfo.apkSize = appObj.getLong("appsize");
                    appInfo.fullApkMd5 = appObj.getString("md5");
                    appInfo.diffFileUrl = appObj.getString("diffdownloadurl");
                    appInfo.diffFileSize = appObj.getLong("patchsize");
                    appInfo.diffFileMd5 = appObj.getString("patchmd5");
                    appInfo.oldMd5 = appObj.getString("oldmd5");
                    list.add(appInfo);
                }
            }
        } catch (JSONException ex) {
            // Only JSONException is caught; other exceptions, such as the one substring throws
            // when the text has no braces, propagate.
            if (FamilyApplication.isDebug) {
                Log.e(UpgradeHelper.class.getSimpleName(), "parseJson exception", ex);
            }
            return null;
        }
        return list;
    }
}
