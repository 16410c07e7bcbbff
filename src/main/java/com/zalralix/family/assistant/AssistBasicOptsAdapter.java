package com.zalralix.family.assistant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.xmpp.XmppManager;

/**
 * 适配器
 * 
 */
final class AssistBasicOptsAdapter extends BaseAdapter {

	final AssistBasicOptsActivity activity;

	public AssistBasicOptsAdapter(AssistBasicOptsActivity host) {

		activity = host;

	}

	private int[] iconResIds = { R.drawable.assist_wifi_disable,
			R.drawable.assist_data_disable, R.drawable.assist_flow_control,
			R.drawable.assist_bluetooth_disable, R.drawable.assist_sound_normal,
			R.drawable.assist_brightness_manual, R.drawable.assist_gps_disable,
			R.drawable.assist_reboot, R.drawable.assist_ecms,
			R.drawable.assist_contact, R.drawable.assist_unlock,
			R.drawable.assist_recover
	};

	private int[] labelResIds = { R.string.wifi, R.string.data,
			R.string.flow_control, R.string.bluetooth, R.string.sound,
			R.string.brightness, R.string.gps, R.string.reboot,
			R.string.edit_ecms, R.string.edit_contacts, R.string.unlock,
			R.string.reset };
	
	
	public final void setIconResource(int pos,int resId){
		if(pos<iconResIds.length)
			iconResIds[pos] = resId;
	}
	
	
	@Override
	public final int getCount() {
		return iconResIds != null && labelResIds != null ? Math.min(
				iconResIds.length, labelResIds.length) : 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		LayoutInflater inflater = LayoutInflater.from(activity.context);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.cmd_gridview_item, null);

			holder = new ViewHolder(activity);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_btn);
			holder.labelView = (TextView) convertView.findViewById(R.id.label);
			holder.itemView = convertView;

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					activity.gridColumnWidth, activity.gridColumnWidth);
			convertView.setLayoutParams(param);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageView.setImageResource(iconResIds[position]);

		int verticalSpace = activity.gridColumnWidth - activity.iconSize;
		int bottomMargin = (int) (verticalSpace * 0.7);
		int topMargin = verticalSpace - bottomMargin;

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();
		imageParams.width = activity.iconSize;
		imageParams.height = activity.iconSize;
		imageParams.topMargin = topMargin;
		imageParams.bottomMargin = bottomMargin;

		holder.imageView.setOnClickListener(new ImageClickListener(this, position));
		holder.itemView.setOnClickListener(new ItemClickListener(this, position));

		holder.labelView.setText(labelResIds[position]);
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) holder.labelView
				.getLayoutParams();
		labelParams.height = bottomMargin;
		holder.labelView.setLayoutParams(labelParams);
		
		if(activity.buddy!=null){
			if(!activity.buddy.enabled || XmppManager.getConnectionState()!=4 || 
					!activity.buddy.online){
				holder.imageView.setEnabled(false);
				holder.itemView.setEnabled(false);
			}else{
				holder.imageView.setEnabled(true);
				holder.itemView.setEnabled(true);
			}
		}
		

		return convertView;
	}
	
}
