/*
 * Holds the values only. WidgetStore fills mode and updateState through package access after
 * construction, as the constructor takes just the type, city key and alpha.
 */
package app.Widget.store;

/**
 * Settings of one home-screen widget: its type (2..10 for W1..W9), the city key it shows ("location"
 * for the location entry), the background alpha 0..255, W3's forecast mode, and a pending-update
 * message (null when there is none). WidgetStore loads and saves them per widget id.
 */
public class WidgetSettings {
    int type;
    String cityName;
    /**
     * The constructor always replaces this, and 128 is also WidgetStore's fallback for a missing
     * alpha.
     */
    int alpha = 128;
    int mode = 0;
    String updateState;

    /**
     * A new object has mode 0 and no update message, so saving it clears both for that widget.
     */
    public WidgetSettings(int type, String cityName, int alpha) {
        this.type = type;
        this.cityName = cityName;
        this.alpha = alpha;
    }

    public int getType() {
        return type;
    }

    /** The city key; the widgets read it as getCityId, the update receiver as getCityName. */
    public String getCityId() {
        return cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUpdateState() {
        return updateState;
    }
}
