/*
 * Every callback has an empty body, so the listener keeps no state and drops any fix it receives;
 * it exists only to satisfy the platform's request API.
 */
package app.DataUpdate;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener for DataUpdateService's one-off location requests. The requests only refresh the
 * providers' last-known fixes, which are read afterwards, so the callbacks do nothing.
 */
public class SingleLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
