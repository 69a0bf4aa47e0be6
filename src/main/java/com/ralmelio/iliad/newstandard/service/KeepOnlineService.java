/*
 * Handles each alarm intent on the IntentService's worker thread. It reads one position, puts the
 * intent's session into the shared HttpFactory, and posts the position with the patrol ids. The
 * answer is not read.
 */
package com.ralmelio.iliad.newstandard.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.net.HttpFactory;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;
import com.ralmelio.iliad.ztsv.GoogleMapUtilsManager;

import java.io.IOException;

/**
 * Started by the patrol screen's 30 s alarm: posts the patrol's latest fix ("latitude,longitude")
 * with the extras userId, inspectionPlanID and recordID in the session of extra session_id. With
 * extra map_model true the fix comes from the GoogleMapUtilsManager that the screen created when
 * the patrol started (init() is not called here: it would take the screen's callback), else from
 * the last fix the screen stored in its "location.zt" preferences.
 */
public class KeepOnlineService extends IntentService {
	/**
	 * Joined to the server's ip and port by ConnectionUtil.generateUrl.
	 */
	private static final String UPLOAD_POSITION = "MapMobileInterface/UploadPosition";

	public KeepOnlineService() {
		super("KeepOnlineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String position;
		if (intent.getBooleanExtra("map_model", false)) {
			position = GoogleMapUtilsManager.getInstance().getLocation(this);
		} else {
			// A missing key reads as "", so the fix can go out as "," or with one side empty.
			SharedPreferences sp = getSharedPreferences("location.zt", MODE_PRIVATE);
			position = sp.getString("lastLatitude", "") + "," + sp.getString("lastLongitude", "");
		}
		BaseApplication app = (BaseApplication) getApplication();
		HttpFactory http = HttpFactory.getInstance();
		// This replaces the session that HttpFactory uses for every request in the app; a null
		// extra means no Cookie header is sent.
		http.setSessionId(intent.getStringExtra("session_id"));
		try {
			// All values are URL-encoded, so the "," of the fix goes out as "%2C"; a missing extra
			// becomes the text "null".
			http.execute(ConnectionUtil.generateUrl(app.getServerIp(), app.getServerPort(), UPLOAD_POSITION), "POST",
					new BusinessLogicUtil.ParamBuilder()
							.setParam("userID", intent.getStringExtra("userId"), true)
							.setParam("inspectionPlanID", intent.getStringExtra("inspectionPlanID"), true)
							.setParam("recordID", intent.getStringExtra("recordID"), true)
							.setParam("coordinates", position, true).build());
		} catch (IOException e) {
			// the next alarm posts again
			Log.e("KeepOnlineService", "position not sent", e);
		}
	}
}
