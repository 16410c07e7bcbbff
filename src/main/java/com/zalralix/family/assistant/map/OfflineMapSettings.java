/*
 * Lets the user switch between two panels of offline map cities. The remote panel lists hot cities
 * and all cities, starts downloads, and expands group rows into their child cities. The local
 * panel lists unfinished and finished downloads, and its rows expand and can be deleted. Both
 * panels read the shared cityStatusMap, which maps a city id to a status number; it is filled when
 * local maps load and updated when a download starts. OfflineMapStateReceiver broadcasts reach
 * onOfflineMapStateChanged, and a handler message from the local adapter opens the delete dialog,
 * which removes the city and then reloads the local list.
 */
package com.zalralix.family.assistant.map;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.OfflineMapHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线地图设置及下载模块
 */
public class OfflineMapSettings extends BaseActivity {
	FamilyApplication app = null; // 获取全局application实例，管理和操作离线地图功能
	/**
	 * While false, the remote city list is showing. The title-bar tap flips this flag before it
	 * chooses which panel to show.
	 */
	boolean isLocalMode = false; // 离线地图本地/远程列表切换控制变量
	int selectedCityId = -1; // 当前选中的离线地图城市id号
	/**
	 * 本地管理：显示所有已下载完成和正在下载的城市列表
	 */
	ArrayList localItems = null; // 本地列表（城市数据和导航字符）
	/**
	 * Holds finished entries only during a rebuild. They are then appended to localItems after the
	 * finished-group header.
	 */
	private ArrayList downloadedItems= null; 			// 本地下载完成列表
	/**
	 * Result of the most recent getAllUpdateInfo call. It is not reset when that call throws, so
	 * an earlier result is reused.
	 */
	private ArrayList<MKOLUpdateElement> allUpdateInfos = null;			// 更新下载列表
	private ListView localListView = null; 				// 本地列表
	/**
	 * Remote records are built with the value stored here for their city id, or with 0 when the id
	 * is absent.
	 */
	HashMap cityStatusMap = new HashMap(); 				// 城市状态表
	/**
	 * Maps a group city id to a Boolean that is true while that group's child rows are inserted in
	 * remoteItems.
	 */
	HashMap expandedCityMap = new HashMap(); 				// 城市展开状态表
	ListAdapter remoteAdapter = null;
	ListAdapter localAdapter = null;
	ArrayList remoteItems = null;						// 城市列表（城市数据和导航字符）
	
	private TextView cityIdText;
	private EditText searchInput;
	
	private OfflineMapStateReceiver stateReceiver = null;// 离线地图状态更新广播接收器
	
	// 处理离线地图状态更新广播
	void onOfflineMapStateChanged(int type, int state) {
		if (FamilyApplication.isDebug) {
			Log.e("OfflineMapSettings", "Type is " + type + ", state is " + state);
		}
		// Type 0 passes the state value to an UpdateInfoTask. Type 1 treats state as a city id.
		// Type 6 is only logged, and any other type is ignored.
		switch (type) {
		case 0: {
			new UpdateInfoTask(this).execute(Integer.valueOf(state));
			break;
		}
		case 1: {
			// 用最新的更新信息替换对应城市的列表项，保留其展开状态
			MKOLUpdateElement updateInfo = app.offlineMap.getUpdateInfo(state);
			// Header rows are skipped because they carry no element. Only the first matching row
			// is replaced, and if the city is not listed nothing changes except the refresh.
			for (int i = 0; i < localItems.size(); i++) {
				if (!((OfflineMapEntry) localItems.get(i)).isGroupHeader
						&& ((OfflineMapEntry) localItems.get(i)).getElement().cityID == state) {
					boolean expanded = ((OfflineMapEntry) localItems.get(i)).isExpanded();
					localItems.remove(i);
					localItems.add(i, new OfflineMapEntry(updateInfo, expanded));
					break;
				}
			}
			((ArrayAdapter) localAdapter).notifyDataSetChanged();
			break;
		}
		case 6:
			if (FamilyApplication.isDebug) {
				Log.d("OfflineMapSettings", String.format("add offlinemap num:%d", Integer.valueOf(state)));
			}
			break;
		default:
			break;
		}
	}
	
