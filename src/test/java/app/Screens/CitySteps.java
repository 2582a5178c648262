/*
 * Static user steps, used by ScreenCitiesTest, that find views by their resource-id name through
 * AppRun.view. Each step waits on the main looper before it returns, so the caller's next
 * assertion sees the settled screen. All events of one drag carry the gesture's start time as
 * their down time. carouselFrames advances the carousel by hand, which is why swipeCarousel runs
 * frames between the drag's moves.
 */
package app.Screens;

import static harness.AppRun.idle;
import static harness.AppRun.idleUntil;
import static harness.AppRun.tap;
import static harness.AppRun.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ResourceIds;
import app.carousel.CarouselLayout;
import app.carousel.CarouselView;
import app.city.SavedCities;

/** What the home and cities tests do as a user: search, add, drag, swipe, read what is drawn. */
final class CitySteps {

    private CitySteps() {
    }

    /** The saved cities' ids, in their saved order. */
    static List<String> savedIds(Activity a) {
        List<String> ids = new ArrayList<>();
        for (SavedCities.CityEntry e : SavedCities.loadCityList(a)) ids.add(e.getCityId());
        return ids;
    }

    /** On the cities screen: the add button, then the query typed into the search field; the results shown. */
    static ListView search(Activity a, String query) {
        tap(view(a, "bar_citys_add"));
        // Typing waits until the search list is visible (up to 3 s), so the query is set only once
        // search mode is showing.
        idleUntil(3000, () -> view(a, "searchListView").getVisibility() == View.VISIBLE);
        ((EditText) view(a, "cities_et")).setText(query);
        ListView results = (ListView) view(a, "searchListView");
        // At least one attached row is awaited (up to 5 s), since callers read getChildAt(0),
        // which is null on an empty list.
        idleUntil(5000, () -> results.getChildCount() > 0);
        return results;
    }

    /** Taps the add button of the first result. */
    static void addFirstResult(Activity a) {
        ListView results = (ListView) view(a, "searchListView");
        tap(results.getChildAt(0).findViewById(ResourceIds.getIdResId(a, "search_table_item_button_add")));
        // The pause lets the add, and any dialog it raises, settle before the next step.
        idle(800);
    }

    /** The saved-city rows of the cities screen. */
    static ViewGroup rows(Activity a) {
        return (ViewGroup) ((ViewGroup) view(a, "scrollviewcitys")).getChildAt(0);
    }

    static MotionEvent touch(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    /** A finger moved on the view from one point to another in steps, then lifted. */
    static void drag(View v, float x0, float y0, float x1, float y1, Runnable betweenSteps) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x0, y0));
        // Eight moves 25 ms apart, move k at k/8 of the way: from x0 = 0 to x1 = 80, move 3 lands
        // at 30; the up follows at 250 ms on the end point.
        for (int k = 1; k <= 8; k++) {
            v.dispatchTouchEvent(touch(t, t + 25 * k, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 8, y0 + (y1 - y0) * k / 8));
            if (betweenSteps != null) betweenSteps.run();
        }
        v.dispatchTouchEvent(touch(t, t + 250, MotionEvent.ACTION_UP, x1, y1));
        idle(300);
    }

    /**
     * The carousel's drawing frames for the given time: what its render thread does on a device for
     * each frame (the scroll physics stepped, the items placed and drawn), which the stand-in surface
     * does not run, with the main looper between frames.
     */
    static void carouselFrames(long millis) {
        Canvas c = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        // One frame per 16 ms asked for: 50 gives frames at 0, 16, 32 and 48, four in all, and
        // 1000 gives 63.
        for (long t = 0; t < millis; t += 16) {
            CarouselLayout.CarouselGesture.update();
            CarouselView.CarouselDrawer.drawCarousel(c, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A finger swiping the home carousel by a third of the screen (to the left when toLeft). */
    static void swipeCarousel(Activity a, boolean toLeft) {
        View surface = ((ViewGroup) view(a, "barCitiesBG")).getChildAt(0);
        float w = a.getResources().getDisplayMetrics().widthPixels;
        // With a screen 1080 pixels wide, a left swipe runs from x 648 to 324 and a right one from
        // 324 to 648, at y 20.
        float from = toLeft ? w * 0.6f : w * 0.3f, to = toLeft ? w * 0.3f : w * 0.6f;
        carouselFrames(50);
        // Frames before the drag, one after each move and a second's worth after the lift let the
        // carousel follow the finger and then come to rest.
        drag(surface, from, 20, to, 20, () -> carouselFrames(16));
        carouselFrames(1000);
        idle(500);
    }
}
