/*
 * Adapts a list of (row key, city id) pairs to the cities screen's drag-and-swipe list. Each bind
 * loads the city's saved record and fills in the name, time, temperature, icon and progress.
 * Static helpers find the adapter through the attached ScreenCities and redraw either all rows or
 * one city's rows. Row positions mirror the saved list, so taps and swipes turn a position into a
 * saved index and keep the 1-based active city number in step. The static locked flag and
 * swipeListener are shared by all instances.
 */
package app.Lists.Citys;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ada.Addons.SoundPlayer;
import ada.drawable.DrawableCache;
import app.ResourceIds;
import app.RootActivity;
import app.RootActivityHelper;
import app.ScreenNav;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import java.util.ArrayList;

/**
 * The saved-city list of the cities screen: one draggable row per (row key, city id) pair, showing
 * the city's name, local time, temperature and weather icon, and its progress while the city loads.
 * A tap on a row selects that city and opens the home screen; a row swiped away deletes its city.
 */
public class CityListAdapter extends DragItemAdapter<Pair<Long, String>, CityListAdapter.RowHolder> {
    /**
     * Set by a row tap so that further taps are ignored; ScreenCities clears it when it sets up.
     */
    public static boolean locked = false;
    /**
     * The list's filter text and the characters ScreenCities resets it to before a search; both stay
     * empty, so the rows are the whole list.
     */
    public String filterText = "";
    public char[] filterChars = new char[0];

    ArrayList<Pair<Long, String>> cities;
    int itemLayoutId;
    int grabHandleId;
    boolean dragOnLongPress;

    public CityListAdapter(ArrayList<Pair<Long, String>> cities, int itemLayoutId, int grabHandleId, boolean dragOnLongPress) {
        this.cities = cities;
        this.itemLayoutId = itemLayoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        refreshRows();
    }

    /**
     * The rows are the list itself, so a drag reorders the screen's list too.
     */
    public void refreshRows() {
        mItemList = cities;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * The adapter of the attached cities screen, or null.
     */
    static CityListAdapter get() {
        ScreenCities screen = ScreenCities.get();
        if (screen == null || screen.cityList == null) {
            return null;
        }
        // Assumes the cities list's adapter is this class; any other adapter would throw
        // ClassCastException here.
        return (CityListAdapter) screen.cityList.getAdapter();
    }

    /**
     * Draws every row again.
     */
    public static void refreshList() {
        CityListAdapter adapter = get();
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    /**
     * Draws again the row of one city ("location" for the location city). Safe from any thread.
     */
    public static void refreshCity(final String cityId) {
        RootActivity activity = WeatherApp.activity();
        if (activity == null) {
            return;
        }
        // Moves to the UI thread because adapter notifications must run there; get() is called
        // inside the runnable, so if the screen closed in the meantime the runnable just returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CityListAdapter adapter = get();
                if (adapter == null) {
                    return;
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Rows are matched by city id, not row key, and every matching row is redrawn;
                    // for example, refreshCity("location") redraws the location city's row.
                    if (adapter.mItemList.get(i).second.equals(cityId)) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    /**
     * A row swiped out to either side deletes its city: the row's position is the city's place in
     * the saved list. The selected city stays selected, and the list is then built again from what
     * is saved.
     */
    public static final ListSwipeHelper.OnSwipeListener swipeListener = new ListSwipeHelper.OnSwipeListenerAdapter() {
        @Override
        public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
            // NONE means the row slid back without being dismissed, so nothing is deleted.
            if (swipedDirection == ListSwipeItem.SwipeDirection.NONE) {
                return;
            }
            // The position comes from the swiped view's holder in its RecyclerView, read before
            // the city is removed.
            int position = ((RecyclerView) item.getParent()).getChildViewHolder(item).getAdapterPosition();
            SoundPlayer.playDeleteSound();
            RootActivity activity = WeatherApp.activity();
            // Read before removal, because removing a city shifts the numbering the active city
            // refers to.
            int active = SettingsStore.getActiveCity(activity);
            SavedCities.removeCityAt(position, activity);
            // The active city counts from 1: one below the deleted row moves up with it.
            if (active > position + 1) {
                // Example: with active 4, deleting row 1 (city 2) gives 4 > 2, so active becomes
                // 3, still the same city. Deleting the active row itself (active 2, row 1) leaves
                // the number at 2.
                SettingsStore.setActiveCity(activity, active - 1);
            }
            ScreenCities.refreshInfo();
        }
    };

    @Override
    public long getUniqueItemId(int position) {
        // The row key is the stable id the drag library tracks rows by, so keys must be unique
        // within the list.
        return mItemList.get(position).first;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params only; the RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String cityId = mItemList.get(position).second;
        View row = holder.itemView;
        RootActivity activity = WeatherApp.activity();
        // The record is loaded from storage on every bind; when none is saved, nothing in the row
        // is filled.
        WeatherData data = SavedCities.loadCity(cityId, activity);
        if (data == null) {
            return;
        }
        // Any failure while filling, such as a missing view id or a formatter throwing, is
        // swallowed and leaves that row's remaining fields unchanged.
        try {
            ((TextView) row.findViewById(ResourceIds.getIdResId("city_name"))).setText(data.getDisplayName(activity));
            ((TextView) row.findViewById(ResourceIds.getIdResId("city_time"))).setText(WeatherFormatter2.formatCurrentTime(activity, data, 4));
            ((TextView) row.findViewById(ResourceIds.getIdResId("city_temp"))).setText(WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(activity, data, true) + "\u00B0");
            // The drawable name is the prefix WeatherUtils.getIconPrefix returns, joined to
            // today's icon key for the city.
            String iconKey = WeatherUtils.getIconPrefix(activity) + WeatherFormatter2.ForecastFormatter.getTodayIconKey(data, activity);
            ((ImageView) row.findViewById(ResourceIds.getIdResId("city_icon"))).setImageDrawable(DrawableCache.loadResourceDrawable(activity, iconKey));
            // The progress shows while the city's data is being loaded.
            row.findViewById(ResourceIds.getIdResId("city_progress")).setVisibility(RootActivityHelper.isCacheFresh(cityId) ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * An inner class, so each holder can read the adapter's grab handle id and long-press setting.
     */
    class RowHolder extends DragItemAdapter.ViewHolder {
        RowHolder(View itemView) {
            super(itemView, grabHandleId, dragOnLongPress);
        }

        /**
         * The row's position is the city's place in the saved list, whose active city counts
         * from 1.
         */
        @Override
        public void onItemClicked(View view) {
            // The first tap wins; later taps do nothing until ScreenCities clears the flag, so the
            // home screen is not opened twice.
            if (locked) {
                return;
            }
            locked = true;
            // Example: tapping the third row (position 2) stores 3.
            SettingsStore.setActiveCity(WeatherApp.activity(), getAdapterPosition() + 1);
            WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_HOME, true);
        }
    }
}
