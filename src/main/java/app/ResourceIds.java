/*
 * Resolves Android resource IDs from resource names at run time through Resources.getIdentifier,
 * searching only the context's own package and one resource type per method. Each type has a form
 * that takes a context and, except for mipmap, a form that fetches the context from
 * DataUpdateReceiver.getContext() and delegates to it. Every path reports failure as 0: a null
 * stored context, a name with no match and any exception during lookup all give 0, so callers must
 * treat 0 as not found.
 */
package app;

import android.content.Context;
import android.os.Build;

import app.DataUpdate.DataUpdateReceiver;

public class ResourceIds {

    /**
     * API level of the running device, read once when the class initializes.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Attribute array generated for the ListSwipeItem styleable, in the form
     * obtainStyledAttributes accepts.
     */
    public static final int[] listSwipeItemIds = com.weathernowapp.premium.R.styleable.ListSwipeItem;

    /**
     * Context-free form: returns 0 until DataUpdateReceiver holds a context, otherwise it gives
     * the same result as the two-argument lookup.
     */
    public static int getDrawableResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getDrawableResId(ctx, resourceName);
    }

    public static int getIdResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getIdResId(ctx, resourceName);
    }

    public static int getStringResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getStringResId(ctx, resourceName);
    }

    public static int getLayoutResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getLayoutResId(ctx, resourceName);
    }

    public static int getRawResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getRawResId(ctx, resourceName);
    }

    public static int getDimenResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getDimenResId(ctx, resourceName);
    }

    public static int getIntegerResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getIntegerResId(ctx, resourceName);
    }

    public static int getAnimResId(String resourceName) {
        Context ctx = DataUpdateReceiver.getContext();
        if (ctx == null) return 0;
        return getAnimResId(ctx, resourceName);
    }

    /**
     * Asks getIdentifier for the drawable named resourceName in the context's package; for example
     * "ic_sun" yields that drawable's ID, or 0 if no drawable has that name. A null context throws
     * NullPointerException inside the try and also yields 0.
     */
    public static int getDrawableResId(Context context, String resourceName) {
        try {
            return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same lookup for view IDs; SubActivity passes the result straight to findViewById.
     */
    public static int getIdResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "id", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * String IDs from here go to Resources.getString, which throws for 0, so an unknown name
     * surfaces as an exception in the caller.
     */
    public static int getStringResId(Context context, String resourceName) {
        try {
            return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Layout IDs feed LayoutInflater.inflate in SubActivity, where 0 throws and that code's catch
     * absorbs it.
     */
    public static int getLayoutResId(Context context, String resourceName) {
        try {
            return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getRawResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "raw", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDimenResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "dimen", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntegerResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "integer", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getAnimResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "anim", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Mipmap lookups exist only in this context-taking form.
     */
    public static int getMipmapResId(Context ctx, String resourceName) {
        try {
            return ctx.getResources().getIdentifier(resourceName, "mipmap", ctx.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }
}
