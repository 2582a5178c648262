/*
 * Shows a dimmed overlay with a swipeable carousel of forecast pages for the selected city, one
 * page per update-interval step through the list from getForecast48. showPage stores the requested
 * page in initialPage and adds the overlay layout with a fade-in; onShown then binds the layout's
 * ViewPager to ForecastPagerAdapter, sets up the carousel effect, jumps to initialPage and sets
 * ScreenForecast.animating. Each page is inflated when the pager asks for it and filled from one
 * forecast entry. Closing runs through closeDetail, which fades the overlay out and only then
 * clears the animating flag and hides the forecast selectors. The static pager is shared by
 * onShown and every page's close listener.
 */
package app.Screens;

import ada.Addons.FontLoader;
import ada.Addons.MyFabric;
import ada.Carousel.builder.CarouselBuilder;
import renbezo.Carousel.core.PagerContainer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.ScreenState;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter.WindFormatter;
import app.util.AppState;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay that shows the hourly forecast details as a carousel of pages.
 */
public class ScreenForecastImage48Detail1 extends FadingOverlay {
    /**
     * Finds the overlay by walking from the app's activity to the "container" layout and then to
     * the overlay's root id. It returns null at the first missing link and also on any exception
     * or OutOfMemoryError, so callers treat null as "overlay not on screen".
     */
    @SuppressWarnings("ConstantConditions")
    public static ScreenForecastImage48Detail1 get() {
        try {
            RootActivity activity = WeatherApp.activity();
            if (activity == null)
                return null;
            RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("container"));
            if (container == null)
                return null;
            ScreenForecastImage48Detail1 root = (ScreenForecastImage48Detail1) container.findViewById(ResourceIds.getIdResId("view_forecast_info_48_root"));
            if (root == null)
                return null;
            return root;
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return null;
    }

    public static void checkShown() {
        boolean shown;
        shown = get() != null;
        if (!shown)
            return;
    }

    /**
     * These constructors only pass through to FadingOverlay, which lets the layout inflater build
     * this view from the overlay's layout resource.
     */
    public ScreenForecastImage48Detail1(Context context) {
        super(context);
    }

    public ScreenForecastImage48Detail1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void clearState() {
    }

    public static void setProgress(float progress) {
    }

    /**
     * Returns early when the overlay is already present, so a second call neither adds a second
     * copy nor changes the starting page. initialPage is a page index, not a forecast index:
     * showPage(2) with an update interval of 3 opens on forecast entry 6. It must be set before
     * addWithFadeIn because onShown reads it when choosing the first page.
     */
    public static void showPage(int index) {
        if (get() != null) {
            return;
        }
        initialPage = index;
        MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_48", "");
        addWithFadeIn(ResourceIds.getLayoutResId("view_forecast_info_48_root"), null);
    }

