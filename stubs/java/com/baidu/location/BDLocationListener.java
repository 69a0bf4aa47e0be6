/*
 * Receives each fix from LocationClient.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK's callback: receives each fix of a LocationClient. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
