/*
 * Builds a full-screen overlay that shows the 15-day forecast as a swipeable carousel with one
 * detail page per day. showAtPage records the start page and adds the overlay layout. onShown then
 * sizes the ViewPager, styles it through CarouselBuilder and attaches ForecastPagerAdapter, whose
 * instantiateItem inflates and fills one page from the selected city's forecast list. Static state
 * (startPage, pager, ScreenForecast.animating) links the static entry points, the instance
 * callbacks and the page click handlers. Closing runs through hide, which fades the overlay out,
 * clears the animating flag and switches the screen state off.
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

import app.RootActivity;
import app.ResourceIds;
import app.ScreenState;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.PressureConverter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.ScreenNav.ScreenType;
import app.util.AppState;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ScreenForecastImage15Detail1 extends FadingOverlay {
    /**
     * Page the carousel opens on; showAtPage sets it before the overlay is added, and onShown
     * reads it when it attaches the adapter.
     */
    static int startPage;
    /**
     * Kept static so the close-button handlers can compare their page with the current item
     * without holding a reference to the overlay.
     */
    public static ViewPager pager;
    public boolean shown = false;

    public ScreenForecastImage15Detail1(Context context) { super(context); }
    public ScreenForecastImage15Detail1(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScreenForecastImage15Detail1(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Finds the live overlay by its id inside the activity's "container" layout, so callers can
     * tell whether it is showing. It returns null when there is no activity, no container, or when
     * the lookup throws, including OutOfMemoryError.
     */
    public static ScreenForecastImage15Detail1 get() {
        try {
            RootActivity act = WeatherApp.activity();
            if (act == null)
                return null;

            RelativeLayout container = (RelativeLayout) act.findViewById(ResourceIds.getIdResId("container"));
            if (container == null)
                return null;

            return (ScreenForecastImage15Detail1) container.findViewById(ResourceIds.getIdResId("view_forecast_info_15_root"));
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {}

        return null;
    }

    @Override
    public void onShown() {
        // Alpha bb over black gives a dark, partly transparent backdrop behind the carousel.
        setBackgroundColor(Color.parseColor("#bb000000"));

        WeatherApp.activity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Marks the forecast screen as busy while the pager is set up; the catch below
                    // and hide's fade-out callback are where it is cleared again.
                    ScreenForecast.animating = true;

                    RootActivity act = WeatherApp.activity();
                    Resources resources = act.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    ArrayList<HashMap<String, String>> forecast = SavedCities.getSelectedCity(act).getForecast15();

                    // Either 0 or -1, subtracted from the forecast size so the page count leaves
                    // out the yesterday entry that instantiateItem skips.
                    int fIfOldForecast = 0;

                    // yesterday's entry is still in the forecast: one page less
                    if (!SettingsStore.isNotNeedYesterday(act)) {
                        // A today index of 1 or more means at least one entry before today is
                        // still in the list.
                        if (ForecastFormatter.getTodayIndex(act, SavedCities.getSelectedCity(act)) - 1  >= 0) {
                            fIfOldForecast = -1;
                        }
                    }

                    // With no forecast the count falls back to 15, and it is capped at 16. For
                    // example, 16 entries with yesterday kept give 16 - 1 = 15 pages.
                    int maxCount = (forecast != null ? forecast.size() + fIfOldForecast : 15);
                    if (maxCount > 16) maxCount = 16;
                    final int pagesCount = maxCount;

                    PagerContainer container = (PagerContainer) ScreenForecastImage15Detail1.this.findViewById(ResourceIds.getIdResId("pager_container_info_15"));
                    pager = container.getViewPager();
                    pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    pager.setClipChildren(true);
                    pager.setOffscreenPageLimit(1);

                    // This dimension is taken off the screen width to get the pager width, which
                    // sets the page spacing below.
                    int oneRowHeightPix = (int) resources.getDimension(ResourceIds.getDimenResId("dim_forecast_info_width"));

                    float pS = 0.8f;
                    float mS = 0.05f;
                    float mO = 0.0f;
                    // The page margin is a third of the remaining width. For example, a 1080 px
                    // screen and a 180 px dimension give 900 px, so the margin is 300 px.
                    int pagerWidth = metrics.widthPixels - oneRowHeightPix;
                    int offscreenL = pagerWidth / 3;

                    // Alpha, scale and rotation are passed as 0.8, 0.05 and 0; the builder has to
                    // finish configuring the pager before the adapter is attached in the nested
                    // runnable.
                    new CarouselBuilder().setViewPager(pager)
                            .setAlpha(pS)
                            .setScale(mS)
                            .setPageMargin(offscreenL)
                            .setRotation(mO)
                            .build();

                    // The adapter, start page and screen state are set in a second posted
                    // runnable, after the carousel configuration has been applied.
                    WeatherApp.activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pager.setAdapter(new ForecastPagerAdapter(pagesCount));
                            pager.setCurrentItem(startPage, false);
                            checkVisible();

                            WeatherApp.setScreen(ScreenType.SCREEN_F_ON);
                        }
                    });
                } catch (Exception e) {
                    // Any setup failure clears the busy flag and removes the overlay instead of
                    // leaving an empty backdrop on screen.
                    ScreenForecast.animating = false;
                    hide();
                } catch (OutOfMemoryError e) {}
            }
        });
    }

    static public void checkVisible() {
        ScreenForecastImage15Detail1 v = ScreenForecastImage15Detail1.get();
        if (v == null)
            return;
    }

    /**
     * Does nothing while an overlay is already present, so repeated taps cannot stack copies;
     * otherwise it stores the page, sends the screen event and adds the layout.
     */
    public static void showAtPage(int page) {
        ScreenForecastImage15Detail1 existingView = ScreenForecastImage15Detail1.get();
        if (existingView != null)
            return;

        ScreenForecastImage15Detail1.startPage = page;

        MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_15", "");

        addWithFadeIn(ResourceIds.getLayoutResId("view_forecast_info_15_root"), null);
    }

    @Override
    public void onHidden() {
        hide();
    }

    /**
     * The screen state is set to SCREEN_F_OFF straight away, while the busy flag and the forecast
     * selectors are reset only inside the fade-out callback.
     */
    public static void hide() {
        final ScreenForecastImage15Detail1 view = ScreenForecastImage15Detail1.get();
        if (view == null)
            return;

        removeWithFadeOut(new Runnable() {
            @Override
            public void run() {
                ScreenForecast.animating = false;
                ForecastRenderer.hideSelectors();
            }
        }, view);

        WeatherApp.setScreen(ScreenType.SCREEN_F_OFF);
    }

    public static void onDetach() {
    }

    public static void setProgress(float progress) {

    }

    /**
     * Creates one detail page per forecast day; each page object is the inflated view itself,
     * which isViewFromObject and destroyItem rely on.
     */
    private class ForecastPagerAdapter extends PagerAdapter {
        /**
         * Replaced by the constructor argument; 15 holds only until then.
         */
        public int pageCount = 15;

        public ForecastPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View v = null;
            try {
                // If inflation throws, no page view exists and null is returned before any view is
                // added to the container.
                v = ((LayoutInflater) WeatherApp.activity().getSystemService("layout_inflater")).inflate(ResourceIds.getLayoutResId("view_forecast_info_15"), null);
            } catch (Exception ex) {
                return null;
            }

            final ImageView close2 = (ImageView) v.findViewById(ResourceIds.getIdResId("buttonCloseImage"));
            final TextView close1 = (TextView) v.findViewById(ResourceIds.getIdResId("buttonClose"));

            if (close1 != null) {
                // Lowercases the label and then capitalizes only its first letter, so "CLOSE" is
                // shown as "Close".
                String rus = org.apache.commons.lang3.StringUtils.capitalize(close1.getText().toString().toLowerCase());
                close1.setText(rus);
                // Stores the page position as text so the handler can later check that the tapped
                // button belongs to the page now centred.
                close1.setTag("" + position);
                close1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String tag = (String) v.getTag();
                            Integer tagI = Integer.parseInt(tag);
                            int pos = ScreenForecastImage15Detail1.pager.getCurrentItem();

                            // Buttons on neighbouring pages that are partly visible stay inert;
                            // only the current item's button reacts.
                            if (tagI != pos)
                                return;

                            // Ignores the tap when the forecast screen is current and nothing is
                            // animating. An exception in these checks is swallowed, and the click
                            // then goes ahead.
                            if (!ScreenForecast.animating && ScreenState.currentScreen == ScreenType.SCREEN_FORECAST)
                                return;
                        } catch (Exception ex) {}

                        // Both close views are animated; the runnable that calls onHidden, and so
                        // hide, is handed over with the image's animation.
                        AppState.animateClick(null, close1, WeatherApp.activity());
                        AppState.animateClick(new Runnable() {
                            @Override
                            public void run() {
                                onHidden();
                            }
                        }, close2, WeatherApp.activity());
                    }
                });
            }

            Typeface f1 = FontLoader.getLightFont(WeatherApp.activity());
            Typeface f2 = FontLoader.getThinFont(WeatherApp.activity());
            Typeface f3 = FontLoader.getRegularFont(WeatherApp.activity());

            ((TextView)v.findViewById(ResourceIds.getIdResId("buttonClose"))).setTypeface(f1);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Date_dm"))), f2, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Date_w"))), f3, 0);

            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Temp_Min"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Temp_Min_G"))), f2, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Temp_Max"))), f2, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Temp_Max_G"))), f2, 0);

            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Discription"))), f1, 0);

            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_H"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Wind_H"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Hum_H"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Pre_H"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Precip_H"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_UV_H"))), f1, 0);

            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v1"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v2"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Wind_v1"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Wind_v2"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Hum_v1"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Hum_v2"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Pre_v1"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Pre_v2"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v1"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v2"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v4"))), f1, 0);
            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_Precip_v5"))), f1, 0);

            ScreenScale.applyFontToView(((TextView)v.findViewById(ResourceIds.getIdResId("info_Data_UV"))), f1, 0);

            // The language code picks between the Russian and the other layouts for the UV header
            // padding, the UV field and the pressure unit below.
            String lang = Locale.getDefault().getLanguage();

            TextView divView1 = ((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Comfort_H")));
            ScreenScale.centerTextPadding(divView1);
            TextView divView2 = ((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Precip_H")));
            ScreenScale.centerTextPadding(divView2);
            TextView divView3 = ((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Hum_H")));
            ScreenScale.centerTextPadding(divView3);
            TextView divView4 = ((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_Pre_H")));
            ScreenScale.centerTextPadding(divView4);
            TextView divView5 = ((TextView) v.findViewById(ResourceIds.getIdResId("info_Data_UV_H")));
            // The UV header padding is centred for every language except Russian.
            if (!lang.equalsIgnoreCase("ru"))
                ScreenScale.centerTextPadding(divView5);

            String format1 = "d MMMM";
            String format2 = "EEEE";
            String format3 = null;

            RootActivity activity = WeatherApp.activity();
            // The inflated root is assumed to be a RelativeLayout; all later lookups go through
            // it.
            RelativeLayout layout = (RelativeLayout) v;

            // Any exception while filling the page, such as an unparseable number, stops filling
            // at that point; the page is still added with whatever fields were already set.
            try {
                WeatherData weather = SavedCities.getSelectedCity(activity);
                ArrayList<HashMap<String, String>> weatherForecast = weather.getForecast15();

                // yesterday's entry is still in the forecast: skip it
                if (!SettingsStore.isNotNeedYesterday(activity)) {
                    if (ForecastFormatter.getTodayIndex(activity, SavedCities.getSelectedCity(activity)) - 1  >= 0) {
                        // Shifts every page one entry forward so page 0 shows the entry after
                        // yesterday. Pressure uses the shifted index as well.
                        position = position + 1;
                    }
                }

                // Every page's date comes from entry 0's iso8601 time plus a whole-day offset, not
                // from the page's own entry.
                HashMap<String, String> titleForecast = weatherForecast.get(0);
                HashMap<String, String> forecast = weatherForecast.get(position);

                // The day offset in milliseconds. For example, shifted position 3 gives 259,200 s,
                // which is 259,200,000 ms.
                long shift = 60 * 60 * 24 * position; //seconds
                shift = shift * 1000; // milliseconds

                String time = titleForecast.get("iso8601");
                String tZone = weather.getLocalTimeOffset(activity);
                // The date is formatted in the city's local time offset, so the day and weekday
                // match the city and not the device.
                String date1 = WeatherUtils.toTitleCase(WeatherFormatter2.formatInZone(format1, time, tZone, shift, activity));

                ((TextView)layout.findViewById(ResourceIds.getIdResId("info_Date_dm"))).setText(date1);

                tZone = weather.getLocalTimeOffset(activity);
                String date2 = WeatherUtils.toTitleCase(WeatherFormatter2.formatInZone(format2, time, tZone, shift, activity));

                ((TextView)layout.findViewById(ResourceIds.getIdResId("info_Date_w"))).setText(date2);

                ImageView imageView = (ImageView)layout.findViewById(ResourceIds.getIdResId("info_Image"));
                WeatherUtils.setWeatherIcon(imageView, forecast.get("icon_name"), false, activity);

                ((TextView)layout.findViewById(ResourceIds.getIdResId("info_Discription"))).setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(forecast.get("description")));

                TextView text3 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Temp_Max"));
                TextView text4 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Temp_Max_G"));
                // The high is converted to the display unit and coloured by its temperature level;
                // the degree-sign view copies the same colours.
                int v51 = TemperatureConverter.toDisplayTemperature(Float.parseFloat(forecast.get("high_temp")), activity);
                int level1 = TemperatureConverter.getTemperatureLevelForValue(v51, activity);
                text3.setText(""+v51);
                text3.setTextColor(level1);
                text4.setTextColor(text3.getTextColors());

                TextView text1 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Temp_Min"));
                TextView text2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Temp_Min_G"));
                int v61 = TemperatureConverter.toDisplayTemperature(Float.parseFloat(forecast.get("low_temp")), activity);
                int level2 = TemperatureConverter.getTemperatureLevelForValue(v61, activity);
                text1.setText(""+v61);
                text1.setTextColor(level2);
                text2.setTextColor(text1.getTextColors());

                TextView text31 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v1"));
                TextView text32 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Comfort_v2"));
                WeatherUtils.setTemperatureText(text31, forecast.get("comfort"), false, activity);
                // The comfort value takes its colour from the neighbouring view and not from a
                // temperature level.
                text31.setTextColor(text32.getTextColors());
                ScreenScale.centerTextPadding(text31);

                TextView textWind1 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Wind_H"));
                TextView textWind2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Wind_v1"));
                TextView textWind3 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Wind_v2"));
                // The header joins the localized "Wind" label and the current speed unit with a
                // space.
                textWind1.setText(activity.getResources().getString(ResourceIds.getStringResId("key_Wind")) + " " + WindFormatter.getSpeedUnitLabel(activity));
                ScreenScale.centerTextPadding(textWind1);
                textWind2.setText(WindFormatter.formatWindSpeed(forecast.get("wind_speed"), activity));
                ScreenScale.centerTextPadding(textWind2);
                textWind3.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(forecast.get("wind_short")).toUpperCase());

                TextView textHumidity2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Hum_v1"));
                textHumidity2.setText(forecast.get("humidity"));
                ScreenScale.centerTextPadding(textHumidity2);

                String pressure = WeatherFormatter.formatHourlyPressure(weather, activity, position);
                String pressureUnit = PressureConverter.getPressureUnitLabel(activity);
                String torr = activity.getResources().getString(ResourceIds.getStringResId("key_torr"));

                TextView textUV = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_UV"));
                String uvIndex = forecast.get("uv_index");
                // The "uv" field is used for Russian, and also whenever "uv_index" is missing.
                if (lang.equalsIgnoreCase("ru") || uvIndex == null)
                    uvIndex = forecast.get("uv");

                // For Russian, a torr unit label is replaced with a shorter two-letter string.
                if (pressureUnit.equalsIgnoreCase(torr) && lang.equalsIgnoreCase("ru"))
                    pressureUnit = "мм";

                // A missing pressure, "-" or "--", is shown as "--" with no unit.
                if (pressure.equalsIgnoreCase("--") || pressure.equalsIgnoreCase("-")) {
                    pressure = "--";
                    pressureUnit = "";
                }

                textUV.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(uvIndex));
                ScreenScale.centerTextPadding(textUV);

                TextView textPressure2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Pre_v1"));
                textPressure2.setText(pressure);
                ScreenScale.centerTextPadding(textPressure2);

                TextView textPressure3 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Pre_v2"));
                textPressure3.setText(pressureUnit);

                TextView textPrecip = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v1"));
                textPrecip.setText(forecast.get("precip_prob"));
                ScreenScale.centerTextPadding(textPrecip);

                TextView textSnow = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v4"));
                // Both precipitation text views are cleared first, so they stay empty when neither
                // amount can be shown.
                textSnow.setText("");
                TextView textSnow2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v5"));
                textSnow2.setText("");

                // -1 means "no value". Null, empty, "*" and "-" keep that value, and anything else
                // is parsed; a bad number throws into the outer catch.
                float snow = -1;
                String snowfall = forecast.get("snowfall");
                if (snowfall != null && !snowfall.equalsIgnoreCase("") && !snowfall.equalsIgnoreCase("*") && !snowfall.equalsIgnoreCase("-"))
                    snow = Float.parseFloat(snowfall);

                float rain = -1;
                String rainfall = forecast.get("rainfall");
                if (rainfall != null && !rainfall.equalsIgnoreCase("") && !rainfall.equalsIgnoreCase("*") && !rainfall.equalsIgnoreCase("-"))
                    rain = Float.parseFloat(rainfall);

                // Outside unit setting 0 the raw strings are shown unchanged.
                String rainResult = rainfall;
                String snowResult = snowfall;

                // values come in inches: snow to cm, rain to mm
                if (SettingsStore.getTemp(WeatherApp.activity()) == 0) {
                    if (snow != -1) {
                        snow = snow * 2.54f;
                        // Any nonzero snow below 1 cm is shown as 1. For example, 0.3 in gives 0.762 cm
                        // and shows "1". Rain is only rounded, so 0.5 in gives 12.7 mm and shows
                        // "13".
                        if (snow > 0 && snow < 1) { snowResult = "1"; } else { snowResult = "" + Math.round(snow); }
                    }

                    if (rain != -1) {
                        // 1 in is 25.4 mm; the result is rounded to a whole number.
                        rain = rain * 25.4f;
                        rainResult = "" + Math.round(rain);
                    }
                }

                View precip15View = (RelativeLayout) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v3"));
                // The precipitation block is shown only when at least one amount was parsed;
                // otherwise it is hidden completely.
                if (snow != -1 || rain != -1) {
                    precip15View.setVisibility(View.VISIBLE);

                    // The converted values are compared and the larger one is shown. With rain -1
                    // and snow 2, snow is shown; when the two are equal, the rain branch runs
                    // after this one and overwrites it.
                    if (snow != -1 && rain < snow) {
                        textSnow.setText(snowResult);
                        textSnow2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v5"));

                        // Unit setting 1 shows an inch mark; any other setting shows the cm label
                        // for snow.
                        if (1 == SettingsStore.getTemp(WeatherApp.activity())) {
                            textSnow2.setText("\"");
                        } else {
                            textSnow2.setText(WeatherApp.activity().getResources().getString(ResourceIds.getStringResId("precip_cm")));
                        }
                    }

                    // A missing snow value is -1, so any parsed rain amount passes this test when
                    // there is no snow.
                    if (rain != -1 && rain >= snow) {
                        textSnow.setText(rainResult);
                        textSnow2 = (TextView) layout.findViewById(ResourceIds.getIdResId("info_Data_Precip_v5"));

                        // Same unit choice as for snow, but with the mm label.
                        if (1 == SettingsStore.getTemp(WeatherApp.activity())) {
                            textSnow2.setText("\"");
                        } else {
                            textSnow2.setText(WeatherApp.activity().getResources().getString(ResourceIds.getStringResId("precip_mm")));
                        }
                    }
                } else {
                    precip15View.setVisibility(View.GONE);
                }
            } catch(Exception ex) {
            } catch(OutOfMemoryError e) {}

            // The page view must be added to the container before it is returned, because
            // destroyItem later removes that same view.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view that instantiateItem added, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (view == obj);
        }

        @Override
        public int getCount() {
            // Fixed when the adapter is built; a later change in the forecast list does not change
            // the number of pages.
            return pageCount;
        }
    }
}
