/*
 * Shows a map view centred on a point taken from the launching intent, or on a fixed coordinate
 * when the extras are absent. It passes the activity's destroy, pause and resume callbacks on to
 * the map view so the map follows the activity lifecycle.
 */
package com.zalralix.family.assistant.map;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.OfflineMapHelper;

public class BaseMapActivity extends BaseActivity {
	
	private MapView mapView = null;		
	private BaiduMap baiduMap;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		
		// Offline map initialisation runs before setContentView inflates the map view.
		OfflineMapHelper.initOfflineMap((FamilyApplication)getApplication());
		setContentView(R.layout.activity_basemap);

		mapView = (MapView) findViewById(R.id.bmapView);		
		Intent intent = getIntent();
		LatLng point;
		// Both extras are required. "y" becomes the latitude argument of LatLng and "x" the
		// longitude, so a caller that passes only one of them gets the default point.
		if (intent.hasExtra("x") && intent.hasExtra("y")) {
			Bundle extras = intent.getExtras();
			//创建经纬度
			point = new LatLng(extras.getDouble("y"), extras.getDouble("x"));
		}else{
			//创建经纬度
			point =	 new LatLng(39.945, 116.404);
		}
		
		//获取地图控制器
		baiduMap = mapView.getMap();
		//设置地图中心点位置
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(point));
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
}
