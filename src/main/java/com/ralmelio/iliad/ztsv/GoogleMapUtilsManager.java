package com.ralmelio.iliad.ztsv;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GoogleMapUtilsManager {
	private static GoogleMapUtilsManager instance;
	private static LocationCallBack mCallback;
	private static Context mContext;
	private static final int MINTIME = 3000;
	private static final int MINDISTANCE = 2;
	/**
	 * 60 000 ms, i.e. one minute.
	 */
	private static int ENOUGH_LONG = 1000 * 60;
	private final String TAG = "YYQLocationManager";
	/**
	 * @Fields lastLocation 记录最近一次的定位信息
	 */
	private Location lastLocation = null;
	/**
	 * @Fields locationListener 定位监听器
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			// A disabled provider clears the last location and passes null to the callback, so
			// callbacks must accept null.
			updateLocation(null);
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged");
			updateLocation(location);
		}
	};

	private LocationManager gpsLocationManager;

	private LocationManager networkLocationManager;

	/**
	 * Needs init() first: mContext is read here and mCallback on every fix. The cached GPS fix, or
	 * else the network one, is the first location; both providers feed one listener, so the newest
	 * fix from either GPS or network wins.
	 */
	private GoogleMapUtilsManager() {
		gpsLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		lastLocation = gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Updates at most every 3000 ms and only after moving 2 metres.
		gpsLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, MINTIME, MINDISTANCE,
				locationListener);
		networkLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (lastLocation == null)
			lastLocation = networkLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		networkLocationManager
				.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MINTIME, MINDISTANCE, locationListener);
	}

	public static void init(Context c, LocationCallBack callback) {
		mContext = c;
		mCallback = callback;
	}

	/**
	 * Created on the first call and on the first after destroyLocationManager(); init() calls in
	 * between do not change the context already used by this instance.
	 */
	public static GoogleMapUtilsManager getInstance() {
		if (instance == null) {
			instance = new GoogleMapUtilsManager();
		}
		return instance;
	}

	/**
	 * 更新最近一次的定位信息并通知回调
	 * 
	 * @param location
	 */
	private void updateLocation(final Location location) {
		lastLocation = location;
		mCallback.onCurrentLocation(location);
	}

	public Location getMyLocation() {
		return lastLocation;
	}

	/**
	 * The instance is dropped, so the next getInstance() requests updates anew.
	 */
	public void destroyLocationManager() {
		Log.d(TAG, "destroyLocationManager");
		gpsLocationManager.removeUpdates(locationListener);
		networkLocationManager.removeUpdates(locationListener);
		instance = null;
	}

	public interface LocationCallBack {
		public abstract void onCurrentLocation(Location l);
	}


    /**
     * Reads only the cached fix of the best enabled coarse, no-cost provider, e.g. "31.2,121.5".
     * Returns "" when no such provider is enabled or it has no cached fix.
     */
    public String getLocation(Context context) {  
        //获取地理位置管理器  
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
         
        //获取Criteria对象
        Criteria criteria=new Criteria();
        //设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置粗略精确度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
         
        //获取提供器
        String provider=lm.getBestProvider(criteria,true);
        if (provider != null) {
            //获取坐标信息  
            Location location = lm.getLastKnownLocation(provider);
            if(location!=null){
            	double latitude=location.getLatitude();
                double longitude=location.getLongitude();
                return latitude + "," + longitude;
            }
            
        }
         return "";       
    }

}
