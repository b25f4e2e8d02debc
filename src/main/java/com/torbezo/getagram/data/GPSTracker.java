/*
 * Reads the device's last known position from the system LocationManager, trying the GPS provider
 * first and the network one only when GPS gives nothing, and never asks for fresh updates.
 * getLocation both returns that fix and caches its coordinates. getLatitude and getLongitude
 * therefore give 0 until a getLocation call has found a fix, and keep the last fix found after
 * that.
 */
package com.torbezo.getagram.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

	private final LocationManager locationManager;
	private double latitude = 0;
	private double longitude = 0;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// The last known location of the GPS provider, else of the network one
	public Location getLocation() {
		Location location = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
