/*
 * Shows the purchase dialog and passes billing calls to MyBillingManager. It also binds the banner
 * image and runs the version check. It manages a full-screen search WebView laid over the
 * "root_container" layout, and it initialises the ads SDK. The search overlay's state lives in two
 * static fields: searchWebView holds the current view and searchPageLoaded turns true once a page
 * finishes. openSearchPage, onBackKey, closeSearchPage and destroySearchPage all read and reset
 * those two fields, so they must be called on the UI thread. The methods keep no per-instance
 * state; every field is static.
 */
package ada.Addons;

import ada.Info.InfoLib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ResourceIds;
import app.RootActivity;
import app.RunActivity;
import app.SubActivity;
import app.WeatherApp;
import app.util.WeatherUtils;
import app.Widget.config.WidgetConfigActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * Handles in-app purchase UI, web views, and SDK initialization.
 */
public class AdManager2
{

    // ---------------------------------------------------------------
    // Billing / Purchase UI
    // ---------------------------------------------------------------

    public static void showBuyDialog(final Activity activity) {

        // The theme style is read before the null check and passed to the builder as the dialog's
        // theme.
        int ds = DialogHelper.getThemeStyle();

        // A null activity returns quietly, so no dialog appears.
        if (activity == null) return;

        // Any exception while building or showing the dialog is swallowed, so a failure just means
        // no dialog.
        try {
            Resources resources = activity.getResources();
            AlertDialog.Builder node = new AlertDialog.Builder(activity,ds);

            // Because the dialog is not cancelable, only its two buttons can close it.
            node.setCancelable(false)
                    .setPositiveButton(resources.getString(ResourceIds.getStringResId("buy_positive")),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.cancel();

                                    try {
                                        // The dialog is already cancelled by this point, so a
                                        // failed purchase start leaves nothing on screen. The SKU
                                        // comes from InfoLib.name10().
                                        startPurchase(InfoLib.name10(), activity);
                                    } catch (Exception ignored) {
                                    }
                                }
                            })
                    .setNegativeButton(resources.getString(ResourceIds.getStringResId("wp_cancel")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            node.setTitle(null);
            node.setMessage(resources.getString(ResourceIds.getStringResId("buy_text")));
            AlertDialog dialog = node.create();

            if (dialog.isShowing())
                dialog.dismiss();

            dialog.show();

        } catch (Exception ex) {
        }

    }

    /**
     * Passes the activity result straight to MyBillingManager and returns its verdict unchanged.
     */
    public static boolean handleBillingResult(int requestCode, int resultCode, Intent data)
    {
        return MyBillingManager.handleBillingResult(requestCode,resultCode,data);
    }

    public static void startPurchase(String skuName, Context context)
    {
        MyBillingManager.startPurchase(skuName, context);
    }

    /**
     * Returns whatever price string MyBillingManager holds for this SKU.
     */
    public static String getSkuDetail(String skuName){

        return MyBillingManager.getPriceForSku(skuName);

    }

    /**
     * Starting billing here means restoring earlier purchases through MyBillingManager.
     */
    public static void initBilling(Context context) {

        MyBillingManager.restorePurchases(context);
    }

    /**
     * Releases MyBillingManager; call it once billing is no longer needed.
     */
    public static void closeBilling() {
        MyBillingManager.release();
    }

    // ---------------------------------------------------------------
    // Banner / Buy view binding
    // ---------------------------------------------------------------

