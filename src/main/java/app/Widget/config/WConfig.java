/*
 * Hosts the configuration screen for a home-screen widget. onCreate reads the widget id, the
 * chosen city index and the background opacity from the launching intent and sets a cancelled
 * result up front. setupLayout builds the screen, and saveAndFinish passes the chosen city and
 * opacity to the subclass's applyWidget before returning RESULT_OK. Static fields hold the running
 * instance and the selection, so static click handlers and animation callbacks can reach them. A
 * state value guards transitions: the alarm, app-opening, toggle and save actions are ignored
 * while states 3 or 4 mark an animation between the city details and the city list.
 */
package app.Widget.Config;

import ada.Addons.AddonActions;
import ada.Addons.Fonts;
import ada.Info.InfoLib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.Data.CityItem;
import app.ResUtils;
import app.RootActivity;
import app.ScreenSetup;
import app.Version;
import app.WeatherApp;

import cities.CityStore;

import citylist.CityAdapter;
import citylist.CityRow;

import java.util.ArrayList;

import logging.Logger;

import startup.Startup;

import ui.CountryIcons;
import ui.TextFit;

/**
 * All instances share the static fields below, so a newer instance's onCreate overwrites the
 * selection and activity reference of an older one; subclasses supply the widget-specific
 * rendering, background and settings hooks.
 */
public abstract class WConfig extends Activity {

    /**
     * Position of the selected city in the CityStore list. It is read from the launch extras,
     * reset to 0 by populateCityList when past the end of the list, and replaced when a list row
     * is tapped.
     */
    public static int cityIndex;
    /**
     * Opacity of the widget background from 0 to 255, mirrored by the seek bar and applied to the
     * preview as alpha / 255, so the default 128 gives about 0.50.
     */
    public static int alpha = 128;
    /**
     * The running configuration instance, assigned in onCreate; static helpers and listeners look
     * up views through it.
     */
    public static Activity activity;
    // 0: no city, 1: city info shown, 2: city list shown, 3/4: animating between them
    static int state;
    /**
     * Id of the widget being configured; it is put into resultIntent and passed to applyWidget.
     */
    static int widgetId;
    /**
     * Carries the widget id back to the caller with either the cancelled result set in onCreate or
     * RESULT_OK from saveAndFinish.
     */
    static Intent resultIntent;
    /**
     * Heights measured by toggleCityList just before the list opens, so the animations can
     * collapse each section to 0 and later grow it back to the same size; listHeight is the info
     * panel's height, reused for the list.
     */
    static int infoUpHeight;
    static int imageHeight;
    static int listHeight;

