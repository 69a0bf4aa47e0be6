/*
 * Holds the state the screens share for the life of the process: the user set at login, a
 * LocationClient built in onCreate, and the server address and offline flag. The address and flag
 * are read from the "settings" preferences on every call, so changes take effect at once. Loader
 * ids come from a static counter, so every screen that takes one at class load gets a different
 * constant.
 */
package com.ralmelio.iliad.newstandard.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.location.LocationClient;
import com.ralmelio.iliad.newstandard.entity.UserEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's Application: the logged-in user, the server settings and the shared location client.
 */
public class BaseApplication extends Application {
	/** Preferences holding the settings: server_ip, server_port and offline_mode. */
	public static final String SETTINGS = "settings";
	/**
	 * Starts at 0, so the first id is 1, and ids only rise for the life of the process.
	 */
	private static final AtomicInteger LOADER_ID = new AtomicInteger();

	public LocationClient mLocationClient;
	/**
	 * Kept in memory only: null until setUser, and gone when the process ends.
	 */
	private UserEntity user;

	/** A new loader id on each call. */
	public static int getLoaderId() {
		return LOADER_ID.incrementAndGet();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
	}

	/** The logged-in user; getUser() itself is taken by ContextWrapper's hidden UserHandle getter. */
	public UserEntity getUser_2() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	private SharedPreferences getSettings() {
		return getSharedPreferences(SETTINGS, MODE_PRIVATE);
	}

	public String getServerIp() {
		return getSettings().getString("server_ip", "127.0.0.1");
	}

	public String getServerPort() {
		return getSettings().getString("server_port", "8080");
	}

	/** True when forms are kept on the device instead of being sent. */
	public boolean isOfflineMode() {
		return getSettings().getBoolean("offline_mode", false);
	}

	/** Where camera pictures and recordings are written first. */
	public File getCacheFolder() {
		return getExternalCacheDir();
	}

	/**
	 * The custom fragment class (a CustomDialogFragment) that assets/layout_map.properties maps
	 * url's path (e.g. Mobile/QuickReport) to, or null.
	 */
	public String getLayoutName(String url) {
		// The asset is opened and parsed on every call; nothing is cached.
		Properties map = new Properties();
		try {
			InputStream in = getAssets().open("layout_map.properties");
			map.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable asset is raised as IllegalStateException instead of
			// returning null.
			throw new IllegalStateException(e);
		}
		return map.getProperty(Uri.parse(url).getPath().substring(1));
	}
}