    public static void setBannerImage(ImageView imageView)
    {
        // The global activity from WeatherApp is used, not the ImageView's own context.
        RootActivity mRootActivity = WeatherApp.activity();

        // The image and click handler are set only when the "version" flag is available and
        // InfoLib.isVersion is false. Otherwise the ImageView is left as it was.
        if (WeatherUtils.isFlagAvailable("version", mRootActivity)
                && !InfoLib.isVersion(mRootActivity))
        {

            imageView.setImageResource(ResourceIds.getDrawableResId(mRootActivity, "new_bg"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The activity is looked up again at click time, so the click goes to
                    // whichever activity is current then.
                    SubActivity.showRootView(WeatherApp.activity());
                }
            });

        }
    }

    /**
     * The condition matches setBannerImage. When it is false, act is cast to WidgetConfigActivity,
     * so callers must pass that type or the cast throws, and nothing here catches it.
     */
    public static void checkVersionAndPrompt(Activity act)
    {
        if (WeatherUtils.isFlagAvailable("version", act)
                && !InfoLib.isVersion(act)) {

            showBuyDialog(act);

        } else {

            ((WidgetConfigActivity) act).loadWidget();
        }
    }

    // ---------------------------------------------------------------
    // Web page overlays (search + main)
    // ---------------------------------------------------------------

    static WebView searchWebView;
    /**
     * PageLoadClient sets this to true when a page finishes loading. closeSearchPage and
     * destroySearchPage set it back to false.
     */
    public static boolean searchPageLoaded = false;

    static WebView mainWebView;
    /**
     * Gates the main page's history handling in onBackKey.
     */
    public static boolean mainWebEnabled = false;

    /**
     * Returns true when the back press was consumed. Only a back-key ACTION_DOWN is considered,
     * and the search overlay is checked before the main page.
     */
    public static boolean onBackKey(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            // Before the first page finishes, searchPageLoaded is false, so back is not handled by
            // the overlay and passes on to the main page check.
            if (searchWebView != null && searchPageLoaded) {

                if (searchWebView.canGoBack())
                    searchWebView.goBack();
                else
                    closeSearchPage();

                // The press counts as consumed even when it closed the overlay instead of going
                // back in history.
                return true;
            }

            // The main web view consumes back only when it has history. Otherwise false is
            // returned and the caller handles the key.
            if (mainWebView != null && mainWebEnabled) {

                if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                    return true;
                }
            }
        }

        return false;
    }

    public static void openSearchPage(Activity activity, String url)
    {
        // Only one overlay can exist. A second call while a view exists is ignored, even if its
        // page is still loading.
        if (searchWebView != null) return;

        // The progress dialog is hidden by PageLoadClient.onPageFinished, not by this method.
        DialogHelper.showProgressSafe("", activity.getResources().getString(ResourceIds.getStringResId("key_wait_search")), activity);

        // The view is attached to WeatherApp.activity(). The passed activity only supplies the
        // wait text and the progress dialog's owner.
        RootActivity thisActivity = WeatherApp.activity();
        RelativeLayout rlRoot = thisActivity.findViewById(ResourceIds.getIdResId(thisActivity, "root_container"));

        searchWebView = new WebView(thisActivity);
        RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the status bar height, so the overlay starts just below the status
        // bar.
        mp.topMargin = WeatherUtils.getStatusBarHeight();
        searchWebView.setLayoutParams(mp);
        searchWebView.setBackgroundColor(Color.WHITE);
        WebSettings webSettings = searchWebView.getSettings();
        // Text zoom is fixed at 100 percent, so the page ignores the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on, while file URLs are kept from reaching other file or universal
        // origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        searchWebView.setWebViewClient(new PageLoadClient());
        searchWebView.setWebChromeClient(new WebChromeClient());

        searchWebView.loadUrl(url);

        // The view is added last, so it covers the existing children of root_container.
        rlRoot.addView(searchWebView);
    }

    /**
     * Does nothing until the page has loaded, so an overlay that is still loading stays on screen.
     */
    public static void closeSearchPage()
    {
        if (searchPageLoaded && searchWebView != null)
        {
            RootActivity act = WeatherApp.activity();
            RelativeLayout rlRoot = act.findViewById(ResourceIds.getIdResId(act, "root_container"));
            rlRoot.removeView(searchWebView);
            searchPageLoaded = false;
            searchWebView = null;
        }
    }

    /**
     * Unlike closeSearchPage, this removes the view whatever its load state and ignores failures
     * in the layout lookup.
     */
    public static void destroySearchPage()
    {
        if (searchWebView != null)
        {
            try {
                RootActivity act = WeatherApp.activity();
                RelativeLayout rlRoot = act.findViewById(ResourceIds.getIdResId(act, "root_container"));
                rlRoot.removeView(searchWebView);
            } catch (Exception ignored) {
            }
            // Both fields are reset even if removal threw, so the next openSearchPage can create a
            // new view.
            searchPageLoaded = false;
            searchWebView = null;
        }
    }

    private static class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Marks the overlay as loaded, which lets onBackKey and closeSearchPage act on it,
            // then hides the wait dialog.
            searchPageLoaded = true;
            DialogHelper.hideProgress();
        }
    }

    // ---------------------------------------------------------------
    // Page navigation
    // ---------------------------------------------------------------

    public static void resumeRunner() {

        // Delegates to RunActivity.IntroPage2.closeSafely().
        RunActivity.IntroPage2.closeSafely();
    }

    public static void refreshMain()
    {
        // The intro web view is cleared on the calling thread. Only showRootView is moved to the
        // main thread.
        RunActivity.IntroPage2.clearWebView();

        // On the main looper the root view is shown at once. From any other thread it is posted to
        // a main-looper Handler.
        if(Looper.getMainLooper().equals(Looper.myLooper())){

            SubActivity.showRootView(WeatherApp.activity());

        }else{

            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {

                    SubActivity.showRootView(WeatherApp.activity());
                }
            });
        }

    }

    // ---------------------------------------------------------------
    // Ad SDK init
    // ---------------------------------------------------------------

    public static AdRequest buildAdRequest() {

        // Builds a plain request with no extra targeting or extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        return adRequest;
    }

    public static void initAds(RootActivity activity) {

        // Uses the application context, so the SDK is not tied to this activity's lifetime.
        // initAdsForActivity makes the same call.
        MobileAds.initialize(activity.getApplicationContext(), "YOUR_ADMOB_APP_ID");

    }

    public static void initAdsForActivity(Activity activity) {

        MobileAds.initialize(activity.getApplicationContext(), "YOUR_ADMOB_APP_ID");
    }

    /**
     * Scans up to 10 running tasks and returns true as soon as one has the ads SDK's AdActivity on
     * top. getShortClassName gives the full class name when the class lies outside the component's
     * package, which is the form compared here, ignoring case.
     */
    public static boolean isAdActivityRunning(Context context)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo info : list)
        {
            int taskId = info.id;
            CharSequence taskDescription = info.description;
            ComponentName topActivity = info.topActivity;
            String name = topActivity.getShortClassName();
            if (name != null && name.equalsIgnoreCase("com.google.android.gms.ads.AdActivity"))
            {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

}