    /**
     * Animates the wdg_image section: vis true shrinks it from imageHeight to 0, and false grows
     * it from 0 back. It is the middle step of both chains, so on end it either opens the list
     * after collapsing or restores the upper info section after expanding.
     */
    static void animateImageHeight(final boolean vis) {
        ValueAnimator animator = ValueAnimator.ofInt(imageHeight, 0);
        if (!vis) {
            animator  = ValueAnimator.ofInt(0, imageHeight);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    // Views are looked up again on every frame, and any failure, for example after
                    // the activity has gone, only skips that frame.
                    RelativeLayout rl = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "wdg_image"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                    layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                    rl.requestLayout();
                } catch (Exception ignored) {

                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (vis) {
                    animateListHeight(!vis);
                } else {
                    animateInfoUpHeight(vis);
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Animates the list root over 200 ms. vis true collapses it from listHeight to 0 and then
     * regrows the image, which starts the return to the details view. vis false expands it from 0
     * and, as the last step of opening, sets state 2.
     */
    static void animateListHeight(final boolean vis) {
        ValueAnimator animator = ValueAnimator.ofInt(listHeight, 0);
        if (!vis) {
            animator  = ValueAnimator.ofInt(0, listHeight);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    RelativeLayout rl = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "widget_listroot"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                    layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                    rl.requestLayout();
                } catch (Exception ignored) {

                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (vis) {
                    animateImageHeight(!vis);
                } else {
                    state = 2;
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * First step when opening the list and last when closing. vis true collapses wdg_info_up and
     * continues with the image collapse; vis false regrows it and sets state 1, so actions work
     * again. Traced: opening runs info up 100 ms, then image 100 ms, then list 200 ms, about 400
     * ms in all, and closing runs the same steps in reverse.
     */
    static void animateInfoUpHeight(final boolean vis) {
        ValueAnimator animator = ValueAnimator.ofInt(infoUpHeight, 0);
        if (!vis) {
            animator  = ValueAnimator.ofInt(0, infoUpHeight);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    RelativeLayout rl_up = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "wdg_info_up"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_up.getLayoutParams();
                    layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                    rl_up.requestLayout();
                } catch (Exception ignored) {
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (vis) {
                    animateImageHeight(vis);
                } else {
                    state = 1;
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Builds the screen inside the container view, so activity must be a WConfig whose content
     * view is already set. It inflates the root layout, paints the wallpaper behind the settings
     * and wires the opacity seek bar and buttons. It then fills the city list and settings before
     * drawing the preview for cityIndex.
     */
    public static void setupLayout(final Context context) {
        ScreenSetup.prepare(activity);
        RelativeLayout rl = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "container"));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout r = (RelativeLayout) inflater.inflate(ResUtils.getLayout(activity, "app_widget_config_root"), rl, false);
        rl.addView(r);
        // Reading the wallpaper can throw or run out of memory on a large image; in either case
        // the settings keep their layout background.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            Drawable wd = wallpaperManager.getDrawable();
            RelativeLayout settings_rl = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "widget_settings_root"));
            settings_rl.setBackground(wd);
        } catch (Exception ee) {
            Logger.log("e:" + ee.getLocalizedMessage());
        } catch (OutOfMemoryError ignored) {

        }
        // The static activity is cast back to the subclass to reach its abstract hooks.
        WConfig wc = (WConfig) activity;

        ImageView imageFon = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_image_fon"));
        wc.applyFon(imageFon);
        // The preview starts at the opacity read from the launch extras.
        imageFon.setAlpha(alpha / 255.f);

        SeekBar seekFon = (SeekBar) activity.findViewById(ResUtils.getId(activity, "wdg_fon_seek"));
        seekFon.setProgress(alpha);
        // Multiplying the progress drawable by a fixed blue tints the bar while keeping its shape.
        seekFon.getProgressDrawable().setColorFilter(new PorterDuffColorFilter
                (Color.parseColor("#2C5583"), PorterDuff.Mode.MULTIPLY));

        seekFon.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the static alpha and the preview change here; the value reaches the widget
                // when saveAndFinish passes it to applyWidget.
                alpha = progress;
                try {
                    ImageView imageFon = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_image_fon"));
                    imageFon.setAlpha(alpha / 255.f);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        if (Version.showAppPromo(activity)) {
            WeatherApp.attach(activity, ResUtils.getId(activity, "wdg_app"), null, false);
        }

        // A subclass layout may lack any of these views, hence the null checks; the header, the
        // app button and the select-city button all open the main app.
        final ImageView header = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_header"));
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRootActivity(activity);

                }
            });
        }

        final ImageView app_button = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_button_app"));
        if (app_button != null) {
            app_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRootActivity(activity);

                }
            });
        }

        final Button select_city = (Button) activity.findViewById(ResUtils.getId(activity, "wdg_select_city"));
        if (select_city != null) {
            select_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRootActivity(activity);
                }
            });
        }

        final ImageView button_alarms = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_button_alarms"));
        if (button_alarms != null) {
            button_alarms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlarms(activity);
                }
            });
        }

        final Button button_apply = (Button) activity.findViewById(ResUtils.getId(activity, "wdg_button_apply"));
        if (button_apply != null) {
            button_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddonActions.onApply(activity);
                }
            });
        }

        // populateCityList sets state to 0 or 1, which the toggle and save handlers depend on.
        wc.populateCityList();
        wc.updateSettings();

        RelativeLayout rl_city = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "wdg_city_root"));
        if (rl_city != null) {
            rl_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCityList(activity);
                }
            });
        }

        ImageView imageInfo = (ImageView) activity.findViewById(ResUtils.getId(activity, "wdg_image_info"));
        // The preview is drawn for the current cityIndex, which populateCityList may have reset to
        // 0.
        wc.setInfoImage(imageInfo, cityIndex);
    }

    /**
     * Opens the system alarm list; it is ignored during an animation, and if no activity handles
     * the intent the exception is swallowed.
     */
    static void openAlarms(Activity activity) {
        try {
            if (state == 3 || state == 4) {
                return;
            }
            Intent i = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            activity.startActivity(i);
        } catch(Exception ex) {

        }
    }

    /**
     * Leaves configuration for the main app in a new task and finishes this screen, so the caller
     * receives the RESULT_CANCELED set in onCreate.
     */
    static void openRootActivity(Activity activity) {
        try {
            if (state == 3 || state == 4) {
                return;
            }
            Intent i = new Intent(activity, RootActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(i);
            activity.finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Switches between the details view (state 1) and the list (state 2). States 3 and 4 mark the
     * opening and closing animations and turn further taps into no-ops until the last step of the
     * chain sets 1 or 2; in state 0 nothing happens.
     */
    static void toggleCityList(Activity activity) {
        try {
            if (state == 3 || state == 4) {
                return;
            }

            if (state == 1) {
                // Heights must be captured before anything collapses, because the closing
                // animations grow each section back to these values; the list view gets the info
                // panel's height so the list fills the same space.
                state = 3;
                RelativeLayout rl_up = (RelativeLayout) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_info_up"));
                infoUpHeight = rl_up.getHeight();

                RelativeLayout rl_image = (RelativeLayout) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_image"));
                imageHeight = rl_image.getHeight();

                RelativeLayout rl_info = (RelativeLayout) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_info"));
                listHeight = rl_info.getHeight();

                ListView listView = (ListView) activity.findViewById(ResUtils.getId(WConfig.activity, "widget_listview"));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.height = listHeight;
                animateInfoUpHeight(true);
            } else if (state == 2) {
                state = 4;
                animateListHeight(true);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Fills the city name, region and flag for an entry. The fields are cleared first, so if the
     * lookup fails the panel stays blank instead of showing the previous city.
     */
    static void showCityInfo(CityStore.Entry ci, Activity activity) {
        try {
            ImageView imageCity = (ImageView) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_city_icon"));
            imageCity.setImageDrawable(null);

            TextView tvCity = (TextView) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_city_name"));
            tvCity.setText("");
            TextView tvCityName = (TextView) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_city_name_loc"));
            tvCityName.setText("");
            TextView tvCountry = (TextView) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_city_region"));
            tvCountry.setText("");

            String cn = ci.getName();
            // Location entries are looked up under the fixed key location rather than their stored
            // name; every CityItem lookup in this class uses the same mapping.
            if (ci.isLocation()) {
                cn = "location";
            }
            CityItem ct = CityStore.getCity(cn, activity);

            if (ct == null) {
                return;
            }
            tvCity.setText(ct.getDisplayName(activity));
            tvCity.setTypeface(Fonts.cityTypeface(WConfig.activity));
            TextFit.fit(tvCity);

            tvCountry.setText(ct.getCountryLoc());
            tvCountry.setTypeface(Fonts.regionTypeface(WConfig.activity));
            TextFit.fit(tvCountry);

            Drawable icon = CountryIcons.get(ct.getCountry(), false, activity);
            imageCity.setImageDrawable(icon);

            // The extra label line is written only for the location entry; for other cities it
            // stays cleared.
            if (ci.isLocation()) {
                tvCityName.setTypeface(Fonts.locationTypeface(activity));
                tvCityName.setText(Fonts.locationLabel(true));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by saveAndFinish with the resolved city key, opacity and CityItem to build the actual
     * widget.
     */
    public abstract void applyWidget(Context ctx,
                                     AppWidgetManager appWidgetManager,
                                     int appWidgetId,
                                     String cityName,
                                     int alpha,
                                     CityItem ct);

    /**
     * Draws the first preview for the given index during setupLayout.
     */
    public abstract void setInfoImage(ImageView imageInfo, int cityIndex);

    /**
     * Produces the preview bitmap that updatePreview shows after a city is picked.
     */
    public abstract Bitmap renderBitmap();

    static void updatePreview(Activity activity) {
        ImageView infoImage = (ImageView) activity.findViewById(ResUtils.getId(WConfig.activity, "wdg_image_info"));
        WConfig wc = (WConfig) activity;
        infoImage.setImageBitmap(wc.renderBitmap());
    }

    /**
     * Confirms only in state 1. It resolves the entry at cityIndex the same way populateCityList
     * did, applies it to the widget and returns RESULT_OK. With no cities or an unresolvable entry
     * it finishes with the cancelled result, in state 0 or 2 it does nothing, and any exception,
     * such as an index outside the list, is swallowed.
     */
    public void saveAndFinish() {
        try {
            if (state == 3 || state == 4) {
                return;
            }

            if (state == 1) {
                ArrayList<CityStore.Entry> list = CityStore.getCities(this);
                if (list == null || list.size() == 0) {
                    finish();
                    return;
                }

                CityStore.Entry ci = list.get(cityIndex);
                if (ci == null) {
                    finish();
                    return;
                }

                String cn = ci.getName();
                if (ci.isLocation()) {
                    cn = "location";
                }

                CityItem ct = CityStore.getCity(cn, this);
                if (ct == null) {
                    finish();
                    return;
                }
                applyWidget(this, AppWidgetManager.getInstance(this), widgetId, cn, alpha, ct);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the widget background image on the given view; it is called during setup and again
     * after each city change.
     */
    public abstract void applyFon(ImageView imageView);

    /**
     * Called once during setupLayout, after the city list is filled.
     */
    public abstract void updateSettings();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to AddonActions; the base Activity implementation is not
        // called.
        AddonActions.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set first so that Startup.init and later listeners can use
        // activity.
        activity = this;
        Startup.init(this);
        // Reset because the static value would otherwise carry over from an earlier instance; the
        // extras then override it.
        alpha = 128;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras, widgetId keeps whatever value the static field already holds.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            cityIndex = extras.getInt("EXTRA_APPWIDGET_INDEX", 0);
            alpha = extras.getInt("EXTRA_APPWIDGET_TR", 128);
        }

        // finish only requests closing; the rest of onCreate still runs.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The cancelled result is set up front, so any exit other than saveAndFinish, including
        // back, onPause and openRootActivity, reports cancellation with the widget id.
        setResult(RESULT_CANCELED, resultIntent);
        setContentView(ResUtils.getLayout(this, "app_widget_config"));
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar colours
        // to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.BLACK);
        InfoLib.startWidget(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends configuration unless Version.keepOnPause says otherwise, so
        // switching away reports the cancelled result.
        if (Version.keepOnPause(activity)) {
            return;
        }

        finish();
    }

    /**
     * Reads the saved cities, shows the selected one and fills the list. With no cities, or when
     * the selected entry cannot be resolved, it hides the info and city sections and sets state 0,
     * which disables toggling and saving. Otherwise it sets state 1 and hides the select-city
     * button.
     */
    void populateCityList() {
        try {
            RelativeLayout rl_up = (RelativeLayout) findViewById(ResUtils.getId(this, "wdg_up"));
            RelativeLayout rl_city = (RelativeLayout) findViewById(ResUtils.getId(this, "wdg_city"));
            RelativeLayout rl_info = (RelativeLayout) findViewById(ResUtils.getId(this, "wdg_info"));

            ArrayList<CityStore.Entry> list = CityStore.getCities(activity);
            if (list == null || list.size() == 0) {
                state = 0;
                rl_info.setVisibility(View.GONE);
                rl_city.setVisibility(View.GONE);
                return;
            }


            if (cityIndex >= list.size()) {
                cityIndex = 0;
            }
            CityStore.Entry root = list.get(cityIndex);

            String cn = root.getName();
            if (root.isLocation()) {
                cn = "location";
            }
            CityItem ct = CityStore.getCity(cn, activity);
            if (ct == null) {
                state = 0;
                rl_info.setVisibility(View.GONE);
                rl_city.setVisibility(View.GONE);
                return;
            }
            state = 1;

            Button b = (Button) findViewById(ResUtils.getId(this, "wdg_select_city"));
            b.setVisibility(View.GONE);

            showCityInfo(root, activity);

            TextView tvFonTitle = (TextView) findViewById(ResUtils.getId(this, "wdg_fon_title"));
            CharSequence ch = tvFonTitle.getText();
            // A colon is appended to the current title text on each call.
            tvFonTitle.setText(ch.toString() + ":");

            ArrayList<CityRow> data = new ArrayList<CityRow>();
            ListView listView = (ListView) activity.findViewById(ResUtils.getId(this, "widget_listview"));
            listView.setAdapter(null);

            // Maps adapter positions back to CityStore indices, because entries whose CityItem
            // cannot be loaded get no row. Example: with three entries where the second fails,
            // rowIndex is [0, 2], so tapping row 1 selects cityIndex 2.
            final ArrayList<Integer> rowIndex = new ArrayList<Integer>();
            int idx = -1;
            for (CityStore.Entry ci : list) {
                idx++;
                String ccn = ci.getName();
                if (ci.isLocation()) {
                    ccn = "location";
                }
                CityItem cct = CityStore.getCity(ccn, activity);
                if (cct == null) {
                    continue;
                }

                CityRow cii = new CityRow();
                cii.setName(cct.getDisplayName(this));
                cii.setRegion(cct.getCountryLoc());
                cii.setCityId(cct.getCityId());
                cii.setCountry(cct.getCountry());
                cii.setLocation(ci.isLocation());
                data.add(cii);
                rowIndex.add(idx);
            }

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The list is read again on each tap and indexed through the stored
                        // mapping, so CityStore must still hold the entries in the same order.
                        ArrayList<CityStore.Entry> list = CityStore.getCities(activity);
                        int index = rowIndex.get(position);
                        CityStore.Entry root = list.get(index);

                        String cn = root.getName();
                        if (root.isLocation()) {
                            cn = "location";
                        }
                        CityStore.getCity(cn, activity);

                        // The details panel, cityIndex, preview and background are updated before
                        // the list collapses. animateListHeight(true) then runs the closing chain,
                        // which ends by setting state 1.
                        showCityInfo(root, activity);
                        cityIndex = index;
                        updatePreview(activity);

                        ImageView imageFon = (ImageView) WConfig.this.findViewById(ResUtils.getId(activity, "wdg_image_fon"));
                        applyFon(imageFon);
                        animateListHeight(true);
                    } catch (Throwable ignored) {
                    }
                }
            });

            listView.setAdapter(new CityAdapter(this, data));
        } catch (Exception ex) {
        }
    }
}
