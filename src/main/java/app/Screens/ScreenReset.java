/*
 * Routes each call to one of two detail screens. show picks the popup or the overlay by the static
 * active flag, reset closes both, clear closes only the popup, and applyAlpha sets the popup's
 * overlay alpha.
 */
package app.Screens;

/**
 * Opens and closes the detail of a day of the 15-day strip: the popup (ScreenForecastImage15Detail2)
 * while active, otherwise the full overlay (ScreenForecastImage15Detail1).
 */
public class ScreenReset {
    public static boolean active;

    public static void show(int index, boolean load) {
        // active is read on every call. load reaches only the popup; the overlay gets just the
        // index.
        if (active) {
            ScreenForecastImage15Detail2.selectPage(index, load);
        } else {
            ScreenForecastImage15Detail1.showAtPage(index);
        }
    }

    /**
     * Closes the open detail, popup or overlay. UI thread only.
     */
    public static void reset() {
        ScreenForecastImage15Detail2.hideNow();
        ScreenForecastImage15Detail1.hide();
    }

    /**
     * Closes the popup from any thread, as the selector's background thread calls it.
     */
    public static void clear() {
        ScreenForecastImage15Detail2.hideOnMainThread();
    }

    public static void applyAlpha(float alpha) {
        ScreenForecastImage15Detail2.setOverlayAlpha(alpha);
    }
}