    /**
     * Static so each page's close listener can compare its own position with the visible item;
     * onShown replaces it each time the overlay appears.
     */
    public static ViewPager pager;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onShown() {
        try {
            // Stays true while the overlay is up; only the fade-out callback in closeDetail resets
            // it, and the close button checks it together with the current screen.
            ScreenForecast.animating = true;
            setBackgroundColor(Color.parseColor("#bb000000"));
            pager = ((PagerContainer) findViewById(ResourceIds.getIdResId("pager_container_info_48")))
                    .getViewPager();
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ForecastPagerAdapter forecastPagerAdapter = new ForecastPagerAdapter();
            pager.setAdapter(forecastPagerAdapter);
            pager.setClipChildren(false);
            // Keeps three pages on each side of the current one alive, so the neighbouring cards
            // stay drawn beside it with child clipping turned off.
            pager.setOffscreenPageLimit(3);
            Resources resources = WeatherApp.activity().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = (int) resources.getDimension(ResourceIds.getDimenResId("dim_forecast_info_width"));
            // Splits the width left over beside one page into thirds for the page margin. For
            // example, a 1080 px wide screen and a 720 px page give (1080 - 720) / 3 = 120 px.
            int pageMargin = (metrics.widthPixels - width) / 3;
            CarouselBuilder as = new CarouselBuilder();
            as.setViewPager(pager);
            as.setAlpha(0.8f);
            as.setScale(0.05f);
            as.setPageMargin(pageMargin);
            as.setRotation(0);
            as.build();
            // Runs after the adapter and carousel are set, since ViewPager limits the item to the
            // adapter's count; an initialPage past the last page lands on the last page. The jump
            // is not animated.
            pager.setCurrentItem(initialPage, false);
            checkShown();
            WeatherApp.setScreen(ScreenNav.ScreenType.SCREEN_F_ON);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * The close button reaches the same path, so hiding always goes through closeDetail.
     */
    @Override
    public void onHidden() {
        closeDetail();
    }

    /**
     * Does nothing if the overlay isn't present. The animating flag and the selectors are reset
     * only inside the fade-out callback, while the screen state switches to SCREEN_F_OFF straight
     * away, before the fade ends.
     */
    public static void closeDetail() {
        ScreenForecastImage48Detail1 detail = get();
        if (detail == null)
            return;
        removeWithFadeOut(new Runnable() {
            @Override
            public void run() {
                ScreenForecast.animating = false;
                ForecastRenderer.hideSelectors();
            }
        }, detail);
        WeatherApp.setScreen(ScreenNav.ScreenType.SCREEN_F_OFF);
    }

    /**
     * Written by showPage and read once by onShown; later swipes don't update it.
     */
    static int initialPage;

    private class ForecastPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Integer division gives one page per interval step through 48 entries: an interval of
            // 3 gives 16 pages, an interval of 5 gives 9 pages (the last reads entry 40). The
            // interval must be positive, since zero makes this division throw.
            final int minutes = 48 / SettingsStore.getUpdateInterval(WeatherApp.activity());
            return minutes;
        }

        /**
         * Builds one page and fills it from forecast entry position × update interval. The adapter
         * treats the inflated view itself as the page key, which is why isViewFromObject compares
         * identity and destroyItem removes the same object.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v;
            try {
                v = ((LayoutInflater) WeatherApp.activity().getSystemService("layout_inflater"))
                        .inflate(ResourceIds.getLayoutResId("view_forecast_info_48"), null);
            } catch (Exception e) {
                // If inflation fails, no view is added and the pager receives null for this
                // position.
                return null;
            }
            final ImageView closeImage = (ImageView) v.findViewById(ResourceIds.getIdResId("buttonCloseImage"));
            final TextView closeButton = (TextView) v.findViewById(ResourceIds.getIdResId("buttonClose"));
            if (closeButton != null) {
                closeButton.setText(org.apache.commons.lang3.StringUtils.capitalize(closeButton.getText().toString().toLowerCase()));
                // The tag records which page this button belongs to, as a string that the click
                // listener parses back.
                closeButton.setTag("" + position);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Integer suggestedPosition = Integer.parseInt((String) view.getTag());
                            int currentItem = pager.getCurrentItem();
                            if (suggestedPosition != currentItem)
                                return;
                            if (!ScreenForecast.animating && ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST)
                                return;
                        } catch (Exception ignored) {
                        }
                        // Both the label and the image play the click animation, but only the
                        // image animation's completion callback closes the overlay.
                        AppState.animateClick(null, closeButton, WeatherApp.activity());
                        AppState.animateClick(new Runnable() {
                            @Override
                            public void run() {
                                onHidden();
                            }
                        }, closeImage, WeatherApp.activity());
                    }
                });
            }
            // These labels are centred again below after their font is applied, and some again
            // after their text is filled in, so their final padding follows the final font and
            // content.
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Cimfort_H")));
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_H")));
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum")));
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Visibility_H")));
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_DP_H")));

            // The "medium" typeface is actually the regular font; only the time label uses it.
            Typeface lightFont = FontLoader.getLightFont(WeatherApp.activity());
            Typeface thinFont = FontLoader.getThinFont(WeatherApp.activity());
            Typeface mediumFont = FontLoader.getRegularFont(WeatherApp.activity());
            ((TextView) v.findViewById(ResourceIds.getIdResId("buttonClose"))).setTypeface(lightFont);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Date_dm")), thinFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Date_w")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Date_t")), mediumFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Temp")), thinFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_TempG")), thinFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Discription")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Cimfort_H")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Cimfort_H")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Wind_H")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Wind_H")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_H")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_H")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Visibility_H")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Visibility_H")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_DP_H")),
                    lightFont, 0.0f);
            ScreenScale.centerTextPadding((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_DP_H")));
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v2")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Wind_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Wind_v2")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v2")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum_v2")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Visibility_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Visibility_v2")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_DP_v1")), lightFont, 0.0f);
            ScreenScale.applyFontToView((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_DP_v2")), lightFont, 0.0f);

            // set item's data
            final RootActivity rootActivity = WeatherApp.activity();
            try {
                WeatherData weatherData = SavedCities.getSelectedCity(rootActivity);
                ArrayList<HashMap<String, String>> forecast = weatherData.getForecast48();
                int step = SettingsStore.getUpdateInterval(rootActivity);
                // Maps the page to a forecast entry. With an interval of 3, page 4 reads entry 12.
                // An index past the end of the list throws; the catch below then leaves the page
                // with its layout defaults.
                int i = position * step;
                HashMap<String, String> itm = forecast.get(i);
                // The ISO 8601 timestamp is formatted three times in the city's local offset: day
                // and month, weekday, and 24-hour time.
                String name = itm.get("iso8601");
                RelativeLayout view = (RelativeLayout) v;
                ((TextView) view.findViewById(ResourceIds.getIdResId("info_Date_dm"))).setText(WeatherFormatter2.formatInZone("d MMMM", name, weatherData.getLocalTimeOffset(rootActivity), 0, rootActivity));
                ((TextView) view.findViewById(ResourceIds.getIdResId("info_Date_w"))).setText(WeatherFormatter2.formatInZone("EEEE", name, weatherData.getLocalTimeOffset(rootActivity), 0, rootActivity));
                ((TextView) view.findViewById(ResourceIds.getIdResId("info_Date_t"))).setText(WeatherFormatter2.formatInZone("HH:mm", name, weatherData.getLocalTimeOffset(rootActivity), 0, rootActivity));
                ImageView imageView = (ImageView) view.findViewById(ResourceIds.getIdResId("info_Image"));
                WeatherUtils.setWeatherIcon(imageView, itm.get("icon_name"), false, rootActivity);
                ((TextView) view.findViewById(ResourceIds.getIdResId("info_Discription"))).setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(itm.get("description")));
                TextView temperature = (TextView) view.findViewById(ResourceIds.getIdResId("info_Temp"));
                TextView tempSup = (TextView) view.findViewById(ResourceIds.getIdResId("info_TempG"));
                // The temperature string is parsed and rounded to a whole number before display:
                // "12.6" shows as 13. A missing or non-numeric value throws, and the rest of the
                // page is left unfilled.
                WeatherUtils.setTemperatureText(temperature, "" + Math.round(Float.parseFloat(itm.get("temperature"))), false, rootActivity);
                // The degree mark copies whatever colour setTemperatureText gave the main
                // temperature.
                tempSup.setTextColor(temperature.getTextColors());

                final TextView comfortText1 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v1")));
                final TextView comfortText2 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v2")));
                WeatherUtils.setTemperatureText(comfortText1, itm.get("comfort"), false, rootActivity);
                ScreenScale.centerTextPadding(comfortText1);
                // Here the colour flows the other way: the comfort value takes its unit label's
                // colour, replacing any colour setTemperatureText applied.
                comfortText1.setTextColor(comfortText2.getTextColors());
                final TextView windText1 = (TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Wind_H"));
                final TextView windText2 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Wind_v1")));
                final TextView windText3 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Wind_v2")));
                // The wind header combines the localized "Wind" string with the current speed-unit
                // label, so it follows the unit setting.
                windText1.setText(rootActivity.getResources().getString(ResourceIds.getStringResId("key_Wind")) + " " + WindFormatter.getSpeedUnitLabel(rootActivity));
                ScreenScale.centerTextPadding(windText1);
                windText2.setText(WindFormatter.formatWindSpeed(itm.get("wind_speed"), rootActivity));
                ScreenScale.centerTextPadding(windText2);
                // The direction text may contain HTML entities, so it is unescaped before being
                // upper-cased.
                windText3.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(itm.get("wind_short")).toUpperCase());

                TextView tv = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Hum_v1")));
                // Humidity and precipitation probability are shown exactly as stored, with no
                // formatting.
                tv.setText(itm.get("humidity"));
                ScreenScale.centerTextPadding(tv);

                tv = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Precip_v1")));
                tv.setText(itm.get("precip_prob"));
                ScreenScale.centerTextPadding(tv);

                TextView dpText1 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_DP_v1")));
                TextView dpText2 = ((TextView) view.findViewById(ResourceIds.getIdResId("info_Data_DP_v2")));
                WeatherUtils.setTemperatureText(dpText1, itm.get("dew_point"), false, rootActivity);
                ScreenScale.centerTextPadding(dpText1);
                // The dew point value also takes its unit label's colour, the same as the comfort
                // value.
                dpText1.setTextColor(dpText2.getTextColors());
                TextView visibilityText1 = (TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Visibility_v1"));
                TextView visibilityText2 = (TextView) view.findViewById(ResourceIds.getIdResId("info_Data_Visibility_v2"));
                String visibility = itm.get("visibility");
                // The value is rounded by the formatter, and the unit label comes from the same
                // distance setting, so number and unit stay in step.
                visibilityText1.setText(WeatherFormatter.formatDistanceRounded(visibility, rootActivity));
                ScreenScale.centerTextPadding(visibilityText1);
                visibilityText2.setText(WeatherFormatter.getDistanceUnitLabel(rootActivity));
            } catch (Exception | OutOfMemoryError ignored) {
            }
            // The page is added even when filling its data failed partway. This keeps the number
            // of pages in the container equal to getCount.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
