/*
 * Backs a photo grid that shows local image files as square thumbnails, three per row, and keeps a
 * per-photo selection flag. setPhotos replaces the whole list and refreshes the grid. getView
 * either inflates a new cell or reuses a recycled one through its ViewHolder tag, sizes the
 * thumbnail, loads the file and shows the photo's selected state. toggleSelection and the
 * selection queries read and write the `selected` field stored on each GalleryImage, so selection
 * survives cell recycling.
 */
package com.zalralix.family.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalralix.cache.CacheInitializer;
import com.zalralix.family.R;

import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {

	// 图片对象集合
	private ArrayList<GalleryImage> items = new ArrayList<GalleryImage>();

	// 布局填充器
	private LayoutInflater inflater;

	// 是否是选择模式
	private boolean multiSelect;

	private Context context;

	private boolean useAltLayout;
	ImageLoader imageLoader;

	int itemSize;

	public GalleryAdapter(Context context, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.imageLoader = imageLoader;
		this.useAltLayout = false;

		float itemMargins =  this.context.getResources().getDimensionPixelOffset(R.dimen.custom_gallery_spacing) * 2
				+ this.context.getResources().getDimensionPixelOffset(R.dimen.custom_gallery_margin) * 2;
		// The int cast happens before the division, so this is integer division. Example: a 1080
		// px screen with 40 px of margins gives (int)1040 / 3 = 346 px per cell.
		this.itemSize = (int) ((float) CacheInitializer.screenWidth - itemMargins) / 3;
	}

	public final GalleryImage getPhoto(int point) {
		return items.get(point);
	}

	/**
	 * Returns a new list holding the selected photos in grid order; the list is empty when nothing
	 * is selected.
	 */
	public final ArrayList getSelectedPhotos() {
		ArrayList photos = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected == true) {
				photos.add(items.get(i));
			}
		}
		return photos;
	}

	// Toggle selected state of an image
	public final void toggleSelection(View gridCell, int point) {
		if (items.get(point).selected == true) {
			items.get(point).selected = false;
		} else {
			items.get(point).selected = true;
		}

		ViewHolder holder = (ViewHolder) gridCell.getTag();
		holder.selectedMark.setSelected(items.get(point).selected);
	}

	// Replace the list of photos
	public final void setPhotos(ArrayList photoList) {
		// Clear items array and add new items
		// to refresh the grid view
		try {
			// If photoList is null, addAll throws after clear, so the grid ends up empty;
			// notifyDataSetChanged still runs.
			items.clear();
			items.addAll(photoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public final void setMultiSelect(boolean status) {
		multiSelect = status;
	}

	public final boolean hasSelectedPath(String path) {
		boolean result = false;

		// Returns true only when a selected item's path equals the given one exactly; a null path
		// gives false.
		if ((path != null) && (path != "")) {
			if (!items.isEmpty()) {
				for (int i = 0; i < items.size(); i++) {
					if ((items.get(i).selected == true)
							&& (path.equals(items.get(i).path))) {
						return true;
					}
				}
			}
		}

		return result;
	}

	// 是否被选中
	public final boolean isSelected(int point) {
		return items.get(point).selected;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return getPhoto(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(final int position, View gridCell, final ViewGroup parent) {

		View gridView = gridCell;
		final ViewHolder holder;

		// multiSelect and useAltLayout are read only when a cell is inflated, so recycled cells
		// keep the layout and mark visibility they were built with.
		if (gridCell == null) {

			if (useAltLayout) {
				// 备用item布局
				gridView = inflater.inflate(R.layout.custom_gallery_item_c1, null);
			} else {
				// 正常item布局
				gridView = inflater.inflate(R.layout.custom_gallery_item, null);
			}

			holder = new ViewHolder(this);

			holder.thumbnail = (ImageView) gridView.findViewById(R.id.imgQueue);
			holder.selectedMark = (ImageView) gridView.findViewById(R.id.imgQueueMultiSelected);

			if (multiSelect) {
				holder.selectedMark.setVisibility(View.VISIBLE);
			}

			gridView.setTag(holder);
		} else {
			holder = (ViewHolder) gridView.getTag();
		}

		holder.thumbnail.setTag(position);

		ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
		// Forces every thumbnail to the same square size computed in the constructor.
		params.height = itemSize;
		params.width = itemSize;
		holder.thumbnail.setLayoutParams(params);

		try {
			imageLoader.displayImage("file://" + items.get(position).path, holder.thumbnail, new SimpleImageLoadingListener() {
				@Override
				public final void onLoadingStarted(String s, View v) {
					// Shows a placeholder as loading starts, so a recycled cell does not show the
					// previous photo.
					holder.thumbnail.setImageResource(R.drawable.no_media);
					super.onLoadingStarted(s, v);
				}
			});
			// This is set on every bind because a recycled cell still carries the mark state of
			// its last photo.
			holder.selectedMark.setSelected(items.get(position).selected);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gridView;
	}
}
