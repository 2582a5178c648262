/*
 * Runs the five-tab navigation bar at the edge of the app's screen: it sizes and labels each tab
 * when the view attaches, and it turns a tap into a short scale animation followed by a screen
 * switch. onAttachedToWindow runs setupViews, which looks up the tab views and sets their icons,
 * labels and integer tags, and then styleTab sizes each tab. A tap goes through onTabClicked,
 * which records the tab in the static selectedTab, starts a cached AnimationSet and clears every
 * highlight. The animation's listeners later call setActivate and navigateToTab with that same
 * static value. The static animating flag is shared by all these paths and blocks further taps
 * until navigation has run or cancelAnimation clears it.
 */
package app.Screens.Items;

import ada.log.Logger;
import ada.render.RenderFlags;
import ada.Addons.FontLoader;
import ada.Addons.SoundPlayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenNav;
import app.ScreenNavigator;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.WeatherApp;
import app.city.SettingsStore;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.weathernowapp.premium.R;

/**
 * A BaseScreen subclass whose static methods reach the attached instance through get(), so callers
 * elsewhere need no reference to it.
 */
public class BarButtons extends BaseScreen {

    /**
     * Each tab container is assigned in setupViews, and styleTab and the shared click listener act
     * on these. Their tags 1 to 5 drive navigation.
     */
    RelativeLayout tabHome, tabForecast, tabMaps, tabCities, tabSettings;
    /**
     * Each tab has a plain icon and a selected icon with the same size and position; setActivate
     * and deactivateAll switch which of the pair is visible.
     */
    ImageView citiesIcon, forecastIcon, mapsIcon, settingsIcon, homeIcon,
            citiesIconSel, forecastIconSel, mapsIconSel, settingsIconSel, homeIconSel;
    TextView citiesText, forecastText, mapsText, settingsText, homeText;

    /**
     * True from the moment createShowAnimation or createHideAnimation hands out an animation until
     * navigateToTab has run in its end listener. While it is true, taps and new animations are
     * refused. It is volatile, so reads in onTabClicked, which is not synchronized, see the latest
     * write.
     */
    public static volatile boolean animating;