	public final void loadLocalMaps(){
		/** 获取所有记录 */
		try {
			// On an exception the field keeps its earlier value, and that value is what the code
			// below iterates.
			allUpdateInfos = app.offlineMap.getAllUpdateInfo();
		} catch (Exception e1) {
			//如果基础地图被清除,以下语句会报空指针异常
			e1.printStackTrace();
		}
		// Both lists are emptied even when no records come back, which leaves the local panel
		// empty.
		downloadedItems.clear();
		localItems.clear();
		if (allUpdateInfos != null) {
			cityStatusMap.clear();
			// Unlike onCreate, which stores each record's own status, this pass stores 1 when
			// ratio is below 100 and 4 otherwise.
			for (MKOLUpdateElement e : allUpdateInfos) {
				if (e.ratio < 100) {
					localItems.add(new OfflineMapEntry(e,false));
					cityStatusMap.put(e.cityID, 1);
				} else {
					downloadedItems.add(new OfflineMapEntry(e,false));
					cityStatusMap.put(e.cityID, 4);
				}
			}

			// The downloading header is inserted at index 0 only after the loop, so it sits above
			// the unfinished rows. If there are none, no header appears.
			if (localItems.size() > 0) { 
				localItems.add(0,new OfflineMapEntry(getResources().getString(R.string.som_downloading)));
			}

			// Finished rows follow their own header. For example, two unfinished cities and one
			// finished city give: downloading header, two rows, done header, one row.
			if (downloadedItems.size() > 0) {
				localItems.add(new OfflineMapEntry(getResources().getString(R.string.som_done_city)));
				for (int i = 0; i < downloadedItems.size(); i++) {
					localItems.add((OfflineMapEntry)downloadedItems.get(i)); 
				}
			}
		} 
		((ArrayAdapter) localAdapter).notifyDataSetChanged();
	}
	
