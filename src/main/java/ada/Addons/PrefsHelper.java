/*
 * Thin static wrappers over private-mode SharedPreferences files, each call addressed by a file
 * name and a key. Every method is static synchronized, so all calls share one lock on the class
 * and never overlap within the process. Writers apply changes with commit and report a boolean.
 * Readers return a sentinel instead of throwing, so a missing key, a failure and a stored sentinel
 * value look the same to callers.
 */
package ada.Addons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PrefsHelper {

    /**
     * Holds null, not text; PromoCache compares stored names against it.
     */
    public static final String NULL_STRING = null;

    /**
     * Gets the keys.
     *
     * @param context the context
     * @param prefs the prefs
     * @return the keys
     */
    public static synchronized ArrayList<String> getKeys(Context context, String prefs) {

        // Returned as is when the file has no entries or anything throws, so callers get an empty
        // list rather than null.
        ArrayList<String> list = new ArrayList<String>();

        try {

            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);

            Map<String, ?> map = settings.getAll();
            if (map == null) {
                return (list);
            }

            if (!map.isEmpty()) {

                final Set<String> s = map.keySet();
                if (s != null) {
                    // Copies the keys into a new list, so later edits to the preferences file do
                    // not change what the caller iterates.
                    for (String key : s) {
                        list.add(key);
                    }
                }

            }

        } catch (Exception e) {
        }

        return (list);
    }

    /**
     * Put string.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @param value the value
     * @return true, if successful
     */
    public static synchronized boolean putString(Context context, String prefs, String key, String value) {

        // A null value is refused before the file is opened, so null cannot clear a key; remove
        // does that.
        if (value == null) {
            return (false);
        }

        try {
            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // commit writes synchronously, but its boolean result is not checked, so true means
            // only that no exception was thrown.
            editor.commit();
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Like putLong, any exception, for example from a null context, returns false instead of
     * propagating.
     */
    public static synchronized boolean putFloat(Context context, String prefs, String key, float value) {

        try {
            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(key, value);
            editor.commit();
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Put long.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @param value the value
     * @return true, if successful
     */
    public static synchronized boolean putLong(Context context, String prefs, String key, long value) {

        try {
            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Removes the key.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @return true, if successful
     */
    public static synchronized boolean remove(Context context, String prefs, String key) {

        try {
            boolean modified = false;
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // Checking contains first lets the method return false for an absent key, so the
            // result tells whether anything was deleted.
            if (settings.contains(key)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(key);
                editor.commit();
                modified = true;
            }
            return (modified);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Put int.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @return true, if successful
     *
     */
    public static synchronized boolean putInt(Context context, String prefs, String key, int value) {

        try {
            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    /**
     * Gets the string2.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @return the string2, or null if not exists
     */
    public static synchronized String getString2(Context context, String prefs, String key) {

        try {

            String value = null;

            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // A null default marks a missing key; a stored string comes back unchanged.
            value = settings.getString(key, null);
            return (value);
        } catch (Exception e) {
            return (null);
        }
    }

    public static synchronized float getFloat2(Context context, String prefs, String key) {

        try {

            float value = 0;

            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // A missing key and a failure both read as 0, the same as a stored 0.0f.
            value = settings.getFloat(key, 0);
            return (value);
        } catch (Exception e) {
            return (0);
        }
    }

    /**
     * Gets the long2.
     *
     * @param context the context
     * @param prefs the prefs
     * @param key the key
     * @return the long2, or -1 if not exists
     */
    public static synchronized long getLong2(Context context, String prefs, String key) {

        // returns -1 if doesn't exist

        try {

            long value = -1;

            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // A stored -1 and a missing key are indistinguishable here; a caller that needs -1 as
            // a real value must test for the key another way, such as through getKeys.
            value = settings.getLong(key, -1);
            return (value);
        } catch (Exception e) {
            return (-1);
        }
    }

    /**
     * Gets the int2.
     *
     * @param context
     * @param prefs
     * @param key
     * @return the int2, or -1 if not exists
     */
    public static synchronized int getInt2(Context context, String prefs, String key) {

        // returns -1 if doesn't exist

        try {

            int value = -1;

            SharedPreferences settings =  context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // Same -1 sentinel as getLong2; a key holding a non-int value makes getInt throw, and
            // the catch turns that into -1 as well.
            value = settings.getInt(key, -1);
            return (value);
        } catch (Exception e) {
            return (-1);
        }
    }

}
