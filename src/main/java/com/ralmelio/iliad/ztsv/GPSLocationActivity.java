/*
 * Runs a field-patrol screen that reports a patrol start and end to the server with the device
 * position, and keeps a background service polling while the patrol is on. A map-model request at
 * creation decides whether fixes come from the Baidu location client or from
 * GoogleMapUtilsManager; the first fix after the start button sends the start request, and every
 * later fix is stored in the LOCATION_REL preferences. The stop button sends the last stored fix
 * with patrolState 2 and, once the reply arrives, cancels the alarm that the start reply set up.
 * Loader results reach the UI either directly or through mHandler, which also records the map
 * model and shows the ListFragment built from the optional url extra.
 */
package com.ralmelio.iliad.ztsv;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.android.maps.GeoPoint;
import com.ralmelio.iliad.newstandard.actitvity.InitActivity;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.business.IliadHandler;
import com.ralmelio.iliad.newstandard.business.PlainHandler;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.entity.ListEntity;
import com.ralmelio.iliad.newstandard.entity.MessageEntity;
import com.ralmelio.iliad.newstandard.fragment.ListFragment;
import com.ralmelio.iliad.newstandard.net.HttpFactory;
import com.ralmelio.iliad.newstandard.service.KeepOnlineService;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;
import com.ralmelio.iliad.newstandard.util.DateTimeUtil;
import com.ralmelio.iliad.ztsv.entity.MapModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own loader callback for four request kinds, told apart by loader id, and its
 * own Google location callback.
 */
public class GPSLocationActivity extends InitActivity implements
		LoaderManager.LoaderCallbacks<Object>,GoogleMapUtilsManager.LocationCallBack {
	public final static int CLASS_CODE = 56;
	private final String PATROL_INFO = "MapMobileInterface/StartOrEndPatrol";
	private final String LOCATION_REL = "location.zt";
	/**
	 * Static, so every instance in the process shares one id for the point-list request; the other
	 * ids are per instance.
	 */
	private static final int POINT_LIST_LOADER = BaseApplication
			.getLoaderId();
	/**
	 * Assigned in initLocation; the stop id is replaced by a fresh id on every stop click, so each
	 * stop request gets an id of its own.
	 */
	private int LOADER_START_POSITION;
	private int LOADER_STOP_POSITION;
	private int LOADER_MAP_MODEL = BaseApplication.getLoaderId();
	public GeoPoint locPoint;
	private TextView tv;
	private ListEntity listEntity;// 实体
	private String checkId;// Id
	private MyLocationListener myLoListener;
	private LocationClient mLocationClient;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private SharedPreferences sp;
	private double lastLatitude;// 纬度
	private double lastLongitude;// 经度
	private TextView time;// 文字“巡检中” 显示当前状态
	private Button imageBtnStart;// 开始巡检按钮
	private Button imageBtnStop;// 结束巡检按钮
	private String userId;
	/**
	 * True until the first good fix of a patrol has been sent; the start request depends on it, so
	 * clearing it early would mean no start is ever reported.
	 */
	private boolean isFirst = true;// 是否是第一次定位
	/**
	 * Compared with Double.toString of the Baidu latitude, which gives this text for
	 * Double.MIN_VALUE.
	 */
	private String ERROR_LOCATION = "4.9E-324";// 当百度定位失败的时候的时候所传的值
	/**
	 * In-memory copy of the last good fix for this instance, written back to the preferences when
	 * a later fix fails.
	 */
	private Map<String, String> savedLastLocationMap;// 保存上次的定位信息
	private LocationManager locationManager;
	private LinearLayout	listLayout;		//显示初始化fragment的容器
	TextView tv1;
	private GoogleMapUtilsManager myGoogleMapUtilsManager;
	private boolean isGoogle;//地图模式 true 为谷歌
	private TextView tvStartTime; //巡检开始时间
	private TextView tvEndTime;
	/**
	 * Keeps the GPS settings screen from reopening on every resume while GPS stays off.
	 */
	private boolean gpsSettingsShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.gps_position, "移动巡检", true, false,null);
	 	setProgressBarGone();
		// These prefs hold the start time and the last fix across activity instances.
		sp = getSharedPreferences(LOCATION_REL, MODE_PRIVATE);
		tv = (TextView) findViewById(R.id.position);
		savedLastLocationMap = new HashMap<String, String>();		
		myLoListener = new MyLocationListener();
		mLocationClient = mApp.mLocationClient;
		time = (TextView) findViewById(R.id.time);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime=(TextView) findViewById(R.id.tv_end_time);
		imageBtnStart = (Button) findViewById(R.id.btn_start);
		imageBtnStop = (Button) findViewById(R.id.btn_stop);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		imageBtnStop.setEnabled(false);
		
