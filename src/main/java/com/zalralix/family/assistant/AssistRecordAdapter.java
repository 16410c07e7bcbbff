/*
 * Binds rows of an assistant record cursor to list items, showing a name or number, an action
 * label, a date section header and a time. Columns are read by index, so the cursor must keep
 * number at 1, action at 2, date at 4, read flag at 5 and name at 6. The owning activity formats
 * the date and the action label.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zalralix.family.R;

final class AssistRecordAdapter extends CursorAdapter {

    final AssistRecordsActivity activity;

    public AssistRecordAdapter(AssistRecordsActivity activity, Context context, Cursor c) {
    	// Both flags make the adapter watch the cursor and requery it when its content changes, so
    	// the list refreshes without the activity reloading it.
    	super(context, c, CursorAdapter.FLAG_AUTO_REQUERY | CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    	this.activity=activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	AssistRecordsActivity.logDebug("bindView");
        String number = cursor.getString(1);
        final int  action = cursor. getInt(2);
        final long date = cursor. getLong(4); 
        final int  read = cursor. getInt(5);
        final String  ename = cursor.getString(6);
        
        final String dateString = activity.getSectionHeader(date);
        final String time = AssistRecordsActivity.formatTime(date);
        
        // Get the views
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView actionView = (TextView) view.findViewById(R.id.event);
        // TextUtils.isEmpty covers both null and empty, so a record with no stored name shows the
        // raw number.
        if(TextUtils.isEmpty(ename)){
        	name.setText(number);
        }else{
        	name.setText(ename);
        }
        actionView.setText(activity.getActionLabel(action));
        ((TextView) view.findViewById(R.id.date)).setText(dateString);
        ((TextView) view.findViewById(R.id.time)).setText(time);
        // A read value of 0 shows the name in red; any other value, not only 1, shows it in gray.
        if(read==0){
        	name.setTextColor(activity.context.getResources().getColor(R.color.cd1_primary_red));
        }else{
        	name.setTextColor(activity.context.getResources().getColor(R.color.cd1_subsidiary_gray_1));
        }

    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 LayoutInflater inflater = LayoutInflater.from(context);
	        View view = inflater.inflate(R.layout.assist_record_item, null);
		return view;
	}

}
