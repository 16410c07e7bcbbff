package com.zalralix.family.provider;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressRecord implements Serializable {

    /**
     * Rebuilds a record from the text written by toJson. Null or empty input returns a record with
     * all default fields. province, city, district, full_address and fetch_time are required: the
     * first missing one throws, and the fields after it keep their defaults. country is read last
     * with optString, so a missing country becomes "".
     */
    public static AddressRecord fromJson(final String json) {
        AddressRecord address = new AddressRecord();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jObject = new JSONObject(json);
                address.province = jObject.getString(JSON_PROVINCE);
                address.city = jObject.getString(JSON_CITY);
                address.district = jObject.getString(JSON_DISTRICT);
                address.fullAddress = jObject.getString(JSON_FULLADDRESS);
                address.fetchTime = jObject.getLong(JSON_FETCHTIME);
                address.country = jObject.optString(JSON_COUNTRY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns "" for a null record. Null or empty string fields are written as "", so every key
     * that fromJson reads with getString is present.
     */
    public static String toJson(final AddressRecord address) {
        String json = "";

        if (address == null) { return "";}

        JSONObject jObject = new JSONObject();
        try {
            String value = address.country;
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObject.put(JSON_COUNTRY, value);

            value = address.province;
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObject.put(JSON_PROVINCE, value);

            value = address.city;
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObject.put(JSON_CITY, value);

            value = address.district;
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObject.put(JSON_DISTRICT, value);

            value = address.fullAddress;
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            jObject.put(JSON_FULLADDRESS, value);

            jObject.put(JSON_FETCHTIME, address.fetchTime);
            json = jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String country = "";

    public String province = "";

    public String city = "";

    public String district = "";

    public String fullAddress = "";

    public Long fetchTime = Long.valueOf(0L);

    private static final String JSON_COUNTRY = "country";
    private static final String JSON_PROVINCE = "province";
    private static final String JSON_CITY = "city";
    private static final String JSON_DISTRICT = "district";
    private static final String JSON_FULLADDRESS = "full_address";
    private static final String JSON_FETCHTIME = "fetch_time";

    /**
     * Copies every field. Strings and Long are immutable, so later changes to either record do not
     * affect the other.
     */
    public final AddressRecord copy() {
        AddressRecord dolly = new AddressRecord();
        dolly.country = this.country;
        dolly.city = this.city;
        dolly.district = this.district;
        dolly.province = this.province;
        dolly.fullAddress = this.fullAddress;
        dolly.fetchTime = this.fetchTime;

        return dolly;
    }

    /**
     * Debug form with "#"-separated fields. country is not included.
     */
    @Override
    public final String toString() {
        StringBuffer result = new StringBuffer("{");
        result.append("province=").append(province);
        result.append("#city=").append(city);
        result.append("#district=").append(district);
        result.append("#fullAddress=").append(fullAddress);
        result.append("#fetchTime=").append(fetchTime);
        result.append("}");

        return result.toString();
    }
}
