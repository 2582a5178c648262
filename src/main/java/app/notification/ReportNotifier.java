/*
 * Sends two kinds of weather notification: temperature alerts when a reading crosses a threshold,
 * and morning or evening report notifications built from HTML text. Both apply only to the one
 * city whose id is stored as the notification id in settings. checkReports runs on a background
 * thread. It uses the report-time settings and the current hour to decide whether a report is due,
 * and stops early if an update check or an InfoLib marker says so. It then asks DataUpdateReceiver
 * to reload the city, builds a ReportText with buildTodayReport or buildTomorrowReport, and posts
 * it through showReportNotification. Its settings-store reads and writes are the only state it
 * shares, and most failures are caught and dropped.
 */
package app.notification;

import ada.Addons.MyFabric;
import ada.Info.InfoLib;

import ada.log.Logger;
import app.DataUpdate.DataUpdateReceiver;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter;
import app.city.WeatherFormatter2;
import app.util.Clock;
import app.util.WeatherUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.weathernowapp.premium.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All members are static. The ids used are 10 and 11 for the morning and evening reports and 12 to
 * 15 for the four temperature alerts. NotificationManager.notify replaces a posted notification
 * that has the same id, so a new alert of one kind replaces the last one of that kind rather than
 * stacking.
 */
public class ReportNotifier {
    /**
     * Compares two readings of the same city and posts an alert when the temperature crosses a
     * threshold between them. One settings flag gates the pair of crossings at 32 and another
     * gates the pair of extreme crossings. Any exception, such as a null city id or a non-numeric
     * temperature, ends the check silently.
     */
    public static void checkTemperatureAlerts(Context context, WeatherData oldWeather, WeatherData newWeather) {

        try {
            String notId = SettingsStore.getNotificationId(context);

            String cit1 = oldWeather.getCityId();
            String cit2 = newWeather.getCityId();
            // Readings of different cities cannot be compared, so mismatched ids end the check
            // before anything else runs.
            if (!cit1.equalsIgnoreCase(cit2))
            {
                return;
            }

            // When the chosen city follows the device location, its id is stored as the literal
            // "location". The real id is swapped for that key before comparing with the setting.
            if (SavedCities.isLocationCity(newWeather)) {
                cit2 = "location";
            }

            // Only the city selected for notifications can raise alerts; every other city returns
            // here.
            if (!cit2.equalsIgnoreCase(notId)) {
                return;
            }

            WeatherData city = newWeather;
             if (city == null) {
                    SettingsStore.setNotificationId(context, null);
                    return;
            }

            // A stored value of 0 means the alert is enabled; any other value disables it.
            boolean zerochange = SettingsStore.getNotifyZero(context) == 0;
            boolean extremalchange = SettingsStore.getNotifyExtremal(context) == 0;

            // Float.parseFloat throws on null or non-numeric text, and the outer catch then drops
            // both alert kinds for this update.
            float temof = Float.parseFloat(oldWeather.getTemperature());
            float temnf = Float.parseFloat(newWeather.getTemperature());

            String cname =  newWeather.getDisplayName(context);

            String msg0 = context.getResources().getString(ResourceIds.getStringResId(context,"settings_notification_text_zero_up"));
            String msg1 = context.getResources().getString(ResourceIds.getStringResId(context,"settings_notification_text_zero_down"));
            String msg2 = context.getResources().getString(ResourceIds.getStringResId(context,"settings_notification_text_extremal_up"));
            String msg3 = context.getResources().getString(ResourceIds.getStringResId(context,"settings_notification_text_extremal_down"));

            // Each check needs the old value on one side of 32 and the new value on the other. A
            // change from 31.5 to 32.0 fires the upward alert once, while 33 to 35 fires nothing.
            // Temperatures are used as returned, with no unit conversion here.
            if (zerochange)
            {
                if (temof < 32 && temnf >= 32)
                {
                    // The display name becomes the notification title and the resource text
                    // becomes its body, because showAlertNotification puts its second argument
                    // into the title.
                    showAlertNotification(context, cname, msg0, 12);
                }
                if (temof >= 32 && temnf < 32)
                {
                    showAlertNotification(context, cname, msg1,13);
                }
            }

            if (extremalchange)
            {
                // The upward extreme alert fires when the temperature moves from below 104 to 104
                // or more, e.g. 103.9 to 104.2.
                if (temof < 104 && temnf >= 104)
                {
                    showAlertNotification(context, cname, msg2,14);
                }
                // The downward extreme alert fires when the temperature moves from -40 or above to
                // below -40, e.g. -39 to -41.
                if (temof >= -40 && temnf < -40)
                {
                    showAlertNotification(context, cname, msg3,15);
                }
            }


            }
         catch (Exception e)
         {
         }
    }

