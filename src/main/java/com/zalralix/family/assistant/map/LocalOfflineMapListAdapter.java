/*
 * Renders the locally stored offline map list. Each OfflineMapEntry becomes either a group-header
 * row or a city row showing the name, package size, progress and action buttons. City rows act on
 * shared state handed in by the owner. Start, pause and upgrade calls go to the FamilyApplication,
 * and started downloads are recorded in the shared downloadingMap. Deletion is sent back as a
 * Handler message rather than done here. Expansion state lives on the entries, and each click that
 * changes it or a download state calls notifyDataSetChanged so getView redraws the rows from that
 * state.
 */
package com.zalralix.family.assistant.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalOfflineMapListAdapter extends ArrayAdapter {
    /**
     * Application object whose offline-download methods and offlineMap the row buttons call.
     */
    FamilyApplication app = null;
    /**
     * Shared with the owner; a city id is mapped to 1 when a download is started from this list.
     */
    HashMap downloadingMap = null;
    final Context context;
    /**
     * Same list object given to the superclass; count and items are read from it directly, so the
     * owner can change it in place and then notify.
     */
    private final ArrayList items;
    /**
     * Receives delete requests as what = 1, with the city id under "city_id".
     */
    Handler handler;
    /**
     * The entry this adapter last expanded, so opening another row can collapse it first.
     */
    protected OfflineMapEntry expandedItem;

    public LocalOfflineMapListAdapter(Context context, ArrayList items, FamilyApplication app, Handler handler, HashMap downloadingMap) {
        super(context, R.layout.offline_localmap_list, items);
        this.context = context;
        this.items = items;
        this.app = app;
        this.handler = handler;
        this.downloadingMap = downloadingMap;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String sizeText;
        final Button expandImg;
        View.OnClickListener expandOnClickListener;
        // Group headers carry only a title and no MKOLUpdateElement, so they must take the header
        // branch before getElement is touched.
        if (!((OfflineMapEntry) this.items.get(position)).isGroupHeader) {
            final OfflineMapEntry entry = (OfflineMapEntry) this.items.get(position);
            rowView = inflater.inflate(R.layout.offline_localmap_list, parent, false);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
            int size = entry.getElement().serversize;
            String str = "  (";
            // Sizes under 1 MiB are shown in whole kilobytes by integer division, and larger ones
            // in megabytes with one decimal: 524288 gives "512K" and 3145728 gives "3.0M".
            if (size < 1048576) {
                sizeText = String.format("%dK", new Object[]{Integer.valueOf(size / 1024)});
            } else {
                sizeText = String.format("%.1fM", new Object[]{Double.valueOf(((double) size) / 1048576.0d)});
            }
            txtTitle.setText(new StringBuilder(String.valueOf(entry.getCityName())).append(str).append(sizeText).append(")").toString());
            if (FamilyApplication.isDebug) {
                Log.e("LocalOfflineMapListAdapter", new StringBuilder("city is ").append(entry.getCityName()).append("| status is ").append(entry.getElement().status).toString());
            }
            LinearLayout expand_actions = (LinearLayout) rowView.findViewById(R.id.expanded_actions);
            // Visibility follows the entry's flag each time the row is built, which is how a
            // redraw shows the toggle.
            if (entry.isExpanded()) {
                expand_actions.setVisibility(View.VISIBLE);
            } else {
                expand_actions.setVisibility(View.GONE);
            }
            Button expand_button = (Button) rowView.findViewById(R.id.expand_button);
            TextView ratio = (TextView) rowView.findViewById(R.id.ratio);
            Button upgrade = (Button) rowView.findViewById(R.id.upgrade);
            Button btn_delete = (Button) rowView.findViewById(R.id.btn_delete);
            Button btn_open_map = (Button) rowView.findViewById(R.id.btn_open_map);
            // Below 100 percent the package is unfinished, so progress text replaces the expand
            // button and the single button toggles between pause and start.
            if (entry.getElement().ratio < 100) {
                expand_button.setVisibility(View.GONE);
                ratio.setVisibility(View.VISIBLE);
                upgrade.setEnabled(true);
                // Status 1 is treated as an active download, so the button offers pause; any other
                // status offers start.
                if (entry.getStatus() == 1) {
                    upgrade.setText(R.string.som_btn_pause_download);
                } else {
                    upgrade.setText(R.string.som_btn_start_download);
                }
                upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (entry.getStatus() == 1) {
                        	if (FamilyApplication.isDebug){
                        		Log.d("LocalOfflineMapListAdapter", "Pause Downloading");
                            }
                            app.pauseOfflineDownload(entry.getCityId());
                        } else if (FamilyApplication.networkType == 0) {
                            Toast.makeText(context, R.string.som_network_not_connected_error, Toast.LENGTH_SHORT).show();
                        } else {
                            if (FamilyApplication.isDebug){
                            	Log.d("LocalOfflineMapListAdapter", "Start Downloading");
                            }
                            app.startOfflineDownload(entry.getCityId());
                            // Recorded after the start call so the owner can see which cities were
                            // started from this screen.
                            LocalOfflineMapListAdapter.this.downloadingMap.put(Integer.valueOf(entry.getCityId()), Integer.valueOf(1));
                        }
                        // Runs on every path, including the toast case, so the label re-reads the
                        // entry status.
                        notifyDataSetChanged();
                    }
                });
            } else {
                // A finished package shows the expand button in place of progress. Upgrade is
                // enabled only when the element reports an update, and that label is shown in red.
                expand_button.setVisibility(View.VISIBLE);
                ratio.setVisibility(View.GONE);
                upgrade.setText(R.string.som_btn_upgrade_map);
                if (entry.getElement().update) {
                    upgrade.setEnabled(true);
                    expand_button.setText(R.string.som_text_map_update_available);
                    expand_button.setTextColor(this.context.getResources().getColor(R.color.red));
                } else {
                    upgrade.setEnabled(false);
                    expand_button.setText(R.string.som_btn_downloaded);
                    expand_button.setTextColor(this.context.getResources().getColor(R.color.black));
                }
                upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (FamilyApplication.networkType == 0) {
                        	Toast.makeText(context, R.string.som_network_not_connected_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // The existing package for the city id is removed before a new
                            // download of the same id is started.
                            app.offlineMap.remove(entry.getCityId());
                            app.startOfflineDownload(entry.getCityId());
                        }
                    }
                });
            }
            ((TextView) rowView.findViewById(R.id.ratio)).setText(new StringBuilder(String.valueOf(entry.getElement().ratio)).append("%").toString());
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Deletion is left to the handler's owner, which receives what = 1 and the
                    // city id taken from the element.
                    Message mes = handler.obtainMessage();
                    mes.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("city_id", entry.getElement().cityID);
                    mes.setData(bundle);
                    handler.sendMessage(mes);
                }
            });
            btn_open_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                	Intent intent = new Intent();
                    // Longitude is passed as "x" and latitude as "y".
                    intent.putExtra("x", entry.getElement().geoPt.longitude);
                    intent.putExtra("y", entry.getElement().geoPt.latitude);
                    intent.setClass(LocalOfflineMapListAdapter.this.context, BaseMapActivity.class);
                    LocalOfflineMapListAdapter.this.context.startActivity(intent);
                }
            });
            expandImg = (Button) rowView.findViewById(R.id.expand_img);
            // Shared by the ratio text, the expand button and the expand image, so any of them
            // toggles the row.
            expandOnClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (entry.isExpanded()) {
                        entry.setExpanded(false);
                    } else {
                        // Collapsing the previous entry keeps at most one row open through this
                        // listener; the new entry then becomes expandedItem.
                        if (expandedItem != null) {
                            expandedItem.setExpanded(false);
                        }
                        entry.setExpanded(true);
                        expandedItem = entry;
                    }
                    notifyDataSetChanged();
                }
            };
            ratio.setOnClickListener(expandOnClickListener);
            expand_button.setOnClickListener(expandOnClickListener);
            expandImg.setOnClickListener(expandOnClickListener);
        } else {
            rowView = inflater.inflate(R.layout.offline_map_group_header_item, parent, false);
            ((TextView) rowView.findViewById(R.id.group_header)).setText(((OfflineMapEntry) this.items.get(position)).getTitle());
        }
        return rowView;
    }
}
