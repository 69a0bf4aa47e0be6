/*
 * Drives a patrol on GPSLocationActivity against the stub server. open logs in and waits for the
 * patrol-point list, start clicks btn_start and feeds one GPS fix until an alarm is set, and poll
 * runs that alarm's KeepOnlineService by hand and checks the upload. The stub's patrols map and
 * request log, the AlarmManager shadow and the location.zt prefs show what start and stop left
 * behind. This is checked both on the Baidu path and on the Google path chosen by mapModel 1.
 */
package com.ralmelio.iliad.ztsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmelio.iliad.newstandard.ServerTestSupport;
import com.ralmelio.iliad.newstandard.service.KeepOnlineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationActivityTest extends ServerTestSupport {
	private static final String UPLOAD = "MapMobileInterface/UploadPosition";

	private GPSLocationActivity open() throws Exception {
		login();
		Intent intent = new Intent(app, GPSLocationActivity.class)
				.putExtra("url", "~/Mobile/PatrolPoints?inspectionPlanID=7&recordID=9");
		GPSLocationActivity activity = Robolectric.buildActivity(GPSLocationActivity.class, intent).setup().get();
		LinearLayout list = activity.findViewById(R.id.listLayout);
		// The list comes from a loader; waiting for no running loaders and at least one child
		// avoids reading a half-built list.
		waitFor(() -> !activity.getSupportLoaderManager().hasRunningLoaders() && list.getChildCount() > 0);
		return activity;
	}

	// starts the patrol and feeds one fix: the server sees the start, the alarm is set
	private ShadowAlarmManager.ScheduledAlarm start(GPSLocationActivity activity, double latitude, double longitude)
			throws Exception {
		activity.findViewById(R.id.btn_start).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm marks the end of start; the stub's patrols map must then hold the fix as
		// latitude,longitude under 7/9.
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(latitude + "," + longitude, server.patrols.get("7/9"));
		return alarms.peekNextScheduledAlarm();
	}

	// runs the alarm's KeepOnlineService: the server records the fix
	private void poll(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		assertEquals(30_000, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// Robolectric never fires the alarm's PendingIntent, so the service is built from its
		// saved intent and started once.
		Robolectric.buildService(KeepOnlineService.class, intent).create().startCommand(0, 1);
		waitFor(() -> !server.requests(UPLOAD).isEmpty());
		// The stub keeps params in the order the app sent them and adds _path last; the ids come
		// from the url extra.
		assertEquals("{userID=u001, inspectionPlanID=7, recordID=9, coordinates=31.2,121.5, _path=" + UPLOAD + "}",
				server.requests(UPLOAD).get(0).toString());
	}

	@Test
	public void baiduPatrolShowsListStartsPollsAndStops() throws Exception {
		GPSLocationActivity activity = open();
		ListView list = (ListView) ((LinearLayout) activity.findViewById(R.id.listLayout)).getChildAt(0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1号泵站\n压力表、阀门", list.getAdapter().getItem(0));

		poll(start(activity, 31.2, 121.5));

		activity.findViewById(R.id.btn_stop).performClick();
		TextView time = activity.findViewById(R.id.time);
		waitFor(() -> "巡检完成".equals(time.getText().toString()));
		// Index 1 is the stop; index 0 was the start with patrolState 1.
		Map<String, String> stop = server.requests("MapMobileInterface/StartOrEndPatrol").get(1);
		assertEquals("2", stop.get("patrolState"));
		assertEquals("31.2,121.5", stop.get("coordinates"));
		// Stopping clears the stub's patrol, every alarm and the location.zt prefs.
		assertTrue(server.patrols.isEmpty());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertTrue(app.getSharedPreferences("location.zt", 0).getAll().isEmpty());
	}

	@Test
	public void googlePatrolStartsAndPollsThroughGoogleMapUtilsManager() throws Exception {
		// the manager is static: drop one of an earlier test
		Field instance = GoogleMapUtilsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server.setMapModel(1);
		GPSLocationActivity activity = open();
		ShadowAlarmManager.ScheduledAlarm alarm = start(activity, 31.2, 121.5);
		// With mapModel 1 the Baidu LocationClient stays stopped, so the Google path alone carries
		// the fix.
		assertFalse(app.mLocationClient.isStarted());
		// the service must take the fix from the manager, not the prefs
		app.getSharedPreferences("location.zt", 0).edit().clear().commit();
		poll(alarm);
		activity.findViewById(R.id.btn_stop).performClick();
		TextView time = activity.findViewById(R.id.time);
		waitFor(() -> "巡检完成".equals(time.getText().toString()));
		// a stopped manager is not handed out again: the second start gets the new fix
		start(activity, 30.2801, 120.1602);
	}

	@Test
	public void stopWithoutStartOnServerResetsScreen() throws Exception {
		GPSLocationActivity activity = open();
		// No fix is fed before stop, so the stub holds no patrol for 7/9 and answers the stop with
		// an error; the screen then resets.
		activity.findViewById(R.id.btn_start).performClick();
		activity.findViewById(R.id.btn_stop).performClick();
		TextView time = activity.findViewById(R.id.time);
		waitFor(() -> "巡检开始".equals(time.getText().toString()));
		assertTrue(activity.findViewById(R.id.btn_start).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_stop).isEnabled());
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
	}

	@Test
	public void failedStartSetsNoAlarmAndResetsScreen() throws Exception {
		GPSLocationActivity activity = open();
		// With the server stopped the start request fails: the failure text shows, no alarm is
		// set, and LocationClient is stopped again.
		server.stop();
		activity.findViewById(R.id.btn_start).performClick();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		TextView time = activity.findViewById(R.id.time);
		waitFor(() -> "巡检异常".equals(time.getText().toString()));
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertTrue(activity.findViewById(R.id.btn_start).isEnabled());
		assertFalse(app.mLocationClient.isStarted());
	}
}
