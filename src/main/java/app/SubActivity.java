/*
 * Shows an in-app purchase overlay inside an activity's "container" layout and binds its rows to
 * billing actions. add waits 100 ms on a Timer thread, picks the target activity, reads the
 * "version" flag and then, on the UI thread, builds either the newer overlay (showRootView) or the
 * older one (showRunView). Both skip building when a view with ID run_root_up already exists, keep
 * the overlay and its rows in static fields, and call loadPrices, which picks three SKUs on a
 * worker thread and posts bindItem for each back to the UI thread. Because the views live in
 * statics, only one overlay is tracked at a time; hideWithAnimation fades it out and clears it.
 */
package app;

import ada.Addons.FontLoader;
import ada.Addons.MyBillingManager;
import ada.Addons.PromoBanner;
import ada.Info.InfoLib;
import app.Widget.config.WidgetConfigActivity;
import app.city.WeatherFormatter2;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SubActivity {

    /**
     * Root of the overlay currently shown; set by both show methods, read by the fade animators,
     * and set to null when the overlay is removed.
     */
    static RelativeLayout rootLayout;
    /**
     * Rows found in the inflated overlay; rows 1 to 3 are filled by bindItem, while row 4, the
     * restore row, is assigned only by showRootView, so after showRunView it keeps whatever it
     * held before.
     */
    static RelativeLayout item1Layout;
    static RelativeLayout item2Layout;
    static RelativeLayout item3Layout;
    static RelativeLayout item4Layout;
    /**
     * Load spinner; bindItem deactivates and hides it as soon as any row is filled.
     */
    static ProgressBar progressBar;
    /**
     * SKU bound to each of rows 1 to 3, read by the click handlers at tap time.
     */
    static String item1Product;
    static String item2Product;
    static String item3Product;

    /**
     * Detaches every row's click handler; null rows are skipped and any exception is swallowed.
     */
    public static void clearClickListeners() {
        try {
            if (item1Layout != null) item1Layout.setOnClickListener(null);
            if (item2Layout != null) item2Layout.setOnClickListener(null);
            if (item3Layout != null) item3Layout.setOnClickListener(null);
            if (item4Layout != null) item4Layout.setOnClickListener(null);
        } catch (Exception e) {}
    }

    /**
     * Clears all handlers, then gives rows 1 to 3 a purchase of their stored SKU and row 4 a
     * restore; each handler clears all handlers again before acting, so repeated taps start only
     * one billing flow until the rows are rebound.
     */
    public static void bindItemClicks() {
        clearClickListeners();
        try {
            if (item1Layout != null) {
                item1Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearClickListeners();
                        try {
                            // Prefer the widget configuration activity when it is set, else the
                            // main one; with neither the tap does nothing, and the rows stay
                            // without handlers until the next bindItem.
                            Activity act = WidgetConfigActivity.activity;
                            if (act == null) act = WeatherApp.activity();
                            if (act == null) return;
                            MyBillingManager.startPurchase(item1Product, act);
                        } catch (Exception e) {}
                    }
                });
            }
            if (item2Layout != null) {
                item2Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearClickListeners();
                        try {
                            Activity act = WidgetConfigActivity.activity;
                            if (act == null) act = WeatherApp.activity();
                            if (act == null) return;
                            MyBillingManager.startPurchase(item2Product, act);
                        } catch (Exception e) {}
                    }
                });
            }
            if (item3Layout != null) {
                item3Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearClickListeners();
                        try {
                            Activity act = WidgetConfigActivity.activity;
                            if (act == null) act = WeatherApp.activity();
                            if (act == null) return;
                            MyBillingManager.startPurchase(item3Product, act);
                        } catch (Exception e) {}
                    }
                });
            }
            if (item4Layout != null) {
                item4Layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearClickListeners();
                        try {
                            Activity act = WidgetConfigActivity.activity;
                            if (act == null) act = WeatherApp.activity();
                            if (act == null) return;
                            // Row 4 restores earlier purchases instead of buying a SKU.
                            MyBillingManager.restorePurchases(act);
                        } catch (Exception e) {}
                    }
                });
            }
        } catch (Exception e) {}
    }

    public static boolean te(Context ctx) {
        return WeatherApp.isPurchaseEnabled(ctx);
    }

    /**
     * Fills index 0, 1 or 2 (rows 1 to 3) with the SKU's title, price and button label and stores
     * the SKU; any other index, or an overlay whose first row is unset, changes nothing. Any
     * exception, such as a missing view or a null title, is swallowed and can leave the row half
     * filled.
     */
    public static void bindItem(int index, String sku, Context ctx) {
        te(ctx);

        try {
            // item1Layout stays null until a show method has run, so binding stops here before an
            // overlay exists.
            if (item1Layout == null) return;

            RelativeLayout layout;
            switch (index) {
                case 0:
                    layout = item1Layout;
                    item1Product = sku;
                    break;
                case 1:
                    layout = item2Layout;
                    item2Product = sku;
                    break;
                case 2:
                    layout = item3Layout;
                    item3Product = sku;
                    break;
                default:
                    return;
            }

            // Reveal the row and drop the spinner before setting text; the name keeps only the
            // title before the first " (", so "Yearly (App)" becomes "Yearly".
            layout.setVisibility(View.VISIBLE);
            progressBar.setActivated(false);
            progressBar.setVisibility(View.GONE);

            ((TextView)layout.findViewById(ResourceIds.getIdResId(ctx, "rr_name"))).setText(MyBillingManager.getTitleForSku(sku).split(" \\(")[0]);
            ((TextView)layout.findViewById(ResourceIds.getIdResId(ctx, "rr_price"))).setText(MyBillingManager.getPriceForSku(sku));

            Resources res = ctx.getResources();
            ((TextView)layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"))).setText(res.getString(ResourceIds.getStringResId(ctx, "key_rr_h3")));

            // Rebinds all four rows, so each of the three bindItem calls from loadPrices replaces
            // the handlers set by the one before.
            bindItemClicks();
        } catch (Exception e) {}
    }

    /**
     * Returns false only when the run_root_up view exists, has a parent and removeView is false,
     * leaving the overlay and rootLayout untouched. Otherwise it detaches the view if removeView
     * is true, clears rootLayout and returns true; a null context, a context that is not an
     * Activity, a missing view or a view without a parent all end in the final branch.
     */
    public static boolean removeRootView(boolean removeView, Context context) {
        if (context != null) {
            try {
                View original = ((Activity) context).findViewById(ResourceIds.getIdResId(context, "run_root_up"));

                if (original != null) {
                    ViewManager parent = (ViewManager) original.getParent();
                    if (parent != null && removeView) {
                        parent.removeView(original);
                        rootLayout = null;
                        return true;
                    } else if (parent != null && !removeView) {
                        return false;
                    }
                }
            } catch (Exception e) {}
        }
        rootLayout = null;
        return true;
    }

    /**
     * Defers the overlay by 100 ms on a Timer thread, then hands the build to the UI thread of the
     * chosen activity; with no activity the call ends silently.
     */
    public static void add(final Context ctx) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                Activity activity = WeatherApp.activity();
                if (ctx instanceof WidgetConfigActivity) {
                    activity = WidgetConfigActivity.activity;
                }
                if (activity == null) return;

                // The flag is read here, off the UI thread, so the posted Runnable only branches:
                // true builds showRootView, false builds showRunView.
                final boolean useNew = WeatherUtils.isFlagAvailable("version", activity);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (useNew) {
                            showRootView(ctx);
                        } else {
                            showRunView(ctx);
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Fades the overlay from alpha 1 to 0 over 500 ms, then removes it from its parent and clears
     * rootLayout. With rootLayout null the first lookup throws, the catch swallows it and nothing
     * happens.
     */
    public static void hideWithAnimation(final Context ctx) {
        try {
            TextView btn = (TextView) rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_h5"));
            // Detach the done button first so taps during the fade cannot start a second
            // animation.
            btn.setOnClickListener(null);

            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator anim) {
                    ((RelativeLayout)rootLayout.getParent()).removeView(rootLayout);
                    rootLayout = null;

                    // Also detaches any remaining run_root_up view and leaves rootLayout null.
                    SubActivity.removeRootView(true, ctx);
                    if (ctx instanceof RootActivity) {
                        return;
                    }
                }
            });
            // Each frame copies the animated value into alpha; a failure in one frame is swallowed
            // and the fade goes on.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (Float) animation.getAnimatedValue();
                        rootLayout.setAlpha(value);
                    } catch (Exception | OutOfMemoryError e) {}
                }
            });
            animator.setDuration(500);
            animator.start();
        } catch (Exception e) {}
    }

    /**
     * Builds the newer overlay: inflates buy_root_new into the container, sets texts, fonts and
     * the restore row, starts price loading and fades in over 500 ms. ctx must be an Activity,
     * otherwise the cast throws and nothing is shown.
     */
    public static void showRootView(final Context ctx) {

        if (ctx == null) return;

        try {
            View original = ((Activity) ctx).findViewById(ResourceIds.getIdResId(ctx, "run_root_up"));
            // An overlay already on screen is kept and only its prices are reloaded, so repeated
            // calls never stack copies.
            if (original != null) {
                loadPrices(ctx);
                return;
            }

            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout layout = (RelativeLayout)((Activity) ctx).findViewById(ResourceIds.getIdResId(ctx, "container"));
            // Inflating with the container as parent but without attaching gives
            // RelativeLayout.LayoutParams that can be edited before addView.
            rootLayout = (RelativeLayout)inflater.inflate(ResourceIds.getLayoutResId(ctx, "buy_root_new"), layout, false);

            // Start fully transparent so the animator below fades it in from 0.
            rootLayout.setAlpha(0f);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
            // The bottom margin equals the main activity's bottomInset, or 0 without one;
            // setMargins also zeroes the other three sides.
            int shift = 0;
            if (WeatherApp.activity() != null) {
                shift = WeatherApp.activity().bottomInset;
            }
            params.bottomMargin = shift;
            params.setMargins(0, 0, 0, shift);
            rootLayout.setLayoutParams(params);

            Resources res = ctx.getResources();
            TextView header = (TextView)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_header2"));
            header.setText(WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(ctx, "new_page_buy_text_2")), ctx));
            header.setText(WeatherFormatter2.quoteAppName(header.getText().toString(), ctx));
            header = (TextView)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_header1"));
            header.setText(WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(ctx, "new_page_buy_text_1")), ctx));

            // An empty click handler makes the overlay clickable, so taps on its background are
            // consumed instead of reaching views beneath; the touch listener returns false,
            // keeping normal handling.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { return false; }
            });

            layout.addView(rootLayout);

            TextView btn = (TextView) rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_h5"));
            btn.setText(WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId(ctx, "new_done")), ctx));
            btn.setText(btn.getText().toString().toUpperCase());

            // In this layout the done button closes the overlay with the fade.
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideWithAnimation(ctx);
                }
            });

            FontLoader.getRegularFont(ctx);
            Typeface mediumFont = FontLoader.getMediumFont(ctx);
            float scale = ScreenScale.getScaledDensity(ctx);

            item1Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item1"));
            item2Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item2"));
            item3Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item3"));
            item4Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item4"));

            // Each row button gets the medium font and the scaled density from ScreenScale.
            ScreenScale.applyFontAndScale(((TextView)item1Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"))), mediumFont, scale);
            ScreenScale.applyFontAndScale(((TextView)item2Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"))), mediumFont, scale);
            ScreenScale.applyFontAndScale(((TextView)item3Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"))), mediumFont, scale);
            ScreenScale.applyFontAndScale(((TextView)item4Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"))), mediumFont, scale);

            TextView rightText = (TextView)item4Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_button"));
            String localizedRestore = res.getString(ResourceIds.getStringResId(ctx, "new_page_buy_text_right"));
            rightText.setText(localizedRestore);
            // Labels longer than 8 characters shrink to 60% of their current pixel size, e.g. a
            // 10-character label at 40 px drops to 24 px.
            if (localizedRestore.length() > 8) {
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightText.getTextSize() * 0.6F);
            }
            // A restore handler on row 4's button itself, apart from the row handler that
            // bindItemClicks sets and clears.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Activity act = WidgetConfigActivity.activity;
                        if (act == null) act = WeatherApp.activity();
                        if (act == null) return;
                        MyBillingManager.restorePurchases(act);
                    } catch (Exception e) {}
                }
            });
            TextView leftText = (TextView)item4Layout.findViewById(ResourceIds.getIdResId(ctx, "rr_name"));
            String localizedPro = res.getString(ResourceIds.getStringResId(ctx, "new_page_buy_text_left"));
            leftText.setText(localizedPro);


            // Kept for bindItem, which hides it once a row is filled.
            progressBar = (ProgressBar)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_pb"));

            // Prices load while the overlay fades in; rows fill whenever the worker posts back.
            loadPrices(ctx);

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator anim) { }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (Float) animation.getAnimatedValue();
                        rootLayout.setAlpha(value);
                    } catch (Exception | OutOfMemoryError e) {}
                }
            });
            animator.setDuration(500);
            animator.start();
        } catch (Exception e) {}
    }

    /**
     * Builds the older overlay from buy_root: three rows, no restore row and no fade, with the
     * done button opening a store listing through WeatherUtils.openStoreListing instead of closing
     * the overlay. RunActivity.onStart runs before inflating and
     * RunActivity.SlideAnimations.removeLayer after price loading starts.
     */
    static void showRunView(final Context ctx) {
        if (ctx == null) return;

        try {
            View original = ((Activity)ctx).findViewById(ResourceIds.getIdResId(ctx, "run_root_up"));
            // As in showRootView, an existing overlay only gets its prices reloaded.
            if (original != null) {
                loadPrices(ctx);
                return;
            }

            RunActivity.onStart(ctx);

            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout layout = (RelativeLayout)((Activity) ctx).findViewById(ResourceIds.getIdResId(ctx, "container"));
            rootLayout = (RelativeLayout)inflater.inflate(ResourceIds.getLayoutResId(ctx, "buy_root"), layout, false);

            int shift = 0;
            if (WeatherApp.activity() != null) {
                shift = WeatherApp.activity().bottomInset;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
            lp.bottomMargin = shift;
            lp.setMargins(0, 0, 0, shift);
            rootLayout.setLayoutParams(lp);

            // Headers keep their inflated text with the app name inserted by quoteAppName, instead
            // of strings read by name.
            TextView header = (TextView)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_header2"));
            header.setText(WeatherFormatter2.quoteAppName(header.getText().toString(), ctx));
            header = (TextView)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_h4"));
            header.setText(WeatherFormatter2.quoteAppName(header.getText().toString(), ctx));

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { return false; }
            });

            layout.addView(rootLayout);

            TextView btn = (TextView) rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_h5"));
            btn.setText(btn.getText().toString().toUpperCase());

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        WeatherUtils.openStoreListing(ctx, "com.weathernowapp.weathernow", true);
                    } catch (Exception e) {}
                }
            });

            item1Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item1"));
            item2Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item2"));
            item3Layout = (RelativeLayout)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "run_item3"));

            progressBar = (ProgressBar)rootLayout.findViewById(ResourceIds.getIdResId(ctx, "rr_pb"));

            loadPrices(ctx);

            RunActivity.SlideAnimations.removeLayer();
        } catch (Exception e) {}
    }

    /**
     * Picks three SKUs on a new thread and posts bindItem for indexes 0, 1 and 2 to the UI thread.
     * With a promo banner present the SKUs come from InfoLib.name7, name8 and name9, otherwise
     * from name4, name5 and name6. The widget configuration activity is used when ctx is one, else
     * the main activity; if none is available nothing is bound and the rows stay as inflated.
     */
    public static void loadPrices(final Context ctx) {
        Thread t = new Thread(new Runnable() {
            public void run() {

                String hd1;
                String hd2;
                String hd4;

                if (PromoBanner.getBanner(ctx) != null) {
                    hd1 = InfoLib.name7();
                    hd2 = InfoLib.name8();
                    hd4 = InfoLib.name9();
                } else {
                    hd1 = InfoLib.name4();
                    hd2 = InfoLib.name5();
                    hd4 = InfoLib.name6();
                }
                // Final copies captured by the UI-thread Runnables below.
                final String sku1 = hd1;
                final String sku2 = hd2;
                final String sku3 = hd4;

                try {
                    if (ctx instanceof WidgetConfigActivity) {
                        // A null WidgetConfigActivity.activity throws here and the catch drops the
                        // whole update.
                        WidgetConfigActivity.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                bindItem(0, sku1, ctx);
                                bindItem(1, sku2, ctx);
                                bindItem(2, sku3, ctx);
                            }
                        });
                    } else {
                        RootActivity act = WeatherApp.activity();
                        if (act != null) {
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    bindItem(0, sku1, ctx);
                                    bindItem(1, sku2, ctx);
                                    bindItem(2, sku3, ctx);
                                }
                            });
                        }
                    }
                } catch (Exception e) {}
            }
        });
        t.start();
    }
}
