/*
 * Checks that CheckPieActivity loads its bundled chart page and that each btn_pie click passes a
 * url to that page through a javascript: call built from the settings and the URL extra, whose
 * leading ~ is dropped.
 */
package com.ralmelio.iliad.ztsv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralmelio.iliad.newstandard.ServerTestSupport;
import com.ralmelio.iliad.newstandard.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPieActivityTest extends ServerTestSupport {
	@Test
	public void buttonCallsPageLoadWithServerAddressAndPath() {
		Intent intent = new Intent(app, CheckPieActivity.class).putExtra("URL", "~/Mobile/PieData?checkId=3");
		CheckPieActivity activity = Robolectric.buildActivity(CheckPieActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.chartshow_wb);
		assertEquals("file:///android_asset/echart/checkpieechart.html", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.btn_pie).performClick();
		// No scheme is added, and the host is the loopback address although only the port was set.
		assertEquals("javascript:pageLoad('127.0.0.1:" + server.getPort() + "/Mobile/PieData?checkId=3');",
				shadowOf(web).getLastLoadedUrl());
		// the server that the chart extension is for, on any port
		app.getSharedPreferences(BaseApplication.SETTINGS, 0).edit().putString("server_ip", "203.0.113.10").commit();
		activity.findViewById(R.id.btn_pie).performClick();
		// This call ignores both the URL extra and the stub's port.
		assertEquals("javascript:UIChartExtend('.main-chart','203.0.113.11:8011');", shadowOf(web).getLastLoadedUrl());
	}
}
