// Stand-in for the sun-time calculator's place (latitude, longitude): the served SunriseSunsetCalculator's Location.
package ada.sun.geo;

import com.luckycatlabs.sunrisesunset.dto.Location;

public class GeoPoint extends Location {

    public GeoPoint(String latitude, String longitude) {
        super(latitude, longitude);
    }

    public GeoPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
