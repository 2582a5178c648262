/*
 * Asks a web endpoint for the latest app version and, on the home screen, shows a dialog that can
 * only be closed through its store-listing button. It also logs custom analytics events.
 * checkForUpdate fetches and parses the version, stores it through SettingsStore, compares it with
 * a fixed build number and shows UpdateDialogFragment. The static updateAvailable flag makes later
 * checks return true at once until the dialog's button clears it.
 */
package ada.Addons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import app.city.RequestHeaders;
import app.city.SettingsStore;
import app.city.WeatherFormatter2;

import ada.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFabric {


    public MyFabric()
    {

    }


    /**
     * dialogShown prevents a double show: show() is ignored while the flag is set, and onDismiss
     * clears it.
     */
    public static class UpdateDialogFragment extends DialogFragment {


        public boolean dialogShown = false;

        public String  store_id = null;

        @Override
        public void show(FragmentManager manager, String tag) {

            if (dialogShown)
                return;

            // A fragment already registered under this tag counts as shown, so a second dialog
            // isn't added.
            if (manager.findFragmentByTag(tag) != null)
            {
                dialogShown = true;
                return;
            }
            super.show(manager, tag);
            dialogShown = true;
        }




        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogShown = false;
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Builds an alert that cannot be cancelled. Its title, message and button text come
            // from string resources looked up through the app's current activity.
            AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity(), DialogHelper.getThemeStyle());

            builder.setCancelable(false);
            builder.setTitle(getString(app.ResourceIds.getStringResId(app.WeatherApp.activity(), "alerty_title")));
            builder.setMessage(WeatherFormatter2.quoteAppName(getString(app.ResourceIds.getStringResId(app.WeatherApp.activity(), "alerty_text")), app.WeatherApp.activity()))
                    .setPositiveButton(getString(app.ResourceIds.getStringResId(app.WeatherApp.activity(), "alerty_button")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {

                                // Opens the listing for the store_id from the server reply, or for
                                // this app's own package when the reply gave none. Any failure is
                                // ignored.
                                if (store_id != null)
                                    app.util.WeatherUtils.openStoreListing(app.WeatherApp.activity(), store_id, true);
                                else
                                    app.util.WeatherUtils.openStoreListing(app.WeatherApp.activity(), app.WeatherApp.activity().getPackageName(), true);

                            }catch (Exception ex) {


                            }

                            // Clearing the flag lets the next checkForUpdate run a full check
                            // again.
                            updateAvailable = false;

                        }
                    });

            final Dialog  d = builder.create();
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);

            // Returning true for every key, Back included, consumes them all, so the dialog can
            // only be left through its button.
            d.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK ) {
                        return true;
                    } else {
                        return true;
                    }
                }
            });

            return d;
        }
    }
    /**
     * While this flag is true, checkForUpdate returns true at once without contacting the server.
     */
    public static boolean updateAvailable = false;



    public static boolean checkForUpdate(Context context)
    {

        if (updateAvailable == true) {

            return true;
        }

        final UpdateDialogFragment df = new UpdateDialogFragment();


        long webversion = 0;


        String store_id = null;
        // The network request runs only when SettingsStore.shouldCheckCode allows it. Otherwise
        // webversion stays 0 and the method returns false.
        boolean needUpdate = SettingsStore.shouldCheckCode(context);

        Logger.logError("needUpdate check:" + needUpdate);

        if (needUpdate) {
            Logger.logError("needUpdate action");

            org.apache.commons.lang3.mutable.MutableObject<Object> returnedParams = new org.apache.commons.lang3.mutable.MutableObject<Object>();

            String uri = "https://updates.example/android/version.php?app_id=APP_ID";
            RequestHeaders.RequestSource reqsource = RequestHeaders.RequestSource.WIDGET;

            // The response code comes back through returnedParams and is read as an Integer right
            // after the call.
            String webResponse = app.util.NetworkHelper.request(context, app.AppConstants.initialDelayMs, app.AppConstants.retryDelayMs, reqsource, uri, returnedParams);

            //parse version

            int respCode = ((Integer) returnedParams.getValue()).intValue();

            long newVersion = 0;

            // A body is parsed only when the code is 1 and the body starts with the "Actual
            // version" key.
            if ((respCode == 1) && (webResponse != null) && (webResponse.startsWith("{\"Actual version\":"))) {

                try {
                    JSONObject root = new JSONObject(webResponse);



                    if (root.has("Actual version")) {

                        String sbsize1 = root.getString("Actual version");
                        if (sbsize1 != null) {
                            try {
                                // The version string is parsed as an int. A non-numeric value
                                // leaves webversion at 0, and store_id is read only after a
                                // successful parse.
                                newVersion = Integer.parseInt(sbsize1);

                                webversion = newVersion;

                                try {
                                    if (root.has("store_id")) {
                                        store_id = root.getString("store_id");
                                    }

                                } catch (Exception e) {
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            if (webversion != 0) { //webparsed

                // Only a parsed, non-zero version is saved.
                SettingsStore.setCode(context, (int) newVersion);

            }
        }

        // Worked example: a server value of 400 is above 334, so an update is reported and the
        // method returns true. A value of 334 or lower returns false.
        long availVersion = 334;

        if (availVersion <  webversion) {

            // df was created during this call and hasn't been shown yet, so this line sets
            // updateAvailable to false.
            updateAvailable = df.dialogShown;


            // The dialog appears only on the home screen and only when the app has a current
            // activity. Elsewhere the method still returns true, with no dialog.
            if ((!updateAvailable) && (app.ScreenState.currentScreen == app.ScreenNav.ScreenType.SCREEN_HOME))
            {

                if ((app.WeatherApp.activity() != null)) {

                    updateAvailable = true;
                    df.store_id = store_id;
                    df.show(app.WeatherApp.activity().getFragmentManager(), "xxx");

                }
            }
            return true;
        }

        return false;

    }


    /**
     * Logs a custom analytics event named by category. It adds the action and label attributes
     * only when they are non-null and non-empty. Any Exception or OutOfMemoryError is logged and
     * not rethrown.
     */
    public static void send(String category, String action, String label)
    {

        try {

            com.crashlytics.android.answers.CustomEvent modelE = new com.crashlytics.android.answers.CustomEvent(category);

            if ((action != null) && (!action.equalsIgnoreCase(""))) {

                modelE.putCustomAttribute("action", action);
            }

            if ((label != null) && (!label.equalsIgnoreCase(""))) {

                modelE.putCustomAttribute("label", label);
            }



            com.crashlytics.android.answers.Answers.getInstance().logCustom(modelE);

        }catch (Exception ex) {
            Logger.logError("FABRIC e:" + ex.getLocalizedMessage());
        }
        catch (OutOfMemoryError ex) {

            Logger.logError("FABRIC e:" + ex.getLocalizedMessage());
        }

    }



}
