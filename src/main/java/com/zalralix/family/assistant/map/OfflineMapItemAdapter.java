/*
 * Builds rows for the offline city list from OfflineCityRecord items, choosing the layout by city
 * type. Types 0 and 2 are downloadable cities, drawn as a sub-item row or a top-level row
 * depending on the record's flag. Type 1 is an expandable row with the download widgets hidden.
 * Any other type, such as the header type 10, becomes a group-header row. Only the display is set
 * here, with no click handling.
 */
package com.zalralix.family.assistant.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalralix.family.R;

import java.util.ArrayList;

public final class OfflineMapItemAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList items;

    public OfflineMapItemAdapter(Context context, ArrayList items) {
        super(context, R.layout.offline_map_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Types 0 and 2 fall through to the city branches below; every other type is decided here.
		if (((OfflineCityRecord) this.items.get(position)).getCityType() != 0 && ((OfflineCityRecord) this.items.get(position)).getCityType() != 2) {
            // Type 1 rows carry child cities, so they show the expand button and hide the download
            // button, size and status.
            if (((OfflineCityRecord) this.items.get(position)).getCityType() == 1) {
                // Inflates the same layout as a downloadable city, then switches its download
                // widgets off.
                rowView = inflater.inflate(R.layout.offline_map_item, parent, false);
                ((TextView) rowView.findViewById(R.id.header)).setText(((OfflineCityRecord) this.items.get(position)).getCityName());
                TextView txtDownload_status = (TextView) rowView.findViewById(R.id.download_status);
                rowView.findViewById(R.id.btn_downloadable).setVisibility(View.GONE);
                rowView.findViewById(R.id.btn_expand).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.map_pack_size).setVisibility(View.GONE);
                txtDownload_status.setVisibility(View.GONE);
            } else {
                // Covers headers built with the title constructor, whose type is 10, and any
                // unrecognised type.
                rowView = inflater.inflate(R.layout.offline_map_group_header_item, parent, false);
                ((TextView) rowView.findViewById(R.id.group_header)).setText(((OfflineCityRecord) this.items.get(position)).getCityName());
            }
        } else if (((OfflineCityRecord) this.items.get(position)).isSubItem()) {
            // Sub-items use their own layout and view ids, which otherwise mirror the top-level
            // city row.
            rowView = inflater.inflate(R.layout.offline_map_subitem, parent, false);
            ((TextView) rowView.findViewById(R.id.subitem_header)).setText(((OfflineCityRecord) this.items.get(position)).getCityName());
            TextView subitem_download_status = (TextView) rowView.findViewById(R.id.subitem_download_status);
            Button btn_downloadable = (Button) rowView.findViewById(R.id.subitem_btn_downloadable);
            // Any non-zero status counts as downloaded: the label reads the downloaded text in
            // brackets and the button gets the false icon, while zero clears the label and shows
            // the true icon.
            if (((OfflineCityRecord) this.items.get(position)).getDownloadStatus() != 0) {
                subitem_download_status.setText(new StringBuilder("(").append(this.context.getResources().getString(R.string.som_btn_downloaded)).append(")").toString());
                btn_downloadable.setBackgroundResource(R.drawable.ic_downloadable_false);
            } else {
                subitem_download_status.setText("");
                btn_downloadable.setBackgroundResource(R.drawable.ic_downloadable_true);
            }
            ((TextView) rowView.findViewById(R.id.subitem_map_pack_size)).setText(((OfflineCityRecord) this.items.get(position)).getSizeText());
        } else {
            // Top-level downloadable city, sized and marked with the same status rule as the
            // sub-item branch on its own view ids.
            rowView = inflater.inflate(R.layout.offline_map_item, parent, false);
            ((TextView) rowView.findViewById(R.id.header)).setText(((OfflineCityRecord) this.items.get(position)).getCityName());
            TextView download_status = (TextView) rowView.findViewById(R.id.download_status);
            Button btnDownloadable = (Button) rowView.findViewById(R.id.btn_downloadable);
            if (((OfflineCityRecord) this.items.get(position)).getDownloadStatus() != 0) {
                download_status.setText(new StringBuilder("(").append(this.context.getResources().getString(R.string.som_btn_downloaded)).append(")").toString());
                btnDownloadable.setBackgroundResource(R.drawable.ic_downloadable_false);
            } else {
                download_status.setText("");
                btnDownloadable.setBackgroundResource(R.drawable.ic_downloadable_true);
            }
            ((TextView) rowView.findViewById(R.id.map_pack_size)).setText(((OfflineCityRecord) this.items.get(position)).getSizeText());
        }
        return rowView;
    }
}
