// Stand-in for the Baidu map SDK's MKOfflineMap (offline map manager): a small built-in catalogue of cities;
// a started download steps its ratio on the main looper and reports each step through MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    private static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final int TYPE_NEW_OFFLINE = 6;
    private static final int STEP = 10;
    private static final long STEP_DELAY_MS = 100;

    private final ArrayList<MKOLSearchRecord> cityList = new ArrayList<MKOLSearchRecord>();
    private final ArrayList<MKOLSearchRecord> hotCities = new ArrayList<MKOLSearchRecord>();
    private final Map<Integer, MKOLSearchRecord> allRecords = new LinkedHashMap<Integer, MKOLSearchRecord>();
    private final Map<Integer, LatLng> centers = new LinkedHashMap<Integer, LatLng>();
    private final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public MKOfflineMap() {
        MKOLSearchRecord country = record(1, "全国基础包", 0, 4 * 1024 * 1024, 39.915, 116.404);
        MKOLSearchRecord beijing = record(131, "北京市", 2, 60 * 1024 * 1024, 39.915, 116.404);
        MKOLSearchRecord shanghai = record(289, "上海市", 2, 55 * 1024 * 1024, 31.230, 121.474);
        MKOLSearchRecord guangdong = record(7, "广东省", 1, 0, 23.132, 113.266);
        MKOLSearchRecord guangzhou = record(257, "广州市", 2, 40 * 1024 * 1024, 23.129, 113.264);
        MKOLSearchRecord shenzhen = record(340, "深圳市", 2, 35 * 1024 * 1024, 22.543, 114.058);
        guangdong.childCities = new ArrayList<MKOLSearchRecord>();
        guangdong.childCities.add(guangzhou);
        guangdong.childCities.add(shenzhen);
        guangdong.size = guangzhou.size + shenzhen.size;
        cityList.add(country);
        cityList.add(beijing);
        cityList.add(shanghai);
        cityList.add(guangdong);
        hotCities.add(beijing);
        hotCities.add(shanghai);
        hotCities.add(guangzhou);
        hotCities.add(shenzhen);
    }

    private MKOLSearchRecord record(int id, String name, int type, int size, double lat, double lng) {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = id;
        r.cityName = name;
        r.cityType = type;
        r.size = size;
        allRecords.put(id, r);
        centers.put(id, new LatLng(lat, lng));
        return r;
    }

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return new ArrayList<MKOLSearchRecord>(hotCities);
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<MKOLSearchRecord>(cityList);
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> result = new ArrayList<MKOLSearchRecord>();
        if (name == null || name.length() == 0) {
            return null;
        }
        for (MKOLSearchRecord r : allRecords.values()) {
            if (r.cityName.contains(name)) {
                result.add(r);
            }
        }
        return result.isEmpty() ? null : result;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        if (updates.isEmpty()) {
            return null;
        }
        return new ArrayList<MKOLUpdateElement>(updates.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return updates.get(cityId);
    }

    public boolean start(int cityId) {
        MKOLSearchRecord r = allRecords.get(cityId);
        if (r == null) {
            return false;
        }
        if (r.cityType == 1 && r.childCities != null) {
            for (MKOLSearchRecord child : r.childCities) {
                start(child.cityID);
            }
            return true;
        }
        MKOLUpdateElement e = updates.get(cityId);
        if (e == null) {
            e = new MKOLUpdateElement();
            e.cityID = cityId;
            e.cityName = r.cityName;
            e.serversize = r.size;
            e.geoPt = centers.get(cityId);
            updates.put(cityId, e);
        }
        if (e.ratio >= 100) {
            return false;
        }
        e.status = 1;
        schedule(cityId);
        notifyState(TYPE_DOWNLOAD_UPDATE, cityId);
        return true;
    }

    public boolean pause(int cityId) {
        MKOLUpdateElement e = updates.get(cityId);
        if (e == null || e.status != 1) {
            return false;
        }
        cancel(cityId);
        e.status = 3;
        notifyState(TYPE_DOWNLOAD_UPDATE, cityId);
        return true;
    }

    public boolean remove(int cityId) {
        cancel(cityId);
        return updates.remove(cityId) != null;
    }

    public int importOfflineData() {
        File dir = new File(Environment.getExternalStorageDirectory(), "BaiduMapSDK/vmp");
        File[] files = dir.listFiles();
        int count = 0;
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            // package files are named <name>_<cityId>.dat
            String n = f.getName();
            int sep = n.lastIndexOf('_');
            int dot = n.lastIndexOf('.');
            if (sep < 0 || dot < sep) {
                continue;
            }
            int cityId;
            try {
                cityId = Integer.parseInt(n.substring(sep + 1, dot));
            } catch (NumberFormatException ex) {
                continue;
            }
            MKOLSearchRecord r = allRecords.get(cityId);
            if (r == null || r.cityType == 1) {
                continue;
            }
            cancel(cityId);
            MKOLUpdateElement e = new MKOLUpdateElement();
            e.cityID = cityId;
            e.cityName = r.cityName;
            e.serversize = r.size;
            e.size = (int) f.length();
            e.ratio = 100;
            e.status = 4;
            e.geoPt = centers.get(cityId);
            updates.put(cityId, e);
            count++;
        }
        if (count > 0) {
            notifyState(TYPE_NEW_OFFLINE, count);
        }
        return count;
    }

    private void schedule(final int cityId) {
        cancel(cityId);
        Runnable step = new Runnable() {
            @Override
            public void run() {
                MKOLUpdateElement e = updates.get(cityId);
                if (e == null || e.status != 1) {
                    running.remove(cityId);
                    return;
                }
                e.ratio = Math.min(100, e.ratio + STEP);
                e.size = (int) ((long) e.serversize * e.ratio / 100);
                if (e.ratio >= 100) {
                    e.status = 4;
                    running.remove(cityId);
                } else {
                    handler.postDelayed(this, STEP_DELAY_MS);
                }
                notifyState(TYPE_DOWNLOAD_UPDATE, cityId);
            }
        };
        running.put(cityId, step);
        handler.postDelayed(step, STEP_DELAY_MS);
    }

    private void cancel(int cityId) {
        Runnable r = running.remove(cityId);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    private void notifyState(int type, int state) {
        if (listener != null) {
            listener.onGetOfflineMapState(type, state);
        }
    }
}
