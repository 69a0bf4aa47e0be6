/*
 * Keeps an ordered list of WrappedItems and shows each as a square, centre-cropped thumbnail
 * decoded from its file path, sized for a Gallery. Items arrive through add or by editing the list
 * getItems returns; either way the view changes only after notifyDataSetChanged.
 */
package com.ralmelio.iliad.newstandard.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralmelio.iliad.newstandard.actitvity.ImageMultiSelectActivity.WrappedItem;

import java.util.ArrayList;
import java.util.List;

/** Shows the pictures of its items. */
public class ImageAdapter extends BaseAdapter {
	private final List<WrappedItem> mItems = new ArrayList<WrappedItem>();

	public void add(WrappedItem item) {
		mItems.add(item);
	}

	/** The adapter's own list: changes show after notifyDataSetChanged(). */
	public List<WrappedItem> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public WrappedItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the media store id; an item built without one reports 0.
		return mItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(parent.getContext());
			// 80 density-independent pixels: at density 2.0 this is 160 px square.
			int size = (int) (80 * parent.getResources().getDisplayMetrics().density);
			view.setLayoutParams(new Gallery.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps one pixel in four each way, so a 4000x3000 image decodes to 1000x750. The file is
		// decoded again on every getView, even for a recycled view.
		options.inSampleSize = 4;
		// decodeFile returns null for a missing or unreadable file, which leaves the view blank.
		view.setImageBitmap(BitmapFactory.decodeFile(mItems.get(position).path, options));
		return view;
	}
}
