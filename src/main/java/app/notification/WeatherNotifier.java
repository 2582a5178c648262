/*
 * Builds and posts one custom-layout weather notification, always under id 1, for the city whose
 * id SettingsStore keeps as the notification id, and removes it again. refreshNotification checks
 * that stored id and then calls postNotification on a background thread. postNotification gets a
 * Notification from buildWeatherNotification, optionally adds a vendor extra field by reflection,
 * and hands it to NotificationManager. buildWeatherNotification loads WeatherData, turns it into
 * display strings, picks a small-icon drawable name from the condition and rounded temperature,
 * and fills one of three RemoteViews layouts chosen by the notify-style setting.
 * cancelNotification clears id 1 and, while an id is still stored, stops the foreground
 * notification service; several paths clear that stored id before calling it.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.DataUpdate.DataUpdateService;
import app.DataUpdate.ForegroundNotificationService;
import app.RootActivity;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter.PressureConverter;
import app.city.WeatherFormatter.TemperatureConverter;
import app.city.WeatherFormatter.WindFormatter;
import app.city.WeatherFormatter2;
import app.util.WeatherUtils;
import ada.Addons.FontLoader;

import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class WeatherNotifier  {

    /**
     * Returns true only when a notification city id is stored and equals the given id, ignoring
     * case; with no stored id it returns false, even for a null argument.
     */
    public static boolean isSameCity(Context context, String city) {
        String cityNotif = SettingsStore.getNotificationId(context);
        if ( cityNotif == null) return false;
        return cityNotif.equalsIgnoreCase(city);
    }

    public static void hideNotification(Context context) {
        cancelNotification(context);
    }

    /**
     * Builds and posts on the calling thread. refreshNotification does the same on a new thread
     * after checking the stored city first.
     */
    public static void showNotification(Context context) {
        postNotification(context);
    }

    /**
     * Checks run in order: an untracked "location" city is dropped, then a city that cannot be
     * loaded is dropped; each drop clears the stored id and cancels. An exception in these checks
     * is swallowed and posting still goes ahead.
     */
    public static void refreshNotification(Context context) {
        try {
            String city = SettingsStore.getNotificationId(context);

            // "location" is matched ignoring case, and it is dropped only while the tracking
            // setting is 0. The id is cleared before cancelNotification, so cancelNotification
            // skips its service-stop branch.
            if (city != null && city.equalsIgnoreCase("location") && SettingsStore.getTracking(context)==0)
            {
                SettingsStore.setNotificationId(context, null);
                cancelNotification(context);
                return;
            }

            if (SavedCities.loadCity(city, context) == null) {
                SettingsStore.setNotificationId(context, null);
                cancelNotification(context);
                return;
            }
        } catch (Exception e) {
            // ignore
        }

        // Building reads saved data and resources, so it runs off the calling thread. The captured
        // context parameter must stay effectively final for the anonymous Runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postNotification(context);
            }
        }).start();

    }


    /**
     * Builds a bare placeholder notification with the "__empty_" small icon and an intent that
     * names no target. It returns null instead of throwing if any step fails.
     */
    public static Notification buildEmptyNotification(Context context) {

        try {

            int iconId = ResourceIds.getDrawableResId(context, "__empty_");
            long when = System.currentTimeMillis();

            // The cast gives the expression back its v7 builder type after the chained setter
            // calls. The channel id is the empty string, as in the other builders here.
            android.support.v7.app.NotificationCompat.Builder builder = (android.support.v7.app.NotificationCompat.Builder) new android.support.v7.app.NotificationCompat.Builder(context.getApplicationContext())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setChannelId("")
                    .setSmallIcon(iconId)
                    .setWhen(when)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                    .setOngoing(true);

            Notification my_notification = builder.build();
            // Flags are ORed in after build, so the ongoing bit the builder set is kept and
            // auto-cancel is added on top.
            my_notification.flags |= Notification.FLAG_AUTO_CANCEL ;
            return my_notification;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns a fully filled notification for the stored city, or null when the city cannot be
     * loaded or any step throws. Text values are computed first, the small icon is chosen next,
     * and the layout chosen by the style setting is filled last; any failure outside the inner
     * wind and precipitation blocks falls through to the outer catch and null.
     */
    public static Notification buildWeatherNotification(Context context) {

        try {
            // When no saved data matches the stored id, the id is cleared and the notification
            // cancelled, and null tells postNotification to post nothing.
            WeatherData current = SavedCities.loadCity(SettingsStore.getNotificationId(context), context);
            if (current == null) {
                SettingsStore.setNotificationId(context, null);
                cancelNotification(context);
                return null;
            }

            String city = current.getDisplayName(context);

            String iconKey = WeatherFormatter2.ForecastFormatter.getTodayIconKey(current, context);

            String description = WeatherFormatter2.ForecastFormatter.getDescriptionText(current);
            String descriptionPrec = WeatherFormatter2.ForecastFormatter.getPrecipDescription(current);

            // When both texts are present and equal ignoring case, the general description is
            // blanked to "" so the same text is not shown twice. It stays non-null, so later
            // branches still take the both-present case and show an empty second line.
            if (descriptionPrec != null && description != null) {
                if (descriptionPrec.equalsIgnoreCase(description)) {
                    description = "";
                }
            }

            // Both strings are raw values that get parsed as numbers further down. A null comfort
            // string shows as "--"; a null or "--" temperature leads to the placeholder icon.
            String tempStr = WeatherFormatter2.ForecastFormatter.getTodayDescriptionLocalized(context, current, false);
            String comfortTempStr = WeatherFormatter2.ForecastFormatter.getTodayComfort(context, current, false);
            String sign = "";


            String windStr = "";
            String windSpeed = "";
            String windUnit="";
            // When a step throws, windStr is reset to "", but sign, windSpeed and windUnit keep
            // whatever was assigned before the throw. Style 2 reads those pieces directly.
            try {
                windUnit = WindFormatter.getSpeedUnitLabelWithParens(context, false);
                sign = StringEscapeUtils.unescapeHtml4(current.getWindShort());
                windSpeed = WindFormatter.formatWindSpeed(current.getWindSpeed(), context);
                // The pieces are joined with single spaces: sign "N", speed "12" and unit label U
                // give "N 12 U".
                windStr = sign + " " + windSpeed + " " + windUnit;
            } catch (Exception e) {
                windStr = "";
            }




            String precipitationStr = "";
            String PrecipPersent = "";
            int plusOrMinusEight = 0;

            // A label is built only when the chance string is non-null, not "--" and not "0":
            // label L with chance "40" gives "L 40%". The raw temperature is then parsed to pick
            // the precipitation icon marker. If parsing throws, for example on "--" or null,
            // precipitationStr keeps its text and the marker stays 0, meaning no icon.
            try {
                String precipitationLabel = context.getResources().getString(ResourceIds.getStringResId(context, "key_Precipitation"));
                PrecipPersent = WeatherFormatter2.ForecastFormatter.getTodayPrecipChance(context, current);
                if (PrecipPersent != null) {
                    if (!PrecipPersent.equalsIgnoreCase("--")) {
                        if (!PrecipPersent.equalsIgnoreCase("0")) {
                            precipitationStr = precipitationLabel + " " + PrecipPersent + "%";

                            // Prec Icon
                            float temperature = Float.valueOf(tempStr);
                            // Math.round on a float returns an int, rounding half up: 31.5 gives
                            // 32, so the marker is 1 (NOTRICON); 31.4 gives 31, so it is -1
                            // (NOTSICON).
                            int ceilTemperature = Math.round(temperature);
                            if (ceilTemperature<32)
                            {
                                plusOrMinusEight = -1;
                            }
                            else
                            {
                                plusOrMinusEight = 1;
                            }


                        }
                    }
                }
            } catch (Exception e) {
                // keep what was set so far, no precipitation icon
            }


            int iconId;

            long when = System.currentTimeMillis();
            Intent notificationIntent = new Intent(context, RootActivity.class);
            NotificationCompat.Builder builder;

            // "--" stays as the displayed temperature unless the icon branch below parses a real
            // value.
            String textTemperature = "--";
            String comfortTempStr2 = "";
            // The comfort value goes through TemperatureConverter, then is parsed and rounded:
            // "-3.6" becomes -4 and shows as "-4". A string that does not parse throws into the
            // outer catch, so the whole build returns null.
            if (comfortTempStr != null) {
                float temp = Float.valueOf(TemperatureConverter.formatTemperature(comfortTempStr, context));
                int ceilTemperature = Math.round(temp);
                comfortTempStr2 = "" + ceilTemperature;
            } else {
                comfortTempStr2 = "--";
            }

            // A per-temperature icon is used only when the temperature is non-null, an icon key
            // exists and the temperature is not "--". Every other combination falls back to the
            // fixed "__empty" drawable.
            if (tempStr != null) {
                if (iconKey != null) {
                    if (!tempStr.equalsIgnoreCase("--")) {
                        float temp = Float.valueOf(TemperatureConverter.formatTemperature(tempStr, context));
                        int ceilTemperature = Math.round(temp);
                        textTemperature = "" + ceilTemperature;
                        // The drawable name is the condition prefix, or "__empty_" when the
                        // notify-icon setting is 1. A negative temperature adds an extra "_", then
                        // the absolute value is appended: cloudy at -5 gives "__clouds__5", at 7
                        // "__clouds_7", and at 0 "__clouds_0".
                        String tmp = getIconForCondition(iconKey);
                        if (SettingsStore.getNotifyIcon(context) == 1){
                            tmp = "__empty_";
                        }
                        if (ceilTemperature < 0) {
                            tmp = tmp + "_";
                        }
                        int beforeZeroTemp = ceilTemperature;
                        if (beforeZeroTemp < 0) {
                            beforeZeroTemp = (-1) * beforeZeroTemp;
                        }
                        String iconKeyTemp = tmp + beforeZeroTemp;
                        iconId = ResourceIds.getDrawableResId(context, iconKeyTemp);
                        // The builder says not ongoing, but FLAG_ONGOING_EVENT is ORed into the
                        // built notification further down, so the final result is ongoing anyway.
                        builder = new NotificationCompat.Builder(context.getApplicationContext())
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setChannelId("")
                                .setSmallIcon(iconId)
                                .setWhen(when)
                                .setOngoing(false);
                    } else {
                        // This is the fixed fallback drawable name when the temperature is "--".
                        // It is a different name from the "__empty_" prefix used for the
                        // per-temperature icon.
                        iconId = ResourceIds.getDrawableResId(context, "__empty");
                        builder = new NotificationCompat.Builder(context.getApplicationContext())
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setChannelId("")
                                .setSmallIcon(iconId)
                                .setWhen(when)
                                .setOngoing(false);
                    }

                } else {
                    iconId = ResourceIds.getDrawableResId(context, "__empty");
                    builder = new NotificationCompat.Builder(context.getApplicationContext())
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setChannelId("")
                            .setSmallIcon(iconId)
                            .setWhen(when)
                            .setOngoing(false);
                }

            } else {
                iconId = ResourceIds.getDrawableResId(context, "__empty");
                builder = new NotificationCompat.Builder(context.getApplicationContext())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setChannelId("")
                        .setSmallIcon(iconId)
                        .setWhen(when)
                        .setOngoing(false);
            }


            // Tapping opens RootActivity, with request code 0 and no flags. The intent is set on
            // the built notification rather than on the builder.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // The screen state matters only for style 0, where it picks app_notification_3 when
            // the screen is off and app_notification_3t otherwise.
            boolean screenOff = WeatherUtils.isScreenOffNow(context);
            RemoteViews contentView;
            // Style 1 and any unknown value both use app_notification_1. Only values 0, 1 and 2
            // have fill blocks below, so an unknown style gets just the location marker and the
            // background colour.
            int mynStyle = SettingsStore.getNotifyStyle(context);
            switch (mynStyle) {
                case 0:
                    contentView = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutResId(context, (screenOff) ? "app_notification_3" : "app_notification_3t"));
                    break;
                case 1:
                    contentView = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutResId(context, "app_notification_1"));
                    break;
                case 2:
                    contentView = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutResId(context, "app_notification_2"));
                    break;
                default:
                    contentView = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutResId(context, "app_notification_1"));
                    break;

            }

            // For a location city, a marker glyph from the add-on font is drawn into a 32x40
            // ARGB_4444 bitmap in grey #999999 at text size 40 with its baseline at y=34. The city
            // name gets four leading spaces to leave room for the image. The green colour set
            // first is replaced before drawing.
            if( SavedCities.isLocationCity( current)) {
                // location marker drawn with the add-on font in front of the city name
                String flag = FontLoader.flagToString( true );
                Bitmap myBitmap = Bitmap.createBitmap(32,40, Bitmap.Config.ARGB_4444);
                Canvas myCanvas = new Canvas(myBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(Color.GREEN);
                paint.setSubpixelText(true);

                Typeface tf = FontLoader.loadFont(context);
                paint.setTypeface(tf);

                paint.setColor(Color.parseColor("#999999"));
                paint.setTextSize(40);
                myCanvas.drawText(flag, 0, 34, paint);
                city = "    "+ city;
                contentView.setImageViewBitmap(ResourceIds.getIdResId(context,"textCityNameLoc"), myBitmap);
            }
            else
            {
            // Resource 0 clears the marker image view, because the same view id is used for both
            // kinds of city.
            contentView.setImageViewResource(ResourceIds.getIdResId(context,"textCityNameLoc"), 0);

            }

            // Setting 0 and any unknown value give opaque white, 1 gives fully transparent, and
            // the colour is applied to the "not_root" view through its setBackgroundColor method.
            int mynBg = SettingsStore.getNotifyBgColor(context);
            int colorBg;  switch (mynBg) {
                case 0:
                    colorBg = Color.parseColor("#ffffff");
                    break;

                case 1:
                    colorBg = Color.parseColor("#00000000");
                    break;

                default:
                    colorBg = Color.parseColor("#ffffff");
                    break;

            }contentView.setInt(ResourceIds.getIdResId(context, "not_root"), "setBackgroundColor", colorBg);

            // Style 1 shows the temperature with a degree sign, two description lines, and one
            // combined precipitation-and-comfort line. The condition icon comes from WeatherUtils,
            // and resource 0 clears it when there is no icon key.
            if (mynStyle==1) {

                if (iconKey != null) {

                    contentView.setImageViewResource(ResourceIds.getIdResId(context, "imageWeather"), WeatherUtils.getIconResId(iconKey, false, context));
                } else {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context, "imageWeather"), 0);
                }

                contentView.setTextViewText(ResourceIds.getIdResId(context, "textTemperature"), textTemperature +"°");
                contentView.setTextViewText(ResourceIds.getIdResId(context, "textCityName"), city);



                // Both lines are blanked first, so when both descriptions are null the layout
                // shows nothing there; the three cases below are mutually exclusive.
                contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription1"), "");
                contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription2"), "");

                if (descriptionPrec != null && description == null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription1"), descriptionPrec);

                }

                if (descriptionPrec == null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription1"), description);

                }

                if (descriptionPrec != null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription1"), descriptionPrec);
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription2"), description);

                }

                // With precipitation text "L 40%", comfort label C and comfort "-4", the line
                // becomes " L 40%  C -4°". Without precipitation text it becomes "C -4°".
                String p = "";

                if (!precipitationStr.equalsIgnoreCase("")) {
                    p = precipitationStr;
                    p = " " + p + "  ";
                }
                String comfortStr = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort"));
                comfortStr = p + comfortStr;
                comfortStr = comfortStr + " " +comfortTempStr2 + "°";

                contentView.setTextViewText(ResourceIds.getIdResId(context, "textPrecipComfort"), comfortStr);
            }


            // Style 2 shows one description line, with both texts joined by a space, and a grid of
            // headers taken from string resources next to comfort, wind, humidity, pressure and
            // precipitation values.
            if (mynStyle==2) {

                if (iconKey != null) {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context, "imageWeather"), WeatherUtils.getIconResId(iconKey, false, context));
                } else {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context, "imageWeather"), 0);
                }

                contentView.setTextViewText(ResourceIds.getIdResId(context, "textTemperature"), textTemperature);
                contentView.setTextViewText(ResourceIds.getIdResId(context, "textCityName"), city);
                if (descriptionPrec != null && description == null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription"), descriptionPrec);
                }
                if (descriptionPrec == null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription"), description);
                }
                if (descriptionPrec != null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "textDiscription"), descriptionPrec + " " + description);
                }

                String comfortHeader = context.getResources().getString(ResourceIds.getStringResId(context, "key_comfort"));
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_fill"), comfortHeader);

                String WindText = context.getResources().getString(ResourceIds.getStringResId(context, "key_Wind"));
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_wind"), WindText);

                String humidityText = context.getResources().getString(ResourceIds.getStringResId(context, "key_humidity"));
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_hum"), humidityText);

                String pressureText = context.getResources().getString(ResourceIds.getStringResId(context, "key_pressure"));
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_pressure"), pressureText);

                String percipText = context.getResources().getString(ResourceIds.getStringResId(context, "key_Precipitation"));
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_precip"), percipText);

                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_fill"), comfortTempStr2 +"°");

                // The wind unit goes in its own header cell and the sign plus speed in the data
                // cell, so either can be empty if the wind block above stopped partway.
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_wind_data"), windUnit);
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_wind"), sign + " " + windSpeed);
                String hum = current.getHumidity();

                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_hum"), hum + "%");

                // When the pressure unit label equals the localized "key_torr" string and the
                // default locale language is "ru", it is replaced with a fixed Cyrillic label.
                String pressurUnitk = PressureConverter.getPressureUnitLabel(context);
                String locale = Locale.getDefault().getLanguage();
                if (pressurUnitk.equalsIgnoreCase(context.getResources().getString(ResourceIds.getStringResId(context, "key_torr"))) && locale.equalsIgnoreCase("ru")) {
                    pressurUnitk = "(мм)";
                }
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_header_pressure_data"), pressurUnitk);

                String pressureVal = WeatherFormatter.formatPressure(current, context);
                contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_pressure"), pressureVal);

                // The raw chance string is shown with "%" appended, and "--" is shown when it is
                // null.
                if (PrecipPersent == null)
                {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_precip"), "--");
                } else {
                    contentView.setTextViewText(ResourceIds.getIdResId(context, "info_data_precip"), PrecipPersent + "%");
                }

            }


            // Style 0 shows the temperature and comfort value without degree signs, two
            // description lines, and a precipitation icon with wind and precipitation text.
            if (mynStyle==0) {

                if (iconKey != null) {
                contentView.setImageViewResource(ResourceIds.getIdResId(context,"imageWeather"), WeatherUtils.getIconResId(iconKey, false, context));
                }
                else
                {
                contentView.setImageViewResource(ResourceIds.getIdResId(context,"imageWeather"), 0);
                }

                contentView.setTextViewText(ResourceIds.getIdResId(context,"textTemperature"), textTemperature);

                contentView.setTextViewText(ResourceIds.getIdResId(context,"textCityName"), city);

                contentView.setTextViewText(ResourceIds.getIdResId(context,"textTemperatureComfort"), comfortTempStr2);


                contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription1"), "");
                contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription2"), "");

                if (descriptionPrec != null && description == null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription1"), descriptionPrec);

                }

                if (descriptionPrec == null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription1"), description);

                }

                if (descriptionPrec != null && description != null) {
                    contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription1"), descriptionPrec);
                    contentView.setTextViewText(ResourceIds.getIdResId(context,"textDiscription2"), description);

                }

                // The marker from the precipitation block picks the icon: -1 gives NOTSICON, 1
                // gives NOTRICON, and 0 clears the image with resource 0. Exactly one of the three
                // branches runs.
                if (plusOrMinusEight==-1)
                {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context,"imagePr"), ResourceIds.getDrawableResId(context,NOTSICON));

                }

                if (plusOrMinusEight==1)
                {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context,"imagePr"),ResourceIds.getDrawableResId(context,NOTRICON));
                }

                if (plusOrMinusEight==0)
                {
                    contentView.setImageViewResource(ResourceIds.getIdResId(context,"imagePr"),0);
                }


                // Both texts can be "": wind when its block threw, precipitation when the chance
                // was missing, "--" or "0".
                contentView.setTextViewText(ResourceIds.getIdResId(context,"textW"), windStr);
                contentView.setTextViewText(ResourceIds.getIdResId(context,"textP"), precipitationStr);


            }

                // The filled views are set on the builder and also assigned to the built
                // notification's contentView field below, so both end up pointing at the same
                // RemoteViews.
                builder.setContent(contentView);


            Notification my_notification = builder.build();
            my_notification.contentIntent = contentIntent;

            try {
            my_notification.contentView = contentView;
            }catch (Exception e)
            {
            // pass-through
            }

            // Ongoing and no-clear are set after build, overriding setOngoing(false): the
            // notification stays up and is not removed by clear-all, only by cancelNotification.
            my_notification.flags |= Notification.FLAG_ONGOING_EVENT;
            my_notification.flags |= Notification.FLAG_NO_CLEAR ;

            return my_notification;

        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    /**
     * Drawable resource names for the style-0 precipitation icon, picked by the marker computed in
     * buildWeatherNotification.
     */
    static final String NOTSICON = "notsicon";
    static final String NOTRICON = "notricon";

    /**
     * Posts the built notification as id 1; a later post replaces an earlier one. A null build
     * posts nothing and leaves any current notification as it is. All exceptions are swallowed, so
     * callers get no failure signal.
     */
    static void postNotification(Context context) {

        try {
            // Id 1 must match the hard-coded id in cancelNotification, which cancels by that same
            // number.
            int NOTIFICATION_ID = 1;
            Notification my_notification = buildWeatherNotification(context);

            if (my_notification == null) {
                // error or nothing to show
                return;
            }

            // MIUI: mark the notification as having a customized icon
            try {
                // Where the platform class android.app.MiuiNotification exists, an instance gets
                // customizedIcon set to true and is stored in the notification's extraNotification
                // field. Elsewhere Class.forName throws and the catch skips this step.
                Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();

                Field customizedIcon = miuiNotification.getClass().getDeclaredField("customizedIcon");
                customizedIcon.setAccessible(true);
                customizedIcon.set(miuiNotification, true);

                // getField finds only public fields, here one declared on that platform's
                // Notification; getDeclaredField above also reaches the private customizedIcon.
                Field extraNotification = my_notification.getClass().getField("extraNotification");
                extraNotification.setAccessible(true);
                extraNotification.set(my_notification, miuiNotification);
            } catch (Exception e) {
                // ignore
            }

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, my_notification);
        } catch (Exception e) {
        }

    }
    /**
     * The service stop runs only while a notification id is still stored, and the id-1 cancel
     * always runs. Callers that clear the id first, like refreshNotification and
     * buildWeatherNotification, therefore skip the service stop.
     */
    static void cancelNotification(Context context)
    {
        if (SettingsStore.getNotificationId(context) != null) {
            // The returned instance is not used; only the call itself happens before the service
            // is stopped.
            DataUpdateService.getInstance();
            ForegroundNotificationService.stopNotificationService(context);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(1);
    }


    /**
     * Maps a condition key, ignoring case, to a drawable-name prefix: one of __clouds_, __alert_,
     * __fog_, __rain_, __snow_, __sun_, __moon_ or __thunder_. buildWeatherNotification appends
     * the temperature digits to the prefix. A null key throws NullPointerException, so the caller
     * checks for null first.
     */
    public static  String getIconForCondition(String Condition)
    {
        String iconKey = "";
        // The keys are all different, so the order of the checks does not change the result; the
        // first match wins.
        if (Condition.equalsIgnoreCase("cloudy")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("cw_no_report_icon")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("dense_fog")) {
            iconKey = "__fog_";
        } else if (Condition.equalsIgnoreCase("early_fog")) {
            iconKey = "__fog_";
        } else if (Condition.equalsIgnoreCase("flood")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("hail")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("haze")) {
            iconKey = "__fog_";
        } else if (Condition.equalsIgnoreCase("heavy_rain")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("heavy_snow")) {
            iconKey = "__snow_";
        } else if (Condition.equalsIgnoreCase("high_clouds")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("hurricane")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("ice_fog")) {
            iconKey = "__fog_";
        } else if (Condition.equalsIgnoreCase("light_fog")) {
            iconKey = "__fog_";
        } else if (Condition.equalsIgnoreCase("light_snow")) {
            iconKey = "__snow_";
        } else if (Condition.equalsIgnoreCase("mostly_cloudy")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("mostly_sunny")) {
            iconKey = "__sun_";
        } else if (Condition.equalsIgnoreCase("night_c")) {
            iconKey = "__moon_";
        } else if (Condition.equalsIgnoreCase("night_clear")) {
            iconKey = "__moon_";
        } else if (Condition.equalsIgnoreCase("night_high_clouds")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("night_mc")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("night_mostly_clear")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("night_mostly_cloudy")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("night_partly_cloudy")) {
            iconKey = "__sun_";
        } else if (Condition.equalsIgnoreCase("night_sprinkles")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("night_thunderstorms")) {
            iconKey = "__thunder_";
        } else if (Condition.equalsIgnoreCase("partly_cloudy")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("passing_clouds")) {
            iconKey = "__clouds_";
        } else if (Condition.equalsIgnoreCase("rain")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("sandstorm")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("scattered_tstorms")) {
            iconKey = "__thunder_";
        } else if (Condition.equalsIgnoreCase("severe_tstorms")) {
            iconKey = "__thunder_";
        } else if (Condition.equalsIgnoreCase("showers")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("sleet")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("snow_rain_mix")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("snow")) {
            iconKey = "__snow_";
        } else if (Condition.equalsIgnoreCase("sprinkles")) {
            iconKey = "__rain_";
        } else if (Condition.equalsIgnoreCase("sunny")) {
            iconKey = "__sun_";
        } else if (Condition.equalsIgnoreCase("tornado")) {
            iconKey = "__alert_";
        } else if (Condition.equalsIgnoreCase("tstorms")) {
            iconKey = "__thunder_";
        } else {
            iconKey = "__thunder_";
        }

        return iconKey;
    }


}
