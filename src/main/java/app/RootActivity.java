/*
 * The app's main activity passes lifecycle, key, permission, menu and result callbacks on to
 * helper classes. RootActivityHelper does the create, resume, pause and destroy work, while
 * AdManager and AdManager2 handle banners, the back key and billing shutdown. NavigationState
 * reads navigation extras from the intent at post-create, on each focus gain and on each new
 * intent. Static flags in other classes decide which steps run: AddonsInitializer.updateNeeded,
 * ShareHelper.textBuilt, WidgetConfigActivity.activity and ScreenState.currentScreen.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.AdManager2;
import ada.Addons.AddonsInitializer;
import ada.Addons.DialogHelper;
import ada.Addons.ImagePicker;
import ada.Addons.MyBillingManager;
import ada.Addons.NavigationState;
import ada.Addons.PermissionHelper;
import ada.Addons.ShareHelper;
import ada.Addons.TextureDownloader;

import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.ScreenNav.ScreenType;
import app.Screens.ScreenCities;
import app.Screens.ScreenSettings;
import app.Widget.config.WidgetConfigActivity;
import app.city.WeatherFormatter2;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class RootActivity extends Activity {

    /**
     * Returns true at once when the billing service is available. Otherwise it shows an alert
     * built from the "key_reload" string with the app name quoted in, and returns false. Any
     * exception, including a context that is not an Activity, returns false, and no alert appears
     * when the failure happens before it is shown.
     */
    public static boolean isIabAvailable(Context context) {
        try {
            if (BillingProcessor.isIabServiceAvailable(context)) {
                return true;
            }
            String s = context.getResources().getString(ResourceIds.getStringResId(context, "key_reload"));
            s = WeatherFormatter2.quoteAppName(s, context);
            DialogHelper.showAlert(null, s, (Activity) context);
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Stays true until the first focus gain after onCreate. InfoLib.start receives it so it can
     * tell the first focus apart from later ones.
     */
    boolean firstFocus = true;

    // Bottom system-bar inset that the bars and overlays keep clear of.
    public int bottomInset = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is offered to RunActivity first and then to AdManager2. The first handler
        // that returns true consumes it.
        if (RunActivity.onBackKey(keyCode, event)) {
            return true;
        }
        if (AdManager2.onBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the widget-config reference. onDestroy closes billing only while this reference
        // is null.
        WidgetConfigActivity.activity = null;
        try {
            // If crash reporting fails to start, the error is ignored so the activity still
            // starts.
            Fabric.with(this, new Crashlytics());
        } catch (Exception ignored) {
        }
        firstFocus = true;
        RootActivityHelper.setupActivity(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Intent i = getIntent();
            NavigationState.readExtras(i);
            InfoLib.start(this, firstFocus);
            firstFocus = false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        TextureDownloader.onPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so later focus gains still read the extras of the launching
        // intent.
        NavigationState.readExtras(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent i = getIntent();
        NavigationState.readExtras(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while an ad is in front, as the pause was. Back from a share (whose pause was
        // skipped), resumeActivity consumes the share flag and skips the rest of the resume once.
        if (!AddonsInitializer.updateNeeded) {
            AdManager.resumeBanner(this);
            RootActivityHelper.resumeActivity(this);
        }
    }

    @Override
    protected void onPause() {
        // The progress dialog is hidden on every pause, whatever the flags say.
        DialogHelper.hideProgress();
        // The pause work is skipped while share text is built or an update is needed. onResume
        // checks only updateNeeded.
        if (!ShareHelper.textBuilt && !AddonsInitializer.updateNeeded) {
            RootActivityHelper.pauseActivity(this);
            AdManager.pauseBanner(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (WidgetConfigActivity.activity == null) {
            AdManager2.closeBilling();
        }
        RootActivityHelper.destroyActivity( this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A billing result is consumed before super is called, and no other handler sees it.
        if (MyBillingManager.handleBillingResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
        // This request code only refreshes the settings atmosphere text. The cities and
        // image-picker handlers are skipped.
        if (requestCode == 5555) {
            ScreenSettings.updateAtmosphereText();
            return;
        }
        // All other results go to both ScreenCities and ImagePicker.
        ScreenCities.handleActivityResult(requestCode, resultCode, data);
        ImagePicker.onImagePicked(requestCode, resultCode, data);
    }

    public int state = 0;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ScreenType s = ScreenState.currentScreen;
        // The item goes to the settings screen only when it is the current screen and an instance
        // exists. The return value always comes from super.
        if (s == ScreenType.SCREEN_SETTINGS) {
            ScreenSettings ss = ScreenSettings.get();
            if (ss != null) {
                ss.dispatchMenuItem(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        ScreenType s = ScreenState.currentScreen;
        // When a context menu closes on the settings screen, its sections are redrawn so they show
        // any choice made in the menu.
        if (s == ScreenType.SCREEN_SETTINGS) {
            ScreenSettings ss = ScreenSettings.get();
            if (ss != null) {
                ss.refreshSections();
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ScreenType s = ScreenState.currentScreen;
        if (s == ScreenType.SCREEN_SETTINGS) {
        }
    }
}
