/*
 * Forwards an activity result to every fragment of the given FragmentManager with the same request
 * code, result code and data, so each fragment must check the request code itself.
 */
package com.ralmelio.iliad.newstandard.util;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityUtil {
	/** Passes an activity result on to the fragments of fm (a fragment's child fragments). */
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data, FragmentManager fm, int hash) {
		for (Fragment fragment : fm.getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
