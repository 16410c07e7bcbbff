package com.zalralix.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.xmpp.Buddy;

import java.util.List;

final class ShareAdapter extends ArrayAdapter<Buddy> {

    final ShareActivity activity;
    
    public ShareAdapter(ShareActivity shareActivity,Context context, List<Buddy> objects) {
        super(context, R.layout.share_activity_item, objects);
        activity = shareActivity;
    }
    
    @Override
    public final View getView(int pos, View view, ViewGroup parent) {
        activity.logDebug("getView position=" + pos);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.share_activity_item, null);
        }
        Buddy buddy = getItem(pos);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        ImageView statusIconView = (ImageView) view.findViewById(R.id.statusIcon);
        nameView.setText(buddy.getDisplayName());
        if(buddy.online){
            statusIconView.setImageResource(R.drawable.online);
        }
        else{
            statusIconView.setImageResource(R.drawable.offline);
        }
        return view;
    }
}
