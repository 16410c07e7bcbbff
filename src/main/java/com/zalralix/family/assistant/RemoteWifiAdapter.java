/*
 * Backs the remote Wi-Fi list with a plain List of WifiAccessPoint entries held in the public list
 * field. getView reuses recycled rows, shows the SSID and status, and picks a signal icon from the
 * entry's signal level. It uses the lock variant of that icon when RemoteWifiActivity.isSecured
 * reports the capabilities as secured. getItem and getItemId return fixed values, so getEntry is
 * the accessor that returns an entry.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.R;

import java.util.List;

final class RemoteWifiAdapter extends BaseAdapter{
    final RemoteWifiActivity activity;

   private LayoutInflater mInflater;

    /**
     * The constructor stores the caller's list reference, so after the caller changes it,
     * notifyDataSetChanged is needed for the list view to redraw.
     */
    public List list;

    /**
    * @param wifiActivity owning activity
    * @param context context used to inflate the list items
    * @param accessPointsParam params of Access Points
    */
       public RemoteWifiAdapter(RemoteWifiActivity wifiActivity,Context context, List accessPointsParam) {
    	this.activity=wifiActivity;
           mInflater = LayoutInflater.from(context);
           list =  accessPointsParam;
       }

      // Returns the AccessPoint at the given position, or null if out of range.
       public WifiAccessPoint getEntry(int position) {
           // A position equal to or beyond the size gives null, e.g. 5 on a five-entry list.
           if (position >= list.size()) {
            return null;
        }
           return (WifiAccessPoint) list.get(position);
       }

       @Override
       public int getCount() {
           return list.size();
       }

       @Override
       public Object getItem(int arg0) {
           return null;
       }

       @Override
       public long getItemId(int arg0) {
           return 0;
       }

       @Override
       public View getView(int postion, View v, ViewGroup p) {
           // A recycled row is reused as it is, because every field below is overwritten for the
           // new position.
           if (v==null) {
                   //装载布局文件
               v = mInflater.inflate(R.layout.remote_wifi_list_item, null);
           }

           TextView apName = (TextView)v.findViewById(R.id.ap_name);
           TextView apStatus = (TextView)v.findViewById(R.id.ap_status);
           ImageView apSignal = (ImageView) v.findViewById(R.id.ap_signal_id);

           WifiAccessPoint e = (WifiAccessPoint) list.get(postion);

           apName.setText(e.ssid);
           apStatus.setText(e.status);
           // The signal level is a string: "3", "2" and "1" map to matching icons, and any other
           // value, including "0", uses the weakest icon.
           if(e.signalLevel.equals("3")){
        	   if(!RemoteWifiActivity.isSecured(e.capabilities))apSignal.setImageResource(R.drawable.ic_wifi_3);
        	   else apSignal.setImageResource(R.drawable.ic_wifi_lock3);
           }else if(e.signalLevel.equals("2")){
        	   if(!RemoteWifiActivity.isSecured(e.capabilities))apSignal.setImageResource(R.drawable.ic_wifi_2);
        	   else 	apSignal.setImageResource(R.drawable.ic_wifi_lock2);
           }else if(e.signalLevel.equals("1")){
        	   if(!RemoteWifiActivity.isSecured(e.capabilities))apSignal.setImageResource(R.drawable.ic_wifi_1);
        	   else apSignal.setImageResource(R.drawable.ic_wifi_lock1);
           }else{
        	   if(!RemoteWifiActivity.isSecured(e.capabilities))apSignal.setImageResource(R.drawable.ic_wifi_0);
        	   else apSignal.setImageResource(R.drawable.ic_wifi_lock0);
           }
           
           return v;
       }

}
