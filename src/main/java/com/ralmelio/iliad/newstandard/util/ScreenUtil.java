/*
 * Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
 */
package com.ralmelio.iliad.newstandard.util;

import android.content.res.Resources;

public class ScreenUtil {
	/** dp in pixels of this screen, rounded. */
	public static int convertDP2PX(int dp, Resources res) {
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}
}
