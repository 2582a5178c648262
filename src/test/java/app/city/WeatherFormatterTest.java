/*
 * Robolectric tests that set each wind speed and pressure unit in SettingsStore, then check the
 * figure WeatherFormatter gives for a fixed reading and the unit label. A "-" reading gives "--"
 * in any unit.
 */
package app.city;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import harness.FreshRunner;

/**
 * The converters the forecast strips and cards show the record's figures through (the record holds
 * mph and inHg): each unit setting gives its own value and the label that goes with it.
 */
@RunWith(FreshRunner.class)
public class WeatherFormatterTest {

    /**
     * Settings written through this context are the ones the formatter reads back.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void windIsShownInTheSettingsUnit() {
        // Worked rows: 12 mph × 0.447 ≈ 5.4 m/s shows 5, and 0.2 mph ≈ 0.09 m/s shows 0.1; 12 mph
        // × 1.609 ≈ 19.3 km/h shows 19.
        String[][] cases = {
                // setting, "12 mph" shown as, a light "0.2 mph" shown as (tenths below one unit), label
                {"0", "5", "0.1", "m/s"},
                {"1", "19", "0.3", "km/h"},
                {"2", "12", "0.2", "mph"},
                {"3", "10", "0.2", "kn"},
                {"4", "3", "0", "Bft"},
        };
        for (String[] k : cases) {
            SettingsStore.setWindSpeed(c, Integer.parseInt(k[0]));
            assertEquals("setting " + k[0], k[1], WeatherFormatter.WindFormatter.formatWindSpeed("12", c));
            assertEquals("setting " + k[0], k[2], WeatherFormatter.WindFormatter.formatWindSpeed("0.2", c));
            assertEquals("setting " + k[0], k[3], WeatherFormatter.WindFormatter.getSpeedUnitLabelWithParens(c, false));
        }
        assertEquals("--", WeatherFormatter.WindFormatter.formatWindSpeed("-", c));
    }

    @Test
    public void pressureIsShownInTheSettingsUnit() {
        // Worked rows: 29.92 × 25.4 ≈ 760 mmHg, and 29.92 × 33.86 ≈ 1013 mbar, which is also 1013
        // hPa and, divided by 10, gives 101 kPa; setting 6 keeps the inch figure under an inch
        // sign.
        String[][] cases = {
                // setting, "29.92 inHg" shown as, label
                {"0", "760", "mmHg"},
                {"1", "1013", "mbar"},
                {"2", "101", "kPa"},
                {"3", "1.03", "at"},
                {"4", "1.00", "atm"},
                {"5", "14.70", "psi"},
                {"6", "29.92", "\""},
                {"7", "1013", "hPa"},
        };
        for (String[] k : cases) {
            SettingsStore.setPressure(c, Integer.parseInt(k[0]));
            assertEquals("setting " + k[0], k[1], WeatherFormatter.formatPressureValue("29.92", c, false, null, null, null));
            assertEquals("setting " + k[0], k[2], WeatherFormatter.PressureConverter.getPressureUnitLabel(c));
        }
        assertEquals("--", WeatherFormatter.formatPressureValue("-", c, false, null, null, null));
    }
}
