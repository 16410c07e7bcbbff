package com.zalralix.family.simple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.xmpp.Buddy;

import java.util.List;

final class MultiSelectContactAdapter extends ArrayAdapter {
	
	final SContactsMultiSlectActivity activity;
	
	public MultiSelectContactAdapter(SContactsMultiSlectActivity slectActivity, Context context,
			List objects) {
		super(context, R.layout.s_multi_select_contact_item, objects);
		activity=slectActivity;
	}

	@Override
	public long getItemId(int positon){
		// a buddy keeps its id when the list is sorted anew, so its check moves with it
		return positon < getCount() ? ((Buddy) getItem(positon)).userId.hashCode() : -1;
	}

	final Buddy getBuddy(long id){
		for(int i=0;i<getCount();i++){
			if(getItemId(i)==id){
				return (Buddy)getItem(i);
			}
		}
		return null;
	}
	
	@Override
	public boolean hasStableIds(){
		return true;
	}
	
	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		View view;
		MultiSelectViewHolder holder;
		 if(convertView==null){
			view=activity.inflater.inflate(R.layout.s_multi_select_contact_item,null);
			holder=new MultiSelectViewHolder(activity);
			holder.nameNumber=(TextView)view.findViewById(R.id.name_number);
			holder.photo=(ImageView)view.findViewById(R.id.contact_photo);
			holder.checkBox=(ImageView)view. findViewById(R.id.checkBox);
			view.setTag(holder);
		 }else{
			 view = convertView;
			 holder=(MultiSelectViewHolder) view.getTag();
		 }
		 Buddy contact = ((Buddy)this.getItem(position));
		 holder.nameNumber.setText(contact.getDisplayName());	
		 holder.photo.setImageBitmap(contact.getBigAvatar());

		 boolean isChecked= activity.gridView.isItemChecked(position);
		 if(isChecked){
			  holder.checkBox.setImageResource(R.drawable.s_checkbox_checked);
		 }else{
			  holder.checkBox.setImageResource(R.drawable.s_checkbox_unchecked);
		 }
		return view;
	}

}
