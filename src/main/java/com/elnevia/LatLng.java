/*
 * Holds an immutable latitude and longitude, set once by the constructor and only read afterwards.
 */
package com.elnevia;

/**
 * A latitude and longitude in degrees.
 */
public class LatLng {
	private final double lat;
	private final double lng;
	
	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
}
