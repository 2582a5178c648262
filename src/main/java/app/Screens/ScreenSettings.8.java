/*
 * Builds and updates the graphics part of a settings screen: a header row plus up to seven option
 * rows (textures, quality, atmosphere, globe, icons, animation, layer alpha) whose value labels
 * reflect what SettingsStore holds. refresh fills rows taken by position from the shared static
 * layouts list, caches each row's lower TextView, and registers the row for a context menu. When a
 * row's menu opens, fillOptions adds the choices to a ScreenSettingsContext in the same order as
 * the stored values and marks the current one. The chosen menu item id then goes to applyOption,
 * which rewrites the cached label and persists the value. refresh must run before applyOption,
 * because applyOption writes into the labels that refresh assigns.
 */
package app.Screens;

import ada.Addons.TextureDownloader;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.DataUpdate.DataUpdateLauncher;
import app.RootActivity;
import app.ResourceIds;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.WeatherApp;
import app.util.ScreenScale;
import app.city.SettingsStore;

import com.weathernowapp.premium.R;

import java.util.ArrayList;

/**
 * Settings screen. Its instance fields hold the section helpers and the typeface used when a
 * section is built.
 */
public class ScreenSettings extends BaseScreen {

    ////// GENERAL VALUES
    static volatile int state;
    static volatile boolean altitudeSelection;

    public static float scaleFactor;

    /**
     * Parsed once when the class loads, so every screen instance shares the same colour int.
     */
    static final int accentColor = Color.parseColor("#0955B3");

    /**
     * Setting rows shared by all instances. refresh reads positions 0 to 5 every time and position
     * 6 when the map provider is not 0, so the list must hold that many rows or get throws
     * IndexOutOfBoundsException.
     */
    static volatile ArrayList<RelativeLayout> layouts = new ArrayList<>(10);
    static volatile ArrayList<ImageView> icons = new ArrayList<>(10);

    /**
     * Read by the DistanceHolder constructor when it styles the header, so it must be set before a
     * DistanceHolder is created; a null value is passed on as it is.
     */
    Typeface typeface = null;

    LabelViews labelViews = null;
    DistanceHolder distanceHolder = null;
    InfoPanel infoPanel = null;
    AddSection addSection = null;
    ContextHandler contextHandler = null;

    /**
     * Static holder for the screen's ScrollView and its saved position, shared by every
     * ScreenSettings instance.
     */
    public static class ScrollHolder {

        static volatile ScrollView scrollView;
        /**
         * Saved scroll offset; it is static, so it outlives any single screen instance.
         */
        static volatile int scrollPosition;
        static volatile ArrayList<Object> items = new ArrayList<>();

        public static void bind(ScreenSettings settings) {
            // scrollView stays null until bind runs after the screen's layout exists; the view id
            // is resolved by name through ResourceIds.
            scrollView = (ScrollView) settings.findViewById(ResourceIds.getIdResId("settingScroll"));
        }

        public static boolean isEnabled() {
            // Always reports disabled, whatever view was bound.
            return false;
        }

        public static float getScale() {
            // Fixed factor of one half; nothing is computed from the view.
            return 0.5F;
        }
    }

    // Builds the graphics setting rows and applies the options chosen from their menus.
    public class DistanceHolder {

        /**
         * Header row of the section, found inside the layout given to the constructor; a click on
         * it selects section 2.
         */
        RelativeLayout headerLayout = null;

        // menu item ids of the options
        final int qualityLowId = 200;
        final int qualityMedId = 201;
        final int qualityHighId = 202;

        final int atmosphereOnId = 210;
        final int atmosphereOffId = 211;

        /**
         * The icon ids are not in stored order: icons1Id (221) maps to stored value 0, icons2Id
         * (222) to 1 and icons3Id (220) to 2.
         */
        final int icons3Id = 220;
        final int icons1Id = 221;
        final int icons2Id = 222;

        final int alpha25Id = 230;
        final int alpha50Id = 231;
        final int alpha75Id = 232;
        final int alpha100Id = 233;

        final int animOnId = 240;
        final int animOffId = 241;

        /**
         * globeOffId maps to stored value 0 and globeOnId to 1.
         */
        final int  globeOffId = 250;
        final int  globeOnId = 251;

        /**
         * Texture ids 260 to 262 map to stored loading modes 0, 1 and 2.
         */
        final int  texturesOffId = 260;
        final int  texturesWifiId = 261;
        final int  texturesRequestId = 262;


