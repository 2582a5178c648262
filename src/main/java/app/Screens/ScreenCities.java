/*
 * Drives the cities screen, one inflated view that holds two layers: the saved-city drag list with
 * its update bar and bar buttons, and a search layer made of a text field, a result list and a
 * map. Most entry points are static and reach the live instance through get(), which looks it up
 * in the activity's view tree, so they return quietly while the screen is not attached.
 * animateToSearch and animateToCities cross-fade between the layers with two shared
 * ValueAnimators, guarded by the static animating flag, while searchActive tells setInfo which
 * layer to rebuild. Typed text, voice results and the device location all feed the static
 * citiesResults list, which fillSearchResults turns into list rows and map markers whenever
 * refreshInfo runs in search mode. setupViews assigns every view field the static helpers
 * dereference, so it must have run on the instance get() returns.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.log.Logger;
import ada.Addons.AdManager;
import ada.Addons.DialogHelper;
import ada.Addons.FontLoader;
import ada.Addons.PermissionHelper;
import ada.Addons.PlayServicesChecker;
import app.RootActivity;
import app.RootActivityHelper;
import app.RunActivity;
import app.ResourceIds;
import app.ScreenNav;
import app.ScreenState;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.WeatherApp;
import app.Lists.Citys.CityListAdapter;
import app.Lists.search.SearchItem;
import app.Lists.search.SearchAdapter;
import app.city.CitySearch;
import app.city.LocationSettings;
import app.city.SavedCities;
import app.city.WeatherData;
import app.city.SettingsStore;
import app.util.AppState;
import app.util.Clock;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.weathernowapp.premium.R;
import com.woxthebox.draglistview.DragItemRecyclerView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Locale;

public class ScreenCities extends BaseScreen {
    private ListView searchList = null;
    /**
     * Rows for the search ListView; fillSearchResults clears and refills it from citiesResults,
     * and setInfo(true) wraps it in a new SearchAdapter each time.
     */
    ArrayList<SearchItem> cityItems = new ArrayList<SearchItem>(); // search results list
    // entries in the shared adapter (name + clock)
    public DragListView cityList = null; // scrollview that contains cities, temp, weather images, micro charts
    public ImageButton rightButton = null;
    public EditText searchEdit = null;

    /**
     * True once a fade toward search begins; animateToSearch sets it and animateToCities clears it
     * at the start of the fade, not the end, so resetLayout and setInfo already act on the target
     * layer while the fade is running.
     */
    public static boolean searchActive = false;
    /**
     * Set at the start of either cross-fade and cleared in the fade-in end listener (or on its
     * early returns); while it is true, both animate methods and resetLayout return at once, so a
     * request made during a fade is dropped rather than queued.
     */
    static volatile boolean animating;
    /**
     * Shared by both directions: each animate method cancels them, strips all listeners and
     * registers its own, so only the latest direction's callbacks run. fadeOut goes from 1 to 0
     * and fadeIn from 0 to 1; which layer each one drives depends on the caller.
     */
    static ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
    static ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Both bodies are empty, so search() and the click paths that call these change no state
     * through them.
     */
    public static void logEvent(String categoryId, String actionId) {}
    public static void noOpAction() {}

    // search results returned
    public static ArrayList<WeatherData> citiesResults = new ArrayList<WeatherData>();

    TextView updateTitleView = null;
    TextView updateTimeView = null;
    ImageView updateSpinner = null;
    /**
     * Loaded in setupViews; updateAnimation attaches it to updateSpinner, and
     * updateSpinner.getAnimation() being non-null is how the running state is detected later.
     */
    Animation rotateAnimation = null;
    /**
     * searchBar belongs to the search layer and updateBar to the list layer; the animate methods
     * switch their visibility and the setItems methods drive their alpha.
     */
    RelativeLayout searchBar = null;
    RelativeLayout updateBar = null;
    BarButtonsCitys barButtons = null;
    /**
     * setSpinner swaps these two by alpha (mic 0.4 with progress 0, or mic 0 with progress 0.4)
     * rather than by visibility.
     */
    ImageView micIcon = null;
    ProgressBar micProgress = null;
    /**
     * At most one of the two map layers is created in setupViews, chosen by PlayServicesChecker;
     * every use null-checks both, so when neither is created the search shows no markers.
     */
    AmazonRadarMapController mapLayerLegacy = null;
    public MapController2 mapLayer = null;
    SearchAdapter searchAdapter;
    /**
     * Holds the map on non-idle layouts; it starts GONE and animateToSearch makes it VISIBLE only
     * when isDeviceIdle is false.
     */
    FrameLayout searchMapBg = null;
    /**
     * Starts the animator field inherited from the base screen if the screen is attached; unlike
     * updateAnimation it does not touch the update bar views.
     */
    static public void startSpinner(){
        ScreenCities screen = ScreenCities.get();
        if (screen==null){
            return;
        }
        if (screen.animator!=null){
            screen.animator.start();
        }
    }
    public ScreenCities(Context context) {

        super(context);

    }

    public ScreenCities(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public ScreenCities(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    /**
     * Finds the screen by going from the app's activity to the fragment_all_bg container and then
     * to the screen_cities id. It returns null when the activity, the container or the screen is
     * missing, or when the lookup throws, which includes a ClassCastException if the view under
     * that id is not a ScreenCities. Most static helpers here start from this, so they become
     * no-ops while the screen is not inflated.
     */
    public static ScreenCities get() {

        try {
            RootActivity activity = WeatherApp.activity();
            if (activity == null) {
                return null;
            }
            RelativeLayout parent = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId("fragment_all_bg"));
            if (parent == null) {
                return null;
            }

            ScreenCities screen = (ScreenCities) parent.findViewById(ResourceIds.getIdResId("screen_cities"));

            if (screen != null) {
                return screen;
            }

        } catch (Exception | OutOfMemoryError ex) {}

        return null;

    }

    /**
     * Inflates the cities layout into fragment_all_bg only when none is attached, so a second call
     * is ignored. The layout is screen_citiesl when isDeviceIdle and isLegacyDevice are both true,
     * and screen_cities otherwise. The runnable looks the screen up again rather than using the
     * earlier result, which is null on this path, then loads the saved cities and records
     * SCREEN_CITIES in WeatherApp.
     */
    public static void showCities(ScreenNav.ScreenRequest request, boolean animate) {
        // Already shown?
        final ScreenCities screen = ScreenCities.get();
        if (screen != null) {
            return;
        }
        int layoutId = ResourceIds.getLayoutResId(WeatherUtils.isDeviceIdle()&&WeatherUtils.isLegacyDevice() ? "screen_citiesl" : "screen_cities");
        showScreen(request, layoutId, ResourceIds.getIdResId("fragment_all_bg"), new Runnable() {

            @Override
            public void run() {

                ScreenCities screen = ScreenCities.get();
                if (screen != null) {
                    screen.loadSavedCities();
                    WeatherApp.setScreen(ScreenNav.ScreenType.SCREEN_CITIES);
                }
            }

        }, animate);

    }
    /**
     * Counterpart to showCities: it only acts when the screen is attached, passing the same layout
     * choice and the live instance to hideScreen.
     */
    public static void refreshCities(ScreenNav.ScreenRequest request, boolean animate) {
        // Not shown?
        final ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }
        int layoutId = ResourceIds.getLayoutResId(WeatherUtils.isDeviceIdle()&&WeatherUtils.isLegacyDevice() ? "screen_citiesl" : "screen_cities");
        hideScreen(request, layoutId, null, screen, animate);

    }
    /**
     * Reloads cityNames from storage, then calls the four-argument showScreen overload with zero
     * ids, no runnable and this instance.
     */
    public static void updateCities(){
        ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }
        screen.loadSavedCities();
        showScreen(0, 0, null, screen);
    }
    /**
     * Puts the shown layer (search or city list, with the bar buttons) back at full alpha, unless
     * a fade between the two layers is running.
     */
    public static void resetLayout() {
        if (animating) {
            return;
        }
        // searchActive picks the layer: true restores searchList, searchBar and searchMapBg; false
        // restores barButtons, updateBar, cityList and the shared BarButtons.
        if (searchActive) {
            setItemsCitiesSearch(1f);
        } else {
            setItemsCitiesUpdate(1f);
        }
    }
    /**
     * Fades back to the city list with the normal duration (immediate is false); it does nothing
     * when the screen is not attached.
     */
    public static void openCities() {
        RootActivityHelper.noOp();
        ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }
        animateToCities(false);
    }
    /**
     * Only refills cityNames; it neither creates a new CityListAdapter nor notifies the current
     * one.
     */
    public static void reloadCityList() { // on resume
        final ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }
        screen.loadSavedCities(); // load saved cities
    }

    /**
     * Only hands s to logEvent, whose body is empty; queries actually start through
     * CitySearch.search in the text watcher and the voice result handler.
     */
    public static void search(String s) {
        logEvent(s, null);
    }
    /**
     * Keeps the update spinner in line with ScreenHome.updateTextProgress. Work is posted only
     * when the two disagree: progress on with no animation attached, or progress off with one
     * still attached. The same test is repeated inside the runnable, so a state that changed after
     * posting is not applied twice. Starting shows the key_update_active text and blanks the time;
     * stopping calls setInfo(false), which rewrites the last-update text without rebuilding any
     * adapter.
     */
    public static synchronized void updateAnimation() {
        // To update the spinner when it needs to be started or stopped
        final ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }

        if (screen.updateSpinner == null) {
            return;
        }

        if ((ScreenHome.updateTextProgress && screen.updateSpinner.getAnimation() == null) ||
                (!ScreenHome.updateTextProgress && screen.updateSpinner.getAnimation() != null)) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RootActivity activity = WeatherApp.activity();
                    if (ScreenHome.updateTextProgress && screen.updateSpinner.getAnimation() == null) {
                        screen.updateSpinner.startAnimation(screen.rotateAnimation);
                        if (activity != null) {
                            screen.updateTitleView.setText("" + activity.getResources().getString(ResourceIds.getStringResId("key_update_active")));
                            screen.updateTimeView.setText("");
                        }
                    
                    } else if (!ScreenHome.updateTextProgress && screen.updateSpinner.getAnimation() != null) {
                        screen.updateSpinner.clearAnimation();
                        setInfo(false);
                    }                
                }
            };

            WeatherApp.activity().runOnUiThread(runnable);

        }    

    }
    /**
     * setInfo(true): rebuilds the adapter of whichever layer searchActive selects.
     */
    public static void refreshInfo() {
        setInfo(true);
    }
    /**
     * In search mode, rebuild refills cityItems and the map markers from citiesResults and
     * installs a fresh SearchAdapter; without rebuild nothing changes. In list mode, rebuild
     * reloads cityNames and installs a new CityListAdapter limited to vertical dragging. Then,
     * with or without rebuild, the update bar text is set from Clock.getUpdateTime.
     */
    public static void setInfo(boolean rebuild) {
        ScreenCities screen = ScreenCities.get();
        if (screen == null) {
            return;
        }
        RootActivity activity = WeatherApp.activity();
        if (searchActive) {
            if (rebuild) {
                screen.fillSearchResults();
                if (activity!=null){
                    screen.searchAdapter = new SearchAdapter(activity, screen.cityItems);
                    if (screen.searchList != null) {
                        screen.searchList.setAdapter(screen.searchAdapter);
                    }
                }
            }
            // update adapters - search results
        } else {          
            if (rebuild) {
                CityListAdapter cAdapter;
                screen.loadSavedCities();
                if (activity!=null){
                    // Row layout choice: view_search_list_item_all_city4 when isDeviceIdle is
                    // false, view_search_list_item_all_city4tp otherwise; every variant passes
                    // imageMove as the third argument and false as the fourth.
                    if (!WeatherUtils.isDeviceIdle()){
                        cAdapter = new CityListAdapter(screen.cityNames,
                                ResourceIds.getLayoutResId("view_search_list_item_all_city4"), ResourceIds.getIdResId("imageMove"), false);
                    }else {
                        if (WeatherUtils.isLegacyDevice()) {
                            cAdapter = new CityListAdapter(screen.cityNames,
                                    ResourceIds.getLayoutResId("view_search_list_item_all_city4tp"), ResourceIds.getIdResId("imageMove"), false);
                        } else {
                            cAdapter = new CityListAdapter(screen.cityNames,
                                    ResourceIds.getLayoutResId("view_search_list_item_all_city4tp"), ResourceIds.getIdResId("imageMove"), false);
                        }
                    }
                    screen.cityList.setAdapter(cAdapter, false);
                    screen.cityList.setCanDragHorizontally(false);
                }
            }
            String time = Clock.getUpdateTime(WeatherApp.activity());
            // The text is compared ignoring case; on a match both labels are blanked and the
            // spinner is made INVISIBLE, which keeps its space in the bar, unlike GONE.
            if (time.equalsIgnoreCase("No update time")) {
                if (screen.updateTitleView != null) {
                    screen.updateTitleView.setText("");
                }
                if (screen.updateTimeView != null) {
                    screen.updateTimeView.setText("");
                }
                screen.updateSpinner.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise the title becomes the key_update_active2 string followed by ": ", the
                // time label shows the returned time, and the spinner is made visible again.
                if (screen.updateTitleView != null && activity != null) {
                    screen.updateTitleView.setText(activity.getResources().getString(ResourceIds.getStringResId("key_update_active2"))+": " );
                    screen.updateTimeView.setText(time);
                    screen.updateSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Binds every view field and listener the static helpers rely on, and resets searchActive and
     * animating, so a freshly inflated screen starts on the city list with no fade in progress.
     * Near the end, rotateAnimation and barButtons are assigned before refreshInfo and
     * updateAnimation run, because those calls may start the rotation on updateSpinner.
     */
    @Override
    public void setupViews() {

        WeatherApp.activity();

        searchActive = false;
        animating = false;

        // 1 - apply touch listeners

        micIcon = (ImageView) findViewById(ResourceIds.getIdResId("cities_et_m"));
        micProgress = (ProgressBar) findViewById(ResourceIds.getIdResId("cities_et_s"));
        // Restores the mic or progress look for a search that is already running; setSpinner goes
        // through get(), so it only takes effect if this view can already be reached from the
        // activity.
        setSpinner(CitySearch.searching);

        ImageView imageview = (ImageView) findViewById(ResourceIds.getIdResId("cities_mic"));
        // When speech recognition is unavailable, the mic image stays in the layout but becomes
        // fully transparent and gets no click listener.
        boolean allowMic = WeatherUtils.isSpeechRecognitionAvailable();

        if (imageview != null) {
            if (allowMic) {

                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Invalid click?
                        if ((ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN) || (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_NONE)) {
                            return;
                        }

                        // Show the search layer, then launch the speech input
                        ScreenCities.citiesResults.clear();
                        WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_SEARCH, true);

                        // Focus goes to the field with keyboard set to false, so the soft keyboard
                        // is hidden while the recognizer opens; the watcher is attached, so the
                        // recognized text set later starts a search.
                        ScreenCities.setSearchFocusKeyboard(true, false);

                        // The 300 ms delay lets the search screen open before the speech
                        // recognizer is launched. Request code 100 is handled in handleActivityResult.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                                // If no activity handles ACTION_RECOGNIZE_SPEECH, the
                                // ActivityNotFoundException is swallowed and the search layer
                                // stays open without voice input.
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

                                try {
                                    WeatherApp.activity().startActivityForResult(intent, 100);
                                } catch (ActivityNotFoundException e) {}

                            }

                        }, 300L);

                    }

                });

            } else {

                imageview.setAlpha(0f);

            }
        }

        // 2 - apply font/metrics

        ScreenScale.computeScaleFactor();
        // On isDeviceIdle devices, the right button's container ends up 20 dp wide whichever
        // isLegacyDevice branch is taken.
        float density = ScreenScale.getScaledDensity(WeatherApp.activity());
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.getIdResId("cities_button_right_bg"));
        ScreenScale.scaleRelativeLayout(layout, density);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        if (WeatherUtils.isDeviceIdle()){
            if (WeatherUtils.isLegacyDevice()){
                layoutParams.width = ScreenScale.dpToPx(20);
            }else{
                layoutParams.width = ScreenScale.dpToPx(20);
            }
        }
        rightButton = (ImageButton) findViewById(ResourceIds.getIdResId("cities_button_right"));
        // The right button leaves the search: updateClickListener ends in exitSearch.
        rightButton.setOnClickListener(updateClickListener);

        // The field's text size comes from dim_city_button_font and is cut to 70% on isDeviceIdle
        // devices, truncated to int: 40 becomes 28.
        int textSize = getResources().getInteger(ResourceIds.getIntegerResId("dim_city_button_font"));
        searchEdit = (EditText) findViewById(ResourceIds.getIdResId("cities_et"));
        searchEdit.setOnClickListener(searchClickListener);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        getResources().getInteger(ResourceIds.getIntegerResId("dim_city_header_font"));
        if (WeatherUtils.isDeviceIdle()) {
            textSize = (int)((float)textSize*0.7f);
        }
        ScreenScale.applyFontToView((View)searchEdit, FontLoader.getRegularFont(WeatherApp.activity()), textSize);

        // The search layer (map background and result list) starts GONE; animateToSearch reveals
        // it.
        searchMapBg = (FrameLayout) findViewById(ResourceIds.getIdResId("search_map_bg"));
        searchMapBg.setVisibility(View.GONE);
        searchList = (ListView) findViewById(ResourceIds.getIdResId("searchListView"));
        searchList.setVisibility(View.GONE);
        cityList = (DragListView)findViewById(ResourceIds.getIdResId("scrollviewcitys"));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)cityList.getLayoutParams();
        // On isDeviceIdle devices the city list, its header strip (scrollviewcitysup), the map
        // frame and the search list are placed side by side rather than stacked, by editing their
        // RelativeLayout params and writing them back below.
        if (WeatherUtils.isDeviceIdle()){
            RelativeLayout scrollviewcitysmap = (RelativeLayout) findViewById(ResourceIds.getIdResId("scrollviewcitysup"));
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)scrollviewcitysmap.getLayoutParams();
            FrameLayout scrollviewcitys = (FrameLayout)findViewById(R.id.scrollviewcitysmap);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)scrollviewcitys.getLayoutParams();
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)searchList.getLayoutParams();
            int statusHeight = WeatherUtils.getStatusBarHeight();
            int param = ScreenScale.dpToPx(20);
            // Legacy variant: the screen size minus one icon height is split in half. With size
            // 1000 and icon 200, bgWidth is 400; on tablets the header and search list start at
            // 400 (the search list 600 wide) and the city list keeps 200 free on its right,
            // otherwise the map starts at 200 and the header and search list at 600.
            if (WeatherUtils.isLegacyDevice()) {
                int testSize = ScreenScale.getIconHeight();
                int bgWidth = (int)((float)(ScreenScale.getScreenSize()-testSize)/2f);
                params2.height = param;
                params4.topMargin = param;
                params2.width = bgWidth;
                params4.width = bgWidth;
                params1.width = bgWidth;
                params3.width = bgWidth;
                if (WeatherUtils.isTablet()) {
                    params3.leftMargin = 0;
                    params2.leftMargin = bgWidth;
                    params1.rightMargin = testSize;
                    params4.leftMargin = bgWidth;
                    params4.width = bgWidth+testSize;
                }else{
                    params3.leftMargin = testSize;
                    params2.leftMargin = bgWidth+testSize;
                    params4.leftMargin = bgWidth+testSize;
                }
            }else{
                // Non-legacy variant: everything is pushed below the status bar, the search list a
                // further 20 dp under the header strip, and the screen size is halved so the list
                // and map each take bgWidth while the header and search list start at bgWidth.
                params2.topMargin = statusHeight;
                params3.topMargin = statusHeight;
                params4.topMargin = statusHeight+param;
                params2.height = param;
                int bgWidth = (int)((float)(ScreenScale.getScreenSize())/2f);
                params2.leftMargin = bgWidth;
                params1.width = bgWidth;
                params3.width = bgWidth;
                params4.leftMargin = bgWidth;
            }
            cityList.setLayoutParams(params1);
            scrollviewcitysmap.setLayoutParams(params2);
            scrollviewcitys.setLayoutParams(params3);
            searchList.setLayoutParams(params4);
        }
        cityList.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop on the same slot is ignored; otherwise SavedCities.moveCity receives the
                // adapter positions of the move and the move is written to the error log.
                if (fromPosition!=toPosition) {
                    SavedCities.moveCity(fromPosition, toPosition);
                    Logger.logError("test "+fromPosition+"->"+toPosition);
                }
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }
        });
        // The swipe behaviour comes from a static listener shared through CityListAdapter, not
        // from this instance.
        cityList.setSwipeListener(CityListAdapter.swipeListener);
        cityList.setLayoutManager(new LinearLayoutManager(WeatherApp.activity()));
        
        // PlayServicesChecker is consulted first, so mapLayer is used when its check passes and
        // mapLayerLegacy only otherwise. The map goes into search_map_bg on normal layouts, or
        // into scrollviewcitysmap on isDeviceIdle devices, where it sits beside the list.
        if (PlayServicesChecker.isPlayServicesAvailable()){
            mapLayer = new MapController2();
            if (!WeatherUtils.isDeviceIdle()) {
                mapLayer.showMap(R.id.search_map_bg);
            }else {
                mapLayer.showMap(R.id.scrollviewcitysmap);
            }
        }
        else if (PlayServicesChecker.isAmazonAvailable()){
            mapLayerLegacy = new AmazonRadarMapController();
            if (!WeatherUtils.isDeviceIdle()) {
                mapLayerLegacy.loadMap(R.id.search_map_bg);
            }else{
                mapLayerLegacy.loadMap(R.id.scrollviewcitysmap);
            }

        }

        searchBar = (RelativeLayout) findViewById(ResourceIds.getIdResId("bar_bound_search"));
        updateBar = (RelativeLayout) findViewById(ResourceIds.getIdResId("bar_bound_update"));

        updateBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CityListAdapter.refreshList();
            }

        });

        // searchBar starts hidden to match the hidden search layer, and both update labels are
        // dimmed to half alpha.
        searchBar.setVisibility(View.GONE);

        updateTitleView = (TextView) updateBar.findViewById(ResourceIds.getIdResId("bgUpdateText1"));
        updateTitleView.setAlpha(0.5f);
        updateTimeView = (TextView) updateBar.findViewById(ResourceIds.getIdResId("bgUpdateText2"));
        updateTimeView.setAlpha(0.5f);

        updateSpinner = (ImageView) findViewById(ResourceIds.getIdResId("barTextProgressBar"));

        // Normal layouts use size 48 for the update labels; isDeviceIdle layouts shrink both bars
        // to 19 dp, the spinner to 5 dp square, and the labels to 28, in either isLegacyDevice
        // branch.
        if (!WeatherUtils.isDeviceIdle()) {

            ScreenScale.applyFontToView((View)updateTitleView, FontLoader.getLightFont(getContext()), 48);
            ScreenScale.applyFontToView((View)updateTimeView, FontLoader.getMediumFont(getContext()), 48);

        } else {

            LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) updateSpinner.getLayoutParams();
            RelativeLayout.LayoutParams paramsR = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
            RelativeLayout.LayoutParams paramsU = (RelativeLayout.LayoutParams) updateBar.getLayoutParams();
            if (WeatherUtils.isLegacyDevice()) {
                paramsR.height = ScreenScale.dpToPx(19);
                paramsU.height = ScreenScale.dpToPx(19);
                paramsL.width = paramsL.height = ScreenScale.dpToPx(5);
                ScreenScale.applyFontToView((View)updateTitleView, FontLoader.getLightFont(getContext()), 28);
                ScreenScale.applyFontToView((View)updateTimeView, FontLoader.getMediumFont(getContext()), 28);
            }else {
                paramsR.height = ScreenScale.dpToPx(19);
                paramsU.height = ScreenScale.dpToPx(19);
                paramsL.width = paramsL.height = ScreenScale.dpToPx(5);
                ScreenScale.applyFontToView((View)updateTitleView, FontLoader.getLightFont(getContext()), 28);
                ScreenScale.applyFontToView((View)updateTimeView, FontLoader.getMediumFont(getContext()), 28);
            }
        }
        rotateAnimation = AnimationUtils.loadAnimation(WeatherApp.activity(), ResourceIds.getAnimResId("rotate_around_center_point"));
        barButtons = (BarButtonsCitys) findViewById(ResourceIds.getIdResId("bar_buttons_citys"));
        barButtons.initViews();
        // searchActive was set false above, so refreshInfo (through get()) builds the city list
        // adapter and update text, and updateAnimation then starts or stops the spinner to match
        // ScreenHome.updateTextProgress.
        refreshInfo();
        updateAnimation();
        CityListAdapter.locked = false;
        // Only direct children whose class is exactly DragItemRecyclerView, not a subclass, get
        // this listener. Each ACTION_UP refreshes the list, and returning false lets the touch
        // still reach the list for scrolling and dragging.
        for (int i=0;i<cityList.getChildCount();i++){
            View viewObj = cityList.getChildAt(i);
            if (viewObj!=null) {
                if (viewObj.getClass().equals(DragItemRecyclerView.class)) {
                    viewObj.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                CityListAdapter.refreshList();
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Attached to the field while it is unfocused (in setupViews and by
     * setSearchFocusKeyboard(false)). A tap empties citiesResults, rebuilds the current layer's
     * adapter, focuses the field with the keyboard, and then asks WeatherApp to show the search
     * screen.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Invalid click?
            if ((ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN) || (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_NONE)) {
                return;
            }

            citiesResults.clear();
            refreshInfo();
            setSearchFocus(true);
            // From the city list the search layer opens, where the results show (as the mic's).
            WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_SEARCH, true);

        }
    };

    /**
     * Ignored on the run and none screens; otherwise it empties the results and calls exitSearch,
     * which only acts while the current screen is SCREEN_SEARCH.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Invalid click?
            if ((ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN) || (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_NONE)) {
                return;
            }

            citiesResults.clear();
            noOpAction();
            exitSearch();

        }
    };
    /**
     * Applies one alpha to every search-layer view; the fade animators call it on each frame and
     * resetLayout calls it with 1. Visibility is not touched here; the animate methods handle GONE
     * and VISIBLE.
     */
    public static void setItemsCitiesSearch(float b) {
        ScreenCities screen = ScreenCities.get();
        if (screen != null) {
            screen.searchList.setAlpha(b);
            screen.searchList.requestLayout();
            screen.searchBar.setAlpha(b);
            screen.searchBar.requestLayout();
            screen.searchMapBg.setAlpha(b);
            screen.searchMapBg.requestLayout();
        }
    }

    /**
     * Same for the list layer, plus the BarButtons found through BarButtons.get(), which is
     * updated even when this screen is not attached.
     */
    public static void setItemsCitiesUpdate(float b) {
        ScreenCities screen = ScreenCities.get();
        if (screen != null) {
            screen.barButtons.setAlpha(b);
            screen.barButtons.requestLayout();
            screen.updateBar.setAlpha(b);
            screen.updateBar.requestLayout();
            screen.cityList.setAlpha(b);
            screen.cityList.requestLayout();
        }
        BarButtons barButtons = BarButtons.get();
        if (barButtons !=null) {
            barButtons.setAlpha(b);
            barButtons.requestLayout();
        }

    }
    /**
     * Cross-fades from search to list. The list layer is first made VISIBLE at alpha 0. fadeOut
     * drives the search layer from 1 to 0, and its end listener hides the search views, restores
     * the narrowed widths on idle legacy layouts and starts fadeIn. fadeIn drives the list from 0
     * to 1; its end pins alphas to 1, clears results, lays out ads and clears animating. Each fade
     * lasts 200 ms, or 1 ms when animations are off or immediate is true.
     */
    static public void animateToCities(final boolean immediate) {
        if (animating) {
            return;
        }
        animating = true;
        searchActive = false;

        // previousScreen only changes on a real transition, so calling this while already on
        // SCREEN_CITIES keeps the earlier previous screen.
        if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_CITIES) {
            ScreenState.previousScreen = ScreenState.currentScreen;
            ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_CITIES;
        }

        // Cancel existing animators
        fadeOutAnimator.cancel();
        fadeInAnimator.cancel();

        // Remove old listeners
        fadeOutAnimator.removeAllListeners();
        fadeInAnimator.removeAllListeners();
        fadeOutAnimator.removeAllUpdateListeners();
        fadeInAnimator.removeAllUpdateListeners();

        // Fast animation

        fadeOutAnimator.setDuration(200L);
        fadeInAnimator.setDuration(200L);

        // With a 1 ms duration the same end-listener chain still runs, so the state changes are
        // identical whether or not the fade is visible.
        if (!SettingsStore.isAnimationEnabled() || immediate) {

            fadeOutAnimator.setDuration(1L);
            fadeInAnimator.setDuration(1L);

        }

        // Fades the first layer back in
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ScreenCities s = ScreenCities.get();
                if (s != null) {
                    s.barButtons.setAlpha(1f);
                    s.barButtons.requestLayout();
                    s.updateBar.setAlpha(1f);
                    s.updateBar.requestLayout();
                    s.searchList.setAlpha(1f);
                    s.searchList.requestLayout();
                    // clearSearchResults empties citiesResults and returns the map to the device
                    // location, so the next search starts empty.
                    s.clearSearchResults();
                }

                AdManager.layoutForScreen(ScreenState.currentScreen);

                animating = false;
            }

            }
        );

        // Fades out the second layer
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {

                final ScreenCities s =  ScreenCities.get();

                if (s != null) {
                    // On idle legacy layouts this undoes animateToSearch's widening. With bgWidth
                    // 400 and icon height 200, tablets narrow the header back to 400 with a 200
                    // right margin, and other devices narrow the map from 600 wide at 0 back to
                    // 400 wide starting at 200.
                    if (WeatherUtils.isDeviceIdle()) {
                        if (WeatherUtils.isLegacyDevice()) {
                            RelativeLayout scrollviewcitysmap = (RelativeLayout) s.findViewById(ResourceIds.getIdResId("scrollviewcitysup"));
                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) scrollviewcitysmap.getLayoutParams();
                            FrameLayout scrollviewcitys = (FrameLayout) s.findViewById(R.id.scrollviewcitysmap);
                            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) scrollviewcitys.getLayoutParams();
                            int testSize = ScreenScale.getIconHeight();
                            int bgWidth = (int) ((float) (ScreenScale.getScreenSize()-testSize) / 2f);
                            if (WeatherUtils.isTablet()) {
                                params2.width = bgWidth;
                                params2.rightMargin = testSize;
                            }else{
                                params3.width = bgWidth;
                                params3.leftMargin = testSize;
                            }
                            scrollviewcitys.setLayoutParams(params3);
                            scrollviewcitysmap.setLayoutParams(params2);
                        }
                    }
                    s.searchList.setVisibility(View.GONE);
                    s.searchBar.setVisibility(View.GONE);
                    s.searchMapBg.setVisibility(View.GONE);
                }
                fadeInAnimator.start();

            }

            }
        );

        // The list layer is made VISIBLE but fully transparent before the fade starts, so it
        // appears only as fadeIn raises its alpha.
        ScreenCities s = ScreenCities.get();
        if (s != null) {
            s.barButtons.setVisibility(View.VISIBLE);
            s.barButtons.setAlpha(0f);
            s.barButtons.requestLayout();
            s.updateBar.setVisibility(View.VISIBLE);
            s.updateBar.setAlpha(0f);
            s.updateBar.requestLayout();
            s.cityList.setVisibility(View.VISIBLE);
            s.cityList.setAlpha(0f);
            s.cityList.requestLayout();
        }
        BarButtons barButtons = BarButtons.get();
        if (barButtons !=null) {
            barButtons.setVisibility(View.VISIBLE);
            barButtons.setAlpha(0f);
            barButtons.requestLayout();
        }

        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // ofFloat animators report a boxed Float; any error on a frame, such as from
                    // views being torn down, is swallowed and the animation keeps going.
                    float alpha = (Float) animation.getAnimatedValue();
                    setItemsCitiesSearch(alpha);
                } catch (Exception | OutOfMemoryError ex) {}
            }

        });

        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float alpha = (Float) animation.getAnimatedValue();
                    setItemsCitiesUpdate(alpha);
                } catch (Exception | OutOfMemoryError ex) {}
            }

        });

        // Performs the animation
        fadeOutAnimator.start();

    }

    /**
     * Cross-fades from list to search, mirroring animateToCities. With location true it first
     * requires an enabled location provider and shows the permission dialog instead of animating;
     * an exception from that check is ignored and the fade goes ahead. At fadeIn's end, if the
     * screen is still SCREEN_SEARCH, either the location search runs with the keyboard hidden or
     * the field gets focus and the keyboard for typing.
     */
    static public void animateToSearch(final boolean location, final boolean immediate) {
        try {
            if (location) {
                if (!LocationSettings.isAnyProviderEnabled(WeatherApp.activity())) {
                    DialogHelper.showLocationPermission();
                    return;
                }
            }
        } catch (Exception ex) {}
            if (animating) {
            return;
        }
        animating = true;
        searchActive = true;

        ScreenCities s = ScreenCities.get();
        if (s != null) {
            // Before fading, the list adapter set by setInfo(true) has its filterText rebuilt from
            // filterChars, its rows refreshed and a data change announced.
            CityListAdapter a = (CityListAdapter)s.cityList.getAdapter();
            a.filterText = new String(a.filterChars);
            a.refreshRows();
            a.notifyDataChanged();
        }
        
        // Unlike animateToCities, ads are laid out here before the fade starts; the cities
        // direction does it in fadeIn's end listener.
        if (ScreenState.currentScreen != ScreenNav.ScreenType.SCREEN_SEARCH) {
            ScreenState.previousScreen = ScreenState.currentScreen;
            ScreenState.currentScreen = ScreenNav.ScreenType.SCREEN_SEARCH;
            AdManager.layoutForScreen(ScreenState.currentScreen);
        }

        // Cancel existing animators
        fadeOutAnimator.cancel();
        fadeInAnimator.cancel();

        // Remove old listeners
        fadeOutAnimator.removeAllListeners();
        fadeInAnimator.removeAllListeners();
        fadeOutAnimator.removeAllUpdateListeners();
        fadeInAnimator.removeAllUpdateListeners();

        // Fast animation

        fadeOutAnimator.setDuration(200L);
        fadeInAnimator.setDuration(200L);

        if (!SettingsStore.isAnimationEnabled() || immediate) {

            fadeOutAnimator.setDuration(1L);
            fadeInAnimator.setDuration(1L);

        }

        // Fades out the first layer
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {

                ScreenCities s = ScreenCities.get();
                if (s != null) {
                    // On idle legacy layouts the search side is widened by one icon height. With
                    // bgWidth 400 and icon height 200, tablets widen the header to 600 with no
                    // right margin, and other devices widen the map to 600 starting at 0.
                    if (WeatherUtils.isDeviceIdle()){
                        if (WeatherUtils.isLegacyDevice()) {
                            RelativeLayout scrollviewcitysUp = (RelativeLayout) s.findViewById(ResourceIds.getIdResId("scrollviewcitysup"));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollviewcitysUp.getLayoutParams();
                            FrameLayout scrollviewcitysmapId = (FrameLayout) s.findViewById(R.id.scrollviewcitysmap);
                            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) scrollviewcitysmapId.getLayoutParams();
                            int testSize = ScreenScale.getIconHeight();
                            int bgWidth = (int) ((float) (ScreenScale.getScreenSize()-testSize) / 2f);
                            if (WeatherUtils.isTablet()) {
                                params.width = bgWidth+testSize;
                                params.rightMargin = 0;
                            } else {
                                params1.width = bgWidth + testSize;
                                params1.leftMargin = 0;
                            }
                            scrollviewcitysmapId.setLayoutParams(params1);
                            scrollviewcitysUp.setLayoutParams(params);

                        }
                    }
                    s.barButtons.setVisibility(View.GONE);
                    s.updateBar.setVisibility(View.GONE);
                    s.cityList.setVisibility(View.GONE);
                    s.searchList.setVisibility(View.VISIBLE);
                    s.searchList.setAlpha(0f);
                    s.searchList.requestLayout();
                    s.searchBar.setVisibility(View.VISIBLE);
                    s.searchBar.setAlpha(0f);
                    s.searchBar.requestLayout();
                    // searchMapBg becomes VISIBLE only on non-idle devices, where the map lives in
                    // it; on isDeviceIdle devices the map sits in scrollviewcitysmap, which this
                    // code never hides.
                    if (!WeatherUtils.isDeviceIdle()) {
                        s.searchMapBg.setVisibility(View.VISIBLE);
                    }
                    s.searchMapBg.setAlpha(0f);
                    s.searchMapBg.requestLayout();
                    // Results are cleared and refreshInfo runs with searchActive already true, so
                    // the search list fades in empty.
                    citiesResults.clear();
                    refreshInfo();
                }
                BarButtons barButtons = BarButtons.get();
                if (barButtons !=null) {
                    barButtons.setVisibility(View.GONE);
                }
                fadeInAnimator.start();

            }

            }

        );

        fadeInAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ScreenCities s = ScreenCities.get();
                if (s != null) {
                    s.searchList.setAlpha(1f);
                    s.searchList.requestLayout();
                    s.searchBar.setAlpha(1f);
                    s.searchBar.requestLayout();
                    s.searchMapBg.setAlpha(1f);
                    s.searchMapBg.requestLayout();

                    // The follow-up runs only if no other screen took over during the fade.
                    if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SEARCH) {

                        citiesResults.clear();

                        if (location) {

                            // Location is checked again after the fade. With location off, the
                            // permission dialog shows. With no provider, SDK 19 and below show the
                            // same dialog, while newer versions dispatch request 1112, whose
                            // RESULT_OK in handleActivityResult retries through
                            // startVoiceOrLocation(false). animating is cleared before each
                            // return, so later fades are not blocked.
                            if (!LocationSettings.isLocationEnabled(WeatherApp.activity())) {
                                DialogHelper.showLocationPermission();
                                animating = false;
                                return;
                            }

                            if (!LocationSettings.isAnyProviderEnabled(WeatherApp.activity())) {
                                if (ResourceIds.sdkVersion<=19) {
                                    DialogHelper.showLocationPermission();
                                }else{
                                    RunActivity.SlideAnimations.dispatchNow(1112, true);
                                }
                                animating = false;
                                return;
                            }

                            noOpAction();
                            // Hide the keyboard
                            ScreenCities.setSearchFocus(false);
                            searchByLocation();
                        } else {
                            noOpAction();
                            setSearchFocus(true);
                        }

                    }

                    animating = false;
                }
            }
        });

        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float alpha = (Float) animation.getAnimatedValue();
                    setItemsCitiesUpdate(alpha);
                } catch (Exception | OutOfMemoryError ex) {}
            }

        });

        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float alpha = (Float) animation.getAnimatedValue();
                    setItemsCitiesSearch(alpha);
                } catch (Exception | OutOfMemoryError ex) {}
            }

        });

        // Performs the animation
        fadeOutAnimator.start();

    }

    /**
     * Only acts on SCREEN_SEARCH: it drops focus and the keyboard at once, then hands the fade to
     * the list, with rightButton, to AppState.animateClick.
     */
    public void exitSearch() {

        if (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SEARCH) {

            setSearchFocus(false);
            final ScreenCities s = ScreenCities.get();
            if (s == null) {
                return;
            }
            AppState.animateClick(new Runnable() {
                @Override
                public void run() {
                    animateToCities(false);
                }
            }, s.rightButton, WeatherApp.activity());
        }

    }

    /**
     * Routes activity results by request code. 1111 calls searchAndOpen whatever the result; 1112
     * retries the location search only on RESULT_OK; 100 is the speech result. Any other code does
     * nothing.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1111:
                RunActivity.SlideAnimations.searchAndOpen();
                break;
            case 1112:
                if (resultCode==Activity.RESULT_OK){
                    startVoiceOrLocation(false);
                }
                break;
            case 100: {
                if ((resultCode != Activity.RESULT_OK) || (data == null)) {
                    return;
                }

                ArrayList<String> strings = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = strings.get(0);
                ScreenCities s = ScreenCities.get();
                if (s == null) {
                    return;
                }
                try {
                    s.searchEdit.setText(text);
                    setSearchFocus(true);

                    // A recognized text under 3 characters clears the results and rebuilds; a
                    // longer one is searched: "Oz" clears, while "Oslo" calls
                    // CitySearch.search("Oslo").
                    if (text.length() < 3) {
                        citiesResults.clear();
                        refreshInfo();
                    } else {
                        CitySearch.search(text.toString());
                    }
                }catch (Exception ex){}
                break;
            }
        }

    }

    /**
     * visible true waits one second on a new thread, then on the main thread swaps the mic for the
     * progress indicator only if CitySearch.searching is still true, so a search that ends within
     * a second never shows the spinner. All failures, including missing views, are swallowed.
     */
    public static void setSpinner(final boolean visible) {
        try {
        final ScreenCities s = ScreenCities.get();
        if (s == null) {
            return;
        }
        if (visible) {

            Thread spinner = new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(1000L);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (CitySearch.searching) {
                                ScreenCities s = ScreenCities.get();
                                if (s == null) {
                                    return;
                                }
                                try {
                                    s.micIcon.setAlpha(0f);
                                    s.micProgress.setAlpha(0.4f);
                                    s.micProgress.setActivated(true);
                                }catch (Exception ex){}
                            }
                        }
                    });
                }
            });
            spinner.start();

        } else {
                // The hide is applied at once; a delayed show that is still pending checks
                // CitySearch.searching again before applying.
                s.micIcon.setAlpha(0.4f);
                s.micProgress.setAlpha(0f);
                s.micProgress.setActivated(false);
        }
        } catch (Exception ex){}

    }

    /**
     * Rebuilds cityItems from citiesResults and sends the same list to whichever map layer exists.
     * Each SearchItem takes the display name, state, country location, distance and country, in
     * that order. When WeatherUtils.isRussianLocale() is true, the third field is replaced by
     * WeatherUtils.getCountryName whenever that returns non-null. An empty citiesResults gives no
     * rows and an empty marker set.
     */
    void fillSearchResults() {
        cityItems.clear();
        if (mapLayerLegacy!=null){
            mapLayerLegacy.showCities(citiesResults);
        }
        if (mapLayer!=null){
            mapLayer.showMarkers(citiesResults);
        }
        for (WeatherData citySearchResult : citiesResults) {
            String id = citySearchResult.getDisplayName(WeatherApp.activity());
            String cityName = citySearchResult.getState();
            String latName = citySearchResult.getCountryLoc();
            String countryName = citySearchResult.getDistance();
            String subCountryName = citySearchResult.getCountry();
            String tempName = "";
            if (WeatherUtils.isRussianLocale()){
                tempName = WeatherUtils.getCountryName(cityName, id, WeatherApp.activity());
                if (tempName!=null){
                    latName = tempName;
                }
            }

            cityItems.add(new SearchItem(id, cityName,latName, countryName, subCountryName));

        }
    }
    /**
     * Empties the shared results, clears the map's markers and recentres it on the device; unlike
     * fillSearchResults it leaves cityItems and the search adapter untouched.
     */
    void clearSearchResults() {
        citiesResults.clear();
        if (mapLayerLegacy!=null){
            mapLayerLegacy.showCities(citiesResults);
            mapLayerLegacy.moveToDeviceLocation();
        }
        if (mapLayer!=null){
            mapLayer.showMarkers(citiesResults);
            mapLayer.moveToMyLocation();
        }
    }
    /**
     * Rebuilds cityNames from the saved list. Location entries are loaded under the fixed id
     * "location" instead of their own id. Entries whose data fails to load are skipped without
     * using up a number, so keys stay consecutive: saved A, B (unloadable), C give (0, A) and (1,
     * C). The Long key is just num widened.
     */
    void loadSavedCities() {
        int num = 0;
        cityNames.clear();
        for (SavedCities.CityEntry cityId : SavedCities.loadCityList(WeatherApp.activity())) {
            String id =cityId.getCityId();
            if (cityId.isLocation()){
                id = "location";
            }

            // Invalid city entry?
            WeatherData data = SavedCities.loadCity(id, WeatherApp.activity());
            if (data == null) {
                continue;
            }
            cityNames.add(new Pair<Long, String>(Long.parseLong(""+ num), id));
            num++;
        }
    }
    /**
     * Row data for CityListAdapter: a consecutive Long key paired with the id used to load that
     * city.
     */
    ArrayList<Pair<Long, String>> cityNames = new ArrayList<Pair<Long, String>>();
    /**
     * Shortcut that shows the keyboard exactly when focusing and hides it when not.
     */
    public static void setSearchFocus(boolean focus) {
        setSearchFocusKeyboard(focus, focus);
    }

    /**
     * Switches the field between two modes. Focused: the watcher and editor action listener are
     * attached (each removed first, so neither is registered twice), the click listener removed
     * and the field made focusable. Unfocused: searchClickListener returns, the watcher goes,
     * focus and focusability are dropped and the text is cleared. In both modes, while a search is
     * running on SCREEN_SEARCH, the field is refilled from CitySearch's queues, and nextQueue's
     * head overwrites queue's when both exist.
     */
    public static void setSearchFocusKeyboard(boolean focus, boolean keyboard) {

        RootActivityHelper.noOp();

        final ScreenCities s = ScreenCities.get();
        if (s == null) {
            return;
        }

        EditText searchEdit = s.searchEdit;

        if (focus) {
            searchEdit.removeTextChangedListener(s.searchTextWatcher);
            searchEdit.setOnEditorActionListener(null);
            searchEdit.setOnClickListener(null);
            searchEdit.addTextChangedListener(s.searchTextWatcher);
            searchEdit.setOnEditorActionListener(s.editorActionListener);

            searchEdit.setFocusableInTouchMode(true); // Allows focus

            searchEdit.setClickable(false);

            searchEdit.requestFocus();
            if (searchEdit.getText().toString().equals("")) {
                if (CitySearch.searching && ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SEARCH ) {
                    // The watcher is already attached here, so restoring queued text also reaches
                    // afterTextChanged and starts a search when the text has 3 or more characters.
                    if (CitySearch.queue.size()>0) {
                        searchEdit.setText(CitySearch.queue.get(0));
                    }
                    if (CitySearch.nextQueue.size()>0) {
                        searchEdit.setText(CitySearch.nextQueue.get(0));
                    }
                }
                // Moves the cursor to the end; this only happens when the field started empty.
                s.searchEdit.setSelection(searchEdit.getText().toString().length());
            }
        } else {

            searchEdit.removeTextChangedListener(s.searchTextWatcher);
            searchEdit.setOnEditorActionListener(null);
            searchEdit.setOnClickListener(null);
            searchEdit.setOnClickListener(s.searchClickListener);

            searchEdit.clearFocus();
            searchEdit.setFocusableInTouchMode(false); // Prevents focus
            searchEdit.setFocusable(false);
            searchEdit.setActivated(false);
            searchEdit.setClickable(true);


            // Clear the search field
            searchEdit.setText("");
            if (CitySearch.searching && ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_SEARCH ) {
                if (CitySearch.queue.size()>0) {
                    searchEdit.setText(CitySearch.queue.get(0));
                }
                if (CitySearch.nextQueue.size()>0) {
                    searchEdit.setText(CitySearch.nextQueue.get(0));
                }
            }
        }

        RootActivity activity = WeatherApp.activity();
        if (activity == null) {
            return;
        }

        // keyboard true both toggles and shows the soft input with SHOW_FORCED; false hides it for
        // the field's window. Nothing happens without an activity.
        if (keyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }

    }

    // Monitor edit text change
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Every edit re-runs the query: under 3 characters the results are emptied and the current
        // layer rebuilt, so "Pa" clears while "Par" calls CitySearch.search("Par"). Exceptions are
        // swallowed, so a failing call leaves citiesResults as it was.
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (editable.length() < 3) {
                    citiesResults.clear();
                    refreshInfo();
                } else {
                    CitySearch.search(editable.toString());
                }
            }catch (Exception ex){}
        }

    };

    // Monitor editor actions
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        // Decides which editor events end editing. Without a KeyEvent only DONE and NEXT count;
        // with a KeyEvent only IME_NULL counts, and its non-down events are consumed so one key
        // press is handled once. An accepted event on searchEdit drops focus, clears the text and
        // hides the keyboard.
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

            if (event == null) {
                if ((actionId != EditorInfo.IME_ACTION_DONE) && (actionId != EditorInfo.IME_ACTION_NEXT)) {
                    return false;
                }
            } else if (actionId == EditorInfo.IME_NULL) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    // Intercept to avoid duplicate
                    return true;
                }
            } else {
                return false;
            }

            if (view == searchEdit) {
                ScreenCities.setSearchFocus(false);
            }

            return true;

        }

    };
    /**
     * Forwards the focus request to whichever map layer exists; nothing happens without an
     * attached screen or a map.
     */
    public static void updateMapLocation(float latitude, float longitude, String name) {
        final ScreenCities s = ScreenCities.get();
        if (s == null) {
            return;
        }

        if (s.mapLayerLegacy != null) {
            s.mapLayerLegacy.focusMarker(latitude, longitude, name);
        }
        if (s.mapLayer != null) {
            s.mapLayer.focusMarker(latitude, longitude, name);
        }

    }
    /**
     * After the same invalid-screen check as the mic click, it empties the results and requires
     * location to be on and a provider enabled. permission is passed to dispatchNow on newer SDKs,
     * and handleActivityResult calls back with false. It then hides the keyboard, opens the search
     * screen when coming from the city list, and runs searchByLocation; from other valid screens
     * the search runs without switching screens.
     */
    public static void startVoiceOrLocation(boolean permission){
        // Invalid click?
        if ((ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_RUN) || (ScreenState.currentScreen == ScreenNav.ScreenType.SCREEN_NONE)) {
            return;
        }
        citiesResults.clear();
        if (!LocationSettings.isLocationEnabled(WeatherApp.activity())) {
            DialogHelper.showLocationPermission();
            return;
        }

        if (!LocationSettings.isAnyProviderEnabled(WeatherApp.activity())) {
            if (ResourceIds.sdkVersion<=19) {
                DialogHelper.showLocationPermission();
            }else{
                RunActivity.SlideAnimations.dispatchNow(1112, permission);
            }
            return;
        }
        noOpAction();
        // Hide the keyboard
        ScreenCities.setSearchFocus(false);
        if (ScreenState.currentScreen== ScreenNav.ScreenType.SCREEN_CITIES) {
            WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_SEARCH, true);
        }
        searchByLocation();
    }

    /**
     * Hands PermissionHelper.requestLocation two runnables: the first searches near the device,
     * the second empties the results and rebuilds the search list on the UI thread.
     */
    public static void searchByLocation() {
        PermissionHelper.requestLocation(new Runnable() {

            @Override
            public void run() {
                RootActivity activity = WeatherApp.activity();
                try {
                    // A null last location gives empty results. Without a network the connection
                    // error is shown and the method returns without rebuilding. Otherwise a wait
                    // dialog shows, the thread sleeps 2 seconds, nearby cities are fetched and, if
                    // there are any, a clone replaces citiesResults; a null or empty answer keeps
                    // the previous results.
                    Location deviceLocation = LocationSettings.getLastLocation(activity);

                    // Invalid location?
                    if (deviceLocation == null) {
                        citiesResults.clear();
                    } else {
                        // No network?
                        if (!WeatherUtils.isNetworkConnected(activity)) {
                            DialogHelper.showConnectionError();
                            return;
                        } else {

                            // Show the wait dialog
                            DialogHelper.showProgressSafe("", activity.getResources().getString(ResourceIds.getStringResId("key_wait_search")), activity);

                            // Sleep to allow the dialog to be displayed
                            SystemClock.sleep(2000L);

                            ArrayList<WeatherData> cityResults = CitySearch.findNearbyCities(activity, deviceLocation, false);

                            if ((cityResults != null) && (cityResults.size() > 0)) {
                                citiesResults = (ArrayList<WeatherData>)cityResults.clone();
                            }
                            DialogHelper.hideProgress();
                        }

                    }
                    // The rebuild is posted with runOnUiThread, so the adapter change happens on
                    // the main thread whichever thread runs this callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshInfo();
                        }
                    });

                } catch (Exception | OutOfMemoryError ex) {}

            }

        }, new Runnable() {

            @Override
            public void run() {
                citiesResults.clear();
                RootActivity activity = WeatherApp.activity();
                if (activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshInfo();
                        }
                    });
                }

            }

        });
    }
    public static void refreshMap(){
        final ScreenCities s = ScreenCities.get();
        if (s == null) {
            return;
        }
        FrameLayout mapBg = (FrameLayout) s.findViewById(ResourceIds.getIdResId("search_map_bg"));
    }
}
