package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on's GeoPoint, which no registry serves. The app only declares a
 * field of this type, so it carries nothing.
 */
public class GeoPoint {
}
