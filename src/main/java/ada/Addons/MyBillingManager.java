/*
 * Acts as the billing processor's callback handler and offers static helpers that work through the
 * shared sInstance. The callbacks reload cached SKU info and call refreshAdFreeUi. That method
 * removes ad views, and when InfoLib.isVersion is true it also clears ad-related layout on the
 * widget config or root activity. The static helpers read titles and prices from the cache, start
 * and restore purchases, pass activity results to the processor and release it. Every static
 * helper is synchronized on the class, and those that use the processor first check that sInstance
 * and bp are set.
 */
package ada.Addons;

import ada.Info.InfoLib;
import ada.log.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import app.RootActivity;
import app.RunActivity;
import app.ResourceIds;
import app.Screens.ScreenSettings;
import app.SubActivity;
import app.Widget.config.WidgetConfigActivity;
import app.util.WeatherUtils;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class MyBillingManager implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {


    /**
     * Holds the SKU ids passed to bp.a on each reload. The SkuDetails it returns are cached in
     * array_all_sku_info, which the title and price lookups scan.
     */
    public ArrayList<String> array_all_sku = new ArrayList<String>();
    public ArrayList<SkuDetails> array_all_sku_info = new ArrayList<SkuDetails>();

    public com.anjlab.android.iab.v3.BillingProcessor bp;

    /**
     * Shared instance used by a() and by the SKU, purchase and release helpers. While it is null
     * those helpers return defaults or do nothing.
     */
    public static MyBillingManager sInstance;




    // Reloads SKU details and owned purchases around the InfoLib initialization.
    @Override
    public void a()
    {
        // Works on sInstance rather than this. A NullPointerException from a missing instance or
        // processor skips the reload without notice.
        try {
            // The cache is cleared first, so repeated reloads replace the details instead of
            // appending duplicates. If bp.a returns null, the cache stays empty.
            sInstance.array_all_sku_info.clear();
            List<SkuDetails> sku = sInstance.bp.a(sInstance.array_all_sku);
            if (sku != null) {


                sInstance.array_all_sku_info.addAll(sku);

            }
            sInstance.bp.loadOwnedPurchasesFromGoogle();
        }catch (NullPointerException e) {
        }

        // Each InfoLib call has its own try, so a failure doesn't stop the other call or the
        // second reload below.
        try {
            InfoLib.initOnBillingInitialized(app.WeatherApp.activity());

        } catch (Exception e) {
        }
        try {
            InfoLib.initOnBillingInitializedWidget(WidgetConfigActivity.activity);

        } catch (Exception e) {
        }

        try {
            sInstance.array_all_sku_info.clear();
            List<SkuDetails> sku = sInstance.bp.a(sInstance.array_all_sku);
            if (sku != null) {


                sInstance.array_all_sku_info.addAll(sku);

            }
            sInstance.bp.loadOwnedPurchasesFromGoogle();
        }catch (NullPointerException e) {
        }
    }

    @Override
    public void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails details) {


        // Passing null lets refreshAdFreeUi pick the widget config activity or, failing that, the
        // app's current activity.
        refreshAdFreeUi((android.app.Activity)null);
    }

    @Override
    public void b() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

        // The UI is refreshed on every error, before deciding whether to show a dialog.
        refreshAdFreeUi((android.app.Activity)null);


        // The dialog is skipped only when error is null and errorCode is 1. For example, code 1
        // with a Throwable, or code 3 with none, both show it.
        if (error != null || errorCode != 1) {

            try {

                android.app.Activity act = app.WeatherApp.activity();

                // The app's current activity is preferred. When it is null, the widget config
                // activity hosts the dialog, and any exception from either call is swallowed.
                if (act != null) {

                     DialogHelper.showPlayServicesErrorCode(errorCode, null, act);
                 }else {
                     DialogHelper.showPlayServicesErrorCode(errorCode, null, WidgetConfigActivity.activity);
                 }
            } catch (Exception e) {
            }

        }
    }


    /**
     * Scans the whole cache, comparing each entry's a field with Sku while ignoring case, so when
     * several match, the last one's b field wins. Returns "not found" when there is no instance or
     * no match.
     */
    public static synchronized String getTitleForSku(String Sku)
    {
        String result = "not found";

        if (sInstance == null)
            return result;


        for (com.anjlab.android.iab.v3.SkuDetails det: sInstance.array_all_sku_info) {


            if (det.a.equalsIgnoreCase(Sku)) {

                result = new String(det.b);
            }
        }

        return result;
    }

    /**
     * Runs the same scan as getTitleForSku but returns a copy of the matching entry's o field.
     */
    public static synchronized String getPriceForSku(String Sku) {

        String result = "not found";

        if (sInstance == null)
            return result;


        for (com.anjlab.android.iab.v3.SkuDetails det: sInstance.array_all_sku_info) {


            if (det.a.equalsIgnoreCase(Sku)) {

                result = new String(det.o);
            }
        }

        return result;
    }


    /**
     * The target is the argument if one is given, else the widget config activity, else the app's
     * current activity. If none of these exists, the method returns at once.
     */
    public static synchronized void refreshAdFreeUi(android.app.Activity activityQuery)
    {
        android.app.Activity act;

        if (activityQuery != null) {
            act = activityQuery;
        }else {

            if (WidgetConfigActivity.activity != null)
            {

                act = WidgetConfigActivity.activity;

            }else {

                act = app.WeatherApp.activity();

            }
        }

        if (act == null) {
            return;
        }

        // Nothing changes unless the "version" flag is available for this activity.
        if (!WeatherUtils.isFlagAvailable("version", act))
            return;



        // When isVersion is false, this branch only removes the ad view and re-enables item clicks
        // and intro buttons. Everything below runs only when isVersion is true.
        if (!InfoLib.isVersion(act)) {

                final android.widget.RelativeLayout container = (android.widget.RelativeLayout) act
                        .findViewById(ResourceIds.getIdResId(act, "wdg_app"));

                if (container != null) {
                    int childCount=container.getChildCount();

                    for(int i=0; i<childCount;i++) {

                        View view = (View)container.getChildAt(i);
                        // removeAllViews clears every child of the container, not just the ad. The
                        // loop breaks at once because childCount no longer matches the emptied
                        // container.
                        if ((view instanceof com.google.android.gms.ads.AdView)) {

                            com.google.android.gms.ads.AdView adview =(com.google.android.gms.ads.AdView) view;

                            adview.pause();
                            adview.destroy();
                            container.removeAllViews();
                            break;

                        }
                    }
                }


                SubActivity.bindItemClicks();
                RunActivity.IntroPage2.enableButtons();


            return;
        }

        // Everything from here sits in one try, so an exception at any step skips the rest of the
        // cleanup and the log line without notice.
        try {


            act.getResources();


                SubActivity.hideWithAnimation(act);


            if (act instanceof WidgetConfigActivity) {


                final android.widget.RelativeLayout container = (android.widget.RelativeLayout) act
                        .findViewById(ResourceIds.getIdResId(act, "wdg_app"));

                if (container != null) {
                    int childCount=container.getChildCount();

                    for(int i=0; i<childCount;i++) {

                        View view = (View)container.getChildAt(i);
                        if ((view instanceof com.google.android.gms.ads.AdView)) {

                            com.google.android.gms.ads.AdView adview =(com.google.android.gms.ads.AdView) view;

                            adview.pause();
                            adview.destroy();
                            container.removeAllViews();
                            break;

                        }
                    }
                }

            }

            if (act instanceof RootActivity) {

                try {


                    // The current screen becomes the pending one only when none is pending, so an
                    // earlier pending screen is kept. flushPendingScreen then acts on whichever is
                    // pending.
                    if (RunActivity.IntroPage2.pendingScreen == app.ScreenNav.ScreenType.SCREEN_NONE) {


                            RunActivity.IntroPage2.pendingScreen = app.ScreenState.currentScreen;


                    }

                    RunActivity.IntroPage2.flushPendingScreen();


                } catch (Exception ex ) {
                }

                try {

                    // This call has its own try, so a failure here doesn't skip the settings
                    // screen cleanup.
                    RunActivity.IntroPage2.removeLayer();

                }catch (Exception ex ) {
               }


                ScreenSettings screenSettings = ScreenSettings.get();
                    if (screenSettings != null)
                    {

                        android.widget.ImageView img = (android.widget.ImageView) (screenSettings.findViewById(ResourceIds.getIdResId(act, "image_new_bg")));

                        if (img != null)
                        {
                            // Resource id 0 clears the image, and removing the listener stops it
                            // reacting to taps.
                            img.setImageResource(0);
                            img.setOnClickListener(null);
                        }

                        android.widget.LinearLayout info = (android.widget.LinearLayout)  (screenSettings.findViewById(ResourceIds.getIdResId("settings_info_all")));

                        if (info != null)
                        {

                            android.view.ViewGroup.LayoutParams l = info.getLayoutParams();

                            // Only LinearLayout params carry a bottom margin, so other param types
                            // are left unchanged.
                            if (l instanceof LinearLayout.LayoutParams) {

                                ((LinearLayout.LayoutParams) l).bottomMargin = 0;

                            }
                        }

                        android.widget.RelativeLayout empty_layer = (android.widget.RelativeLayout) (screenSettings.findViewById(ResourceIds.getIdResId(act, "item_layer_empty")));

                        if (empty_layer != null)
                        {

                            empty_layer.setVisibility(android.view.View.GONE);
                            empty_layer.requestLayout();
                        }


                            // The banner is destroyed only when the settings screen exists,
                            // because this call sits inside that null check.
                            AdManager.destroyBanner(act);

                    }




                }



            Logger.logError("setAdFreeUI:" + act.getLocalClassName());

            app.WeatherApp.activity();



        }catch (Exception ex ) {
        }

    }



    /**
     * Shows a wait dialog and asks the processor to load owned purchases. After a fixed delay it
     * hides the dialog and refreshes the ad-free UI on the same activity.
     */
    public static synchronized void restorePurchases(final Context context)
    {


            // Without billing, the buttons and item clicks are re-enabled so the screen isn't left
            // waiting on a restore that can't start.
            if ((sInstance == null) || (sInstance.bp == null)) {

                RunActivity.IntroPage2.enableButtons();

                SubActivity.bindItemClicks();
                return;
            }


            // Both branches keep any Activity. A context that is not an activity ends in the early
            // return below.
            final android.app.Activity act ;
                if (context instanceof RootActivity) {
                    act = (android.app.Activity)context;
                }else if (context instanceof android.app.Activity) {

                    act= (android.app.Activity)context;
                }else {
                     act = null;
                }

                if (act == null) {

                    RunActivity.IntroPage2.enableButtons();

                    SubActivity.bindItemClicks();
                    return;
                }else {
                    DialogHelper.showProgressSafe("", act.getResources().getString(app.ResourceIds.getStringResId(act, "key_wait_search")), act);

                }



                // The UI is refreshed 4000 ms (4 seconds) later, whether or not loading has
                // finished by then.
                int delay = 4000;

                sInstance.bp.loadOwnedPurchasesFromGoogle();

                final android.app.Activity finalAct = act;
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        DialogHelper.hideProgress();

                        refreshAdFreeUi(finalAct);


                    }
                }, delay);




    }

    /**
     * The context is cast to Activity, so once the checks pass, a context that is not an activity
     * throws ClassCastException.
     */
    public static synchronized void startPurchase(String Sku, Context context)
    {

        if (sInstance == null)
            return;

        if (sInstance.bp == null)
            return;




            sInstance.bp.a((Activity) context,Sku);

    }

    /**
     * Calls c() on the processor, then clears bp and sInstance so later static calls take their
     * early-return paths.
     */
    public static synchronized void release()
    {
         if (sInstance != null) {

             if (sInstance.bp != null) {

                 sInstance.bp.c();
                 sInstance.bp = null;
             }

             sInstance = null;
         }
    }

    /**
     * Returns false when billing isn't set up; otherwise the processor's own result is returned.
     */
    public static synchronized boolean handleBillingResult(
                        int requestCode,
                        int resultCode,
                        Intent data)
    {

        if ((sInstance!= null) && (sInstance.bp != null)) {

            return sInstance.bp.handleActivityResult(requestCode, resultCode, data);

        }
        return false;
    }

}