//		判断当前是谷歌地图还是百度地图
		 startLoader(LOADER_MAP_MODEL, null, this);
		// userId
		userId = mApp.getUser_2().id;
		// Used only to check whether the GPS provider is on before the Baidu listener is
		// registered.
		locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE); 

		// 初始化定位
		initLocation();
		// 点击开始巡检
		findViewById(R.id.btn_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset here so the first fix of the new patrol triggers the start
						// request.
						isFirst = true;
						// isGoogle is false until the map-model reply is handled, so a click
						// before that reply uses Baidu.
						if (!isGoogle) {
							mLocationClient.start();
							mLocationClient
									.registerLocationListener(myLoListener); // 注册监听函数
						} else {
							GoogleMapUtilsManager.init(getApplicationContext(), GPSLocationActivity.this);
							myGoogleMapUtilsManager = GoogleMapUtilsManager.getInstance();
						}
						// Only the UI changes here; the start request waits for the first fix via
						// updateToNewLocation.
						startPosition(v);
						//保存巡检开始时间值
						sp.edit().putLong("startTime", System.currentTimeMillis()).commit();
						// The same start time is kept in the preferences so a later instance can
						// show it again.
						tvStartTime.setText("开始时间: "+DateTimeUtil.formatDateTime(new Date(System.currentTimeMillis())));
						tvEndTime.setText("");
					}
				});
		// 点击结束巡检
		findViewById(R.id.btn_stop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The end time appears at once, before the server has confirmed the stop.
						tvEndTime.setText("结束时间: "+DateTimeUtil.formatDateTime(new Date(System.currentTimeMillis())));
						stopPosition(v); // 停止巡检
					}
				});
		// The client comes from the application and outlives the activity, so a running client
		// means a patrol began under an earlier instance; isFirst is cleared so the start is not
		// reported a second time.
		if (mLocationClient.isStarted()) {
			Log.e("百度还在定位不", "是在定位");
			isFirst = false;
			startPosition(imageBtnStart);
			time.setText("巡检中...");	
			tvStartTime.setText("开始时间: "+DateTimeUtil.formatDateTime(new Date(sp.getLong("startTime", System.currentTimeMillis()))));
		}
		// Without a url extra checkId stays null and no point list is loaded, yet the start and
		// stop requests split checkId.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			Log.e("url", url);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			// Keeps the query part, e.g. "path?a=12&b=34" gives "a=12&b=34".
			checkId = url.substring(url.indexOf("?") + 1);
			startLoader(POINT_LIST_LOADER, bundle, this);
		}
	}

	// 开始巡检
	public void startPosition(View view) {
		// Puts both buttons into the patrolling state: start disabled and shown pressed, stop
		// enabled and shown normal.
		imageBtnStart.setBackgroundResource(R.drawable.gps_start_pressed);
		view.setEnabled(false);
		imageBtnStart.setTextColor(getResources().getColor(R.color.text_pressed_color));
		imageBtnStop.setEnabled(true);
		imageBtnStop.setBackgroundResource(R.drawable.gps_stop_normal);
		imageBtnStop.setTextColor(getResources().getColor(R.color.text_normal_color));	
		time.setText("巡检中...");
	}

	// 停止巡检
	public void stopPosition(View view) {
		// Returns the buttons to idle and submits the stop; the status text shows submitting until
		// onLoadFinished replaces it.
		imageBtnStart.setEnabled(true);
		imageBtnStop.setBackgroundResource(R.drawable.gps_stop_pressed);
		imageBtnStop.setEnabled(false);
		imageBtnStart.setTextColor(getResources().getColor(R.color.text_normal_color));
		imageBtnStop.setTextColor(getResources().getColor(R.color.text_pressed_color));
		imageBtnStart.setBackgroundResource(R.drawable.gps_start_normal);
		// A new id per stop avoids reusing an earlier stop loader that may still exist.
		LOADER_STOP_POSITION = BaseApplication.getLoaderId();
		startLoader(LOADER_STOP_POSITION, null, this);
		time.setText("正在提交..");
	}

	// 初始化定位
	private void initLocation() {
		// Run once from onCreate; both ids must be set before any fix or click can start these
		// loaders.
		LOADER_START_POSITION = BaseApplication.getLoaderId();
		LOADER_STOP_POSITION = BaseApplication.getLoaderId();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only set when Google mode was used for a start in this instance.
		if (myGoogleMapUtilsManager!= null) {
			myGoogleMapUtilsManager.destroyLocationManager();
		}
	}

	// 判断系统gps设置
	private void openGPSSettings() {
		// The Baidu listener is registered only before the first fix of a patrol. Without GPS the
		// user is sent to the system location settings instead, once per screen.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (isFirst) {
				// 百度地图的回调结果
				mLocationClient.registerLocationListener(myLoListener);

			}
		} else if (!gpsSettingsShown) {
			// 转到手机设置界面，用户设置GPS; asked once, so a user who comes back without GPS can stay
			gpsSettingsShown = true;
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
		}
	}

	// 更新经纬度
	private void updateToNewLocation(double latitude,double longitude) {
		// The position goes over as "lat,lng", e.g. 31.2 and 121.5 give "31.2,121.5".
		Bundle b = new Bundle();
		b.putString("position",latitude + "," + longitude);
		// Callers also check and then clear isFirst, so only one start request is sent per patrol.
		if (isFirst) {
			
			startLoader(LOADER_START_POSITION, b, this);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		// Stays null for an unknown id, so the loader manager gets no loader for it.
		Loader<Object> loader = null;
		BaseApplication app = (BaseApplication) getApplication();
		// Start request: patrolState 1 with the fix passed in the bundle; bundle must not be null
		// here.
		if (id == LOADER_START_POSITION) {
			String path = ConnectionUtil.generateUrl(app.getServerIp(),
					app.getServerPort(), PATROL_INFO);
			// Needs at least one '&' in checkId: with "a=12&b=34" the plan part is "a=12" and the
			// record part "&b=34", and the values after '=' are 12 and 34.
			String inspectionPlanID = checkId.substring(0,
					checkId.lastIndexOf("&"));
			// Taken from the first '&' while the plan part ends at the last one, so the two split
			// points match only when checkId holds exactly one '&'.
			String recordID = checkId.substring(checkId.indexOf("&"));
			BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder()
					.setParam("userID", userId, true)
					.setParam("patrolState", 1, true)
					.setParam("coordinates",
							bundle.getString("position"),
							true);
			pb.setParam(
					"inspectionPlanID",
					inspectionPlanID.substring(inspectionPlanID.indexOf("=") + 1),
					true).setParam(
					"recordID",
					recordID.substring(recordID.indexOf("=") + 1), true);
			BusinessAsyncLoader.Builder builder = new BusinessAsyncLoader.Builder(
					this);
			builder.setParamBuilder(pb).setUrl(path).setMethod("POST")
					.setHandler(new IliadHandler());
			loader = builder.build();
		} // 结束定位发起请求
		else if (id == LOADER_STOP_POSITION) {
			// The listeners store the last good fix under these keys; if none is stored, the
			// current field values (0.0 on a fresh instance) are sent.
			lastLatitude = Double.parseDouble(sp.getString("lastLatitude", String.valueOf(lastLatitude)));
			lastLongitude = Double.parseDouble(sp.getString("lastLongitude", String.valueOf(lastLongitude)));
			String inspectionPlanID = checkId.substring(0,
					checkId.lastIndexOf("&"));
			String recordID = checkId.substring(checkId.indexOf("&"));
			String path = ConnectionUtil.generateUrl(app.getServerIp(),
					app.getServerPort(), PATROL_INFO);
			BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder()
					.setParam("userID", userId, true)
					.setParam("patrolState", 2, true)
					.setParam("coordinates",
							lastLatitude + "," + lastLongitude,
							true);
			pb.setParam(
					"inspectionPlanID",
					inspectionPlanID
							.substring(inspectionPlanID.indexOf("=") + 1),
					true).setParam(
					"recordID",
					recordID.substring(recordID.indexOf("=") + 1), true);
			BusinessAsyncLoader.Builder builder = new BusinessAsyncLoader.Builder(
					this);
			builder.setParamBuilder(pb).setUrl(path).setMethod("POST")
					.setHandler(new IliadHandler()).setSavedBundle(bundle);
			loader = builder.build();
		} else if (id == LOADER_MAP_MODEL) {//判断现在用的是谷歌地图还是百度地图
			// Asks the server which map model to use; PlainHandler parses the reply into a
			// MapModel.
			String	path = ConnectionUtil.generateUrl(
					app.getServerIp(), app.getServerPort(),MAP_URL );
			BusinessAsyncLoader.Builder builder = new BusinessAsyncLoader.Builder(
					this);
			builder.setUrl(path).setMethod("POST").setHandler(new PlainHandler(MapModel.class));
			loader = builder.build();
		} else if (id == POINT_LIST_LOADER) {//做巡检请求初始化数据
			// The first two characters of the url extra are dropped before it is joined to the
			// server address.
			String path = ConnectionUtil.generateUrl(app.getServerIp(),
					app.getServerPort(), bundle.getString("url")
							.substring(2));
			BusinessAsyncLoader.Builder builder = new BusinessAsyncLoader.Builder(
					this);
			builder.setUrl(path)
					.setMethod("POST").setHandler(new IliadHandler());
			loader = builder.build();

		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		// A failed start stops whichever location source is running and returns the buttons to
		// idle; no alarm is set.
		if (loader.getId() == LOADER_START_POSITION && entity instanceof ExceptionDetail) {
			// 开始巡检失败: no polling is set, location stops and the screen can start again.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			if (myGoogleMapUtilsManager != null) {
				myGoogleMapUtilsManager.destroyLocationManager();
			}
			reStartPosition();
			time.setText("巡检异常");
			tvStartTime.setText("");
			showToast(((ExceptionDetail) entity).message);
		} else if (loader.getId() == LOADER_START_POSITION) {
			// 轮询srvice
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Extras carry the session, user, plan and record ids and the map mode to the polling
			// service.
			Intent itt = new Intent(this, KeepOnlineService.class);
			itt.putExtra("session_id", HttpFactory.getInstance().getSessionId());
			String inspectionPlanID = checkId.substring(0,
					checkId.lastIndexOf("&"));
			String recordID = checkId.substring(checkId.indexOf("&"));
			itt.putExtra("userId", userId);
			itt.putExtra("inspectionPlanID", inspectionPlanID.substring(inspectionPlanID.indexOf("=") + 1));
			itt.putExtra("recordID", recordID.substring(recordID.indexOf("=") + 1));
			itt.putExtra("map_model", isGoogle);
			// Request code 0 with FLAG_UPDATE_CURRENT lets the stop branch match this
			// PendingIntent for cancel, since matching ignores extras.
			PendingIntent pi = PendingIntent
					.getService(this, 0, itt, PendingIntent.FLAG_UPDATE_CURRENT);
			// The first poll comes 5000 ms after now on the elapsed-realtime clock, which does not
			// wake the device.
			long timeToPost = SystemClock.elapsedRealtime() + 5000;
			// 轮询时间设置为30秒
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, timeToPost, 1000 * 30, pi);

		} else if (loader.getId() == LOADER_STOP_POSITION) {
			//停止巡检后
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
			if (myGoogleMapUtilsManager != null) {
				myGoogleMapUtilsManager.destroyLocationManager();
			}
			// This intent and PendingIntent must keep the same component and request code as the
			// start branch, or the alarm would not be cancelled.
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent itt = new Intent(this, KeepOnlineService.class);
			itt.putExtra("session_id", HttpFactory.getInstance().getSessionId());
			itt.putExtra("userId", userId);
			PendingIntent pi = PendingIntent.getService(this, 0, itt,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pi);// 关闭定时轮询
			// Location is already stopped and polling cancelled above, whatever the stop reply
			// was.
			if (entity instanceof MessageEntity) {
				MessageEntity messageEntity = (MessageEntity) entity;
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						reStartPosition();//恢复初始状态
						time.setText("巡检完成");
						tvEndTime.setText("结束时间: "+DateTimeUtil.formatDateTime(new Date(System.currentTimeMillis())));
						// Clearing removes the start time and last fix, so a new patrol starts
						// without the old coordinates.
						sp.edit().clear().commit();
					}
				});
			} else if (entity instanceof ExceptionDetail) {
				ExceptionDetail ed = (ExceptionDetail) entity;
				//没有过开始巡检
				if (ed.message.equals("似乎没有过开始巡检！")) {
					// An exact message match puts the screen back to its starting state without an
					// end time.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							reStartPosition();
							time.setText("巡检开始");
							tvStartTime.setText("");
							tvEndTime.setText("");
						}
					});
				} else {
					// For any other error the screen goes back to patrolling and the stop button
					// gets a retry listener that submits the stop again.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							reStopPosition();
							findViewById(R.id.btn_stop).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stopPosition(v); // 停止巡检
											// isFirst follows whether the Baidu client still runs,
											// so a client that has stopped lets the next fix send
											// a start request.
											if (mLocationClient.isStarted()) {
												isFirst = false;
											} else {
												isFirst = true;
											}
											startPosition(imageBtnStart);
											time.setText("正在提交");	
											tvStartTime.setText("开始时间: "+DateTimeUtil.formatDateTime(new Date(sp.getLong("startTime", System.currentTimeMillis()))));
										}
										
									});
						}
					});
				}
				showToast(ed.message);//提示错误
				dismissProgressDialog();
			}
		} else if(loader.getId() == LOADER_MAP_MODEL){
			// The reply value goes to mHandler, where 1 selects Google, 2 selects Baidu and other
			// values leave the mode as it is.
			if (entity instanceof MapModel) {
				//判断现在用的是谷歌地图还是百度地图
				MapModel mapModel = (MapModel) entity;
				Message message = mHandler.obtainMessage();
				message.what = mapModel.getValue();
				mHandler.sendMessage(message);
			}
		}else if(loader.getId() == POINT_LIST_LOADER){
			// Handed to mHandler as message 3, which shows the list fragment.
			if (entity instanceof ListEntity) {
				//递交数据
				ListEntity listEntity = (ListEntity) entity;
				if (listEntity != null) {
					Message message = mHandler.obtainMessage();
					message.obj = listEntity;
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}
		}
		// Each loader serves one request; it is destroyed after its result so the id can be used
		// again with new arguments.
		super.onLoadFinished(loader, entity);
		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// In Baidu mode the GPS check runs on each resume and registers the listener while a
		// patrol is waiting for its first fix.
		if(!isGoogle){
			//打开GPS
			openGPSSettings();			
		}
		// The result is set to OK on every resume, so the caller sees OK whenever the screen
		// closes.
		setResult(RESULT_OK);
		if (fragment != null) {
			((ListFragment) fragment).updateSelf();
		}
	}
	// 停止巡检的时候重设开始巡检、结束巡检状态
	private void reStartPosition() {
		// Idle button state; callers set their own status text right after this one.
		imageBtnStart.setEnabled(true);
		imageBtnStart.setBackgroundResource(R.drawable.gps_start_normal);
		imageBtnStop.setEnabled(false);
		imageBtnStop.setTextColor(getResources().getColor(R.color.text_pressed_color));
		imageBtnStart.setTextColor(getResources().getColor(R.color.text_normal_color));
		imageBtnStop.setBackgroundResource(R.drawable.gps_stop_pressed);
		time.setText("正在提交");
	}

	// 当开始巡检但提交失败时重设巡检界面
	private void reStopPosition() {
		// Patrolling button state with the error status, used when a stop request fails and the
		// patrol stays open.
		imageBtnStart.setEnabled(false);
		imageBtnStart.setBackgroundResource(R.drawable.gps_start_pressed);
		imageBtnStop.setEnabled(true);
		imageBtnStop.setTextColor(getResources().getColor(R.color.text_normal_color));
		imageBtnStart.setTextColor(getResources().getColor(R.color.text_pressed_color));
		imageBtnStop.setBackgroundResource(R.drawable.gps_stop_normal);
		time.setText("巡检异常");
	}
	//百度地图监听器
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Baidu callback: a failed fix keeps the last good one in the preferences, a good fix
			// may start the patrol and always replaces the stored fix.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Log.i("xxxxxxxxxxxxxxxxx", "百度地图获取的经纬度----" + latitude + ","
					+ longitude);
			// Only the latitude check can match here, since the second test compares with the
			// literal text.
			if (Double.toString(latitude).equals(ERROR_LOCATION)
					|| Double.toString(longitude).equals("ERROR_LOCATION")) {
				Log.i("xxxxxxxxxxxxxxxxx", "定位失败");
				Toast.makeText(mApp, "定位失败" + latitude + ","
						+ longitude, Toast.LENGTH_LONG).show();
				// The map is filled only by a good fix, so after one it holds both keys and the
				// stored fix is rewritten from it.
				if (savedLastLocationMap.size() > 0
						&& savedLastLocationMap.size() <= 2) {
					sp.edit().putString("lastLongitude",
							savedLastLocationMap.get("lastLongitude")).commit();
					sp.edit().putString("lastLatitude",
							savedLastLocationMap.get("lastLatitude")).commit();
				}
			} else {
				// The first good fix of a patrol sends the start request once.
				if (isFirst) {
					updateToNewLocation(latitude, longitude);
					isFirst = false;
				}
				Toast.makeText(mApp, "定位为：" + latitude + ","
						+ longitude, Toast.LENGTH_LONG).show();
				Log.i("xxxxxxxxxxxxxxxxx", "-------百度地图获取的经纬度----"
						+ latitude + "," + longitude);
				// Each key is committed on its own; the stop request reads both from these
				// preferences.
				sp.edit().putString("lastLongitude", String.valueOf(longitude)).commit();
				sp.edit().putString("lastLatitude", String.valueOf(latitude)).commit();
				savedLastLocationMap.clear();
				savedLastLocationMap.put("lastLongitude", String.valueOf(longitude));
				savedLastLocationMap.put("lastLatitude", String.valueOf(latitude));
			}
		}
	}

	//谷歌地图经纬度
	@Override
	public void onCurrentLocation(Location location) {
		// Google callback: a fix updates the fields, may send the start, and is stored like a
		// Baidu fix; a null location keeps the previous stored fix.
		String sb ; 
		if (location != null)
	    { 
			lastLatitude = location.getLatitude();
			lastLongitude = location.getLongitude();
	    sb = "纬度:" + lastLatitude + "/n经度:" + lastLongitude;
	    // The geocoder result is only logged; a failed lookup logs null.
	    Log.e("地理位置是", String.valueOf(getAddressByLocation(location)));
			if (isFirst) {
				updateToNewLocation(lastLatitude, lastLongitude);
				isFirst = false;
			}
			Toast.makeText(mApp, "Google定位为：" + lastLatitude + ","
					+ lastLongitude, Toast.LENGTH_LONG).show();
			Log.i("xxxxxxxxxxxxxxxxx", "-------google地图获取的经纬度----"
					+ lastLatitude + "," + lastLongitude);
			sp.edit().putString("lastLongitude", String.valueOf(location.getLongitude())).commit();
			sp.edit().putString("lastLatitude", String.valueOf(location.getLatitude())).commit();
			savedLastLocationMap.clear();
			savedLastLocationMap.put("lastLongitude", String.valueOf(location.getLongitude()));
			savedLastLocationMap.put("lastLatitude", String.valueOf(location.getLatitude()));
		}else {
			sb = "无法获取地理信息";
			if (savedLastLocationMap.size() > 0
					&& savedLastLocationMap.size() <= 2) {
				sp.edit().putString("lastLongitude",
						savedLastLocationMap.get("lastLongitude")).commit();
				sp.edit().putString("lastLatitude",
						savedLastLocationMap.get("lastLatitude")).commit();
			}
		}
	    Log.e("Google定位的东西是", sb);
	}

	// 获取地理信息
	private List<Address> getAddressByLocation(Location location) {
		// Returns at most one address, or null for a null location or a failed lookup.
		List<Address> result = null;
		try {
			if (location != null) {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				result = gc.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
				
		}
	//初始化fragment
	Fragment fragment;
	/**
	 * Builds a ListFragment from the list entity and the intent extras unless one tagged
	 * "ListFragment" already exists, in which case fragment is cleared and nothing is shown.
	 */
	private void showFragmentByEntity(Object entity) {
		if (entity instanceof ListEntity) {
			ListEntity listEntity = (ListEntity) entity;
			Fragment listFragment = getSupportFragmentManager()
					.findFragmentByTag("ListFragment");
			if (listFragment instanceof ListFragment) {
				fragment = null;
			} else {
				fragment = new ListFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("entity", listEntity);
				// The extras are present here, since the list request runs only when the url extra
				// exists.
				bundle.putAll(getIntent().getExtras());
				fragment.setArguments(bundle);
			}
		}
		if (fragment != null) {
				// The views of rootLayout are removed before the fragment is added.
				rootLayout.removeAllViews();

			showFragment(fragment);
		}

	}
	/**
	 * Created as a field of the activity on the main thread, so messages and posted runnables run
	 * on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 and 2 come from the map-model reply, 3 from the point-list reply.
			switch (msg.what) {
			case 1://谷歌
				isGoogle = true;
				Log.e("地图模式走的是", "是google"+msg.what);
				// Switching to Google stops a Baidu client that is still running.
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
				break;
			case 2://百度
				isGoogle = false;
				Log.e("地图模式走的是", "是百度"+msg.what);
				break;
			case 3://初始化数据
				listEntity = (ListEntity) msg.obj;
				showFragmentByEntity(listEntity);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * The transaction is posted to mHandler, so it commits after the current message, adding the
	 * fragment to listLayout.
	 */
	protected void showFragment(final Fragment fragment) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.listLayout, fragment);
				ft.commit();
			}
		});
	}
	private static final String URL = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=%1$s&y=%2$s";
	private static final String MAP_URL = "Mobile/MapMobileInterface/GetMapModel";
	protected static final String TAG = "GPSLocationActivity";
	
}
