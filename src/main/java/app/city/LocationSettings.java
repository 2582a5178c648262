/*
 * Reports whether the device's location setting and its providers are switched on, and forwards
 * the last-location lookup to DataUpdateService. isAnyProviderEnabled builds on isLocationEnabled.
 */
package app.city;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import app.DataUpdate.DataUpdateService;
import app.ResourceIds;

public class LocationSettings {

    /**
     * From sdkVersion 19 on, reads LOCATION_MODE and returns true for every mode except off; an
     * unreadable setting returns false. Below 19, the allowed-providers string must contain both
     * "gps" and "network", so a GPS-only device reports false.
     */
    public static boolean isLocationEnabled(Context context){
        if(ResourceIds.sdkVersion>=19){
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception e) {
                return false;
            }
            switch(locationMode){
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    return true;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    return true;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    return true;
                case Settings.Secure.LOCATION_MODE_OFF:
                    return false;
                default:
                    return false;
            }
        }else{
            String locationEnabled = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(locationEnabled.contains("gps") && locationEnabled.contains("network") )return true;
            else return false;
        }
    }

    /**
     * Requires the global switch first, then accepts the first enabled provider in the order GPS,
     * network, passive.
     */
    public static boolean isAnyProviderEnabled(Context context){
        if(!isLocationEnabled(context)) return false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return true;
        if(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            return true;
        return false;
    }
    /**
     * Returns whatever DataUpdateService.findLocation holds; context is not used.
     */
    public static Location getLastLocation(Context context){
        return DataUpdateService.findLocation();
    }
}
