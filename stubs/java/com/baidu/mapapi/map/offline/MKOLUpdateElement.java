// Stand-in for the Baidu map SDK's MKOLUpdateElement (state of one downloaded or downloading city).
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    /** 0-100 */
    public int ratio;
    /** 1 downloading, 2 waiting, 3 paused, 4 done */
    public int status;
    public LatLng geoPt;
    public int size;
    public int serversize;
    public boolean update;
}