    /**
     * One listener serves all five tabs; onTabClicked tells them apart by the Integer tag set in
     * setupViews.
     */
    static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClicked(v);
        }
    };

    /**
     * Each set is built once by its create method and then reused for every later tap, which is
     * why the listeners read the static selectedTab instead of holding a tab of their own.
     */
    public static volatile AnimationSet showAnimation, hideAnimation;

    /**
     * Tag (1 to 5) of the last accepted tap, set in onTabClicked just before the animation starts
     * and read by the listeners when it ends.
     */
    public static int selectedTab;

    /**
     * Finds the live bar through the activity's container view. Returns null if the activity, the
     * container or the bar is missing, or if any exception or OutOfMemoryError is raised; each
     * static caller here returns early on null.
     */
    public static BarButtons get() {
        try {
            final RootActivity root = WeatherApp.activity();
            if (root == null) return null;
            // View ids are resolved by name at run time through ResourceIds, not through generated
            // R constants.
            final RelativeLayout container = (RelativeLayout) root.findViewById(ResourceIds.getIdResId(root, "container"));
            if (container == null) return null;
            // A view of another class under the bar_buttons id would throw ClassCastException,
            // which the catch below turns into null.
            final BarButtons inst = (BarButtons) container.findViewById(ResourceIds.getIdResId(root, "bar_buttons"));
            if (inst != null) return inst;
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    public BarButtons(Context c) {
        super(c);
    }

    public BarButtons(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public BarButtons(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    /**
     * Sizes the bar, then builds and styles the tabs. setupViews must come before the styleTab
     * calls because it assigns the tab fields they read, and styleTab's upper-casing only sticks
     * if the labels are already set. Any Exception raised here, such as from a missing child view,
     * is swallowed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            float height = ScreenScale.getIconHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // The icon height becomes the bar's height in the first and last cases. Only when
            // isDeviceIdle and isLegacyDevice are both true is it used as the width instead, with
            // a 10 dp top and bottom margin added to tabBarItems.
            if (!WeatherUtils.isDeviceIdle()) {
                params.height = (int) height;
            } else {
                if (WeatherUtils.isLegacyDevice()) {
                    LinearLayout tabBarItems = (LinearLayout) findViewById(ResourceIds.getIdResId("tabBarItems"));
                    RelativeLayout.LayoutParams tabBarItemsParams = (RelativeLayout.LayoutParams) tabBarItems.getLayoutParams();
                    int paddingVertical = ScreenScale.dpToPx(10);
                    tabBarItemsParams.setMargins(0, paddingVertical, 0, paddingVertical);
                    params.width = (int) height;
                } else {
                    params.height = (int) height;
                }
            }
            // Writes the changed params back so the new size takes effect.
            this.setLayoutParams(params);
            setupViews();
            styleTab(tabHome);
            styleTab(tabForecast);
            styleTab(tabMaps);
            styleTab(tabCities);
            styleTab(tabSettings);
        } catch (Exception e) {
        }
    }

    /**
     * Sizes one tab's container, both icons and the label with the same three-way branch as
     * onAttachedToWindow. For example, when isDeviceIdle is false the container is 70 × 65.5 dp
     * and each icon is 40 dp wide, pushed down 7.6 dp, with 3.5 dp padding left and right. The tab
     * must contain bbcRoot, tbiImage, tbiImageS and tbiText children.
     */
    public void styleTab(final RelativeLayout tabRl) {
        final RelativeLayout bbcRoot = (RelativeLayout) tabRl.findViewById(ResourceIds.getIdResId("bbcRoot"));

        RelativeLayout.LayoutParams bbcRootParams = (RelativeLayout.LayoutParams) bbcRoot.getLayoutParams();

        int paddingHorizontal, marginTop, width;
        if (!WeatherUtils.isDeviceIdle()) {
            bbcRootParams.width = ScreenScale.dpToPx(70);
            bbcRootParams.height = ScreenScale.dpToPx(65.5f);
            paddingHorizontal = ScreenScale.dpToPx(3.5f);
            marginTop = ScreenScale.dpToPx(7.6f);
            width = ScreenScale.dpToPx(40);
        } else {
            if (WeatherUtils.isLegacyDevice()) {
                bbcRootParams.width = ScreenScale.dpToPx(27.8f);
                bbcRootParams.height = ScreenScale.dpToPx(38.5f);
                paddingHorizontal = ScreenScale.dpToPx(3.5f);
                marginTop = ScreenScale.dpToPx(10f);
                width = ScreenScale.dpToPx(22.5f);
            } else {
                bbcRootParams.width = ScreenScale.dpToPx(47.7f);
                bbcRootParams.height = ScreenScale.dpToPx(38.5f);
                paddingHorizontal = ScreenScale.dpToPx(3.5f);
                marginTop = ScreenScale.dpToPx(2.6f);
                width = ScreenScale.dpToPx(22.5f);
            }
        }
        bbcRoot.setLayoutParams(bbcRootParams);

        // Both icons get the same width, margin and padding, so swapping their visibility does not
        // move the icon.
        ImageView image = (ImageView) tabRl.findViewById(ResourceIds.getIdResId("tbiImage"));
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        imageParams.width = width;
        imageParams.topMargin = marginTop;
        image.setLayoutParams(imageParams);
        image.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        ImageView imageSelected = (ImageView) tabRl.findViewById(ResourceIds.getIdResId("tbiImageS"));
        RelativeLayout.LayoutParams imageParamsSelected = (RelativeLayout.LayoutParams) imageSelected.getLayoutParams();
        imageParamsSelected.width = width;
        imageParamsSelected.topMargin = marginTop;
        imageSelected.setLayoutParams(imageParamsSelected);
        imageSelected.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        TextView textView = (TextView) tabRl.findViewById(ResourceIds.getIdResId("tbiText"));

        // Upper-cases whatever label setupViews set; toUpperCase with no argument uses the default
        // locale.
        String text = textView.getText().toString().toUpperCase();
        textView.setText(text);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Label size is set in pixels from dpToPx: 9 dp with a 4 dp top margin in the first case,
        // and 4.6 dp with a 1.4 dp margin in both other cases.
        if (!WeatherUtils.isDeviceIdle()) {
            textParams.topMargin = ScreenScale.dpToPx(4);
            textView.setLayoutParams(textParams);
            Typeface typeface = FontLoader.getRegularFont(WeatherApp.activity());
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.dpToPx(9));
        } else {
            if (WeatherUtils.isLegacyDevice()) {
                textParams.topMargin = ScreenScale.dpToPx(1.4f);
                textView.setLayoutParams(textParams);
                Typeface typeface = FontLoader.getRegularFont(WeatherApp.activity());
                textView.setTypeface(typeface);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.dpToPx(4.6f));
            } else {
                textParams.topMargin = ScreenScale.dpToPx(1.4f);
                textView.setLayoutParams(textParams);
                Typeface typeface = FontLoader.getRegularFont(WeatherApp.activity());
                textView.setTypeface(typeface);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.dpToPx(4.6f));
            }
        }
    }

    /**
     * Looks up every tab's views, fills icons and labels from resources resolved by name, tags and
     * wires each tab, and hides all selected icons. Does nothing when no activity exists.
     */
    @Override
    public void setupViews() {
        final RootActivity root = WeatherApp.activity();
        if (root == null) return;
        // Resets animating and cancels any running show animation, so a re-attached bar accepts
        // taps again.
        cancelAnimation();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Pins the bar to the bottom unless isScreenOffNow is true on a legacy device. In that
        // case it goes to the right edge on tablets and to the left edge otherwise.
        if (!WeatherUtils.isScreenOffNow(root)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        } else if (WeatherUtils.isLegacyDevice()) {
            if (WeatherUtils.isTablet()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            }
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        }

        ScreenScale.computeScaleFactor();

        // These fields are what setActivate, deactivateAll and clickHomeTab use later through
        // get().
        tabHome = (RelativeLayout) this.findViewById(R.id.tabBarItem_Home);
        tabForecast = (RelativeLayout) this.findViewById(R.id.tabBarItem_Forecast);
        tabMaps = (RelativeLayout) this.findViewById(R.id.tabBarItem_Maps);
        tabCities = (RelativeLayout) this.findViewById(R.id.tabBarItem_Cities);
        tabSettings = (RelativeLayout) this.findViewById(R.id.tabBarItem_Settings);

        final Resources res = root.getResources();

        // Every tab uses the same child ids, so each lookup is scoped to its own tab container;
        // drawables and strings are found by name.
        homeIcon = (ImageView) tabHome.findViewById(R.id.tbiImage);
        homeIcon.setImageResource(ResourceIds.getDrawableResId(root, "icon_home"));
        homeIconSel = (ImageView) tabHome.findViewById(R.id.tbiImageS);
        homeIconSel.setImageResource(ResourceIds.getDrawableResId(root, "icon_home_sel"));
        homeText = (TextView) tabHome.findViewById(R.id.tbiText);
        homeText.setText(res.getString(ResourceIds.getStringResId(root, "key_Home")));

        forecastIcon = (ImageView) tabForecast.findViewById(R.id.tbiImage);
        forecastIcon.setImageResource(ResourceIds.getDrawableResId(root, "icon_forecast"));
        forecastIconSel = (ImageView) tabForecast.findViewById(R.id.tbiImageS);
        forecastIconSel.setImageResource(ResourceIds.getDrawableResId(root, "icon_forecast_sel"));
        forecastText = (TextView) tabForecast.findViewById(R.id.tbiText);
        forecastText.setText(res.getString(ResourceIds.getStringResId(root, "key_Forecast")));

        mapsIcon = (ImageView) tabMaps.findViewById(R.id.tbiImage);
        mapsIcon.setImageResource(ResourceIds.getDrawableResId(root, "icon_maps"));
        mapsIconSel = (ImageView) tabMaps.findViewById(R.id.tbiImageS);
        mapsIconSel.setImageResource(ResourceIds.getDrawableResId(root, "icon_maps_sel"));
        mapsText = (TextView) tabMaps.findViewById(R.id.tbiText);
        mapsText.setText(res.getString(ResourceIds.getStringResId(root, "key_Map")));

        citiesIcon = (ImageView) tabCities.findViewById(R.id.tbiImage);
        citiesIcon.setImageResource(ResourceIds.getDrawableResId(root, "icon_cities"));
        citiesIconSel = (ImageView) tabCities.findViewById(R.id.tbiImageS);
        citiesIconSel.setImageResource(ResourceIds.getDrawableResId(root, "icon_cities_sel"));
        citiesText = (TextView) tabCities.findViewById(R.id.tbiText);
        citiesText.setText(res.getString(ResourceIds.getStringResId(root, "key_Cities")));

        settingsIcon = (ImageView) tabSettings.findViewById(R.id.tbiImage);
        settingsIcon.setImageResource(ResourceIds.getDrawableResId(root, "icon_settings"));
        settingsIconSel = (ImageView) tabSettings.findViewById(R.id.tbiImageS);
        settingsIconSel.setImageResource(ResourceIds.getDrawableResId(root, "icon_settings_sel"));
        settingsText = (TextView) tabSettings.findViewById(R.id.tbiText);
        settingsText.setText(res.getString(ResourceIds.getStringResId(root, "key_Settings")));

        // Tags identify the tab: 1 home, 2 forecast, 3 maps, 4 cities, 5 settings
        tabHome.setTag(Integer.valueOf(1));
        tabForecast.setTag(Integer.valueOf(2));
        tabMaps.setTag(Integer.valueOf(3));
        tabCities.setTag(Integer.valueOf(4));
        tabSettings.setTag(Integer.valueOf(5));

        // Taps anywhere on a tab container reach the shared clickListener.
        tabHome.setOnClickListener(clickListener);
        tabForecast.setOnClickListener(clickListener);
        tabMaps.setOnClickListener(clickListener);
        tabCities.setOnClickListener(clickListener);
        tabSettings.setOnClickListener(clickListener);

        // The system click sound is off; onTabClicked plays its own sound through SoundPlayer, and
        // only when an animation is accepted.
        tabHome.setSoundEffectsEnabled(false);
        tabForecast.setSoundEffectsEnabled(false);
        tabMaps.setSoundEffectsEnabled(false);
        tabCities.setSoundEffectsEnabled(false);
        tabSettings.setSoundEffectsEnabled(false);

        // All tabs start unhighlighted, and setActivate later shows the selected icon of the
        // chosen tab.
        homeIconSel.setVisibility(View.INVISIBLE);
        forecastIconSel.setVisibility(View.INVISIBLE);
        mapsIconSel.setVisibility(View.INVISIBLE);
        citiesIconSel.setVisibility(View.INVISIBLE);
        settingsIconSel.setVisibility(View.INVISIBLE);
    }

    /**
     * Highlights one tab by swapping in its selected icon and colouring its label
     * AppConstants.colorIosBlue. It does not clear other tabs, so deactivateAll has to run first
     * to leave a single highlight. An index outside 1 to 5 matches no case and changes nothing.
     */
    public static void setActivate(int index) {
        final BarButtons buttons = get();
        if (buttons == null) return;
        int colorText = AppConstants.colorIosBlue;
        switch (index) {
            case 1:
                buttons.homeIcon.setVisibility(View.INVISIBLE);
                buttons.homeIconSel.setVisibility(View.VISIBLE);
                buttons.homeText.setTextColor(colorText);
                break;
            case 2:
                buttons.forecastIcon.setVisibility(View.INVISIBLE);
                buttons.forecastIconSel.setVisibility(View.VISIBLE);
                buttons.forecastText.setTextColor(colorText);
                break;
            case 3:
                buttons.mapsIcon.setVisibility(View.INVISIBLE);
                buttons.mapsIconSel.setVisibility(View.VISIBLE);
                buttons.mapsText.setTextColor(colorText);
                break;
            case 4:
                buttons.citiesIcon.setVisibility(View.INVISIBLE);
                buttons.citiesIconSel.setVisibility(View.VISIBLE);
                buttons.citiesText.setTextColor(colorText);
                break;
            case 5:
                buttons.settingsIcon.setVisibility(View.INVISIBLE);
                buttons.settingsIconSel.setVisibility(View.VISIBLE);
                buttons.settingsText.setTextColor(colorText);
                break;
        }
    }

    /**
     * Returns every tab to its plain icon and a dimmed label; #66FFFFFF is white with alpha 0x66,
     * about 40% opacity.
     */
    public static void deactivateAll() {
        final BarButtons buttons = get();
        if (buttons == null) return;
        Logger.logError("BarButton setDeactivate");
        int colorText = Color.parseColor("#66FFFFFF");
        buttons.homeIcon.setVisibility(View.VISIBLE);
        buttons.homeIconSel.setVisibility(View.INVISIBLE);
        buttons.homeText.setTextColor(colorText);
        buttons.forecastIcon.setVisibility(View.VISIBLE);
        buttons.forecastIconSel.setVisibility(View.INVISIBLE);
        buttons.forecastText.setTextColor(colorText);
        buttons.mapsIcon.setVisibility(View.VISIBLE);
        buttons.mapsIconSel.setVisibility(View.INVISIBLE);
        buttons.mapsText.setTextColor(colorText);
        buttons.citiesIcon.setVisibility(View.VISIBLE);
        buttons.citiesIconSel.setVisibility(View.INVISIBLE);
        buttons.citiesText.setTextColor(colorText);
        buttons.settingsIcon.setVisibility(View.VISIBLE);
        buttons.settingsIconSel.setVisibility(View.INVISIBLE);
        buttons.settingsText.setTextColor(colorText);
    }

    /**
     * Clears the busy flag even when nothing was running, so the next tap is accepted.
     */
    public static synchronized void cancelAnimation() {
        animating = false;
        if (showAnimation != null)
            showAnimation.cancel();
    }

    /**
     * Hands out the press animation, or null when one is already in progress; that null is how
     * onTabClicked learns to ignore the tap. The set is built on the first call and returned from
     * the cache after that, with animating set true in both cases.
     */
    public static synchronized AnimationSet createShowAnimation() {

        if (animating) return null;
        animating = true;

        if (showAnimation != null) {
            return showAnimation;
        } else {
            // Shrinks the tab to 80% about its centre, over 150 ms passed through
            // SettingsStore.scaleByAnimation.
            Animation a1 = new ScaleAnimation(1.00f, 0.80f, 1.00f, 0.80f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a1.setDuration(SettingsStore.scaleByAnimation(150));

            // Starting at 150 ms, scales by 1.05 × 1.25 = 1.3125; composed with a1's 0.8 this
            // gives 0.8 × 1.3125 = 1.05, a slight overshoot.
            Animation a2 = new ScaleAnimation(1.00f, 1.05f * 1.25f, 1.00f, 1.05f * 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a2.setStartOffset(150);
            a2.setDuration(SettingsStore.scaleByAnimation(120));

            // Starting at 270 ms, scales by 0.95238096, which brings 1.05 back to 1.0, so the tab
            // ends at its original size.
            Animation a3 = new ScaleAnimation(1.00f, 0.95238096f, 1.00f, 0.95238096f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a3.setStartOffset(270);
            a3.setDuration(SettingsStore.scaleByAnimation(120));

            // When the shrink step ends, the chosen tab is highlighted, before the overshoot and
            // settle finish and before navigation.
            a1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.logError("BarButton onAnimationEnd setActivate:" + selectedTab);
                    setActivate(selectedTab);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            showAnimation = new AnimationSet(false);
            showAnimation.addAnimation(a1);
            showAnimation.addAnimation(a2);
            showAnimation.addAnimation(a3);
            // The set's end listener switches screens. Because navigateToTab returns true on every
            // path, animating is cleared here each time the set ends.
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (navigateToTab(selectedTab)) {
                        animating = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return showAnimation;
        }
    }

    /**
     * Used when animations are turned off. It has the same null-while-busy rule and caching as
     * createShowAnimation, but its only step is a 1 ms scale from 1.0 to 1.0, so the tab does not
     * move and the end listener runs almost at once.
     */
    public static synchronized AnimationSet createHideAnimation() {

        if (animating) return null;
        animating = true;

        if (hideAnimation != null) {
            return hideAnimation;
        } else {
            Animation a1 = new ScaleAnimation(1.00f, 1.00f, 1.00f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a1.setDuration(1);

            hideAnimation = new AnimationSet(false);
            hideAnimation.addAnimation(a1);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Highlights and navigates in one callback, since there is no separate shrink
                    // step to trigger setActivate.
                    animating = true;
                    setActivate(selectedTab);
                    if (navigateToTab(selectedTab)) {
                        animating = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return hideAnimation;
        }

    }

    /**
     * Simulates a tap on the home tab, so every check in onTabClicked applies. Nothing happens
     * when the bar is not attached.
     */
    public static void clickHomeTab() {
        BarButtons buttons = get();
        if (buttons == null) return;
        onTabClicked(buttons.tabHome);
    }

    public static void onTabClicked(View view) {
        // Taps are ignored while a tab animation runs or while RenderFlags reports any effect or
        // clouds.
        if (animating) return;
        if (RenderFlags.hasAnyEffect() || RenderFlags.hasCloudsOrCloudsNight()) return;
        // A tap on the tab whose screen is already showing is dropped, with no sound or animation.
        ScreenNav.ScreenType currentScreen = ScreenState.currentScreen;
        int tab = (Integer) view.getTag();
        if (currentScreen == ScreenNav.ScreenType.SCREEN_HOME && tab == 1) {
            return;
        } else if (currentScreen == ScreenNav.ScreenType.SCREEN_FORECAST && tab == 2) {
            return;
        } else if (currentScreen == ScreenNav.ScreenType.SCREEN_MAPS && tab == 3) {
            return;
        } else if (currentScreen == ScreenNav.ScreenType.SCREEN_CITIES && tab == 4) {
            return;
        } else if (currentScreen == ScreenNav.ScreenType.SCREEN_SETTINGS && tab == 5) {
            return;
        }

        // The animation runs on the tapped tab's inner bbcRoot container.
        RelativeLayout bbcRoot = (RelativeLayout) view.findViewById(ResourceIds.getIdResId("bbcRoot"));
        // With animations enabled the press effect plays; otherwise the near-instant hide
        // animation is used. A null from either means one is already running, and the tap is
        // dropped.
        AnimationSet anim = SettingsStore.isAnimationEnabled() ? createShowAnimation() : createHideAnimation();
        if (anim != null) {
            SoundPlayer.playClickSound();
            // selectedTab must be set before startAnimation, because the cached listeners read it
            // when the animation ends.
            selectedTab = (Integer) view.getTag();
            bbcRoot.startAnimation(anim);
            Logger.logError("BarButton setDeactivate startAnimation");
            // All highlights are cleared right after the start, and the chosen tab is lit again by
            // setActivate in the animation listeners.
            deactivateAll();
        }
    }

    /**
     * The tag-to-screen mapping must stay in step with the tags set in setupViews and with
     * setActivate. WeatherApp.showScreen is called before switchScreen for each tab.
     */
    public static boolean navigateToTab(int tag) {
        // Each tag shows its screen and then switches to it; a tag outside 1 to 5 does neither.
        switch (tag) {
            case 1:
                WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_HOME, true);
                ScreenNavigator.switchScreen(ScreenNav.ScreenType.SCREEN_HOME, true);
                break;
            case 2:
                WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_FORECAST, true);
                ScreenNavigator.switchScreen(ScreenNav.ScreenType.SCREEN_FORECAST, true);
                break;
            case 3:
                WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_MAPS, true);
                ScreenNavigator.switchScreen(ScreenNav.ScreenType.SCREEN_MAPS, true);
                break;
            case 4:
                WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_CITIES, true);
                ScreenNavigator.switchScreen(ScreenNav.ScreenType.SCREEN_CITIES, true);
                break;
            case 5:
                WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_SETTINGS, true);
                ScreenNavigator.switchScreen(ScreenNav.ScreenType.SCREEN_SETTINGS, true);
                break;
        }
        // The result is true on every path, so callers that clear animating on true always clear
        // it.
        return true;
    }


    /**
     * Reacts only when the new screen is one of the five tab screens or SCREEN_RUN, and then
     * highlights the tab matching the previous screen.
     */
    public static void onScreenChanged(ScreenNav.ScreenType prev, ScreenNav.ScreenType current, boolean animation) {
        if (current != ScreenNav.ScreenType.SCREEN_HOME &&
                current != ScreenNav.ScreenType.SCREEN_MAPS &&
                current != ScreenNav.ScreenType.SCREEN_FORECAST &&
                current != ScreenNav.ScreenType.SCREEN_CITIES &&
                current != ScreenNav.ScreenType.SCREEN_SETTINGS &&
                current != ScreenNav.ScreenType.SCREEN_RUN) return;

        // Maps is tab 3 and forecast is tab 2, matching the tags set in setupViews rather than the
        // order of these checks.
        if (prev == ScreenNav.ScreenType.SCREEN_HOME)
            setActivate(1);
        if (prev == ScreenNav.ScreenType.SCREEN_MAPS)
            setActivate(3);
        if (prev == ScreenNav.ScreenType.SCREEN_FORECAST)
            setActivate(2);
        // Search counts as the cities tab here, so leaving search highlights tab 4.
        if (prev == ScreenNav.ScreenType.SCREEN_CITIES || prev == ScreenNav.ScreenType.SCREEN_SEARCH)
            setActivate(4);
        if (prev == ScreenNav.ScreenType.SCREEN_SETTINGS)
            setActivate(5);
    }
}
