package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.Addons.FontLoader;
import app.carousel.CarouselView;
import ada.render.RenderFlags;
import app.AppConstants;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter2;
import app.city.WeatherFormatter2.ForecastFormatter;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.util.Clock;
import app.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**Main renderer for the forecast screen.*/
public class ForecastRenderer {

    /**Instance of this class.*/
    static volatile ForecastRenderer instance;

    /**Instance of the daily forecast renderer.*/
    static volatile DailyRenderer dailyRenderer = new DailyRenderer();

    /**Instance of the hourly forecast renderer.*/
    static volatile HourlyRenderer hourlyRenderer = new HourlyRenderer();

    /**Width of the forecast chart lines.*/
    static float strokeSize = 10.0f;

    /**Color of the comfort temperature line.*/
    public static final int gridColor = Color.parseColor("#3fffffff");

    /**Hide item selectors on forecast numeric images.*/
    public static void hideSelectors() {
        // Get ahold of the singleton instances
        ScreenForecast screen = ScreenForecast.get();
        // Nothing is reset without the forecast screen or an activity.
        if (screen == null) return;
        RootActivity activity = WeatherApp.activity();
        if (activity == null) return;
        Resources res = activity.getResources();
        String name = activity.getPackageName();
        // Reset all the hourly forecast item selectors
        for (int i=0; i<48; ++i) {
            // All 48 hourly items are expected to exist. An exception from a missing one
            // propagates to the caller.
            RelativeLayout itemView = (RelativeLayout) screen.forecast48Layout.findViewById(res.getIdentifier("imageView48_" + i, "id", name));
            LinearLayout selectorLayout = (LinearLayout) itemView.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
            selectorLayout.setVisibility(View.INVISIBLE);
        }
        // Reset all the daily forecast item selectors
        for (int i=0; i<17; ++i) {
            // A missing daily item is skipped, and the loop continues with the next index.
            try {
                RelativeLayout itemView = (RelativeLayout) screen.forecast15Layout.findViewById(res.getIdentifier("imageView15_" + i, "id", name));
                LinearLayout selectorLayout = (LinearLayout) itemView.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
                selectorLayout.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                // ignore
            }
        }
        // Reset the selection state
        SelectorState.resetSelection();
    }

