/*
 * Lists city search results as tappable rows, keeps one row highlighted as the current selection,
 * and lets the user save a result as a city. getView fills each row from a SearchItem and stores
 * the row's index as a tag on its add button; both click listeners read that tag back. A row tap
 * moves the highlight and centres the map on the matching entry of ScreenCities.citiesResults. An
 * add tap selects the row if needed, then, once the click animation finishes, tries addCityFromTag
 * and clears the highlight if saving did not happen.
 */
package app.Lists.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.ads.RewardedAdManager;
import app.AppConstants;
import app.ResourceIds;
import app.RootActivity;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.city.WeatherData;
import app.city.SavedCities;
import app.city.WeatherFormatter;
import app.util.AppState;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    Context context;
    ArrayList<SearchItem> cities;
    LayoutInflater inflater;
    ListView listView;
    /**
     * Both indices are -1 ("no row") once resetState has run, which the constructor does;
     * refreshHighlight un-highlights previousIndex and highlights selectedIndex.
     */
    int previousIndex = 0;
    int selectedIndex = 0;
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SearchAdapter.this.onRowClick(view);
        }
    };
    /**
     * Set from the first add tap until its delayed runnable finishes, so a second tap during the
     * click animation cannot start a second save.
     */
    volatile boolean busy = false;
    android.view.View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if(busy) {
                WeatherApp.activity();
                return;
            }
            busy = true;

            // The add button sits directly in the row layout, so its parent is the row view that
            // onRowClick expects.
            RelativeLayout parentBack = (RelativeLayout) v.getParent();
            if (parentBack != null) {
                Drawable backgroundRef = parentBack.getBackground();
                int iosBlue = AppConstants.colorIosBlue;
                int backColor = 0;
                if(backgroundRef instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) backgroundRef;
                    backColor = colorDrawable.getColor();
                }
                // A row already showing the highlight colour is selected already; selecting it
                // again would only repeat the highlight refresh and the map move.
                if(backColor != iosBlue) {
                    SearchAdapter.this.onRowClick(parentBack);
                }
            }

            // Runs after AppState.animateClick's animation; busy is cleared here on both success
            // and failure, so the guard above lasts only until the save attempt ends.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if(!SearchAdapter.this.addCityFromTag(v)) {
                        try {
                            View row = getVisibleRow(selectedIndex, listView);
                            if (row != null) {
                                row.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                            }
                        } catch (Exception ex) {

                        }
                    } else {
                        // Once the city is saved the listener is removed, so tapping the same
                        // button again cannot add it twice.
                        v.setOnClickListener(null);
                    }
                    busy = false;
                }
            };

            AppState.animateClick(r, v, WeatherApp.activity());
        }
    };

    public SearchAdapter(Context context, ArrayList<SearchItem> cities) {
        // Replaces the field defaults of 0 with -1, so no row starts highlighted and the first
        // click has no previous row to clear.
        resetState();
        this.context = context;
        this.cities = cities;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.cities.size();
    }

    public Object getItem(int position) {
        return this.cities.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int index, View row, ViewGroup parent) {
        // The list is kept from the last getView call; getVisibleRow and refreshHighlight need it
        // to reach the on-screen rows.
        this.listView = (ListView) parent;
        RelativeLayout listItem = (RelativeLayout) row;
        RootActivity r = WeatherApp.activity();
        if (listItem == null) {
            try {
                if (!WeatherUtils.isDeviceIdle()) {
                    listItem = (RelativeLayout) this.inflater.inflate(ResourceIds.getLayoutResId(r, "view_search_list_item_search_by2"), parent, false);
                } else {
                    if (WeatherUtils.isLegacyDevice()) {
                        listItem = (RelativeLayout) this.inflater.inflate(ResourceIds.getLayoutResId(r, "view_search_list_item_search_by2tp"), parent, false);
                    } else {
                        listItem = (RelativeLayout) this.inflater.inflate(ResourceIds.getLayoutResId(r, "view_search_list_item_search_by2tp"), parent, false);
                    }
                }
                ScreenScale.scaleSearchItems(listItem);
            }catch(Exception ex) {
                return null;
            }

        }
        // Recycled rows get their colour set on every bind, so a row scrolled into view shows the
        // highlight only if it is the selected index.
        if (index == this.selectedIndex) {
            listItem.setBackgroundColor(AppConstants.colorIosBlue);
        } else {
            listItem.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        String strCity, strState, strDistance, strCountry, strCountryCode;
        SearchItem entry = getCity(index);
        strCity = entry.cityName;
        strState = entry.stateName;
        strCountry = entry.countryName;
        strDistance = entry.distance;
        strCountryCode = entry.countryCode;
        // In a Russian locale the country name and code come from WeatherUtils lookups, and each
        // falls back to the SearchItem's own value when the lookup returns null.
        if(WeatherUtils.isRussianLocale()) {
            strCountry = WeatherUtils.getCountryName(strState, strCity, r );
            if (strCountry == null) {
                strCountry = entry.countryName;
            }

            strCountryCode = WeatherUtils.getCountryCode(strCity, strState, r);
            if (strCountryCode == null) {
                strCountryCode = entry.countryCode;
            }
        }
        ((TextView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_city"))).setText(strCity);
        ((TextView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_state"))).setText(strState);
        ((TextView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_country"))).setText(strCountry);
        // An empty or null distance is shown as is; otherwise it is formatted and followed by the
        // unit label, e.g. "12" might become the formatted value plus " " plus the label.
        if (strDistance == null || strDistance.isEmpty()) {
            ((TextView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_distance"))).setText(entry.distance);
        } else if (r != null) {
            TextView tv = (TextView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_distance"));
            strDistance = WeatherFormatter.formatDistance(entry.distance, r) + " " + WeatherFormatter.getDistanceUnitLabel(r);
            tv.setText(strDistance);
        }
        ImageView addButton = (ImageView) listItem.findViewById(ResourceIds.getIdResId(r, "search_table_item_button_add"));
        // The row index stored here is the only way the row and add listeners learn which result
        // was tapped.
        addButton.setTag(Integer.valueOf(index));
        addButton.setOnClickListener(this.addClickListener);
        try {
            Drawable d = WeatherUtils.loadFlagImage(strCountryCode, false, r);
            ImageView flagView = (ImageView) listItem.findViewById(ResourceIds.getIdResId(r, "flag_view"));
            if (d != null) {
                flagView.setImageDrawable(d);
            }
        }catch(Exception ex) {

        }
        listItem.setOnClickListener(this.rowClickListener);
        return listItem;
    }

    SearchItem getCity(int index) {
        return (SearchItem) getItem(index);
    }

    public View getVisibleRow(int position, ListView v) {
        // Out-of-range positions, including the -1 "no selection" index, give null, so
        // refreshHighlight skips them.
        if (position >= v.getCount() || position < 0) {
            return null;
        }
        int firstPosition = v.getFirstVisiblePosition();
        int lastPosition = (v.getChildCount() + firstPosition) - 1;
        // For a row scrolled off screen the adapter builds a new, unattached view; colouring it
        // changes nothing on screen, and the next getView bind applies the right colour instead.
        if (position < firstPosition || position > lastPosition) {
            return v.getAdapter().getView(position, null, v);
        }
        return v.getChildAt(position - firstPosition);
    }

    public void resetState() {
        this.previousIndex = -1;
        this.selectedIndex = -1;
        busy = false;
    }

    public void refreshHighlight() {
        // Clears the old row before highlighting the new one; when both indices are the same row
        // the highlight colour is applied last and stays.
        View oldView = getVisibleRow(this.previousIndex, this.listView);
        View newView = getVisibleRow(this.selectedIndex, this.listView);
        if (oldView != null) {
            oldView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        if (newView != null) {
            newView.setBackgroundColor(AppConstants.colorIosBlue);
        }
    }

    public void onRowClick(View v) {
        ScreenCities.setSearchFocus(false);
        ImageView addButton = (ImageView) v.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "search_table_item_button_add"));
        // Reads the index tagged in getView, shifts the old selection into previousIndex, then
        // repaints both rows.
        Integer position = (Integer) addButton.getTag();
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = position;
        refreshHighlight();
        // The row index is used directly as an index into ScreenCities.citiesResults; when that
        // list is null, empty or too short, the highlight still moves but the map does not.
        if (ScreenCities.citiesResults == null || ScreenCities.citiesResults.size() == 0 || position.intValue() >= ScreenCities.citiesResults.size() || position.intValue() < 0) {
        } else {
            WeatherData cityEntry = ScreenCities.citiesResults.get(position);
            ScreenCities.updateMapLocation(Float.valueOf(cityEntry.getLatitude()).floatValue(), Float.valueOf(cityEntry.getLongitude()).floatValue(), cityEntry.getDisplayName(WeatherApp.activity()));
        }
    }

    /**
     * Returns true only when the entry at the tagged index is saved (saveCity returns more than
     * 0), after which search focus is cleared, the city list reloaded and the cities view animated
     * in. It returns false when the index is past the end of the results, when an ad is shown
     * instead, when the entry is null or not saved, or when any exception is thrown, such as a
     * negative index or a tag that is not an Integer.
     */
    public boolean addCityFromTag(View v) {
        try {
            Integer pos = (Integer) v.getTag();
            if (ScreenCities.citiesResults == null || ScreenCities.citiesResults.size() <= pos) {
                return false;
            }
            // When RewardedAdManager reports that it showed an ad, nothing is saved on this tap
            // and the caller clears the row highlight.
            if(RewardedAdManager.showRewardedAdIfNeeded(pos)) {
                return false;
            }
            WeatherData entry = ScreenCities.citiesResults.get(pos);
            if (entry == null || SavedCities.saveCity(entry, false, WeatherApp.activity()) <= 0) {
            } else {
                ScreenCities.setSearchFocus(false);
                ScreenCities.reloadCityList();
                ScreenCities.animateToCities(false);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