        /**
         * Value labels cached by refresh from each row's item_down view. applyOption writes to
         * them and fillOptions highlights them, so they are null until refresh has assigned them.
         */
        TextView qualityValue = null;
        TextView atmosphereValue = null;
        TextView iconsValue = null;
        TextView alphaValue = null;
        TextView animValue = null;
        TextView globeValue = null;
        TextView textureValue = null;

        TextView backgroundValue = null;

        /**
         * Clears the section layout's background to colour 0 and styles the header. Layout and
         * text are scaled by the app's scaled density, and the title is the graphics header string
         * with colons stripped and then upper-cased.
         */
        public DistanceHolder(RootActivity activity, RelativeLayout l) {
            Resources res = activity.getResources();
            float scale = ScreenScale.getScaledDensity(WeatherApp.activity());

            l.setBackgroundColor(0);

            headerLayout = (RelativeLayout)l.findViewById(ResourceIds.getIdResId("header_layout"));
            applyLayoutScale(headerLayout, scale);
            TextView t = (TextView)headerLayout.findViewById(ResourceIds.getIdResId("item_text"));
            applyTextStyle(t, typeface, scale);
            t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_text"))).toUpperCase());

            // A click on the header calls selectSection(2, v); any Exception it throws is caught
            // and dropped, so it does not leave the click handler.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectSection(2, v);
                    } catch (Exception e) { } } });
        }
        /**
         * Reads the stored layer alpha, for example 50, and shows it as "50%". alphaValue must
         * already be assigned by refresh.
         */
        public void updateAlphaText(Context context)
        {
            int a = SettingsStore.getLayerAlpha(context);
            alphaValue.setText(a+"%");
        }
        /**
         * Rebuilds each row from the stored settings. Each block takes a fixed position in
         * layouts, makes the row transparent and visible, sets its title on item_up, keeps
         * item_down as the value label, registers the row for a context menu and attaches
         * listeners, then shows the label for the stored value. A stored value that matches no
         * switch case leaves that label's text unchanged.
         */
        public void refresh() {

            Resources res;
            TextView t;
            RelativeLayout item;

            RootActivity activity = WeatherApp.activity();
            // With no activity available it returns before touching any row, so the cached labels
            // keep their earlier references.
            if (activity == null) return;

            res = activity.getResources();

            // TEXTURES

            {
                // Row 0 holds textures; the order of rows in layouts, not their view ids, decides
                // which block fills which row.
                item = layouts.get(0);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "textures_header"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                // Registering the row lets a long press open its context menu, whose entries
                // fillOptions supplies.
                activity.registerForContextMenu(item);
                setListeners(item);

                textureValue = t;

                // Stored modes 0 to 2 use the same strings applyOption sets for ids 260 to 262, so
                // both paths show identical text.
                switch (SettingsStore.getLoadingTexture(activity)) {
                    case 0:
                        textureValue.setText(ResourceIds.getStringResId("textures_off"));
                        break;
                    case 1:
                        textureValue.setText(ResourceIds.getStringResId("textures_wifi"));
                        break;
                    case 2:
                        textureValue.setText(ResourceIds.getStringResId("textures_request"));
                        break;
                }
            }

            // QUALITY

            {
                item = layouts.get(1);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_quality"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                qualityValue = t;

                // Quality values 0, 1 and 2 show low, medium and high, the same order in which
                // fillOptions adds them.
                switch (SettingsStore.getQuality(activity)) {
                    case 0:
                        qualityValue.setText(ResourceIds.getStringResId("settings_quality_low"));
                        break;
                    case 1:
                        qualityValue.setText(ResourceIds.getStringResId("settings_quality_med"));
                        break;
                    case 2:
                        qualityValue.setText(ResourceIds.getStringResId("settings_quality_hi"));
                        break;
                }
            }

            // ATMOSPHERE

            {
                item = layouts.get(2);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_gr_Atmosphere"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                atmosphereValue = t;

                // Atmosphere 0 shows the on string and 1 the off string, matching what applyOption
                // stores for atmosphereOnId and atmosphereOffId.
                switch (SettingsStore.getAtmosphere(activity)) {
                    case 0:
                        atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        break;
                    case 1:
                        atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        break;
                }
            }

// globe
            {
                item = layouts.get(3);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "key_globe_rotate"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                globeValue = t;

                switch (SettingsStore.getGlobeFix(activity)) {
                    case 0:
                        globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                        break;
                    case 1:
                        globeValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                        break;
                }
            }
                        // icons
            {
                item = layouts.get(4);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_icons"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                iconsValue = t;

                // The stored icons value is one less than the pack number: 0 shows pack 1 through
                // icons1Id, 1 shows pack 2 and 2 shows pack 3.
                switch (SettingsStore.getIcons(activity)) {
                    case 0:
                        iconsValue.setText(getIconsPackName(icons1Id));
                        break;
                    case 1:
                        iconsValue.setText(getIconsPackName(icons2Id));
                        break;
                    case 2:
                        iconsValue.setText(getIconsPackName(icons3Id));
                        break;
                }
            }

// animation
            {
                item = layouts.get(5);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "anim_header"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                animValue = t;

                // Animation 0 shows on and 1 shows off, matching animOnId and animOffId in
                // applyOption.
                switch (SettingsStore.getAnimation(activity)) {
                    case 0:
                        animValue.setText(ResourceIds.getStringResId("anim_on"));
                        break;
                    case 1:
                        animValue.setText(ResourceIds.getStringResId("anim_off"));
                        break;
                }
            }
// With map provider 0 the method stops here, so row 6 is neither shown nor registered and this
// call does not assign alphaValue.
if(SettingsStore.getMapProvider(activity)==0)return;
            // alpha
            {
                item = layouts.get(6);
                item.setBackgroundColor(0);
                item.setVisibility(View.VISIBLE);

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_up"));

                t.setText(stripColons(res.getString(ResourceIds.getStringResId(activity, "settings_header_5_item_1"))));

                t = (TextView) item.findViewById(ResourceIds.getIdResId("item_down"));

                activity.registerForContextMenu(item);
                setListeners(item);

                alphaValue = t;

                // Runs only after alphaValue has just been assigned, which updateAlphaText relies
                // on.
                updateAlphaText(activity);
            }

        }

        /**
         * Handles a menu item id chosen from a row's context menu. Each case writes the new label
         * into the label cached by refresh, then persists the matching value through
         * SettingsStore. An id that matches no case changes nothing beyond the hideValueViews
         * call.
         */
        public void applyOption(int id, RootActivity activity) {

            // hideValueViews runs before any label is rewritten, for every id including unmatched
            // ones.
            hideValueViews(activity);

            switch (id) {
                case qualityLowId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_low"));
                    SettingsStore.setQuality(activity, 0);
                    break;

                case qualityMedId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_med"));
                    SettingsStore.setQuality(activity, 1);
                    break;
                case qualityHighId:
                    qualityValue.setText(ResourceIds.getStringResId("settings_quality_hi"));
                    SettingsStore.setQuality(activity, 2);
                    break;
                case atmosphereOnId:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_on"));
                    SettingsStore.setAtmosphere(activity, 0);
                    break;
                case atmosphereOffId:
                    atmosphereValue.setText(ResourceIds.getStringResId("settings_atmosphere_off"));
                    SettingsStore.setAtmosphere(activity, 1);
                    break;
                // Icon changes store the value first and then call DataUpdateLauncher.updateAll,
                // so the update starts with the new pack already stored.
                case icons3Id:
                    iconsValue.setText(getIconsPackName(icons3Id));
                    SettingsStore.setIcons(activity, 2);
                    DataUpdateLauncher.updateAll(activity);
                    break;
                case icons1Id:
                    iconsValue.setText(getIconsPackName(icons1Id));
                    SettingsStore.setIcons(activity, 0);
                    DataUpdateLauncher.updateAll(activity);

                    break;
                case icons2Id:
                    iconsValue.setText(getIconsPackName(icons2Id));
                    SettingsStore.setIcons(activity, 1);
                    DataUpdateLauncher.updateAll(activity);
                    break;
                // Alpha choices store the percentage itself (25, 50, 75 or 100), not a position,
                // which is why fillOptions maps it back to an index.
                case alpha25Id:
                    alphaValue.setText("25%");
                    SettingsStore.setLayerAlpha(activity, 25);
                    break;
                case alpha50Id:
                    alphaValue.setText("50%");
                    SettingsStore.setLayerAlpha(activity, 50);
                    break;
                case alpha75Id:
                    alphaValue.setText("75%");
                    SettingsStore.setLayerAlpha(activity, 75);
                    break;
                case alpha100Id:
                    alphaValue.setText("100%");
                    SettingsStore.setLayerAlpha(activity, 100);
                    break;

                case animOffId:

                    // Both animation cases clear the same four static animation fields on
                    // BarButtonsCitys and BarButtons before storing the new setting, so those
                    // fields hold null afterwards whichever way the setting goes.
                    BarButtonsCitys.showAnimation = null;
                    BarButtonsCitys.hideAnimation = null;
                    BarButtonsCitys.bounceAnimation = null;
                    BarButtons.activateAnimation = null;

                    animValue.setText(ResourceIds.getStringResId("anim_off"));
                    SettingsStore.setAnimation(activity, 1);
                    break;

                case animOnId:

                    BarButtonsCitys.showAnimation = null;
                    BarButtonsCitys.hideAnimation = null;
                    BarButtonsCitys.bounceAnimation = null;
                    BarButtons.activateAnimation = null;

                    animValue.setText(ResourceIds.getStringResId("anim_on"));
                    SettingsStore.setAnimation(activity, 0);
                    break;

                // Globe off stores 0 and on stores 1, the reverse of the animation encoding, where
                // 0 means on.
                case globeOffId:
                    globeValue.setText(ResourceIds.getStringResId("anim_off"));
                    SettingsStore.setGlobeFix(activity, 0);
                    break;

                case globeOnId:
                    globeValue.setText(ResourceIds.getStringResId("anim_on"));
                    SettingsStore.setGlobeFix(activity, 1);
                    break;

                // Turning textures off only stores the mode. The two enabled modes also call
                // TextureDownloader, after the new mode is stored.
                case texturesOffId:
                    textureValue.setText(ResourceIds.getStringResId("textures_off"));
                    SettingsStore.setLoadingTexture(activity, 0);

                    break;
                case texturesWifiId:
                    textureValue.setText(ResourceIds.getStringResId("textures_wifi"));
                    SettingsStore.setLoadingTexture(activity, 1);
                    TextureDownloader.setLoadingCounterToLimit(WeatherApp.activity());
                    TextureDownloader.checkTextures(WeatherApp.activity());
                    break;
                case texturesRequestId:
                    textureValue.setText(ResourceIds.getStringResId("textures_request"));
                    SettingsStore.setLoadingTexture(activity, 2);
                    TextureDownloader.setLoadingCounterToLimit(WeatherApp.activity());
                    TextureDownloader.checkTextures(WeatherApp.activity());
                    break;
            }
        }

        /**
         * Builds the label for an icon pack id from the icons_pack string, a space and the pack
         * number; for example, icons2Id gives that string followed by " 2". Any other id returns
         * an empty string, as does any exception while reading resources, including a
         * NullPointerException when WeatherApp.activity() returns null.
         */
        String getIconsPackName(int id) {

            String s = "";
                try {
                    Resources res = WeatherApp.activity().getResources();

                    switch (id) {
                        case icons3Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 3";
                            break;
                        case icons1Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 1";
                            break;
                        case icons2Id:
                            s += res.getString(ResourceIds.getStringResId("icons_pack")) + " 2";
                            break;
                    }
                } catch (Exception e) {}
                return s;
            }

        /**
         * Fills the context menu for the row whose view id is given and returns the position of
         * the option marked as current, or -1 when the id matches no row. Each branch highlights
         * the row's value label and adds the options in the order of their stored values, so the
         * stored value doubles as the list position. It then fetches that item and applies the
         * selection with its label. For each row both a generated R id and an id looked up by name
         * are accepted.
         */
        public int fillOptions(ScreenSettingsContext screenContext, RootActivity activity, int id) {

            int index = -1;

            Resources res = activity.getResources();

            hideValueViews(activity);

            // The background row opens an image picker instead of a menu and returns 0 without
            // adding any items; highlightView gets false here and true in every other branch.
            if(id == ResourceIds.getIdResId("item_layer_background")) {
                highlightView(backgroundValue, false);
				ada.Addons.ImagePicker.pickImage(WeatherApp.activity());
                return 0;
            }

                if (id == R.id.item_layer_0 || id == ResourceIds.getIdResId("item_layer_texture")) {

                    highlightView(textureValue, true);

                    screenContext.addItem(0, texturesOffId, 0, ResourceIds.getStringResId("textures_off"));
                    screenContext.addItem(0, texturesWifiId, 0, ResourceIds.getStringResId("textures_wifi"));
                    screenContext.addItem(0, texturesRequestId, 0, ResourceIds.getStringResId("textures_request"));

                    index = SettingsStore.getLoadingTexture(activity);

                    // If the stored value is outside 0 to 2, none of the applySelection calls
                    // below runs.
                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_off")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_wifi")));
                    if (index == 2)
                        applySelection(item, res.getString(ResourceIds.getStringResId("textures_request")));

                }

                else if (id == R.id.item_layer_3 || id == ResourceIds.getIdResId("item_layer_globefix")) {
                highlightView(globeValue, true);

                screenContext.addItem(0, globeOffId, 0, ResourceIds.getStringResId("anim_off"));
                screenContext.addItem(0, globeOnId, 0, ResourceIds.getStringResId("anim_on"));

                // Globe options are added off then on, matching stored values 0 and 1.
                index = SettingsStore.getGlobeFix(activity);

                ListItem item = screenContext.getItem(index);

                if (index == 0)
                    applySelection(item, res.getString(ResourceIds.getStringResId("anim_off")));
                if (index == 1)
                    applySelection(item, res.getString(ResourceIds.getStringResId("anim_on")));

            }

            else if (id == R.id.item_layer_5 || id == ResourceIds.getIdResId("item_layer_animation")) {
                    highlightView(animValue, true);

                    screenContext.addItem(0, animOnId, 0, ResourceIds.getStringResId("anim_on"));
                    screenContext.addItem(0, animOffId, 0, ResourceIds.getStringResId("anim_off"));

                    // Animation options are added on then off, matching stored 0 for on and 1 for
                    // off.
                    index = SettingsStore.getAnimation(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("anim_on")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("anim_off")));


                }

            else if (id == R.id.item_layer_1 || id == ResourceIds.getIdResId("item_layer_quality")) {
                    highlightView(qualityValue, true);

                    screenContext.addItem(0, qualityLowId, 0, ResourceIds.getStringResId("settings_quality_low"));
                    screenContext.addItem(0, qualityMedId, 0, ResourceIds.getStringResId("settings_quality_med"));
                    screenContext.addItem(0, qualityHighId, 0, ResourceIds.getStringResId("settings_quality_hi"));

                    index = SettingsStore.getQuality(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_low")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_med")));
                    if (index == 2)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_quality_hi")));

                }

            else if (id == R.id.item_layer_2 || id == ResourceIds.getIdResId("item_layer_atmosphere")) {
                    highlightView(atmosphereValue, true);

                    screenContext.addItem(0, atmosphereOnId, 0, ResourceIds.getStringResId("settings_atmosphere_on"));
                    screenContext.addItem(0, atmosphereOffId, 0, ResourceIds.getStringResId("settings_atmosphere_off"));

                    index = SettingsStore.getAtmosphere(activity);

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_atmosphere_on")));
                    if (index == 1)
                        applySelection(item, res.getString(ResourceIds.getStringResId("settings_atmosphere_off")));

                }

            else if (id == R.id.item_layer_4 || id == ResourceIds.getIdResId("item_layer_icons")) {

                    highlightView(iconsValue, true);

                    // Each preview is a one-element array of drawable ids, passed to addItem along
                    // with the label.
                    int[] image3 = {ResourceIds.getDrawableResId("pack3")};
                    int[] image1 = {ResourceIds.getDrawableResId("pack1")};
                    int[] image2 = {ResourceIds.getDrawableResId("pack2")};

                    // Packs are added as 1, 2, 3, so each position equals the stored value even
                    // though the ids run 221, 222, 220.
                    screenContext.addItem(0, icons1Id, 0, getIconsPackName(icons1Id), image1);
                    screenContext.addItem(0, icons2Id, 0, getIconsPackName(icons2Id), image2);
                    screenContext.addItem(0, icons3Id, 0, getIconsPackName(icons3Id), image3);

                    index = SettingsStore.getIcons(activity);
                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, getIconsPackName(icons1Id));

                    if (index == 1)
                        applySelection(item, getIconsPackName(icons2Id));

                    if (index == 2)
                        applySelection(item, getIconsPackName(icons3Id));
                }

                else if(id == R.id.item_layer_6 || id == ResourceIds.getIdResId("item_layer_alpha")) {

                    highlightView(alphaValue, true);

                    screenContext.addItem(0, alpha25Id, 0, "25%");
                    screenContext.addItem(0, alpha50Id, 0, "50%");
                    screenContext.addItem(0, alpha75Id, 0, "75%");
                    screenContext.addItem(0, alpha100Id, 0, "100%");

                    // The stored percentage is turned into a position: 25 gives 0, 50 gives 1, 75
                    // gives 2 and 100 gives 3.
                    int p = SettingsStore.getLayerAlpha(activity);

                    // unknown values fall back to the 75% entry
                    index = 2;
                    if(p == 25)index = 0;
                    else if(p == 50)index = 1;
                    else if(p == 75)index = 2;
                    else if(p == 100)index = 3;

                    ListItem item = screenContext.getItem(index);

                    if (index == 0)
                        applySelection(item, "25%");
                    if (index == 1)
                        applySelection(item, "50%");
                    if (index == 2)
                        applySelection(item, "75%");
                    if (index == 3)
                        applySelection(item, "100%");

                }
            // The index stays -1 only when no branch matched; the background branch has already
            // returned 0.
            return index;
            }
    }
}