    /**Recycle the old forecast chart images, hourly when numeric is true, daily otherwise.*/
    static void recycleImages(final boolean numeric) {
        // Determine if we are running on the main loop
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            // Run this asynchronously on the main thread so that we don't have GUI conflicts
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // Re-enters this method on the main looper, so the recycling branch only ever runs
                // on the UI thread. A caller on another thread returns at once, before anything is
                // recycled.
                public void run() {
                    recycleImages(numeric);
                }
            });
        } else {
            // Get ahold of the singleton instances
            ScreenForecast screen = ScreenForecast.get();
            if (screen == null) return;
            RootActivity activity = WeatherApp.activity();
            if (activity == null) return;
            // true recycles the 48 hourly slots. false recycles the daily slots up to maxDays().
            if (numeric) {
                // Try to recycle the hourly images, but don't worry if they don't work
                try {
                    // Iterate through the number of images we should have
                    for (int i=0; i<HourlyRenderer.maxCount(); ++i) {
                        ImageView iv;
                        // A missing item view becomes null, so one gap does not stop the loop.
                        try {
                            RelativeLayout itemView = (RelativeLayout) screen.forecast48Layout.findViewById(activity.getResources().getIdentifier("imageView48_" + i, "id", activity.getPackageName()));
                            iv = (ImageView) itemView.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
                        } catch (Exception e) {
                            iv = null;
                        }
                        if (iv != null) {
                            // A drawable that is not a BitmapDrawable throws here. The outer catch
                            // then ends the loop for the remaining items.
                            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                            if (bd != null) {
                                Bitmap bitmap = bd.getBitmap();
                                if (bitmap != null) {
                                    // This runs on the UI thread, so the view is emptied and
                                    // hidden before its next draw and never draws the recycled
                                    // bitmap.
                                    bitmap.recycle();
                                    iv.setImageBitmap(null);
                                    iv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore bitmap recycling issue
                } catch (OutOfMemoryError noMem) {
                    // ignore low memory during recycling
                }
            } else {
                // Try to recycle the daily images, but don't worry if they don't work
                try {
                    // Iterate through the number of images we should have
                    for (int i=0; i<DailyRenderer.maxDays(); ++i) {
                        ImageView iv;
                        try {
                            RelativeLayout itemView = (RelativeLayout) screen.forecast15Layout.findViewById(activity.getResources().getIdentifier("imageView15_" + i, "id", activity.getPackageName()));
                            iv = (ImageView) itemView.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
                        } catch (Exception e) {
                            iv = null;
                        }
                        if (iv != null) {
                            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                            if (bd != null) {
                                Bitmap bitmap = bd.getBitmap();
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    iv.setImageBitmap(null);
                                    iv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore bitmap recycling issue
                } catch (OutOfMemoryError noMem) {
                    // ignore low memory during recycling
                }
            }
        }
    }

    /**Reset the forecast screen before a new rendering.*/
    public static void showForecast() {
        // Get ahold of the singleton instances
        ScreenForecast screen = ScreenForecast.get();
        if (screen == null) return;
        // Mark the forecast as updating
        CarouselView.paused = true;
        // Reset the hourly forecast screen
        screen.scrollView48.scrollTo(0, 0);
        // Both charts stay invisible until applyToUi or showImages makes them visible again.
        screen.scrollView48.setVisibility(View.INVISIBLE);
        ForecastReset.reset();
        // Remove the selector listeners
        SelectorState.setSelectorListeners((View.OnTouchListener) null, true);
        recycleImages(true);
        // Cleared again, together with paused, when the render thread finishes or gives up.
        CarouselView.ready = true;
        // Reset the daily forecast screen
        screen.scrollView15.scrollTo(0, 0);
        screen.scrollView15.setVisibility(View.INVISIBLE);
        ScreenReset.reset();
        // Remove the selector listeners
        SelectorState.setSelectorListeners((View.OnTouchListener) null, false);
        // recycleImages is asynchronous when this runs off the UI thread.
        recycleImages(false);
    }

    /**Trigger a rendering of the forecast view after data is downloaded.*/
    public ForecastRenderer(Context context) {
        // Do not start another rendering while one is running, or if the screen is not shown
        if (RenderFlags.hasAtmosphereOrBump()) return;
        // No render starts while the forecast screen is not available.
        if (ScreenForecast.get() == null) return;
        // Resize the forecast chart graphics display
        ScreenForecast.adjustWeights();
        // Show the default forecast screens
        showForecast();
        // Trigger the rendering of the charts in a separate thread for better responsiveness
        instance = this;
        // Rendering runs off the UI thread. Every view change it makes goes through post or
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // Flag the rendering as running
                RenderFlags.setAtmosphere(true);
                // Atmosphere is cleared after the hourly pass and bump after the daily pass. The
                // guard at the top of the constructor refuses a new render until both passes have
                // ended.
                RenderFlags.setBump(true);
                // Attempt to update the forecast screen
                int stopRenderingHour = 0;
                int stopRenderingDay = 0;
                boolean drawHourly = true;
                boolean drawDaily = true;
                try {
                     // Exceptions inside loadForecastData are caught there, so a data problem does
                     // not end rendering here. The draw passes then run on whatever items were
                     // laid out, possibly none.
                     loadForecastData();
                } catch (Exception ex) {
                    // Recycle all the old drawings
                    recycleImages(true);
                    recycleImages(false);
                    // With false, showImages only resizes the chart. The scroll views stay
                    // invisible, as showForecast left them.
                    dailyRenderer.showImages(WeatherApp.activity(), false);
                    hourlyRenderer.showImages(WeatherApp.activity(), false);
                    // Clear the update flags
                    CarouselView.paused = false;
                    CarouselView.ready = false;
                    RenderFlags.setAtmosphere(false);
                    RenderFlags.setBump(false);
                    return;
                } catch (OutOfMemoryError noMem) {
                    // Recycle all the old drawings
                    recycleImages(true);
                    recycleImages(false);
                    dailyRenderer.showImages(WeatherApp.activity(), false);
                    hourlyRenderer.showImages(WeatherApp.activity(), false);
                    // Clear the update flags
                    CarouselView.paused = false;
                    CarouselView.ready = false;
                    RenderFlags.setAtmosphere(false);
                    RenderFlags.setBump(false);
                    return;
                }
                // Draw the hourly forecast, giving up after three failures
                do {
                    // From this worker thread, recycleImages only posts its work to the UI thread.
                    // The next attempt can therefore start before the failed attempt's images are
                    // recycled.
                    try {
                        hourlyRenderer.draw();
                        drawHourly = false;
                    } catch (Exception ex) {
                        // Recycle the hourly chart drawings
                        recycleImages(true);
                        // The counter reaches 3 only after a third failure. Success leaves it
                        // below 3, and that decides whether the chart is shown in applyToUi.
                        if (++stopRenderingHour >= 3) break;
                    } catch (OutOfMemoryError noMem) {
                        recycleImages(true);
                        if (++stopRenderingHour >= 3) break;
                    }
                } while (drawHourly);
                // Handle the exception of 3 rendering errors
                if (stopRenderingHour >= 3) {
                    // After three failures the hourly chart keeps no listeners and its scroll view
                    // stays invisible.
                    hourlyRenderer.showImages(WeatherApp.activity(), false);
                }
                // Atmosphere is released before the daily pass starts, but bump still blocks a new
                // render until the daily pass is done.
                RenderFlags.setAtmosphere(false);
                // Draw the daily forecast, giving up after three failures
                do {
                    try {
                        dailyRenderer.draw();
                        drawDaily = false;
                    } catch (Exception ex) {
                        // Recycle the daily chart drawings
                        recycleImages(false);
                        if (++stopRenderingDay >= 3) break;
                    } catch (OutOfMemoryError noMem) {
                        recycleImages(false);
                        if (++stopRenderingDay >= 3) break;
                    }
                } while (drawDaily);
                // Handle the exception of 3 rendering errors
                if (stopRenderingDay >= 3) {
                    dailyRenderer.showImages(WeatherApp.activity(), false);
                }
                RenderFlags.setBump(false);
                // Display the final forecast to the user
                ForecastRenderer.this.applyToUi(WeatherApp.activity(), stopRenderingDay < 3, stopRenderingHour >= 3 ? false : true);
                // Clear the update flags
                CarouselView.paused = false;
                CarouselView.ready = false;
            }

        }).start();
    }

    /**Update the real UI with the results of rendering the forecast.*/
    public void applyToUi(final RootActivity activity, final boolean draw15Day, final boolean draw48Hour) {
        // Add the selectable item listeners on the UI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Resize the forecast chart graphics display
                ScreenForecast.adjustWeights();
                // Add the forecast item selection listeners
                if (draw15Day) {
                    // false addresses the daily listeners and true the hourly ones, as in
                    // showForecast.
                    SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, false);
                }
                if (draw48Hour) {
                    SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, true);
                }
                ScreenForecast screen = ScreenForecast.get();
                if (screen != null) {
                    // Show the 15 day forecast
                    if (draw15Day) {
                        RelativeLayout linear = (RelativeLayout) screen.scrollView15.getParent();
                        // The parent's alpha is zeroed before the scroll view turns visible, so
                        // the chart does not appear at full opacity the moment it becomes visible.
                        linear.setAlpha(0f);
                        screen.scrollView15.setVisibility(RelativeLayout.VISIBLE);
                        linear.requestLayout();
                    }
                    // Show the 48 hour forecast
                    if (draw48Hour) {
                        RelativeLayout linear = (RelativeLayout) screen.scrollView48.getParent();
                        linear.setAlpha(0f);
                        screen.scrollView48.setVisibility(RelativeLayout.VISIBLE);
                        linear.requestLayout();
                    }
                    // Animate the display of the forecast
                    ScreenForecast.animateBars(draw15Day, draw48Hour);
                }
            }

        });
    }

    /**Load and process the forecast data to include in the forecast renderings.*/
    static void loadForecastData() {
        // Any exception ends the layout quietly, leaving whatever items were added before it.
        try {
            // Clear the old forecast data
            dailyRenderer.clear();
            // Both lists are emptied before the activity and city checks, so an early return
            // leaves both charts with no items.
            hourlyRenderer.clear();
            // Get data about the selected city
            RootActivity context = WeatherApp.activity();
            if (context == null) return;
            WeatherData city = SavedCities.getSelectedCity(context);
            if (city == null) return;
            // Determine the screen scaling for the forecast screen
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metric = new DisplayMetrics();
            display.getMetrics(metric);
            // Adapt to a screen resize
            float scale = metric.heightPixels;
            // The height is divided by 1776. Example: 1776 px gives scale 1.0, and 2400 px gives
            // about 1.351, a daily bitmap of 182 × 814.
            scale /= 1920.0f - 144.0f;
            // Process the data into a set of render objects
            hourlyRenderer.layout(city, context, scale);
            // Both charts are laid out with the same scale. The hourly layout runs first, and it
            // is where the city's time zone offset is set.
            dailyRenderer.layout(city, context, scale);
        } catch (Exception exc) {
            // Do nothing if there is any problem getting the data
        }
    }

    /**Class to draw a bar chart graph of the daily forecast.*/
    static class DailyRenderer {

        /**Width of each chart image in pixels.*/
        int graphTop = 0;

        /**Height of each chart image in pixels.*/
        int graphBottom = 0;

        /**Scale between graph prescribed and screen display pixels.*/
        float scale = 0.0f;

        /**List of days in the forecast.*/
        CopyOnWriteArrayList<ForecastItem> items = new CopyOnWriteArrayList<ForecastItem>();

        /**Y position of the freezing line, or -1 when it is not shown.*/
        float nowY = -1.0f;

        /**Number of days in the forecast data, or -1 when unknown.*/
        static int dayTotal = -1;

        /**Number of forecast days to draw.*/
        public static int visibleDays(Context context) {
            try {
                // Returns the count found by the last daily layout, or 15 before any layout or
                // when there was no daily list.
                if (dayTotal != -1) {
                    return dayTotal;
                }
            } catch (Exception exc) {
                // ignore
            }
            return 15;
        }

        /**Add another forecast for rendering.*/
        public void addItem(ForecastItem item) {
            items.add(item);
        }

        /**Clear the forecast days.*/
        public void clear() {
            items.clear();
        }

        /**Set the drawing layout for what to present to the user.*/
        public void layout(WeatherData city, Context context, float scaleVal) {
            // Determine the screen scaling for the forecast screen
            scale = scaleVal;
            scale /= 1.0f;
            if (WeatherUtils.isDeviceIdle()) {
                WeatherUtils.isLegacyDevice();
            }
            // Get the graph size, depending on the exact resolution
            graphTop = (int) (135.0f * scale);
            graphBottom = (int) (603.0f * scale);
            topMargin = (int) (90.0f * scale);
            bottomMargin = (int) (260.0f * scale);
            if (WeatherUtils.isDeviceIdle()) {
                strokeSize = 8.0f;
                if (WeatherUtils.isLegacyDevice()) {
                    graphTop = (int) (144.0f * scale);
                    graphBottom = (int) (700.0f * scale);
                    topMargin = (int) (117.0f * scale);
                    bottomMargin = (int) (284.0f * scale);
                } else {
                    graphTop = (int) (129.0f * scale);
                    graphBottom = (int) (700.0f * scale);
                    topMargin = (int) (138.0f * scale);
                    bottomMargin = (int) (266.0f * scale);
                }
            }
            try {
                // Get the number of days being forecast
                ArrayList<HashMap<String, String>> weatherDays = city.getForecast15();
                // Reset first so a null daily list leaves visibleDays on its default of 15.
                dayTotal = -1;
                // The items were already cleared by loadForecastData, so a null list leaves the
                // daily chart empty. nowY keeps its previous value.
                if (weatherDays == null) return;
                // dayTotal is read by visibleDays just below, before the yesterday adjustment, so
                // pages is the full entry count in this loop. Later calls, including the one in
                // draw(), see the reduced value. Example: 16 entries with yesterday skipped means
                // i runs 1 to 15, 15 items are added, and dayTotal ends at 15.
                dayTotal = weatherDays.size();
                // Generate all the forecast days
                int pages = visibleDays(context);
                Paint pt = new Paint();
                // See if we need to skip forecasting yesterday
                int j;
                // When isNotNeedYesterday is false and getTodayIndex is at least 1, entry 0 is
                // skipped: j starts at 1 and dayTotal drops by one. The item list still starts at
                // index 0, so item k holds day k + j.
                if (!SettingsStore.isNotNeedYesterday(context) && ForecastFormatter.getTodayIndex(context, city) - 1 >= 0) {
                    dayTotal -= 1;
                    j = 1;
                } else {
                    j = 0;
                }
                // Add the daily forecast days
                for (int i=j; i<pages; ++i) {
                    ForecastItem ft = new ForecastItem();
                    HashMap<String, String> day = weatherDays.get(i);
                    // Get the forecast high and low temperatures
                    float high = Float.parseFloat(day.get("high_temp"));
                    // A missing or non-numeric high, low or comfort value throws here. The catch
                    // at the end of this method then clears every daily item, and draw() blanks
                    // every daily image.
                    float low = Float.parseFloat(day.get("low_temp"));
                    float feels = Float.parseFloat(day.get("comfort"));
                    // Set the date and time information
                    String time = day.get("iso8601");
                    ft.isoTime = new String(time);
                    // Get the day label
                    String weekday = "EEE";
                    boolean abbreviate = false;
                    if (i > -10) {
                        weekday = "d MMM";
                        abbreviate = true;
                    }
                    weekday = ForecastFormatter.formatDayLabel(context, city, i, pt, weekday);
                    if (abbreviate) {
                        // Collapses a doubled period in the formatted label to a single one before
                        // abbreviating.
                        weekday = WeatherUtils.abbreviateDayName(weekday.replace("..", "."));
                    }
                    ft.dayLabel = new String(weekday);
                    // pt is one Paint reused for every day. labelColor takes whatever color it
                    // holds after formatDayLabel.
                    ft.labelColor = pt.getColor();
                    // Get the weather forecast temperatures
                    int highF = TemperatureConverter.toDisplayTemperature(high, context);
                    ft.highTemp = highF;
                    ft.highTempAlt = TemperatureConverter.getTemperatureLevelForValue(highF, context);
                    int lowF = TemperatureConverter.toDisplayTemperature(low, context);
                    ft.lowTemp = lowF;
                    ft.lowTempAlt = TemperatureConverter.getTemperatureLevelForValue(lowF, context);
                    ft.comfort = TemperatureConverter.toDisplayTemperature(feels, context);
                    // Get the forecast precipitation information
                    ft.dayOffsetMillis = 0l + (i * 24l*60l*60l*1000l);
                    // parseRounded yields 0 for missing or bad input, which leaves precipKind at
                    // 0. drawPrecipitation draws nothing when the chance is 0 or less.
                    ft.precipChance = ForecastDrawing.parseRounded(day.get("precip_prob"));
                    if (ft.precipChance != 0) {
                        ft.precipKind = WeatherUtils.getPrecipitationTrend(day);
                        if (ft.precipKind == 0) {
                            // When the trend gives no kind, the mean of the raw high and low is
                            // compared with 32. That is the raw-scale value also converted for the
                            // freezing line. Example: high 34 and low 28 average 31, giving -1.
                            float avg = (high + low) / 2.0f;
                            if (avg < 32.0f) {
                                ft.precipKind = -1;
                            } else {
                                ft.precipKind = 1;
                            }
                            ft.precipKind = WeatherUtils.adjustForIconName(day, ft.precipKind);
                        }
                    }
                    // Get the weather icon
                    ft.iconName = ForecastDrawing.parseTemperature(day.get("icon_name"), context);
                    // Add the item to the drawing canvas
                    dailyRenderer.addItem(ft);
                }
                // The sentinels stay in place when there are no items. The range is then inverted
                // and the freezing test below always fails.
                int low = 10000;
                int high = -10000;
                for (ForecastItem ft : items) {
                    if (low > ft.highTemp) {
                        low = ft.highTemp;
                    }
                    if (high < ft.highTemp) {
                        high = ft.highTemp;
                    }
                    if (low > ft.lowTemp) {
                        low = ft.lowTemp;
                    }
                    if (high < ft.lowTemp) {
                        high = ft.lowTemp;
                    }
                    if (low > ft.comfort) {
                        low = ft.comfort;
                    }
                    if (high < ft.comfort) {
                        high = ft.comfort;
                    }
                }
                // Every point sits at the horizontal centre of its own bitmap. Example at screen
                // scale 1: 135 px wide gives x 67.5, and 603 - 260 puts the lowest value at y 343.
                float dayOffset = graphTop / 2.0f;
                float dayScale = graphBottom - topMargin - bottomMargin;
                float dayBottom = graphBottom - bottomMargin;
                float difference = high - low;
                // When all values are equal, every point lands on dayBottom, since each
                // temperature minus low is 0.
                if (difference == 0) {
                    dayScale /= 2.0f;
                    difference = 1.0f;
                }
                // This local shadows the field scale for the rest of the method. It is pixels per
                // degree, not the screen scale. Example at screen scale 1: dayScale 253, low 20
                // and high 80 give 253 / 60 ≈ 4.217 px per degree.
                float scale = dayScale / (difference);
                int max = items.size();
                // airTemp is just the item index here. Each item gets its column position and the
                // y of its high, low and comfort values.
                for (int airTemp=0; airTemp<max; ++airTemp) {
                    ForecastItem day = items.get(airTemp);
                    day.columnX = dayOffset;
                    day.highY = dayBottom - ((day.highTemp - low) * scale);
                    day.lowY = dayBottom - ((day.lowTemp - low) * scale);
                    day.feelsY = dayBottom - ((day.comfort - low) * scale);
                }
                // Show the freezing point on the drawing
                int freezing = TemperatureConverter.toDisplayTemperature(32.0f, context);
                // The freezing line is kept only when it falls within the charted range. -1 is the
                // sentinel that draw() compares against exactly.
                if (freezing >= low && freezing <= high) {
                    nowY = dayBottom - ((freezing - low) * scale);
                } else {
                    // Don't show the freezing line if it is outside the forecast temperature range
                    nowY = -1.0f;
                }
            } catch (Exception ex) {
                // Ignore errors that could happen if the forecast data is not available
                dailyRenderer.clear();
            }
        }

        /**Y offset for the top of the graph in screen pixels.*/
        int topMargin = 0;

        /**Space reserved below the graph in screen pixels.*/
        int bottomMargin = 0;

        /**Create a bitmap drawing of the rendered forecast scroll chart.*/
        public void draw() {
            // Get ahold of the singleton instances
            ScreenForecast screen = ScreenForecast.get();
            RootActivity activity = WeatherApp.activity();
            // All 16 slots are visited. Slots past the item count are blanked in the catch below.
            int max = maxDays();
            // pages only decides which columns have a right-hand neighbour. It must not exceed
            // items.size().
            int pages = visibleDays(activity);
            // Generate one bitmap drawing for each forecast item
            Bitmap originalBitmap = Bitmap.createBitmap(graphTop, graphBottom, Bitmap.Config.ARGB_8888);
            // Each slot draws into its own bitmap of the template's size, graphTop × graphBottom,
            // for example 135 × 603 at scale 1.
            for (int i=0; i<max; ++i) {
                // Get the current page in the forecast screen
                Bitmap bitmap = Bitmap.createBitmap(originalBitmap);
                Canvas canvas = new Canvas(bitmap);
                // Erase background with transparent color to clear out the old gradient
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Prepare the paint for drawing the chart
                Paint paint = new Paint();
                // Get the forecast detail of the correct page
                ForecastItem item;
                try {
                    // An index past the end of the list throws here, and that is what marks the
                    // slot as having no day.
                    item = this.items.get(i);
                } catch (Exception ex) {
                    // Hide any detail drawings that are not filled in
                    RelativeLayout rl = (RelativeLayout) screen.forecast15Layout.findViewById(activity.getResources().getIdentifier("imageView15_" + i, "id", activity.getPackageName()));
                    final ImageView image = (ImageView) rl.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
                    // Hide the old bitmap in the user interface
                    image.post(new Runnable() {
                        public void run() {
                            // Clears both the bitmap and any drawable so the slot shows nothing.
                            // This runs later, on the UI thread.
                            image.setImageBitmap(null);
                            image.setImageDrawable(null);
                        }
                    });
                    continue;
                }
                // Calculate the design parameters for this element
                int circleAdjust = Math.round(14.0f * scale);
                int circleInsetAdjust = Math.round(8.0f * scale);
                int connectAdjust = Math.round(11.0f * scale);
                float gradientCenter = graphBottom - scale * 0.0f;
                float gradientSlope = (2.0f * scale);
                // Bottom edge shared by the band and the column fills, for example 603 - 180 = 423
                // at scale 1.
                float gradientBottom = graphBottom - 180.0f * scale;
                // The background goes first, so every later layer draws over it.
                ForecastDrawing.drawGradientBackground(gradientCenter, gradientSlope, graphTop, canvas);
                // Draw a horizontal line to indicate freezing
                if (nowY != -1.0f) {
                    // setDashed switches the paint to a dashed stroke. The path effect is cleared
                    // after the line so later layers are not dashed.
                    ForecastDrawing.PaintStyles.setDashed(paint, graphTop, scale);
                    Path tundra = new Path();
                    tundra.moveTo(0, nowY);
                    tundra.lineTo(graphTop, nowY);
                    // Draw the horizontal freezing line
                    canvas.drawPath(tundra, paint);
                    paint.setPathEffect(null);
                }
                // Draw the comfort temperature band
                paint.setPathEffect(new CornerPathEffect(80f));
                // The 80 px corner rounding set just above stays on through the comfort line and
                // is cleared after it.
                ForecastDrawing.PaintStyles.setFill(paint);
                Path icons = ForecastDrawing.ColumnPaths.iconBandPath(i, pages, gradientBottom, graphTop, items);
                // The band is white at alpha 32, fading from transparent at gradientBottom to full
                // at topMargin.
                ForecastDrawing.GradientPaints.setFadeGradient(paint, gradientBottom, topMargin);
                // The comfort band and line are drawn only when isComfortDisabled returns true.
                boolean showBand = SettingsStore.isComfortDisabled(activity);
                if (showBand) {
                    canvas.drawPath(icons, paint);
                }
                // Add some light shading to the text elements
                paint.setShader(null);
                // resetPaint leaves the paint unchanged, so this light shadow and the corner
                // effect carry into the comfort line.
                ForecastDrawing.setLightShadow(paint, scale);
                // Set up the paint for drawing the temperature lines
                ForecastDrawing.PaintStyles.resetPaint(paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeSize * scale);
                // Offsets the comfort line by half its stroke width, which is strokeSize × scale
                // as set here.
                Path lines = ForecastDrawing.LinePaths.dailyLinePath(i, pages, graphTop, items, scale);
                paint.setColor(gridColor);
                // Draw the comfort temperature line
                if (showBand) {
                    canvas.drawPath(lines, paint);
                }
                paint.setPathEffect(null);
                // Re-enable transparency effects
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.clearShadowLayer();
                // Fill in the entire column solidly, but with a neat gradient
                Path highs = ForecastDrawing.ColumnPaths.highPath(i, pages, gradientBottom, graphTop, items);
                // The paint alpha of 128 combines with the gradient, so the high column peaks at
                // about half opacity at topMargin. The low column is drawn afterwards and covers
                // it where they overlap.
                ForecastDrawing.GradientPaints.setWarmGradient(paint, gradientBottom, topMargin);
                canvas.drawPath(highs, paint);
                // The shader is removed so the next layer does not reuse it.
                paint.setShader(null);
                // Add the low temperature column
                Path lows = ForecastDrawing.ColumnPaths.lowPath(i, pages, gradientBottom, graphTop, items);
                ForecastDrawing.GradientPaints.setCoolGradient(paint, gradientBottom, topMargin);
                canvas.drawPath(lows, paint);
                paint.setShader(null);
                // Add some shading to the temperature points
                ForecastDrawing.setTextShadow(paint, scale);
                paint.setStyle(Paint.Style.FILL);
                // setColor also replaces the alpha 128 left by the gradient step. These first
                // circles carry the dark text shadow.
                paint.setColor(AppConstants.colorRed);
                canvas.drawCircle(item.columnX, item.highY, circleAdjust, paint);
                paint.setColor(AppConstants.colorBlue);
                canvas.drawCircle(item.columnX, item.lowY, circleAdjust, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeSize * scale);
                Path line = ForecastDrawing.LinePaths.highLinePath(i, pages, graphTop, items);
                paint.setColor(AppConstants.colorRed);
                canvas.drawPath(line, paint);
                line = ForecastDrawing.LinePaths.lowLinePath(i, pages, graphTop, items);
                paint.setColor(AppConstants.colorBlue);
                canvas.drawPath(line, paint);
                // Re-enable transparency effects
                paint.setStyle(Paint.Style.FILL);
                paint.clearShadowLayer();
                paint.setColor(AppConstants.colorRed);
                // The circles are drawn again over the line joins, this time without a shadow, so
                // the lines' shadow does not fall across the points.
                canvas.drawCircle(item.columnX, item.highY, circleAdjust, paint);
                paint.setColor(AppConstants.colorBlue);
                canvas.drawCircle(item.columnX, item.lowY, circleAdjust, paint);
                // Draw the temperature point centers
                paint.setColor(Color.parseColor("#ffffff"));
                // Radius 8 × scale inside 14 × scale leaves a 6 px colored ring at scale 1.
                canvas.drawCircle(item.columnX, item.highY, circleInsetAdjust, paint);
                canvas.drawCircle(item.columnX, item.lowY, circleInsetAdjust, paint);
                // Draw the high and low temperatures
                if (!WeatherUtils.isDeviceIdle()) {
                    // The high value is placed above its point and the low value below it.
                    // drawTemperature puts the glyph tops at the given y.
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.highTemp, item.highTempAlt, item.columnX, item.highY - 67.0f * scale, activity);
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.lowTemp, item.lowTempAlt, item.columnX, item.lowY + 30.0f * scale, activity);
                } else if (WeatherUtils.isLegacyDevice()) {
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.highTemp, item.highTempAlt, item.columnX, item.highY - 83.0f * scale, activity);
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.lowTemp, item.lowTempAlt, item.columnX, 41.0f * scale + item.lowY, activity);
                } else {
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.highTemp, item.highTempAlt, item.columnX, item.highY - 72.0f * scale, activity);
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.lowTemp, item.lowTempAlt, item.columnX, 35.0f * scale + item.lowY, activity);
                }
                // Adjust the precipitation location based on graph size
                float precipY;
                if (!WeatherUtils.isDeviceIdle()) {
                    precipY = graphBottom - 147.0f * scale;
                } else if (WeatherUtils.isLegacyDevice()) {
                    precipY = graphBottom - 163.5f * scale;
                } else {
                    precipY = graphBottom - 145.0f * scale;
                }
                // Draw the chance of precipitation
                paint.clearShadowLayer();
                // Nothing is drawn when the chance is 0 or less.
                ForecastDrawing.drawPrecipitation(canvas, scale, paint, item.precipChance, item.precipKind, item.columnX, precipY, graphBottom, activity);
                // Draw the forecast icon for the day at the bottom of the column
                float drawWidth = 138.0f * scale / 2.0f;
                // The icon box is 138 × scale wide and 78 × scale tall. Two layouts shrink both by
                // 0.83, for example to a half-width of 57.27 and a height of 64.74 at scale 1.
                float drawHeight = 78.0f * scale;
                float drawTop;
                if (!WeatherUtils.isDeviceIdle()) {
                    drawTop = graphBottom - 54.0f * scale - drawHeight;
                } else if (WeatherUtils.isLegacyDevice()) {
                    drawTop = graphBottom - 55.0f * scale - drawHeight;
                    // Shrinking the size keeps drawTop, which was computed from the full height,
                    // so the smaller icon moves up from the bottom.
                    drawWidth = (138.0f * scale / 2.0f) * 0.83f;
                    drawHeight = (78.0f * scale) * 0.83f;
                } else {
                    drawTop = graphBottom - 45.0f * scale - drawHeight;
                    drawWidth = (138.0f * scale / 2.0f) * 0.83f;
                    drawHeight = (78.0f * scale) * 0.83f;
                }
                Drawable drawIcon = WeatherUtils.loadDrawable(item.iconName, activity);
                float centerX = item.columnX;
                if (drawIcon != null) {
                    drawIcon.setBounds((int) (centerX - drawWidth), (int) drawTop, (int) (centerX + drawWidth), (int) (drawTop + drawHeight));
                    drawIcon.draw(canvas);
                }
                // Draw the day label at the bottom of the graph
                float weekY;
                paint.setTypeface(FontLoader.getMediumFont(activity));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.clearShadowLayer();
                if (!WeatherUtils.isDeviceIdle()) {
                    paint.setTextSize(30.0f * scale);
                    paint.setColor(Color.parseColor("#99ffffff"));
                    weekY = graphBottom - 17.0f * scale;
                } else if (WeatherUtils.isLegacyDevice()) {
                    paint.setTextSize(30.0f * scale);
                    paint.setColor(Color.parseColor("#99ffffff"));
                    weekY = graphBottom - 22.5f * scale;
                } else {
                    paint.setTextSize(28.0f * scale);
                    paint.setColor(Color.parseColor("#99ffffff"));
                    weekY = graphBottom - 20.0f * scale;
                }
                // labelColor replaces the color set in the branch above, so the text keeps the
                // size from that branch but the day's own color.
                paint.setColor(item.labelColor);
                canvas.drawText(item.dayLabel, item.columnX, weekY, paint);
                // Find the image view for this day
                RelativeLayout rl = (RelativeLayout) screen.forecast15Layout.findViewById(activity.getResources().getIdentifier("imageView15_" + i, "id", activity.getPackageName()));
                // There is no catch here. A missing view throws out of draw(), and the retry loop
                // counts it as a failed attempt.
                final ImageView image = (ImageView) rl.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
                // Swap in the new bitmap
                final Bitmap forecastImage = bitmap;
                // The view takes over the new bitmap. The one it held before is detached but not
                // recycled here. recycleImages is what recycles whatever bitmap a view holds.
                image.post(new Runnable() {
                    public void run() {
                        // First clear the old bitmap
                        image.setImageBitmap(null);
                        // Put the bitmap back in the user interface
                        image.setImageBitmap(forecastImage);
                    }
                });
            }
        }

        /**Show the daily forecast images on the screen.*/
        public void showImages(final RootActivity activity, final boolean draw) {
            // With draw false this only resizes the chart, with no listeners, fade or visibility
            // change.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Resize the forecast chart graphics display
                    ScreenForecast.adjustWeights();
                    // Add the forecast item selection listeners
                    if (draw) {
                        SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, false);
                    }
                    ScreenForecast screen = ScreenForecast.get();
                    if (screen != null) {
                        // Animate the display of the forecast
                        if (draw) {
                            RelativeLayout rl = (RelativeLayout) screen.forecast15Layout.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "imageView15_A"));
                            // false selects the daily chart. The hourly version passes true.
                            ScreenForecast.animateFade(rl, false);
                        }
                        if (draw) {
                            screen.scrollView15.setVisibility(RelativeLayout.VISIBLE);
                        }
                    }
                }
            });
        }

        /**Get the maximum number of forecasted days.*/
        public static int maxDays() {
            // Number of daily image slots drawn, blanked and recycled.
            return 16;
        }
    }

    /**Class to draw a bar chart graph of the hourly forecast.*/
    static class HourlyRenderer {

        /**Width of each chart image in pixels.*/
        int graphTop = 0;

        /**Height of each chart image in pixels.*/
        int graphBottom = 0;

        /**Scale between graph prescribed and screen display pixels.*/
        float scale = 0.0f;

        /**List of hours in the forecast.*/
        CopyOnWriteArrayList<ForecastItem> items = new CopyOnWriteArrayList<ForecastItem>();

        /**Y position of the freezing line, or -1 when it is not shown.*/
        float nowY = -1.0f;

        /**Horizontal start of the second day band.*/
        static float startX = 0.0f;

        /**Horizontal start of the third day band.*/
        static float endX = 0.0f;

        /**Horizontal width of the whole forecast period.*/
        static float horizontal = 0.0f;

        static boolean isSelected = false;

        /**Number of hourly items to draw.*/
        public static int visibleCount(Context context) {
            // getUpdateInterval must be positive. It is the divisor here and the loop step in
            // layout. An interval of 0 throws ArithmeticException here.
            return maxCount() / SettingsStore.getUpdateInterval(context);
        }

        /**Set the drawing layout for what to present to the user.*/
        public void layout(WeatherData city, Context context, float scaleVal) {
            float divisor = 1.0f;
            // Determine the screen scaling for the forecast screen
            scale = scaleVal;
            scale /= 1.0f;
            if (WeatherUtils.isDeviceIdle()) {
                WeatherUtils.isLegacyDevice();
            }
            // Get the graph size, depending on the exact resolution
            graphTop = (int) (135.0f * scale);
            graphBottom = (int) (515.0f * scale);
            topMargin = (int) (75.0f * scale);
            bottomMargin = (int) (260.0f * scale);
            if (WeatherUtils.isDeviceIdle()) {
                if (WeatherUtils.isLegacyDevice()) {
                    strokeSize = 8.0f;
                    graphTop = (int) (144.0f * scale);
                    graphBottom = (int) (610.0f * scale);
                    topMargin = (int) (70.0f * scale);
                    bottomMargin = (int) (290.0f * scale);
                } else {
                    strokeSize = 8.0f;
                    graphTop = (int) (129.0f * scale);
                    graphBottom = (int) (610.0f * scale);
                    topMargin = (int) (86.0f * scale);
                    bottomMargin = (int) (260.0f * scale);
                }
            }
            try {
                // Get the hours of forecasted weather
                ArrayList<HashMap<String, String>> weatherHours = city.getForecast48();
                // Takes every getUpdateInterval-th entry of the first 48 and stops early at the
                // end of the list or at a null entry. Interval 1 gives up to 48 items, interval 3
                // gives 16: hours 0, 3 … 45.
                if (weatherHours != null) {
                    // Generate all the forecast hours
                    int tenthLimit = SettingsStore.getUpdateInterval(context);
                    for (int j=0; j<48; j+=tenthLimit) {
                        ForecastItem ft = new ForecastItem();
                        // Get the hourly weather data
                        if (j >= weatherHours.size()) break;
                        HashMap<String, String> hour = weatherHours.get(j);
                        if (hour == null) break;
                        // Set the date and time information
                        String time = hour.get("iso8601");
                        ft.isoTime = new String(time);
                        // Only the first hourly entry sets the city's time zone offset.
                        if (j == 0) {
                            city.setLocalTimeOffset(WeatherFormatter2.NightHelper.trimTimeZone(time));
                        }
                        // Get the weather forecast temperatures
                        String temp = hour.get("temperature");
                        // A bad temperature or comfort value throws. The catch below then drops
                        // every hourly item, and the range code runs on an empty list, giving nowY
                        // -1.
                        float temperature = Float.parseFloat(temp);
                        int displayTemp = TemperatureConverter.toDisplayTemperature(temperature, context);
                        ft.hourTemp = displayTemp;
                        ft.hourTempAlt = TemperatureConverter.getTemperatureLevelForValue(displayTemp, context);
                        float feels = Float.parseFloat(hour.get("comfort"));
                        ft.comfort = TemperatureConverter.toDisplayTemperature(feels, context);
                        // Get the forecast precipitation information
                        ft.precipChance = ForecastDrawing.parseRounded(hour.get("precip_prob"));
                        if (ft.precipChance != 0) {
                            ft.precipKind = WeatherUtils.getPrecipitationTrend(hour);
                            if (ft.precipKind == 0) {
                                // Compares the raw temperature, before display conversion, with
                                // 32, as the daily layout does with its mean.
                                if (temperature < 32.0f) {
                                    ft.precipKind = -1;
                                } else {
                                    ft.precipKind = 1;
                                }
                                ft.precipKind = WeatherUtils.adjustForIconName(hour, ft.precipKind);
                            }
                        }
                        // Get the weather icon
                        ft.iconName = ForecastDrawing.parseTemperature(hour.get("icon_name"), context);
                        // Add the item to the drawing canvas
                        this.items.add(ft);
                    }
                }
            } catch (Exception ex) {
                // Ignore errors that could happen if the forecast data is not available
                this.items.clear();
            }
            // Find the temperature range of the chart
            int low = 10000;
            // The hourly range covers only hourTemp and comfort. The daily range also includes the
            // low.
            int high = -10000;
            for (ForecastItem ft : items) {
                if (low > ft.hourTemp) {
                    low = ft.hourTemp;
                }
                if (high < ft.hourTemp) {
                    high = ft.hourTemp;
                }
                if (low > ft.comfort) {
                    low = ft.comfort;
                }
                if (high < ft.comfort) {
                    high = ft.comfort;
                }
            }
            float hourOffset = graphTop / 2.0f;
            // Example at screen scale 1: 515 - 75 - 260 = 180 px of height, with the lowest value
            // at y 255.
            float hourScale = graphBottom - topMargin - bottomMargin;
            float hourBottom = graphBottom - bottomMargin;
            float difference = high - low;
            // With a flat range, the divisor stays 1 and every point sits on hourBottom.
            if (difference == 0) {
                hourScale /= 2.0f;
            } else {
                divisor = difference;
            }
            // This local shadows the field scale until the method ends, and it means pixels per
            // degree. Example at screen scale 1: hourScale 180, low 10 and high 30 give 9 px per
            // degree, so 25 degrees sits at 255 - 15 × 9 = 120.
            float scale = hourScale / divisor;
            int max = items.size();
            for (int i=0; i<max; ++i) {
                ForecastItem hour = items.get(i);
                // Every hour's point is centred in its own bitmap, and neighbours are reached by
                // ±graphTop in the path builders.
                hour.columnX = hourOffset;
                hour.hourY = hourBottom - ((hour.hourTemp - low) * scale);
                hour.feelsY = hourBottom - ((hour.comfort - low) * scale);
            }
            int freezing = TemperatureConverter.toDisplayTemperature(32.0f, context);
            if (freezing >= low && freezing <= high) {
                nowY = hourBottom - ((freezing - low) * scale);
            } else {
                nowY = -1.0f;
            }
        }

        /**Clear the forecast hours.*/
        public void clear() {
            this.items.clear();
        }

        /**Y offset for the top of the graph in screen pixels.*/
        int topMargin = 0;

        /**Space reserved below the graph in screen pixels.*/
        int bottomMargin = 0;

        /**Create a bitmap drawing of the rendered forecast scroll chart.*/
        public void draw() {
            // Get ahold of the singleton instances
            ScreenForecast screen = ScreenForecast.get();
            // Resources are looked up through this activity. If there is none, the pass throws and
            // counts as a failure.
            RootActivity activity = WeatherApp.activity();
            // Load the fonts for the labels
            Typeface boldFace = FontLoader.getBoldFont(activity);
            Typeface regFace = FontLoader.getMediumFont(activity);
            Typeface fontFace = FontLoader.getLightFont(activity);
            // Reads the first item unconditionally. With no hourly items this throws, the pass
            // counts as a failure, and after three tries the hourly chart stays hidden.
            String currentDay = WeatherFormatter2.NightHelper.trimTimeZone(items.get(0).isoTime);
            int circleAdjust = Math.round(14.0f * scale);
            int circleInsetAdjust = Math.round(8.0f * scale);
            int connectAdjust = Math.round(11.0f * scale);
            float gradientDefault = graphBottom - 40.0f * scale;
            // Three layouts: not idle at 40 × scale above the bottom, idle legacy at 78 × scale,
            // and other idle devices at 60 × scale.
            float gradientCenter = WeatherUtils.isDeviceIdle() ? WeatherUtils.isLegacyDevice() ? graphBottom - 78.0f * scale : graphBottom - 60.0f * scale : gradientDefault;
            float gradientSlope = (2.0f * scale);
            float lineHeight = graphBottom - 180.0f * scale;
            int interval = SettingsStore.getUpdateInterval(activity);
            // Get the number of columns for drawing the forecast chart
            int maxHours = items.size();
            // Capping pages at the item count keeps the path builders' next-neighbour lookups
            // inside the list. Example: interval 5 gives 10 items but visibleCount 9, so the tenth
            // column is drawn as a chart end.
            int pages = visibleCount(activity);
            if (pages > maxHours) {
                pages = maxHours;
            }
            // Generate one bitmap drawing for each forecast item
            Bitmap originalBitmap = Bitmap.createBitmap(graphTop, graphBottom, Bitmap.Config.ARGB_8888);
            // Only slots that have an item are drawn. Any later hourly slots are left as they are.
            for (int i=0; i<maxHours; ++i) {
                // Get the current page in the forecast screen
                Bitmap bitmap = Bitmap.createBitmap(originalBitmap);
                Canvas canvas = new Canvas(bitmap);
                // Erase background with transparent color to clear out the old gradient
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Prepare the paint for drawing the chart
                Paint paint = new Paint();
                ForecastItem item = this.items.get(i);
                ForecastDrawing.drawGradientBackground(gradientCenter, gradientSlope, graphTop, canvas);
                // Draw a horizontal line to indicate freezing
                if (nowY != -1.0f) {
                    ForecastDrawing.PaintStyles.setDashed(paint, graphTop, scale);
                    Path tundra = new Path();
                    tundra.moveTo(0, nowY);
                    tundra.lineTo(graphTop, nowY);
                    // Draw the horizontal freezing line
                    canvas.drawPath(tundra, paint);
                    paint.setPathEffect(null);
                }
                // Draw the comfort temperature band
                paint.setPathEffect(new CornerPathEffect(80f));
                ForecastDrawing.PaintStyles.setFill(paint);
                // The hourly chart uses lineHeight, 180 × scale above the bottom, as the base of
                // its band and column.
                Path icons = ForecastDrawing.ColumnPaths.iconBandPath(i, pages, lineHeight, graphTop, items);
                ForecastDrawing.GradientPaints.setFadeGradient(paint, lineHeight, topMargin);
                if (SettingsStore.isComfortDisabled(activity)) {
                    canvas.drawPath(icons, paint);
                }
                // Add some light shading to the text elements
                paint.setShader(null);
                ForecastDrawing.setLightShadow(paint, scale);
                // Set up the paint for drawing the temperature lines
                ForecastDrawing.PaintStyles.resetPaint(paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeSize * scale);
                // The daily comfort line builder is reused here, and it reads each item's feelsY.
                Path lines = ForecastDrawing.LinePaths.dailyLinePath(i, pages, graphTop, items, scale);
                paint.setColor(gridColor);
                // Draw the comfort temperature line
                if (SettingsStore.isComfortDisabled(activity)) {
                    canvas.drawPath(lines, paint);
                }
                paint.setPathEffect(null);
                // Re-enable transparency effects
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.clearShadowLayer();
                // Fill in the entire column solidly, but with a warm gradient
                Path comfort = ForecastDrawing.ColumnPaths.feelsPath(i, pages, lineHeight, graphTop, items);
                // The hourly column is filled up to each hourY, with the same half-opacity warm
                // gradient as the daily highs.
                ForecastDrawing.GradientPaints.setWarmGradient(paint, lineHeight, topMargin);
                canvas.drawPath(comfort, paint);
                paint.setShader(null);
                // Add some shading to the temperature point
                ForecastDrawing.setTextShadow(paint, scale);
                paint.setStyle(Paint.Style.FILL);
                // The paint still holds gridColor with the alpha 128 left by setWarmGradient. The
                // red circle drawn later at the same spot covers this one, so mostly its shadow
                // remains visible.
                canvas.drawCircle(item.columnX, item.hourY, circleAdjust, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeSize * scale);
                Path line = ForecastDrawing.LinePaths.feelsLinePath(i, pages, graphTop, items);
                paint.setColor(AppConstants.colorRed);
                canvas.drawPath(line, paint);
                // Re-enable transparency effects
                paint.setStyle(Paint.Style.FILL);
                paint.clearShadowLayer();
                // Redrawn on top of the line join without a shadow, using the red set for the
                // line.
                canvas.drawCircle(item.columnX, item.hourY, circleAdjust, paint);
                // Draw the temperature
                if (!WeatherUtils.isDeviceIdle()) {
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.hourTemp, item.hourTempAlt, item.columnX, item.hourY - 67.0f * scale, activity);
                } else if (WeatherUtils.isLegacyDevice()) {
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.hourTemp, item.hourTempAlt, item.columnX, item.hourY - 84.0f * scale, activity);
                } else {
                    ForecastDrawing.drawTemperature(canvas, scale, paint, item.hourTemp, item.hourTempAlt, item.columnX, item.hourY - 72.0f * scale, activity);
                }
                // Draw the temperature point center
                paint.setColor(Color.parseColor("#ffffff"));
                // drawTemperature leaves a text shadow on the paint, along with its typeface and
                // size. The shadow is cleared here so the centre dot is drawn without it.
                paint.clearShadowLayer();
                canvas.drawCircle(item.columnX, item.hourY, circleInsetAdjust, paint);
                // Adjust the precipitation location based on graph size
                float precipY = !WeatherUtils.isDeviceIdle() ? graphBottom - 188.0f * scale : WeatherUtils.isLegacyDevice() ? graphBottom - 240.0f * scale : graphBottom - 205.0f * scale;
                // Draw the chance of precipitation
                ForecastDrawing.drawPrecipitation(canvas, scale, paint, item.precipChance, item.precipKind, item.columnX, precipY, graphBottom, activity);
                // Draw the forecast icon for the hour at the bottom of the column
                float drawWidth;
                float drawHeight;
                float drawTop;
                if (!WeatherUtils.isDeviceIdle()) {
                    drawWidth = 138.0f * scale / 2.0f;
                    drawHeight = 78.0f * scale;
                    drawTop = graphBottom - 96.0f * scale - drawHeight;
                } else if (WeatherUtils.isLegacyDevice()) {
                    drawWidth = (138.0f * scale / 2.0f) * 0.83f;
                    drawHeight = (78.0f * scale) * 0.83f;
                    drawTop = graphBottom - 144.0f * scale - drawHeight;
                } else {
                    drawWidth = (138.0f * scale / 2.0f) * 0.83f;
                    drawHeight = (78.0f * scale) * 0.83f;
                    drawTop = graphBottom - 116.0f * scale - drawHeight;
                }
                Drawable drawIcon = WeatherUtils.loadDrawable(item.iconName, activity);
                float centerX = item.columnX;
                if (drawIcon != null) {
                    drawIcon.setBounds((int) (centerX - drawWidth), (int) drawTop, (int) (centerX + drawWidth), (int) (drawTop + drawHeight));
                    drawIcon.draw(canvas);
                }
                // Draw the hour label at the bottom of the graph
                float weekY;
                paint.setTextAlign(Paint.Align.CENTER);
                paint.clearShadowLayer();
                if (!WeatherUtils.isDeviceIdle()) {
                    paint.setColor(Color.parseColor("#99ffffff"));
                    paint.setTypeface(regFace);
                    paint.setTextSize(30.0f * scale);
                    weekY = graphBottom - 57.0f * scale;
                } else if (WeatherUtils.isLegacyDevice()) {
                    paint.setColor(Color.parseColor("#7fffffff"));
                    paint.setTypeface(boldFace);
                    paint.setTextSize(31.0f * scale);
                    weekY = graphBottom - 99.0f * scale;
                } else {
                    paint.setColor(Color.parseColor("#7fffffff"));
                    paint.setTypeface(boldFace);
                    paint.setTextSize(29.0f * scale);
                    weekY = graphBottom - 78.0f * scale;
                }
                // The hour label uses the formats chosen in formatHourLabel.
                canvas.drawText(ForecastDrawing.TimeLabel.formatHourLabel(item.isoTime, activity), item.columnX, weekY, paint);
                // Set up the paint for the day names
                if (!WeatherUtils.isDeviceIdle()) {
                    paint.setTextSize(30.0f * scale);
                    paint.setTypeface(fontFace);
                } else {
                    if (WeatherUtils.isLegacyDevice()) {
                        paint.setTextSize(30.5f * scale);
                    } else {
                        paint.setTextSize(28.0f * scale);
                    }
                    paint.setTypeface(regFace);
                }
                paint.setColor(Color.parseColor("#7fffffff"));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.clearShadowLayer();
                // Determine the limits of the day bands on the horizontal axis
                if (i == 0) {
                    // Band limits are computed only for the first column and kept in the statics
                    // for the later ones. They are in strip coordinates spanning all columns, with
                    // interval hours per column. Example: graphTop 135, interval 3 and a first
                    // hour of 18 give hourStep 45, startX 6 × 45 + 67.5 = 337.5, endX 1417.5 and
                    // horizontal 2160.
                    float hourStep = (float) graphTop / interval;
                    float hoursIn = 24.0f - Integer.parseInt(Clock.getHour(items.get(0).isoTime, activity));
                    startX = hoursIn * hourStep + graphTop / 2.0f;
                    endX = startX + hourStep * 24f;
                    horizontal = hourStep * 48f;
                }
                // Get the vertical position of the day bands
                float forecastAxis;
                if (!WeatherUtils.isDeviceIdle()) {
                    forecastAxis = graphBottom - 39.0f * scale;
                } else if (WeatherUtils.isLegacyDevice()) {
                    forecastAxis = graphBottom - 77.0f * scale;
                } else {
                    forecastAxis = graphBottom - 59.0f * scale;
                }
                int darkColor = Color.parseColor("#08ffffff");
                int nightColor = Color.parseColor("#08000000");
                float reduce;
                // Only idle legacy devices use stronger band colors and raise the band bottom by
                // 10 × scale.
                if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
                    darkColor = Color.parseColor("#0cffffff");
                    nightColor = Color.parseColor("#26000000");
                    reduce = 10.0f * scale;
                } else {
                    reduce = 0.0f;
                }
                Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                rectPaint.setStyle(Paint.Style.FILL);
                // Draw a different background color for each day
                float offset = graphTop * i;
                Path path = new Path();
                path.reset();
                rectPaint.setColor(darkColor);
                // Each bitmap shifts the strip left by graphTop × i. With the numbers above,
                // column 2 shifts by 270, so startX lands at 67.5 inside that bitmap.
                float left = 0.0f - offset;
                path.moveTo(left, graphBottom - reduce);
                path.lineTo(left, forecastAxis);
                path.lineTo(startX - offset, forecastAxis);
                path.lineTo(startX - offset, graphBottom - reduce);
                canvas.drawPath(path, rectPaint);
                path.reset();
                rectPaint.setColor(nightColor);
                path.moveTo(startX - offset, graphBottom - reduce);
                path.lineTo(startX - offset, forecastAxis);
                path.lineTo(endX - offset, forecastAxis);
                path.lineTo(endX - offset, graphBottom - reduce);
                canvas.drawPath(path, rectPaint);
                path.reset();
                rectPaint.setColor(darkColor);
                path.moveTo(endX - offset, graphBottom - reduce);
                path.lineTo(endX - offset, forecastAxis);
                // The third band runs graphTop × 24 px past endX, beyond the end of the strip for
                // any interval of 1 or more.
                path.lineTo(endX - offset + graphTop*24f, forecastAxis);
                path.lineTo(endX - offset + graphTop*24f, graphBottom - reduce);
                canvas.drawPath(path, rectPaint);
                // Get the position of the day names
                float dayOffset = 30.0f * scale;
                if (!WeatherUtils.isDeviceIdle()) {
                    weekY = graphBottom - 9.0f * scale;
                } else if (WeatherUtils.isLegacyDevice()) {
                    weekY = graphBottom - 32.5f * scale;
                    dayOffset = 45.0f * scale;
                } else {
                    weekY = graphBottom - 19.0f * scale;
                }
                // Draw the name of the first day if it fits
                String dayOfWeek = WeatherUtils.toTitleCase(WeatherFormatter2.formatInZoneHighlighted("EEEE d MMM.", items.get(0).isoTime, currentDay, 0l, activity, paint).replace("..", "."));
                // The first day's name is drawn only when it fits between dayOffset and startX.
                float dayLeft = dayOffset;
                dayLeft -= i * graphTop;
                Rect bounds = new Rect();
                paint.getTextBounds(dayOfWeek, 0, dayOfWeek.length(), bounds);
                if (bounds.width() < startX - dayOffset) {
                    canvas.drawText(dayOfWeek, dayLeft, weekY, paint);
                }
                // Draw the name of the second day
                dayOfWeek = WeatherUtils.toTitleCase(WeatherFormatter2.formatInZoneHighlighted("EEEE d MMM.", items.get(0).isoTime, currentDay, 24l*60l*60l*1000l, activity, paint).replace("..", "."));
                // The second day's name always starts dayOffset after startX.
                dayLeft = dayOffset;
                dayLeft -= i * graphTop;
                dayLeft += startX;
                canvas.drawText(dayOfWeek, dayLeft, weekY, paint);
                // Draw the name of the third day if it fits
                dayOfWeek = WeatherUtils.toTitleCase(WeatherFormatter2.formatInZoneHighlighted("EEEE d MMM.", items.get(0).isoTime, currentDay, 2l*24l*60l*60l*1000l, activity, paint).replace("..", "."));
                paint.getTextBounds(dayOfWeek, 0, dayOfWeek.length(), bounds);
                dayLeft =  dayOffset;
                dayLeft -= graphTop * i;
                dayLeft += endX;
                // The third day's name needs room after endX. With the numbers above there is 2160
                // - 1417.5 = 742.5 px.
                if (horizontal - endX > bounds.width() + dayOffset) {
                    canvas.drawText(dayOfWeek, dayLeft, weekY, paint);
                }
                // Add the user selectable item
                try {
                    // Unlike the daily pass, a missing view here is skipped without failing the
                    // pass.
                    RelativeLayout rl = (RelativeLayout) screen.forecast48Layout.findViewById(activity.getResources().getIdentifier("imageView48_" + i, "id", activity.getPackageName()));
                    final ImageView image = (ImageView) rl.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
                    final LinearLayout selector = (LinearLayout) rl.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
                    if (image != null) {
                        // Swap in the new bitmap
                        final Bitmap forecastImage = bitmap;
                        image.post(new Runnable() {
                            public void run() {
                                // First clear the old bitmap
                                image.setImageBitmap(null);
                                // Put the bitmap back in the user interface
                                image.setImageBitmap(forecastImage);
                                // Runs on the UI thread, reading the instance's scale: a 39 px
                                // bottom margin at scale 1 on non-idle devices.
                                RelativeLayout.LayoutParams paramsY = (RelativeLayout.LayoutParams) selector.getLayoutParams();
                                if (!WeatherUtils.isDeviceIdle()) {
                                    paramsY.setMargins(0,0,0,(int) (scale * 39.0f));
                                } else if (WeatherUtils.isLegacyDevice()) {
                                    paramsY.setMargins(0,0,0,(int) (scale * 41.0f));
                                } else {
                                    paramsY.setMargins(0,0,0,(int) (scale * 53.0f));
                                }
                                selector.setLayoutParams(paramsY);
                            }
                        });
                    }
                } catch (Exception exc) {
                    // Ignore missing views
                }
            }
        }

        /**Show the hourly forecast images on the screen.*/
        public void showImages(final RootActivity activity, final boolean draw) {
            // Unlike the daily version, a null activity or any error while posting is swallowed
            // here.
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Resize the forecast chart graphics display
                        ScreenForecast.adjustWeights();
                        // Add the forecast item selection listeners
                        if (draw) {
                            SelectorState.setSelectorListeners(SelectorState.selectorTouchListener, true);
                        }
                        ScreenForecast screen = ScreenForecast.get();
                        if (screen != null) {
                            // Animate the display of the forecast
                            if (draw) {
                                RelativeLayout rl = (RelativeLayout) screen.forecast48Layout.findViewById(ResourceIds.getIdResId(WeatherApp.activity(), "imageView48_A"));
                                ScreenForecast.animateFade(rl, true);
                            }
                            if (draw) {
                                screen.scrollView48.setVisibility(RelativeLayout.VISIBLE);
                            }
                        }
                    }
                });
            } catch (Exception | OutOfMemoryError ex) {
                // Ignore errors and don't let low memory get to be a big deal
            }
        }

        /**Get the maximum number of forecasted hours.*/
        public static int maxCount() {
            // Fixed number of hourly image slots, recycled and hidden by the selector reset.
            return 48;
        }
    }

    /**Basic forecast range object.*/
    static class ForecastItem {

        /**Temperatures for this forecast time element.*/
        int highTemp = 0;
        /**
         * Each Alt value is a color from getTemperatureLevelForValue. drawTemperature uses it as
         * the text color.
         */
        int highTempAlt = 0;
        int lowTemp = 0;
        int lowTempAlt = 0;
        int hourTemp = 0;
        int hourTempAlt = 0;

        /**Dimensions and scaling for this forecast time element.*/
        float columnX = 0.0f;
        /**
         * hourY is filled only by the hourly layout, and highY and lowY only by the daily one.
         */
        float hourY = 0.0f;
        float highY = 0.0f;
        float lowY = 0.0f;

        /**Feels like temperature.*/
        float feelsY = 0.0f;
        /**
         * comfort is in display degrees, and feelsY is its y in the chart.
         */
        int comfort = 0;

        /**Precipitation forecast information.*/
        int precipChance = 0;
        int precipKind = 0;
        int iconName = 0;
        /**
         * Set only by the daily layout as i days in milliseconds. Example: i = 2 gives
         * 172,800,000, computed in long.
         */
        long dayOffsetMillis = 0l;
        String isoTime = null;
        String dayLabel = null;
        int labelColor = 0;
    }

    /**Drawing helpers for the forecast charts.*/
    static class ForecastDrawing {

        /**Draw the background gradients of a forecast chart image.*/
        static void drawGradientBackground(float gradientCenter, float gradientSlope, float graphTop, Canvas canvas) {
            Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaint.setStyle(Paint.Style.FILL);
            gradientPaint.setAntiAlias(true);
            // Negative for any positive slope. Example: graphTop 135 and slope 2 give -67.5, so
            // the second stripe spans x -65.5 to -63.5.
            float min = graphTop / -gradientSlope;
            Path gradientPath = new Path();
            gradientPath.moveTo(0f, 0f);
            gradientPath.lineTo(0f, gradientCenter);
            gradientPath.lineTo(graphTop, gradientCenter);
            gradientPath.lineTo(graphTop, 0f);
            // Darkens the whole width from transparent at y 0 to 0x19000000 at gradientCenter.
            // Nothing below gradientCenter is painted.
            gradientPaint.setShader(new LinearGradient(0f, 0f, 0, gradientCenter, Color.TRANSPARENT, (int) (0x19000000), Shader.TileMode.CLAMP));
            canvas.drawPath(gradientPath, gradientPaint);
            gradientPath.reset();
            gradientPath.moveTo(0f, 0f);
            gradientPath.lineTo(0f, gradientCenter);
            // A strip gradientSlope wide along the left edge gets a faint white gradient of its
            // own.
            gradientPath.lineTo(gradientSlope, gradientCenter);
            gradientPath.lineTo(gradientSlope, 0f);
            gradientPath.lineTo(0f, 0f);
            gradientPath.moveTo(min + gradientSlope, 0f);
            gradientPath.lineTo(min + gradientSlope, gradientCenter);
            gradientPath.lineTo(min + gradientSlope + gradientSlope, gradientCenter);
            gradientPath.lineTo(min + gradientSlope + gradientSlope, 0f);
            gradientPath.lineTo(min + gradientSlope, 0f);
            gradientPaint.setShader(new LinearGradient(0f, 0f, 0, gradientCenter, (int) (0x00ffffff), (int) (0x19ffffff), Shader.TileMode.CLAMP));
            canvas.drawPath(gradientPath, gradientPaint);
        }

        /**Add a dark shadow.*/
        static void setTextShadow(Paint paint, float scale) {
            float dx = 0.0f;
            float dy = 4.0f;
            // The shadow falls 4 × scale below and is blurred over 8 × scale.
            paint.setShadowLayer(8.0f * scale, dx * scale, dy * scale, Color.parseColor("#88000000"));
        }

        /**Add a light shadow.*/
        static void setLightShadow(Paint paint, float scale) {
            float dx = 0.0f;
            float dy = 4.0f;
            paint.setShadowLayer(8.0f * scale, dx * scale, dy * scale, Color.parseColor("#1e000000"));
        }

        /**Draw the chance of precipitation with its icon.*/
        static void drawPrecipitation(Canvas canvas, float scale, Paint paint, int precipChance, int precipKind, float columnX, float precipY, float graphBottom, Context context) {
            float widthPercent = 30.0f * scale;
            // Returns before any paint setting, so a zero or negative chance leaves the paint
            // unchanged.
            if (precipChance <= 0) return;
            Typeface regFace = FontLoader.getRegularFont(context);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(regFace);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(36.0f * scale);
            paint.setColor(Color.parseColor("#cdf3ff"));
            if (WeatherUtils.isDeviceIdle() && WeatherUtils.isLegacyDevice()) {
                widthPercent = 34.0f * scale;
                paint.setTextSize(39.5f * scale);
            }
            // Get the width of the units string "%"
            int units = WeatherUtils.measureTextWidth("%", paint);
            // The space is counted in the centring below even when it is then set to 0 for kinds
            // other than -1.
            float spaces = 4.0f * scale;
            String num = ("" + precipChance);
            int numWidth = WeatherUtils.measureTextWidth(num, paint) + (int) (0.0f * scale);
            // Determine the locations and dimensions of this text and image
            int imageWidth = (int) widthPercent;
            // Centres the icon, number, percent sign and space on columnX. Example: 30 + 40 + 20 +
            // 4 = 94 gives uLeft = columnX - 47.
            int uLeft = (int) columnX - (imageWidth + numWidth + (units + (int) spaces)) / 2;
            int uBottom = (int) precipY;
            Drawable drawPrecip = null;
            // Draw snow if the precipitation may come as snow
            if (precipKind == -1) {
                // For kind -1 the space is kept, and it lowers the icon's top by that amount.
                // Kinds other than -1 and 1 draw no icon, but the text still draws.
                drawPrecip = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "___48s"), context);
            } else {
                spaces = 0.0f;
            }
            // Draw rain if it is most likely to be in liquid form
            if (precipKind == 1) {
                drawPrecip = WeatherUtils.loadDrawable(ResourceIds.getDrawableResId(context, "___48r"), context);
            }
            if (drawPrecip != null) {
                drawPrecip.setBounds(uLeft, (int) (uBottom - imageWidth + spaces), uLeft + imageWidth, uBottom);
                drawPrecip.draw(canvas);
            }
            // Draw the percentage after the icon
            int uRight = uLeft + imageWidth;
            float textY = uBottom;
            // The number and the percent sign share the baseline at precipY, with the percent sign
            // directly after the measured number width.
            canvas.drawText(num, uRight, textY, paint);
            canvas.drawText("%", uRight + numWidth, textY, paint);
        }

        /**Draw a temperature value with its degree sign.*/
        static void drawTemperature(Canvas canvas, float scale, Paint paint, int temperature, int tempColor, float columnX, float tempY, Context context) {
            // Get the width of the temperature text
            Rect bounds = new Rect();
            // Only the digits are measured and centred. A negative value gets its minus drawn
            // separately 20 × scale left of them, so the number does not shift with its sign.
            String t = ("" + Math.abs(temperature));
            paint.setTypeface(FontLoader.getRegularFont(context));
            paint.clearShadowLayer();
            paint.setTextSize(54.0f * scale);
            if (WeatherUtils.isDeviceIdle()) {
                if (WeatherUtils.isLegacyDevice()) {
                    paint.setTextSize(62.0f * scale);
                }
            }
            // Bounds are measured after the final text size is set, since the centring below
            // depends on them.
            paint.getTextBounds(t, 0, t.length(), bounds);
            // Add some shading to the text elements
            setTextShadow(paint, scale);
            // Only color and alpha are restored on return. Typeface, text size and the text shadow
            // stay changed for the caller.
            int oldColor = paint.getColor();
            int oldAlpha = paint.getAlpha();
            paint.setColor(tempColor);
            // Subtracting bounds.left centres the ink, not the advance, on columnX. Subtracting
            // bounds.top, which is negative, puts the glyph tops at tempY. Example: left 3, top
            // -39, width 58 gives x = columnX - 32 and a baseline at tempY + 39.
            canvas.drawText(t, columnX - bounds.width() / 2 - bounds.left, tempY - bounds.top, paint);
            // Add the degree symbol
            canvas.drawText("\u00B0", columnX + bounds.width() / 2 + 1.0f * scale, tempY - bounds.top, paint);
            if (temperature < 0) {
                // The minus sign sits 20 × scale left of the digits' left edge.
                canvas.drawText("-", columnX - bounds.width() / 2 - 20.0f * scale, tempY - bounds.top, paint);
            }
            // Return the paint to the color it was before
            paint.setColor(oldColor);
            paint.setAlpha(oldAlpha);
        }

        /**Find the icon resource ID.*/
        public static int parseTemperature(String temperatureIdent, Context context) {
            // Returns the icon resource id from getIconResId, or 0 when that throws.
            int temperature = 0;
            try {
                temperature = WeatherUtils.getIconResId(temperatureIdent, false, context);
            } catch (Exception ex) {
                // ignore missing data
            }
            return temperature;
        }

        /**Parse a rounded integer from the string.*/
        public static int parseRounded(String str) {
            // Rounds half up: "2.5" gives 3 and "-0.5" gives 0. Null or non-numeric input gives 0.
            int temp = 0;
            try {
                temp = Math.round(Float.parseFloat(str));
            } catch (Exception e) {
                // ignore missing data
            }
            return temp;
        }


        static class TimeLabel {
            /**Format hour label (e.g., "12 AM" or "12:00").*/
            static String formatHourLabel(String isoTime, Context context) {
                // A time format of 0 selects "HH:00", for example "15:00". Any other value gives
                // "h a", for example "3 PM".
                int hourFormat = SettingsStore.getTimeFormat(context);
                Locale currentLocale = new Locale(WeatherUtils.getLanguageCode());
                String timezone = WeatherFormatter2.NightHelper.trimTimeZone(isoTime);
                Date date = WeatherFormatter2.parseDate(isoTime);
                SimpleDateFormat forecastDate = new SimpleDateFormat("h a", currentLocale);
                if (hourFormat == 0) {
                    forecastDate = new SimpleDateFormat("HH:00", currentLocale);
                }
                // Java's TimeZone falls back to GMT for an ID it cannot parse, so a bad offset
                // prints GMT hours.
                TimeZone tz = TimeZone.getTimeZone("GMT" + timezone);
                forecastDate.setTimeZone(tz);
                // Upper-cases the result in the default locale, so the AM/PM marker comes out in
                // capitals.
                return forecastDate.format(date).toUpperCase();
            }
        }

        static class PaintStyles {
            /**Set dashed paint for freezing line.*/
            static void setDashed(Paint paint, float graphTop, float scale) {
                // Exactly 20 dash periods fit the bitmap width, so every bitmap ends its line at
                // the phase it started. Example: 135 px gives 4.725 px on and 2.025 px off.
                float gap = graphTop / 20.0f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(scale * 2.0f);
                paint.setColor(Color.parseColor("#3fffffff"));
                float[] intervals = {(0.7f * gap), (gap * 0.3f)};
                DashPathEffect dashPath = new DashPathEffect(intervals, 0f);
                paint.setPathEffect(dashPath);
            }

            /**Set fill paint for columns.*/
            static void setFill(Paint paint) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.clearShadowLayer();
            }

            /**Leaves the paint unchanged.*/
            static void resetPaint(Paint paint) {
            }
        }

        static class ColumnPaths {
            /**High temperature column path.*/
            public static Path highPath(int column, int pages, float bottom, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                // Neighbours' points are in their own bitmap's frame, so shifting them by
                // ±graphTop places them in this one. Only the half-segments toward them fall
                // inside 0..graphTop. Example: columnX 67.5 and graphTop 135 put the previous
                // point at -67.5 and the next at 202.5.
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                // A next neighbour is read whenever column < pages - 1, so pages must not exceed
                // items.size(), or items.get throws. The first and last columns end in a flat run
                // to the bitmap edge.
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                path.reset();
                path.moveTo(center.columnX, bottom);
                if (previous == null) {
                    path.lineTo(0f, bottom);
                    path.lineTo(0f, center.highY);
                } else {
                    path.lineTo(previous.columnX - graphTop, bottom);
                    path.lineTo(previous.columnX - graphTop, previous.highY);
                }
                path.lineTo(center.columnX, center.highY);
                if (next == null) {
                    path.lineTo(graphTop, center.highY);
                    path.lineTo(graphTop, bottom);
                } else {
                    path.lineTo(next.columnX + graphTop, next.highY);
                    path.lineTo(next.columnX + graphTop, bottom);
                }
                path.lineTo(center.columnX, bottom);
                return path;
            }

            /**Low temperature column path.*/
            public static Path lowPath(int column, int pages, float bottom, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                path.reset();
                path.moveTo(center.columnX, bottom);
                if (previous == null) {
                    path.lineTo(0f, bottom);
                    path.lineTo(0f, center.lowY);
                } else {
                    path.lineTo(previous.columnX - graphTop, bottom);
                    path.lineTo(previous.columnX - graphTop, previous.lowY);
                }
                path.lineTo(center.columnX, center.lowY);
                if (next == null) {
                    path.lineTo(graphTop, center.lowY);
                    path.lineTo(graphTop, bottom);
                } else {
                    path.lineTo(next.columnX + graphTop, next.lowY);
                    path.lineTo(next.columnX + graphTop, bottom);
                }
                path.lineTo(center.columnX, bottom);
                return path;
            }

            /**Hourly temperature column path.*/
            public static Path feelsPath(int column, int pages, float bottom, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                path.reset();
                path.moveTo(center.columnX, bottom);
                if (previous == null) {
                    path.lineTo(0f, bottom);
                    path.lineTo(0f, center.hourY);
                } else {
                    path.lineTo(previous.columnX - graphTop, bottom);
                    path.lineTo(previous.columnX - graphTop, previous.hourY);
                }
                path.lineTo(center.columnX, center.hourY);
                if (next == null) {
                    path.lineTo(graphTop, center.hourY);
                    path.lineTo(graphTop, bottom);
                } else {
                    path.lineTo(next.columnX + graphTop, next.hourY);
                    path.lineTo(next.columnX + graphTop, bottom);
                }
                path.lineTo(center.columnX, bottom);
                return path;
            }

            /**Comfort temperature band path.*/
            public static Path iconBandPath(int column, int pages, float bottom, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = null;
                if (column < pages - 1) {
                    try {
                        next = items.get(column + 1);
                    } catch (Exception exc) {
                        // ignore
                    }
                }
                path.reset();
                path.moveTo(center.columnX, bottom);
                if (previous == null) {
                    // At the outer ends, the band's corner vertices sit a full graphTop outside
                    // the bitmap. The 80 px CornerPathEffect set in draw() rounds them off-canvas.
                    // Example: a vertex at -135 is rounded only to x = -55.
                    float left = -graphTop;
                    path.lineTo(left, bottom);
                    path.lineTo(left, center.feelsY);
                } else {
                    path.lineTo(previous.columnX - graphTop, bottom);
                    path.lineTo(previous.columnX - graphTop, previous.feelsY);
                }
                path.lineTo(center.columnX, center.feelsY);
                if (next == null) {
                    // The top vertex goes to 2 × graphTop and the bottom returns to graphTop, so
                    // the last column's band edge leaves the bitmap on a slant.
                    path.lineTo(graphTop + graphTop, center.feelsY);
                    path.lineTo(graphTop, bottom);
                } else {
                    path.lineTo(next.columnX + graphTop, next.feelsY);
                    path.lineTo(next.columnX + graphTop, bottom);
                }
                path.lineTo(center.columnX, bottom);
                return path;
            }
        }

        static class LinePaths {
            /**High temperature line path.*/
            public static Path highLinePath(int column, int pages, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = null;
                // Unlike lowLinePath and feelsLinePath, a missing next item is tolerated here and
                // treated as the chart end.
                if (column < pages - 1) {
                    try {
                        next = items.get(column + 1);
                    } catch (Exception exc) {
                        // ignore
                    }
                }
                if (previous == null) {
                    path.moveTo(0f, center.highY);
                } else {
                    path.moveTo(previous.columnX - graphTop, previous.highY);
                }
                path.lineTo(center.columnX, center.highY);
                if (next == null) {
                    path.lineTo(graphTop, center.highY);
                } else {
                    path.lineTo(next.columnX + graphTop, next.highY);
                }
                return path;
            }

            /**Low temperature line path.*/
            public static Path lowLinePath(int column, int pages, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                if (previous == null) {
                    path.moveTo(0f, center.lowY);
                } else {
                    path.moveTo(previous.columnX - graphTop, previous.lowY);
                }
                path.lineTo(center.columnX, center.lowY);
                if (next == null) {
                    path.lineTo(graphTop, center.lowY);
                } else {
                    path.lineTo(next.columnX + graphTop, next.lowY);
                }
                return path;
            }

            /**Hourly temperature line path.*/
            public static Path feelsLinePath(int column, int pages, float graphTop, CopyOnWriteArrayList<ForecastItem> items) {
                Path path = new Path();
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                if (previous == null) {
                    path.moveTo(0f, center.hourY);
                } else {
                    path.moveTo(previous.columnX - graphTop, previous.hourY);
                }
                path.lineTo(center.columnX, center.hourY);
                if (next == null) {
                    path.lineTo(graphTop, center.hourY);
                } else {
                    path.lineTo(next.columnX + graphTop, next.hourY);
                }
                return path;
            }

            /**Comfort temperature line path, offset by half the line width.*/
            public static Path dailyLinePath(int column, int pages, float graphTop, CopyOnWriteArrayList<ForecastItem> items, float scale) {
                Path path = new Path();
                // Shifts the comfort line down by half its stroke so its top edge sits on feelsY.
                // Example: strokeSize 10 at scale 1 gives 5 px. strokeSize must match the width
                // the caller sets on the paint.
                float offset = (strokeSize * scale) / 2.0f;
                ForecastItem center = items.get(column);
                ForecastItem previous = column > 0 ? items.get(column - 1) : null;
                ForecastItem next = column < pages - 1 ? items.get(column + 1) : null;
                if (previous == null) {
                    path.moveTo(0f, center.feelsY + offset);
                } else {
                    path.moveTo(previous.columnX - graphTop, previous.feelsY + offset);
                }
                path.lineTo(center.columnX, center.feelsY + offset);
                if (next == null) {
                    path.lineTo(graphTop + graphTop, center.feelsY + offset);
                } else {
                    path.lineTo(next.columnX + graphTop, next.feelsY + offset);
                }
                return path;
            }
        }

        static class GradientPaints {
            /**Set gradient paint for high temperature.*/
            static void setWarmGradient(Paint paint, float start, float top) {
                // Alpha is set before the shader, and the two combine. The gradient runs from
                // transparent at start to full color at top, and CLAMP holds full color above top.
                paint.setAlpha(128);
                paint.setShader(new LinearGradient(0f, start, 0f, top, 0x00D0011B, 0xFFD0011B, Shader.TileMode.CLAMP));
            }

            /**Set gradient paint for low temperature.*/
            static void setCoolGradient(Paint paint, float start, float top) {
                paint.setAlpha(128);
                paint.setShader(new LinearGradient(0f, start, 0f, top, 0x004990E2, 0xFF4990E2, Shader.TileMode.CLAMP));
            }

            /**Set fade gradient paint.*/
            static void setFadeGradient(Paint paint, float start, float top) {
                // The same fade as the columns, but at alpha 32, so the white band stays faint.
                paint.setAlpha(32);
                paint.setShader(new LinearGradient(0f, start, 0f, top, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
            }
        }
    }
}
