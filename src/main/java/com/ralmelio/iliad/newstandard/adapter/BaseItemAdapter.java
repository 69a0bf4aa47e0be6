/*
 * An ArrayAdapter already set to the platform's multiple-choice row, starting empty; items are
 * added through ArrayAdapter's add methods.
 */
package com.ralmelio.iliad.newstandard.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** List adapter showing each item's toString() in a row with a check; override getView for other rows. */
public class BaseItemAdapter<T> extends ArrayAdapter<T> {
	public BaseItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_multiple_choice);
	}
}
