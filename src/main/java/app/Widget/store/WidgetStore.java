/*
 * Keeps each widget's settings as five keys prefixed by its id, such as "12_type" and "12_city",
 * in one preference file, together with a string set "ids" of every saved id. saveSettings and
 * removeWidget copy that set, change the copy and write it back with the five keys in one commit,
 * so the set and the keys stay in step. getWidgetSettings rebuilds a WidgetSettings from the keys,
 * and isWidgetOfClass maps the saved type back to a provider class through the providers table.
 */
package app.Widget.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W9.W9;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores each widget's WidgetSettings in SharedPreferences under its widget id, with the set of
 * known ids. The configuration activities save them; the providers and the update receiver read them.
 */
public class WidgetStore {

    /** Provider class of each widget type; the index is the type. */
    static final Class[] providers = {null, null, W1.class, W2.class, W3.class, W4.class, W5.class, null, W7.class, null, W9.class};

    static SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, and every method here uses the one file
        // "widget_settings".
        return context.getSharedPreferences("widget_settings", 0);
    }

    public static Iterable<String> getWidgetIds(Context context) {
        // Returns a copy, since the set from getStringSet must not be changed, and an empty set
        // when no ids are saved.
        return new HashSet<>(prefs(context).getStringSet("ids", new HashSet<String>()));
    }

    /** Null when the widget has no saved settings. */
    public static WidgetSettings getWidgetSettings(int widgetId, Context context) {
        SharedPreferences prefs = prefs(context);
        // Only the type key decides whether settings exist. A missing city or alpha then reads as
        // null or 128, and a missing mode as 0.
        if (!prefs.contains(widgetId + "_type"))
            return null;
        WidgetSettings settings = new WidgetSettings(prefs.getInt(widgetId + "_type", 0),
                prefs.getString(widgetId + "_city", null), prefs.getInt(widgetId + "_alpha", 128));
        settings.mode = prefs.getInt(widgetId + "_mode", 0);
        settings.updateState = prefs.getString(widgetId + "_update", null);
        return settings;
    }

    public static void saveSettings(Context context, WidgetSettings settings, int widgetId) {
        SharedPreferences prefs = prefs(context);
        // Copied for the same reason. Adding an id that is already present changes nothing, so
        // saving again just overwrites the five keys.
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
        ids.add("" + widgetId);
        // commit writes synchronously, so a refresh started right after this call sees the new
        // values. A null city or update state removes that key, which reads back as null.
        prefs.edit().putStringSet("ids", ids)
                .putInt(widgetId + "_type", settings.type)
                .putString(widgetId + "_city", settings.cityName)
                .putInt(widgetId + "_alpha", settings.alpha)
                .putInt(widgetId + "_mode", settings.mode)
                .putString(widgetId + "_update", settings.updateState)
                .commit();
    }

    public static void removeWidget(int widgetId, Context context) {
        SharedPreferences prefs = prefs(context);
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
        ids.remove("" + widgetId);
        // An unknown id leaves the set unchanged, but the set is still written back with the key
        // removals in one commit.
        prefs.edit().putStringSet("ids", ids)
                .remove(widgetId + "_type").remove(widgetId + "_city").remove(widgetId + "_alpha")
                .remove(widgetId + "_mode").remove(widgetId + "_update")
                .commit();
    }

    /** True when the widget has saved settings of the type that widgetClass draws. */
    public static boolean isWidgetOfClass(Context context, int widgetId, Class widgetClass) {
        WidgetSettings settings = getWidgetSettings(widgetId, context);
        // Example: type 4 gives providers[4], which is W3.class. Types 0, 1, 7 and 9 hold null and
        // match only a null widgetClass, and a type outside 0..10 throws
        // ArrayIndexOutOfBoundsException.
        return settings != null && providers[settings.type] == widgetClass;
    }
}
