// Stand-in for the Baidu map SDK's MKOLSearchRecord (one city of the offline map catalogue).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public int size;
    public String cityName;
    /** 0 country, 1 province, 2 city */
    public int cityType;
    public ArrayList<MKOLSearchRecord> childCities;
}
