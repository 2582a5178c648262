/*
 * Static switch between two detail views of the hourly strip: the active flag, set elsewhere,
 * decides which one show opens, while reset closes both whatever the flag says.
 */
package app.Screens;

/**
 * Opens and closes the detail of an hour of the 48-hour strip: the popup
 * (ScreenForecastImage48Detail2) while active, otherwise the full overlay
 * (ScreenForecastImage48Detail1).
 */
public class ForecastReset {
    public static boolean active;

    public static void show(int index, boolean load) {
        if (active) {
            // load is passed only to the popup; the overlay takes just the index.
            ScreenForecastImage48Detail2.selectPage(index, load);
        } else {
            ScreenForecastImage48Detail1.showPage(index);
        }
    }

    /**
     * Closes the open detail, popup or overlay. UI thread only.
     */
    public static void reset() {
        ScreenForecastImage48Detail2.hideImmediately();
        ScreenForecastImage48Detail1.closeDetail();
    }

    /**
     * Closes the popup from any thread, as the selector's background thread calls it.
     */
    public static void clear() {
        ScreenForecastImage48Detail2.hideSafely();
    }

    public static void applyAlpha(float alpha) {
        // Only the popup is faded; the overlay is left as it is.
        ScreenForecastImage48Detail2.fadeTo(alpha);
    }
}