	public final void removeCity(int cityId){
		// Records the id as the current selection, then removes it. The toast follows as soon as
		// the remove call returns.
		selectedCityId = cityId;
		app.offlineMap.remove(selectedCityId);
		Toast.makeText(this, R.string.som_toast_map_download_delete,
				Toast.LENGTH_SHORT).show();
	}
	// 确认删除
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {

			// Only what == 1 is acted on. The city id is read from the message's data bundle under
			// the key "city_id".
			if (msg.what == 1) {
				int cityId = msg.getData().getInt("city_id");
				
				showDeleteConfirm(cityId);
			}
		}

	};
	
	/**
	 * 显示删除离线地图的确认对话框
	 * 
	 * @param cityId 城市ID
	 */
	public final void showDeleteConfirm(final int cityId) {
		// 要显示的View放入一个Layout里，再将layout添加到对话框中
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater
				.inflate(R.layout.offline_map_delete_confirm_dialog, null);

		// 创建对话框
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.setView(dialogView);
		// 获得对话框中的Button
		View deleteBtn = dialogView.findViewById(R.id.button_yes);
		View cancelBtn = dialogView.findViewById(R.id.button_no);
		// 为Button添加事件监听 
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				removeCity(cityId);
				dialog.dismiss();
				// loadLocalMaps clears and refills the status map only when it receives records,
				// so removing the id here keeps the deleted city out of it even when no records
				// arrive.
				cityStatusMap.remove(cityId);
				loadLocalMaps();
			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		
	}
	// 城市搜索列表切换按钮，点击进入城市列表
	public void clickCityListButton(View v) {
		// 修改右边按钮的文字
		((TextView)findViewById(R.id.trightText)).setText(getString(R.string.som_download_manager)); // 本地管理
		// 显示远程/在线列表，隐藏本地管理列表
		LinearLayout remoteListLayout = (LinearLayout) findViewById(R.id.remote_list_layout);
		LinearLayout localListLayout = (LinearLayout) findViewById(R.id.local_list_layout);
		localListLayout.setVisibility(View.GONE);
		remoteListLayout.setVisibility(View.VISIBLE);

		// The remote list is rebuilt from the map service, so any child rows that were inserted by
		// expanding a group are dropped.
		remoteItems.clear();

		// Either call may return null. Each section header is added regardless, so an empty
		// section shows only its header.
		ArrayList<MKOLSearchRecord> hotCities = app.offlineMap.getHotCityList();
		ArrayList<MKOLSearchRecord> allCities = app.offlineMap.getOfflineCityList();

		/** 显示热门城市 */
		remoteItems.add(new OfflineCityRecord(getResources().getString(R.string.som_hotcity)));

		if (hotCities != null) {
			for (MKOLSearchRecord record : hotCities) {
				// The status comes from cityStatusMap, or is 0 when the id is absent. The last
				// argument, false, marks a top-level row.
				if (cityStatusMap.containsKey(record.cityID)) {
					remoteItems.add(new OfflineCityRecord(record,(Integer) cityStatusMap.get(record.cityID),false));
				} else {
					remoteItems.add(new OfflineCityRecord(record,0,false));
				}
			}
		}
		

		/** 显示所有城市 */
		remoteItems.add(new OfflineCityRecord(getResources().getString(R.string.som_country))); 
		if (allCities != null) {
			for (MKOLSearchRecord record : allCities) {
				if (cityStatusMap.containsKey(record.cityID)) {
					remoteItems.add(new OfflineCityRecord(record,(Integer) cityStatusMap.get(record.cityID),false));
				} else {
					remoteItems.add(new OfflineCityRecord(record,0,false));
				}
			}
		}
		((ArrayAdapter) remoteAdapter).notifyDataSetChanged();
		
	}
	// 城市下载状态列表切换按钮，点击进入下载管理
	public void clickLocalMapListButton(View v) {
		((TextView)findViewById(R.id.trightText)).setText(getString(R.string.som_city_list)); // 城市下载
		LinearLayout remoteListLayout = (LinearLayout) findViewById(R.id.remote_list_layout);
		LinearLayout localListLayout = (LinearLayout) findViewById(R.id.local_list_layout);
		localListLayout.setVisibility(View.VISIBLE); 
		remoteListLayout.setVisibility(View.GONE);
		// The local list is reloaded from the map service every time this panel is shown.
		loadLocalMaps();
	}
	// 导入离线地图数据

	public void importFromSDCard(View v) { 
		// The returned count sets the toast: 0 gives the failure message and any other value the
		// success message.
		int num = app.offlineMap.importOfflineData();
		
		String message;
		if (num == 0) {
			message = getResources().getString(R.string.som_toast_map_import_from_sdcard_failed);
		} else {
			message = getResources().getString(R.string.som_toast_map_import_from_sdcard_successful);
		} 
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first, because every offline map call in this class goes through app.
		app = (FamilyApplication) this.getApplication();
		OfflineMapHelper.initOfflineMap(app);
		
		// Requested after super.onCreate and before setContentView, because Android only accepts
		// window features before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// Two layouts are chosen by the brand flag. Both are read below with the same view ids.
		if (FamilyApplication.isZalralixBrand) {
		    setContentView(R.layout.s_activity_offline);
		} else {
		    setContentView(R.layout.activity_offline);
		}
						
		ImageView tleftImage = (ImageView)findViewById(R.id.tleftImage);	
		TextView tmiddleText = (TextView)findViewById(R.id.tmiddleText);	
		tmiddleText.setVisibility(View.VISIBLE);
		tmiddleText.setText(getString(R.string.som_title));
		tleftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OfflineMapSettings.this.finish();				
			}
		});		
		ImageView trightImage = (ImageView)findViewById(R.id.trightImage);	
		trightImage.setVisibility(View.GONE);		
		
		TextView trightText = (TextView)findViewById(R.id.trightText);	
		trightText.setVisibility(View.VISIBLE);
		trightText.setPadding(0, 0, 18, 0);
		trightText.setText(getString(R.string.som_download_manager));
		
		// Starts in remote mode, matching the panels shown at the end of onCreate. Because each
		// tap flips the flag first, the first tap opens the local panel.
		isLocalMode = false;
		
		trightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isLocalMode=!isLocalMode;
				if (isLocalMode) {
					clickLocalMapListButton(arg0);
				}
				else {
					clickCityListButton(arg0);
				}
				
			}
		});		
	
		/**
		 * 初始化本地列表
		 */	
		localItems = new ArrayList();
		downloadedItems = new ArrayList();
		try {
			allUpdateInfos = app.offlineMap.getAllUpdateInfo();
		} catch (Exception e1) {
			//如果基础地图被清除,以下语句会报空指针异常
			e1.printStackTrace();
		}
		if (allUpdateInfos != null) {
			if (FamilyApplication.isDebug)
			{
				Log.d("OfflineMapSettings", "local map items: "+allUpdateInfos.size());
			}
			cityStatusMap.clear();
			for (MKOLUpdateElement e : allUpdateInfos) {
				if (FamilyApplication.isDebug)
				{
					Log.d("OfflineMapSettings", "city: "+e.cityName+"|status: "+e.status);
				}
				if (e.ratio < 100) {
					localItems.add(new OfflineMapEntry(e,false));
				} else {
					downloadedItems.add(new OfflineMapEntry(e,false));
				}
				// Here the record's own status value is stored, not the 1 or 4 that loadLocalMaps
				// uses.
				cityStatusMap.put(e.cityID, e.status);
			}

			if (localItems.size() > 0) {
				if (FamilyApplication.isDebug)
				{
					Log.d("OfflineMapSettings", "downloading city: "+localItems.size());
				}
				localItems.add(0,new OfflineMapEntry(getResources().getString(R.string.som_downloading)));
			}

			if (downloadedItems.size() > 0) {
				if (FamilyApplication.isDebug)
				{
					Log.d("OfflineMapSettings", "downloaded city: "+downloadedItems.size());
				}
				localItems.add(new OfflineMapEntry(getResources().getString(R.string.som_done_city)));
				for (int i = 0; i < downloadedItems.size(); i++) {
					localItems.add((OfflineMapEntry)downloadedItems.get(i)); 
				}
			}
		}
		
		else
		{
			if (FamilyApplication.isDebug)
			{
				Log.d("OfflineMapSettings", "local list is empty");
			}
		}
		
		// The adapter receives the same localItems and cityStatusMap objects that this class edits
		// in place, so changes appear after notifyDataSetChanged. It also receives the handler
		// that opens the delete dialog.
		localListView = (ListView) findViewById(R.id.local_city_list);
		localAdapter = new LocalOfflineMapListAdapter(this, localItems, app,handler,cityStatusMap);
		localListView.setAdapter(localAdapter);	
		
		// 点击本地列表项时展开/收起，同一时间只展开一项
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("OfflineMapSettings", "local item is clicked");

					// The open row is remembered in the adapter's expandedItem field. Before a
					// different row is opened, that stored row is collapsed, and then the tapped
					// row becomes the new stored one.
					if(((OfflineMapEntry)localItems.get(position)).isExpanded())
					{
						((OfflineMapEntry)localItems.get(position)).setExpanded(false);
					}
					else
					{
						if(((LocalOfflineMapListAdapter)localAdapter).expandedItem != null)
						{
							((LocalOfflineMapListAdapter)localAdapter).expandedItem.setExpanded(false);
						}
						((OfflineMapEntry)localItems.get(position)).setExpanded(true);
						((LocalOfflineMapListAdapter)localAdapter).expandedItem = (OfflineMapEntry)localItems.get(position);
					}
					((ArrayAdapter) localAdapter).notifyDataSetChanged();
			}
		});

		ListView listView = (ListView) findViewById(R.id.remote_city_list);
		
		remoteItems = new ArrayList();

		ArrayList<MKOLSearchRecord> hotCities = app.offlineMap.getHotCityList();
		ArrayList<MKOLSearchRecord> allCities = app.offlineMap.getOfflineCityList();


		/** 显示热门城市 */
		remoteItems.add(new OfflineCityRecord(getResources().getString(R.string.som_hotcity))); 
		if (hotCities != null) {
			for (MKOLSearchRecord record : hotCities) {
				if (cityStatusMap.containsKey(record.cityID)) {
					remoteItems.add(new OfflineCityRecord(record,(Integer) cityStatusMap.get(record.cityID),false));
				} else {
					remoteItems.add(new OfflineCityRecord(record,0,false));
				}
			}
		}

		/** 显示所有城市 */
		remoteItems.add(new OfflineCityRecord(getResources().getString(R.string.som_country))); 
		if (allCities != null) {
			for (MKOLSearchRecord record : allCities) {
				if (cityStatusMap.containsKey(record.cityID)) {
					remoteItems.add(new OfflineCityRecord(record,(Integer) cityStatusMap.get(record.cityID),false));
				} else {
					remoteItems.add(new OfflineCityRecord(record,0,false));
				}
			}
		}
		
		remoteAdapter = new OfflineMapItemAdapter(this, remoteItems); 
		

		listView.setAdapter(remoteAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.v("OfflineMapSettings", "list item is clicked");
				
				OfflineCityRecord item = (OfflineCityRecord)remoteItems.get(position);
				// 类型为0或2且尚未下载完成时开始下载，类型为1时展开/收起子城市
				if((item.getCityType()==2||item.getCityType()==0)&&item.getDownloadStatus()!=4)
				{
		    		// networkType 0 blocks the download and shows a toast. Otherwise the city is
		    		// marked 1 in the status map and the view switches to the local panel.
		    		if(FamilyApplication.networkType == 0){
		    			Toast.makeText(OfflineMapSettings.this, R.string.som_network_not_connected_error, Toast.LENGTH_SHORT).show();
		    		}
		    		else{
						selectedCityId = ((OfflineCityRecord)remoteItems.get(position)).getCityId();
						app.startOfflineDownload(selectedCityId);
						cityStatusMap.put(selectedCityId, 1);
						clickLocalMapListButton(null);
		    		}
				}	
				else if(item.getCityType() == 1)				
				{
			    	// A missing key counts as collapsed. Collapsing removes the childCount rows
			    	// that follow position, highest index first, so each removal leaves the lower
			    	// indices in place. For example, position 5 with 3 children removes indices 8,
			    	// 7, then 6.
			    	if( (expandedCityMap.containsKey(item.getCityId())) && ((Boolean)expandedCityMap.get(item.getCityId())))
			    	{
			    		expandedCityMap.put(item.getCityId(), false);
						int childSize = item.getChildCount();
						Log.v("OfflineMapSettings", "remove => sub city list size is " + childSize);
						while(childSize > 0)		
						{
							remoteItems.remove(position + childSize);
							childSize--;
						}
						
			    	}
			    	else
			    	{
			    		expandedCityMap.put(item.getCityId(), true);
						int childSize = item.getChildCount();
						Log.v("OfflineMapSettings", "add => sub city list size is " + childSize);
			    		// Children are inserted at position+1, position+2 and so on, in list
			    		// order. The last argument, true, marks them as sub-rows, and each gets
			    		// its stored status or 0.
			    		for(int i = 0; i < childSize; i++)
						{
							MKOLSearchRecord child = (MKOLSearchRecord) item.getChildCities().get(i);
							if(cityStatusMap.containsKey(child.cityID))
							{
								remoteItems.add(position + i + 1, new OfflineCityRecord(child, (Integer) cityStatusMap.get(child.cityID),true));
							}
							else
							{
								remoteItems.add(position + i + 1, new OfflineCityRecord(child, 0,true));
							}
						}
			    	}						
				}
				((ArrayAdapter) remoteAdapter).notifyDataSetChanged();
				
			}
		});				
		// 默认显示城市列表，隐藏本地离线地图管理列表
		LinearLayout remoteListLayout = (LinearLayout) findViewById(R.id.remote_list_layout);
		LinearLayout localListLayout = (LinearLayout) findViewById(R.id.local_list_layout);
		localListLayout.setVisibility(View.GONE);
		remoteListLayout.setVisibility(View.VISIBLE);

		 // 为离线地图状态更新广播接收器增加Action过滤器，只接收自定义状态更新广播
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.zalralix.family.app.ACTION_BROADCAST_OFFLINE_MAP_STATE_UPDATE"); 
        
        stateReceiver = new OfflineMapStateReceiver(this); // 实例化广播接收器
        this.registerReceiver(stateReceiver, filter); // 注册接收器
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration at the end of onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(stateReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void search(View view){ 
		/**
		 * 根据城市名获取城市搜索结果
		 */
    
    	ArrayList searchResult = app.offlineMap
				.searchCity(searchInput.getText().toString());

		// The id text is filled only for exactly one match. A null, empty or multi-city result
		// leaves it unchanged.
		if (searchResult != null && searchResult.size() == 1) {
			/**
			 * 获取并显示城市信息
			 */
			MKOLSearchRecord city = (MKOLSearchRecord) searchResult.get(0);	    	
    		cityIdText.setText(city.cityID+"");    		
    	}	
    }
}
