/*
 * An EditText with only the constructor that layout inflation calls; the form reads its value
 * straight from its text.
 */
package com.ralmelio.iliad.newstandard.ui.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A form input whose value is its text. */
public class EditTextWrapper extends EditText {
	public EditTextWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
