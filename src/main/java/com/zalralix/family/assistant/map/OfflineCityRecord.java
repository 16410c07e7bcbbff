/*
 * Holds one row of the offline city search list, built either as a titled header or from a Baidu
 * MKOLSearchRecord. The record constructor copies the id, name and type, precomputes a display
 * size string and keeps the record for child-city lookups. The download status and sub-item flag
 * come from the caller.
 */
package com.zalralix.family.assistant.map;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.util.ArrayList;

public final class OfflineCityRecord {
    private int cityId;
    /**
     * Header records use type 10; the others take the record's cityType.
     */
    private int cityType = -1;
    private String cityName;
    private int downloadStatus;
    private MKOLSearchRecord searchRecord = null;
    private String sizeText;
    private boolean subItem = false;

    public OfflineCityRecord(String headerTitle) {
        this.cityName = headerTitle;
        this.cityType = 10;
    }

    public OfflineCityRecord(MKOLSearchRecord cityRecord, int status, boolean item) {
    	String str;
        this.cityId = cityRecord.cityID;
        this.cityName = cityRecord.cityName;
        int size = cityRecord.size;
        // Same formatting as the local list: whole kilobytes below 1 MiB, megabytes with one
        // decimal otherwise.
        if (size < 1048576) {
            str = String.format("%dK", new Object[]{Integer.valueOf(size / 1024)});
        } else {
            str = String.format("%.1fM", new Object[]{Double.valueOf(((double) size) / 1048576.0d)});
        }
        this.sizeText = str;
        this.downloadStatus = status;
        this.cityType = cityRecord.cityType;
        this.searchRecord = cityRecord;
        this.subItem = item;
    }

    /**
     * Only for records built from a search record; header records keep it null.
     */
    public final ArrayList getChildCities() {
        return this.searchRecord.childCities;
    }

    public final int getCityId() {
        return this.cityId;
    }

    public final String getCityName() {
        return this.cityName;
    }

    public final int getChildCount() {
        // Only type 1 records report children; other types give 0 even if childCities is set.
        return this.searchRecord.cityType == 1 ? this.searchRecord.childCities.size() : 0;
    }

    public final int getCityType() {
        return this.cityType;
    }

    public final int getDownloadStatus() {
        return this.downloadStatus;
    }

    public final String getSizeText() {
        return this.sizeText;
    }

    public final boolean isSubItem() {
        return this.subItem;
    }
}
