// Stand-in for the sun-time calculator: hands on to the served SunriseSunsetCalculator (official zenith). Times are
// "HH:mm" in the given time zone, "99:99" when the sun does not rise or set that day.
package ada.sun;

import ada.sun.geo.GeoPoint;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.Calendar;

public class LocalTimeConverter {
    private final SunriseSunsetCalculator calculator;

    public LocalTimeConverter(GeoPoint point, String timeZoneId) {
        calculator = new SunriseSunsetCalculator(point, timeZoneId);
    }

    public String getSunrise(Calendar date) {
        return calculator.getOfficialSunriseForDate(date);
    }

    public String getSunset(Calendar date) {
        return calculator.getOfficialSunsetForDate(date);
    }
}
