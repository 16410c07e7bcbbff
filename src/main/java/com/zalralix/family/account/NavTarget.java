/*
 * Holds a navigation destination, coordinates plus address parts, and rebuilds it from the JSON
 * text that AppPreferences stores per user name.
 */
package com.zalralix.family.account;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavTarget implements Serializable {
	public double latitude;
	public double longitude;
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
	public String fullAddress;

	/**
	 * 默认构造方法
	 */
	public NavTarget() {
		// Coordinates default to 0 and every text field to an empty string, never null.
		latitude = 0;
		longitude = 0;
		province = "";
		city = "";
		district = "";
		street = "";
		streetNumber = "";
		fullAddress = "";
	}

	/**
	 * 从JSONString中解析得到的对象
	 * 
	 * @param navStr
	 * @return
	 */
	public static NavTarget fromJson(String navStr) {
		// Null input gives null and an empty string gives a default object. Malformed JSON or a
		// missing key is caught, leaving fields filled before the failing key and defaults after:
		// without target_city, latitude, longitude and province are set and the rest stay empty.
		NavTarget nt = null;
		if (navStr != null) {
			nt = new NavTarget();
			try {
				if (!TextUtils.isEmpty(navStr)) {

					JSONObject jsonObject = new JSONObject(navStr);
					nt.latitude = jsonObject.getDouble("target_lat");
					nt.longitude = jsonObject.getDouble("target_lng");
					nt.province = jsonObject.getString("target_province");
					nt.city = jsonObject.getString("target_city");
					nt.district = jsonObject.getString("target_district");
					nt.street = jsonObject.getString("target_street");
					nt.streetNumber = jsonObject
							.getString("target_street_num");
					nt.fullAddress = jsonObject
							.getString("target_full_address");
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return nt;
	}
}
