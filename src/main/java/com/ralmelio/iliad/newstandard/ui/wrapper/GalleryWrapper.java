/*
 * Maps its value to and from the ImageAdapter's items: setValue rebuilds the items from a
 * comma-joined list of paths, and getValue joins their paths back.
 */
package com.ralmelio.iliad.newstandard.ui.wrapper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.ralmelio.iliad.newstandard.actitvity.ImageMultiSelectActivity.WrappedItem;
import com.ralmelio.iliad.newstandard.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

/** A form input showing pictures (an ImageAdapter); its value is their paths joined by ",". */
public class GalleryWrapper extends Gallery {
	public GalleryWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setValue and getValue cast the adapter to ImageAdapter, so it must not be replaced.
		setAdapter(new ImageAdapter());
	}

	public void setValue(String value) {
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		adapter.getItems().clear();
		if (!TextUtils.isEmpty(value)) {
			// "a.jpg,b.jpg" gives two "img" items. Null or "" gives none, and getValue then
			// returns "". A path that holds a comma would come back as two.
			for (String path : value.split(",")) {
				WrappedItem item = new WrappedItem();
				item.path = path;
				item.type = "img";
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public String getValue() {
		List<String> paths = new ArrayList<String>();
		for (WrappedItem item : ((ImageAdapter) getAdapter()).getItems()) {
			paths.add(item.path);
		}
		return TextUtils.join(",", paths);
	}
}
