/*
 * Reads every image in the external media store into a WrappedItem and shows each display name in
 * a multiple-choice list. On OK, the checked list positions are mapped back to those items and
 * returned. mItems and the adapter's names list are filled in the same loop, so a list position is
 * always an index into mItems. WrappedItem crosses the result Intent as JSON text through
 * JsonParcelable, and items compare by file path.
 */
package com.ralmelio.iliad.newstandard.actitvity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.entity.JsonParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images; OK returns the picked ones as the WrappedItem list extra "data".
 */
public class ImageMultiSelectActivity extends Activity {
	/**
	 * Filled in cursor order, in step with names, so list position i is mItems.get(i); the OK
	 * handler depends on this.
	 */
	private final List<WrappedItem> mItems = new ArrayList<WrappedItem>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_multi_select);
		List<String> names = new ArrayList<String>();
		// The loop below reads columns by index 0 to 3, so this projection order must not change.
		// There is no selection or sort: every image comes back, in the provider's order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE },
				null, null, null);
		// The query may return null; the list then stays empty, and OK returns an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WrappedItem item = new WrappedItem();
				item.id = cursor.getLong(0);
				item.path = cursor.getString(1);
				item.description = cursor.getString(2);
				item.type = cursor.getString(3);
				mItems.add(item);
				names.add(item.description);
			}
			cursor.close();
		}
		mListView = (ListView) findViewById(R.id.image_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.image_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<WrappedItem> picked = new ArrayList<WrappedItem>();
				// Positions that were never checked read as false. Example: five items with 1 and
				// 3 checked gives picked = [item 1, item 3], in list order.
				SparseBooleanArray checked = mListView.getCheckedItemPositions();
				for (int i = 0; i < mItems.size(); i++) {
					if (checked.get(i)) {
						picked.add(mItems.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked));
				finish();
			}
		});
	}

	/** An image: its media store id, file path, name and type; equal when the paths are. */
	public static class WrappedItem extends JsonParcelable {
		public static final Creator<WrappedItem> CREATOR = creator(WrappedItem.class);

		public long id;
		public String path;
		public String description;
		public String type;

		@Override
		public boolean equals(Object o) {
			// Equality rests on path alone: two items with different ids but the same path are
			// equal, and hashCode follows the same path.
			return o instanceof WrappedItem && path != null && path.equals(((WrappedItem) o).path);
		}

		@Override
		public int hashCode() {
			return path == null ? 0 : path.hashCode();
		}
	}
}
