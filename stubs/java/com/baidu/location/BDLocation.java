/*
 * Carries a fix's latitude and longitude, nothing else.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (not served by any registry): a latitude and a
 * longitude, as LocationClient hands them on from Android's LocationManager.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
