/*
 * Creates the application's offline-map object once and then starts its setup; later calls find
 * the field set and do nothing.
 */
package com.zalralix.family.account;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.zalralix.family.FamilyApplication;

/**
 * 百度离线地图辅助类
 */
public final class OfflineMapHelper {
	/**
	 * 初始化离线地图信息辅助功能
	 * 
	 * @param familyApplication
	 */
	public static void initOfflineMap(FamilyApplication familyApplication) {

		if (null == familyApplication.offlineMap) {
			familyApplication.offlineMap = new MKOfflineMap();
			familyApplication.initOfflineMapInService();
		}
	}
}