    /**
     * Runs the whole check on a new thread, so it returns at once and the caller cannot tell
     * whether a report was posted. Each early return inside ends the thread without posting, and
     * the log is the only trace of why.
     */
    public static void checkReports(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String notId = SettingsStore.getNotificationId(context);

                    // A stored id that no longer loads a city means the chosen city is gone, so
                    // the setting is cleared to null before returning.
                    WeatherData city = SavedCities.loadCity(notId, context);
                    if (city == null) {
                        SettingsStore.setNotificationId(context, null);
                        return;
                    }
                    boolean loc = SavedCities.isLocationCity(city);

                    int morS = SettingsStore.getMorningTime(context);
                    int eveS = SettingsStore.getEveningTime(context);

                    // Both times at 0 means both reports are off, so no clock, update or network
                    // work is done.
                    if (morS == 0 && eveS == 0) return;

                    // The "HH" pattern gives the 24-hour hour, 00 to 23, which is parsed into hour
                    // below. Locale.US keeps the digits ASCII so Integer.parseInt can read them.
                    SimpleDateFormat df = new SimpleDateFormat("HH", Locale.US);
                    SimpleDateFormat df1 = new SimpleDateFormat("mm", Locale.US);
                    Date dt = new Date();

                    String ts ="report: "+df.format(dt)+":"+df1.format(dt);
                    Logger.logError(ts);

                    int hour = Integer.parseInt(df.format(dt));

                    boolean morT = false;
                    boolean eveT = false;

                    {
                        Logger.logError("report check active"  );

                        // settings 1..6 select the report hour
                        int hourS = morS;
                        // Example: morning setting 3 sets morT only while the hour is 7, that is,
                        // on any run between 07:00 and 07:59. A value outside 0..6 matches no case
                        // and leaves morT false.
                        switch (hourS) {
                            case 0:
                                break;
                            case 1:
                                if (hour == 5) morT = true;
                                break;
                            case 2:
                                if (hour == 6) morT = true;
                                break;
                            case 3:
                                if (hour == 7) morT = true;
                                break;
                            case 4:
                                if (hour == 8) morT = true;
                                break;
                            case 5:
                                if (hour == 9) morT = true;
                                break;
                            case 6:
                                if (hour == 10) morT = true;
                                break;
                        }

                        hourS = eveS;
                        // Evening settings 1 to 5 map to hours 19 to 23, and setting 6 wraps to
                        // hour 0, so the last choice fires just after midnight.
                        switch (hourS) {
                            case 0:
                                break;
                            case 1:
                                if (hour == 19) eveT = true;
                                break;
                            case 2:
                                if (hour == 20) eveT = true;
                                break;
                            case 3:
                                if (hour == 21) eveT = true;
                                break;
                            case 4:
                                if (hour == 22) eveT = true;
                                break;
                            case 5:
                                if (hour == 23) eveT = true;
                                break;
                            case 6:
                                if (hour == 0) eveT = true;
                                break;
                        }

                       // checking fabric update...
                        if (MyFabric.checkForUpdate(context)) {
                            Logger.logError("report fabric update");
                            return;
                        }


                        Logger.logError("report active need:"+city.getCityId()+", loc:"+loc);


                        // InfoLib is initialised here, before getUpdateUrl is called below.
                        InfoLib.init(context);

                        String ddd;
                        {
                            String infoName = city.getCityId();


                            // A null result ends the run. Otherwise the string is compared,
                            // ignoring case, with three markers from InfoLib, and a match with any
                            // of them also ends the run. Any other string stays in ddd and is
                            // passed to the city loader.
                            ddd = InfoLib.getUpdateUrl(infoName,"0",context,SettingsStore.isAlerts(context),false);
                            if (ddd==null) return;
                            boolean need = ddd.equalsIgnoreCase(InfoLib.upd());
                            boolean sub = ddd.equalsIgnoreCase(InfoLib.sub());
                            boolean cor = ddd.equalsIgnoreCase(InfoLib.cor());


                            if (ddd != null && (need || sub || cor)) {
                                Logger.logError("report info need update");

                                return;
                            }
                        }



                        // Clock.now() and the values stored under the report keys are compared by
                        // plain subtraction, so both must be in the same unit.
                        long created = Clock.now();

                        if (morT ) {
                            long morE = SettingsStore.getLongSetting(context, "morning_report1");
                            // If the stored value is less than 3600 units before now, the report
                            // counts as already sent and is dropped. For example, stored 10000 and
                            // now 12000 give lost 2000, which suppresses the report, while now
                            // 14000 gives 4000 and lets it through.
                            long lost = created - morE;
                            if (lost < 3600) {morT = false;
                            Logger.logError("report morning time lost:"+lost);
                            }
                        }

                        if (eveT ) {

                            long eveE = SettingsStore.getLongSetting(context, "evening_report1");
                            long lost = created - eveE;
                            if (lost < 3600) {eveT = false;
                                Logger.logError("report evening time lost:"+lost);
                            }
                        }

                        // Reaching here with neither flag set means the hour did not match or both
                        // reports were suppressed above.
                        if (!morT && !eveT) {Logger.logError("report active none");
                            return;
                        }

                        // weather loading...

                        boolean loadOk = false;
                        // A location city is reloaded under the "location" key and other cities
                        // under the stored id, matching how the id is kept in settings.
                        if (loc)
                            loadOk = DataUpdateReceiver.CityUpdater.loadCity(context, "location", ddd);
                        else
                            loadOk = DataUpdateReceiver.CityUpdater.loadCity(context, notId, ddd);

                        // The load result is only logged. A failed load still posts the reports,
                        // which are built from the city object read at the start of the run.
                        if (loadOk)
                        {
                            Logger.logError("report loading ok");
                        }


                    // The morning hours 5..10 and the evening hours 19..23 and 0 never overlap, so
                    // at most one of the two flags is true in a run; each is still checked on its
                    // own.
                    if (morT) {


                            showMorningReport(context, city);
                            // After posting, the report key is written with 0 through
                            // setExpiryTime. The suppression check above reads the same key with
                            // getLongSetting.
                            SettingsStore.setExpiryTime(context, "morning_report1", 0L);
                        }
                    if (eveT) {
                            showEveningReport(context, city);
                            SettingsStore.setExpiryTime(context, "evening_report1", 0L);
                        }
                    }
                }
                catch (Exception e)
                {
                 Logger.logError("report e:3 "+e.getMessage());

                }
            }
        }).start();



    }

    /**
     * Builds the text for tomorrow, takes the icon name from getTodayIconName, and posts under id
     * 11, so a newer evening report replaces an older one.
     */
    public static void showEveningReport(Context context, WeatherData city)
    {
        ReportText reportText = buildTomorrowReport(context, city);
        Logger.logError("report evening:"+reportText.title);

        String currentIconName = WeatherFormatter2.ForecastFormatter.getTodayIconName(context, city);
        showReportNotification(context, reportText, 11, currentIconName, 3, SavedCities.isLocationCity(city));


    }

    /**
     * Follows the same flow as the evening report, but uses today's text, the current icon name
     * and id 10.
     */
    public static void showMorningReport(Context context, WeatherData city)
    {
        ReportText reportText = buildTodayReport(context, city);
        Logger.logError("report morning:"+reportText.title);
        String currentIconName = WeatherFormatter2.ForecastFormatter.getCurrentIconName(context, city);
        showReportNotification(context, reportText, 10, currentIconName, 2, SavedCities.isLocationCity(city));


    }
    /**
     * Each line comes from a resource string whose "sss" marker is replaced with a value. The
     * title and temperature lines always run. Every later line sits in its own try block, so a
     * failing value drops only that line.
     */
    public static ReportText buildTodayReport(Context context, WeatherData city) {
            ReportText reportText = new ReportText();
            reportText.title = context.getResources().getString(ResourceIds.getStringResId(context,"key_today"));
            String _doCityAlias = city.getDisplayName(context);
            reportText.title = reportText.title.replace("sss", _doCityAlias);

            reportText.temperature = context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_today"));
            String currT = WeatherFormatter2.ForecastFormatter.getCurrentLabel(context, city, true);
        // Example: a current label of "21" turns the line's marker into <b>21°</b>.
        // ReportText.toSpanned renders this HTML as styled text when the notification is posted.
        reportText.temperature = reportText.temperature.replace("sss", "<b>" + currT + "°</b>");
        reportText.body = "" + reportText.temperature;

            try
            {
                String prevT = WeatherFormatter2.ForecastFormatter.getPreviousLabel(context, city, true);
                // The int cast truncates rather than rounds: 21.7 and 18.2 become 21 and 18, so
                // the higher line reports 3°. Equal values add no line, and a non-numeric label
                // throws and skips the comparison.
                int today = (int)(Float.parseFloat(currT));
                int yesterday = (int)(Float.parseFloat(prevT));
                if (today > yesterday) {
                    reportText.body += "<br>" + context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_today_higher"));

                    String dt = "" + (today - yesterday);
                    // The replace runs on the whole body. It hits only the line just appended,
                    // because the temperature marker was already replaced, leaving that line's
                    // "sss" as the only one in the body.
                    reportText.body = reportText.body.replace("sss", "<b>" + dt + "°</b>");

                }
                if (today < yesterday) {
                    reportText.body += "<br>" + context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_today_lower"));
                    String dt = "" + (yesterday - today);
                    reportText.body = reportText.body.replace("sss", "<b>" + dt + "°</b>");
                }
            }
            catch (Exception e){}

            try
            {
            String desc = WeatherFormatter2.ForecastFormatter.getCurrentDescription(context, city);
                reportText.body += "<br><b>" + desc + "</b>";
            }
            catch (Exception e){}

            try
            {
                // The probability is appended as text followed by a % sign; no range check is done
                // here.
                String prec = WeatherFormatter2.ForecastFormatter.getCurrentPrecipProbability(context, city);
                reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_report_precip"));
                reportText.body += " <b>" + prec + "%</b>";
            }
            catch (Exception e){}

            try
            {
                // Parentheses are stripped from the unit label, e.g. "(km/h)" becomes "km/h",
                // before it is placed after the speed.
                String suffix = WeatherFormatter.WindFormatter.getSpeedUnitLabel(context);
                suffix = suffix.replace("(", "");
                suffix = suffix.replace(")", "");
                String dir1 = WeatherFormatter2.ForecastFormatter.getCurrentWindLongText(context, city);
                String dirS = WeatherFormatter2.ForecastFormatter.getCurrentWindSpeedText(context, city);
                String dir2 = WeatherFormatter.WindFormatter.getWindDirectionName(context, dir1);
                // When no direction name is found for the direction text, the speed text is shown
                // in its place.
                if (dir2 == null) dir2 = dirS;
                // toTitleCase runs on space-separated words, then spaces become hyphens, so any
                // spaces in its result also end up as hyphens.
                dir2 = dir2.replace("-", " ");
                dir2 = WeatherUtils.toTitleCase(dir2);
                dir2 = dir2.replace(" ", "-");

                String speed = WeatherFormatter2.ForecastFormatter.getCurrentWindSpeed(context, city);

                reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_Wind"));
                reportText.body += " <b>" + speed + " " + suffix + "</b> " + dir2;
            }
            catch (Exception e){}

            try
            {
                String press = WeatherFormatter2.ForecastFormatter.getCurrentIcon(context, city);
                reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_Pressure"));
                reportText.body += " <b>" + press + " " + WeatherFormatter.PressureConverter.getPressureUnitLabel(context)+ "</b>";
            }
            catch (Exception e){}

            return reportText;
    }

    /**
     * Mirrors buildTodayReport for tomorrow. The temperature resource has two markers: "sss" is
     * filled from getTodayLabel and "qqq" from getNextDayLabel.
     */
    public static ReportText buildTomorrowReport(Context context, WeatherData city) {
        ReportText reportText = new ReportText();
        reportText.title = context.getResources().getString(ResourceIds.getStringResId(context,"key_tomorrow"));
        String _doCityAlias = city.getDisplayName(context);
        reportText.title = reportText.title.replace("sss", _doCityAlias);

        reportText.temperature = context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_tomorrow"));
        String currT = WeatherFormatter2.ForecastFormatter.getTodayLabel(context, city, true);
        reportText.temperature = reportText.temperature.replace("sss", "<b>" + currT + "°</b>");

        currT = WeatherFormatter2.ForecastFormatter.getNextDayLabel(context, city, true);
        reportText.temperature = reportText.temperature.replace("qqq", "<b>" + currT + "°</b>");

        reportText.body = "" + reportText.temperature;

        try
        {

            // Here today holds the current label and yesterday holds the getTodayLabel value. The
            // higher line is added when the second exceeds the first, e.g. current 15 and today
            // label 19 give a difference of 4°.
            String prevT = WeatherFormatter2.ForecastFormatter.getCurrentLabel(context, city, true);
            currT = WeatherFormatter2.ForecastFormatter.getTodayLabel(context, city, true);
            int today = (int)(Float.parseFloat(prevT));
            int yesterday = (int)(Float.parseFloat(currT));
            if (yesterday > today) {
                reportText.body += "<br>" + context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_tomorrow_higher"));
                String dt = "" + (yesterday - today);
                reportText.body = reportText.body.replace("sss", "<b>" + dt + "°</b>");
            }
            if (yesterday < today) {
                reportText.body += "<br>" + context.getResources().getString(ResourceIds.getStringResId(context,"key_temperature_tomorrow_lower"));
                String dt = "" + (today - yesterday);
                reportText.body = reportText.body.replace("sss", "<b>" + dt + "°</b>");
            }
        }
        catch (Exception e){}
        try
        {
        // Uses the same per-line try blocks as the today report: a failing description,
        // precipitation, wind or pressure value drops only its own line.
        String desc = WeatherFormatter2.ForecastFormatter.getTodayDescription(context, city);
            reportText.body += "<br><b>" + desc + "</b>";
        }
        catch (Exception e){}

        try
        {
            String prec = WeatherFormatter2.ForecastFormatter.getTodayPrecipProbability(context, city);
            reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_report_precip"));
            reportText.body += " <b>" + prec + "%</b>";
        }
        catch (Exception e){}

        try
        {
            String suffix = WeatherFormatter.WindFormatter.getSpeedUnitLabel(context);
            suffix = suffix.replace("(", "");
            suffix = suffix.replace(")", "");
            String dir1 = WeatherFormatter2.ForecastFormatter.getTodayWindLongText(context, city);
            String dirS = WeatherFormatter2.ForecastFormatter.getTodayWindSpeedText(context, city);
            String dir2 = WeatherFormatter.WindFormatter.getWindDirectionName(context, dir1);
            if (dir2 == null) dir2 = dirS;
            dir2 = dir2.replace("-", " ");
            dir2 = WeatherUtils.toTitleCase(dir2);
            dir2 = dir2.replace(" ", "-");

            String speed = WeatherFormatter2.ForecastFormatter.getTodayWindSpeed(context, city);

            reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_Wind"));

            reportText.body += " <b>" + speed + " " + suffix + "</b> " + dir2;
        }
        catch (Exception e){}

        try
        {
            String press = WeatherFormatter2.ForecastFormatter.getTodayIcon(context, city);
            reportText.body += "<br>"+context.getResources().getString(ResourceIds.getStringResId(context,"key_Pressure"));
            reportText.body += " <b>" + press + " " + WeatherFormatter.PressureConverter.getPressureUnitLabel(context)+ "</b>";
        }
        catch (Exception e){}

        return reportText;
    }

    /**
     * The second argument becomes the notification title and the third its text, whatever the
     * parameter names say. The id decides which earlier alert is replaced.
     */
    static void showAlertNotification(Context context, String message, String title, int id)
    {
        try
        {
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder gets the application context, and the launcher mipmap, looked up by
            // name, becomes the large icon.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle(message)
                    .setContentText(title)
                    .setSmallIcon(R.drawable.notificationbar)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            ResourceIds.getMipmapResId(context, "ic_launcher")))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setCategory("msg")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setOngoing(false);
            Notification n = nb.build();
            // hide the system "right_icon" view
            try
            {
                // Looks up the platform id named right_icon; a result of 0 means the platform has
                // none and the block is skipped. The three blocks repeat the lookup and set that
                // view invisible in contentView and bigContentView.
                int rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (rsmall_icon_exist != 0) {
                    if (n.contentIntent != null)
                        n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                    if (n.bigContentView != null)
                        n.bigContentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                }

                rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rsmall_icon_exist != 0) {
                    n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                }

                rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rsmall_icon_exist != 0) {
                    n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                    n.bigContentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                }
            }
            catch (Exception e)
            {

            }
            // Reached even when hiding the icon throws, because the inner catch absorbs that
            // failure, so it never stops the notification from being posted.
            m.notify(id, n);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Turns the three HTML strings into styled text. The title and temperature form the collapsed
     * view, and the body fills the expanded view under the same title.
     */
    static void showReportNotification(Context context, ReportNotifier.ReportText text, int id, String icon, int group, boolean loc) {
        try
        {
            // The icon name gets the "_sq" suffix before the lookup, so a name "x" is resolved as
            // "x_sq".
            int icIndex = WeatherUtils.getIconResId(icon + "_sq",false,context);
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Spanned title =  ReportText.toSpanned(text.title);
            Spanned temp = ReportText.toSpanned(text.temperature);
            Spanned bod = ReportText.toSpanned(text.body);

            NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(temp)
                    .setSmallIcon(R.drawable.notificationbar)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            icIndex))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setCategory("msg")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setOngoing(false);

            // Despite its variable name, this is a BigTextStyle, which shows the full multi-line
            // body when the notification is expanded.
            NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();

            inboxStyle.setBigContentTitle(title);

            inboxStyle.bigText(bod);

            nb.setStyle(inboxStyle);

            Notification n = nb.build();




            // hide the system "right_icon" view
            try
            {
                // Hides the platform right_icon view the same way as showAlertNotification, and
                // absorbs any failure so notify below still runs.
                int rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rsmall_icon_exist != 0) {
                    if (n.contentIntent != null)
                        n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                    if (n.bigContentView != null)
                        n.bigContentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                }

                rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rsmall_icon_exist != 0) {
                    n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                }

                rsmall_icon_exist = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rsmall_icon_exist != 0) {
                    n.contentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE);
                    n.bigContentView.setViewVisibility(rsmall_icon_exist, View.INVISIBLE );
                }
            }
            catch (Exception e)
            {

            }
            m.notify(id, n);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Holds the three HTML fragments of a report. The fields start as empty strings, so the
     * builders' appends and replaces never meet null.
     */
    public static class ReportText
    {
        public String title = "";
        public String temperature = "";
        public String body = "";

        /**
         * On API 24 and later, Html.fromHtml is called with a flag, because the one-argument form
         * is deprecated there. FROM_HTML_MODE_LEGACY keeps the older parsing, so both branches
         * render the <b> and <br> tags the builders emit.
         */
        public static Spanned toSpanned(String html){
            Spanned result;
            if (Build.VERSION.SDK_INT >= 24) {
                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result =Html.fromHtml(html);
            }
            return result;
        }
    }
}
