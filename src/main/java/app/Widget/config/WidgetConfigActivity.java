/*
 * Runs the home-screen widget setup screen. It reads the widget id, the city index and the
 * background opacity from the launching intent, shows the wallpaper behind a preview whose opacity
 * follows a seek bar, and lets the user switch between saved cities. Subclasses draw the preview
 * and perform the real widget update through the abstract methods. Fields and helpers are static
 * and go through the static activity field, so they act on the most recently created instance. The
 * static state value gates the collapse/expand animation chain, the buttons, and loadWidget, which
 * writes the widget only while city info is shown.
 */
package app.Widget.config;

import ada.Addons.AdManager2;
import ada.Addons.FontLoader;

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
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.RunActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SavedCities;
import app.city.WeatherData;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.ArrayList;

public abstract class WidgetConfigActivity extends Activity {

    /**
     * 0 means no city could be shown, 1 means city info is open, 2 means the city list is open, 3
     * means animating from info to list, and 4 means animating from list back to info. While it is
     * 3 or 4, toggles and buttons are ignored.
     */
    static int state = 0;

    /**
     * Set in onCreate and read by every static method and listener to find views.
     */
    public static Activity activity;

    /**
     * Position in the saved city list of the city the widget shows; populateCities resets it to 0
     * when it is past the end of the list.
     */
    public static int widgetIndex = 0;
    static Intent resultIntent;
    static int widgetId;

    /**
     * These heights are measured in animateToggle just before the blocks collapse, and they later
     * serve as the targets for expanding them again.
     */
    static int infoUpHeight = 0;   // Высота верхней панели карточки погоды
    static int infoHeight = 0;   // Высота блока информации
    static int imageHeight = 0;   // Высота блока рисунка

    /**
     * Background opacity from 0 to 255; the seek bar edits it and it is passed to updateAppWidget.
     */
    public static int alpha = 128;


    @Override
    protected void onActivityResult(int req, int res, Intent i) {
        // Billing results go to the ad/billing helper; nothing else is handled here.
        if (AdManager2.handleBillingResult(req, res, i)) return;
    }


    /**
     * Initial creation of the configuration activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        DataUpdateService.startUpdates();

        // The field is static and keeps its value from an earlier setup, so it is reset before the
        // intent extra (default 128) is read.
        alpha = 128;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
            widgetIndex = extras.getInt("EXTRA_APPWIDGET_INDEX", 0);
            alpha = extras.getInt("EXTRA_APPWIDGET_TR", 128);

        }

        // Without a valid widget id there is nothing to configure.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The cancel result is set first, so that leaving the screen any way other than a
        // successful loadWidget reports RESULT_CANCELED with this widget id to the host.
        setResult(RESULT_CANCELED, resultIntent);

        setContentView(ResourceIds.getLayoutResId(this, "app_widget_config"));

        // On API 21 and up, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and
        // navigation bar colours to take effect; the status bar becomes transparent over the
        // wallpaper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);

        }

        InfoLib.startWidget(this);

    }


    /**
     * Builds the screen: it adds the root layout, applies the wallpaper and background opacity,
     * wires the buttons, fills the city info and list, and then asks the subclass to refresh and
     * load the preview image. It relies on the static activity being a WidgetConfigActivity.
     */
    public static void setupViews(Context context) {

        RunActivity.onStart(activity);

        // Подготовим фон
        RelativeLayout rll = activity.findViewById(ResourceIds.getIdResId(activity, "container"));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RelativeLayout my_layout = (RelativeLayout) inflater.inflate(ResourceIds.getLayoutResId(activity, "app_widget_config_root"), rll, false);
        rll.addView(my_layout);

        // If the wallpaper cannot be read, including when it runs out of memory, the error is
        // dropped and the screen stays without that background.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();


            RelativeLayout h_uz = activity.findViewById(ResourceIds.getIdResId(activity, "widget_settings_root"));
            h_uz.setBackground(wallpaperDrawable); // Фоновая картинка

        } catch (OutOfMemoryError | Exception wallpaperManagerException) {
        }

        // Установим прозрачность фона
        WidgetConfigActivity showBackground = (WidgetConfigActivity) activity;
        ImageView imImg = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_image_fon"));
        showBackground.loadBackground(imImg);
        // Maps 0–255 onto the view's 0.0–1.0 alpha; for example, 128 / 255f ≈ 0.502.
        imImg.setAlpha(alpha / 255f);

        // Значение прозрачности
        SeekBar alphaBar = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_fon_seek"));
        alphaBar.setProgress(alpha);

        // изменим цвет подложки
        alphaBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                Color.parseColor("#2C5583"), PorterDuff.Mode.MULTIPLY));


        // Each move updates the static alpha at once, so the value passed to updateAppWidget is
        // whatever the bar last showed.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alpha = progress;
                ImageView imImg = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_image_fon"));
                imImg.setAlpha(alpha / 255f);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // The lock view covers the app area when the app is blocked, or when the "version" flag is
        // available and InfoLib.isVersion is false.
        if ((! InfoLib.isVersion(activity) && WeatherUtils.isFlagAvailable("version", activity)) || WeatherApp.isBlocked(activity)) {
            // Версия недоступна
            WeatherApp.showLockView(activity, ResourceIds.getIdResId(activity, "wdg_app"), null, false);
        }

        ImageView buttonOpen = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_header"));
        if (buttonOpen != null) {
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainApp(activity);
                }
            });
        }

        buttonOpen = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_button_app"));
        if (buttonOpen != null) {
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainApp(activity);
                }
            });
        }

        Button b = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_select_city"));
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainApp(activity);
                }
            });
        }

        buttonOpen = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_button_alarms"));
        if (buttonOpen != null) {
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlarms(activity);
                }
            });
        }

        b = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_button_apply"));
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager2.checkVersionAndPrompt(activity);
                }
            });
        }

        // Заполним город
        showBackground.populateCities();
        showBackground.refreshWidget();


        // Tapping the city block switches between city info and the city list through
        // animateToggle.
        RelativeLayout rl = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_city_root"));
        if (rl != null) {
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToggle(activity);
                }
            });
        }


        ImageView rImage = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_image_info"));
        showBackground.loadImage(rImage, widgetIndex);

    }


    /**
     * true shrinks the list root from infoHeight to 0 and then expands the image (closing the
     * list). false grows it from 0 to infoHeight and then sets state 2. This step takes 200 ms,
     * twice as long as the other two.
     */
    static void animateList(boolean flag) {
        ValueAnimator myAni =
                ValueAnimator.ofInt(infoHeight, 0);

        if (! flag ) {
            myAni = ValueAnimator.ofInt(0, infoHeight);
        }

        myAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Any failure to find or resize the view only skips that frame.
                try {
                    RelativeLayout h_uz = activity.findViewById(ResourceIds.getIdResId(activity, "widget_listroot"));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) h_uz.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    h_uz.requestLayout();
                } catch (Exception x) {
                }
            }
        });

        myAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (flag) {
                    animateImage(! flag);
                } else {
                    // Список городов открыт
                    state = 2;
                }
            }
        });

        myAni.setDuration(200);
        myAni.start();
    }


    /**
     * true collapses the upper info block and then the image, leading on to opening the list.
     * false expands it back and, as the last step of closing the list, sets state 1.
     */
    static void animateInfo(boolean flag) {
        ValueAnimator myAni =
                ValueAnimator.ofInt(infoUpHeight, 0);

        if (! flag ) {
            // Надо увеличить блок
            myAni = ValueAnimator.ofInt(0, infoUpHeight);
        }

        myAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    RelativeLayout h_uz = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_info_up"));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) h_uz.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    h_uz.requestLayout();
                } catch (Exception x) {
                }
            }
        });

        myAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (flag) {
                    animateImage(flag);
                } else {
                    // Информация о городе открыта
                    state = 1;
                }
            }
        });

        myAni.setDuration(100);
        myAni.start();
    }


    /**
     * This is the middle link of both chains: after collapsing it opens the list, and after
     * expanding it reopens the info block. For example, a toggle from state 1 runs info→0, then
     * image→0, then list 0→infoHeight, for 400 ms in total.
     */
    static void animateImage(boolean flag) {
        ValueAnimator myAni =
                ValueAnimator.ofInt(imageHeight, 0);

        if (! flag ) {
            // Надо увеличить блок
            myAni = ValueAnimator.ofInt(0, imageHeight);
        }

        myAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    RelativeLayout h_uz = activity.findViewById(ResourceIds.getIdResId(activity, "wdg_image"));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) h_uz.getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    h_uz.requestLayout();
                } catch (Exception x) {
                }
            }
        });

        myAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (flag) {
                    animateList(! flag);
                } else {
                    animateInfo(flag);
                }

            }
        });

        myAni.setDuration(100);
        myAni.start();
    }


    /**
     * Only states 1 and 2 start an animation; state 0 has no city to toggle, and states 3 and 4
     * are already running.
     */
    static void animateToggle(Activity activity) {
        try {
            if (state == 3 || state == 4) return;

            if (state == 1) {

                state = 3; // Идет анимация
                // Спрячем верхний блок

                // Высота верхней информации
                RelativeLayout h_uz = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_info_up"));
                // The current heights are captured while the blocks are still visible, because the
                // collapse needs them as start values and the later expand needs them as targets.
                infoUpHeight = h_uz.getHeight();

                // Высота рисунка
                h_uz = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_image"));
                imageHeight = h_uz.getHeight();

                // Высота блока информации
                h_uz = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_info"));
                infoHeight = h_uz.getHeight();

                // Высота списка городов
                ListView lv = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "widget_listview"));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
                // The list gets the info block's height, so it fills the list root once that root
                // has grown to infoHeight.
                lp.height = infoHeight;

                animateInfo( true );

                return;
            }

            if (state == 2) {
                // Открыт список. Закрываем
                state = 4;
                animateList( true );
                return;
            }

        } catch (Exception x) {
        }
    }

    static void openAlarms(Activity activity) {
        try {
            if (state == 3 || state == 4) return;

            // If no app handles the show-alarms intent, the exception is swallowed and nothing
            // happens.
            Intent i = new Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS);
            activity.startActivity(i);

        } catch (Exception x) {
        }
    }


    /**
     * Opens the main app in a new task and closes the setup screen, which leaves the
     * RESULT_CANCELED set in onCreate.
     */
    static void openMainApp(Activity activity) {
        try {
            if (state == 3 || state == 4) return;

            Intent notificationIntent = new Intent(activity, RootActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            activity.startActivity(notificationIntent);
            activity.finish();

        } catch (Exception x) {
        }
    }


    /**
     * The screen finishes whenever it is paused. The one exception is when the "version" flag is
     * available and InfoLib.isVersion returns false; then it stays open.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (WeatherUtils.isFlagAvailable("version", activity)) {
            if (! InfoLib.isVersion(activity)) {
                return;
            }
        }

        finish();
    }


    public abstract void refreshWidget();


    // Изображение
    public abstract Bitmap getBitmap();

    // Заполним рисунки
    public abstract void loadImage( ImageView rImage, int widgetIndex);

    // Фоновый рисунок
    public abstract void loadBackground( ImageView imImg );



    /**
     * Commits the choice only in state 1. It reloads the saved list, resolves the selected entry's
     * city id ("location" for the detected-location entry), loads its weather data and hands
     * everything to the subclass. On success it returns RESULT_OK; an empty list, a null entry or
     * missing data finishes the screen with the cancel result.
     */
    public void loadWidget() {
        try {
            if (state == 3 || state == 4) {
                return;
            }

            if (state == 1) {

                ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(this);
                if (list == null || list.size() == 0) {
                    finish();
                    return;
                }

                SavedCities.CityEntry item = list.get(widgetIndex);

                if (item == null) {
                    finish();
                    return;
                }


                String cityId = item.getCityId();
                if (item.isLocation()) {
                    cityId = "location";
                }

                WeatherData data = SavedCities.loadCity(cityId, this);

                if (data == null) {
                    finish();
                    return;
                }

                updateAppWidget(this, AppWidgetManager.getInstance(this), widgetId, cityId, alpha, data);

                setResult(RESULT_OK, resultIntent);

                finish();
                return;
            }

        } catch (Exception t) {
        }
    }


    // В этом методе в дочернем классе заполним изображение
    public  abstract void updateAppWidget(Context context,
                                 AppWidgetManager appWidgetManager,
                                 int widgetId , String cityId, int alpha, WeatherData cityWeatherData);


    // Заполним список городов
    void populateCities() {
        try {
            RelativeLayout rll = findViewById(ResourceIds.getIdResId(this, "wdg_up"));
            RelativeLayout rl = findViewById(ResourceIds.getIdResId(this, "wdg_city"));
            RelativeLayout r2 = findViewById(ResourceIds.getIdResId(this, "wdg_info"));

            // When the list or the selected city's data is missing, the city and info blocks are
            // hidden and state 0 blocks the toggle, the animations and loadWidget.
            ArrayList<SavedCities.CityEntry> list = SavedCities.loadCityList(activity);

            if (list == null || list.size() == 0) {
                // Ошибка чтения списка городов
                state = 0;
                r2.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                return;
            }

            if (widgetIndex >= list.size()) widgetIndex = 0;

            SavedCities.CityEntry item = list.get(widgetIndex);
            String cityId = item.getCityId();

            if (item.isLocation()) {
                cityId = "location";
            }

            WeatherData data = SavedCities.loadCity(cityId, activity);

            if (data == null) {
                state = 0;
                r2.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                return;
            }

            // A city is now shown, so the select-city button is no longer needed.
            state = 1;

            Button b = findViewById(ResourceIds.getIdResId(this, "wdg_select_city"));
            b.setVisibility(View.GONE);

            // Отобразим информацию по погоде
            showCityInfo(item, activity);

            TextView ttl = findViewById(ResourceIds.getIdResId(this, "wdg_fon_title"));
            // A colon is appended to whatever text the title currently has.
            ttl.setText(ttl.getText().toString() + ":");


            // Читаем список мест
            ArrayList<CityItem> mItems = new ArrayList<>();
            ListView lv = activity.findViewById(ResourceIds.getIdResId(this, "widget_listview"));
            lv.setAdapter(null);

            // Entries whose data fails to load are left out of the list, so adapter positions can
            // differ from saved-list indexes; mIndexes maps them back. For example, saved [A, B
            // without data, C] gives rows [A, C] and mIndexes [0, 2], so tapping row 1 selects
            // index 2.
            final ArrayList<Integer> mIndexes = new ArrayList<>();
            int entryIndex = -1;
            for (SavedCities.CityEntry entry : list) {
                entryIndex++;
                CityItem cityItem;
                cityId = entry.getCityId();
                if (entry.isLocation()) {
                    cityId = "location";
                }
                data = SavedCities.loadCity(cityId, activity);
                if (data != null) {
                    cityItem = new CityItem();
                    cityItem.setName(data.getDisplayName(activity));
                    cityItem.setRegion(data.getCountryLoc());
                    cityItem.setCode(data.getCityId());
                    cityItem.setCountryCode(data.getCountry());
                    cityItem.setLocation(Boolean.valueOf(entry.isLocation()));

                    mItems.add(cityItem);
                    mIndexes.add(entryIndex);
                }
            }


            lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            // A tap makes the chosen city current: it refreshes the info block, stores widgetIndex
            // for loadWidget, redraws the preview and background, and then animates the list
            // closed.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    try {
                        int index = mIndexes.get(position);
                        SavedCities.CityEntry item = SavedCities.loadCityList(activity).get(index);

                        String cityId = item.getCityId();
                        if (item.isLocation()) {
                            cityId = "location";
                        }

                        SavedCities.loadCity(cityId, activity);

                        showCityInfo(item, activity);

                        widgetIndex = index;
                        updateImage(activity);

                        // Фоновый рисунок
                        ImageView imImg = WidgetConfigActivity.this.findViewById(ResourceIds.getIdResId(activity, "wdg_image_fon"));
                        loadBackground(imImg);

                        animateList( true );
                    } catch (Throwable aT) {
                    }
                }
            });


            lv.setAdapter(new CityListAdapter(this, mItems));

        } catch (Exception ex) {
        }
    }


    // Обновим изображение на экране
    static void updateImage(Activity activity) {
        // Подготовим рисунки
        ImageView rImage = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_image_info"));

        // Рисуем содержимое на холсте
        rImage.setImageBitmap(((WidgetConfigActivity) activity).getBitmap());
    }



    // Отобразим информацию по выбранному городу
    static void showCityInfo(SavedCities.CityEntry item, Activity activity) {
        // All fields are cleared first, so a city whose data fails to load leaves the block empty
        // instead of showing the previous city.
        try {
            ImageView flag = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_icon"));
            flag.setImageDrawable(null);
            TextView tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_name"));
            tn.setText("");
            tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_name_loc"));
            tn.setText("");
            tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_region"));
            tn.setText("");

            String cityId = item.getCityId();
            if (item.isLocation()) {
                cityId = "location";
            }

            WeatherData data = SavedCities.loadCity(cityId, activity);

            if (data == null) {
                return;
            }

            tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_name"));
            tn.setText(data.getDisplayName(activity));
            tn.setTypeface(FontLoader.getMediumFont(WidgetConfigActivity.activity));
            ScreenScale.centerTextPadding(tn);

            tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_region"));
            tn.setText(data.getCountryLoc());
            tn.setTypeface(FontLoader.getRegularFont(WidgetConfigActivity.activity));
            ScreenScale.centerTextPadding(tn);

            Drawable rImage = WeatherUtils.loadFlagImage(data.getCountry(), false, activity);
            flag.setImageDrawable(rImage);

            // The location marker is filled in only for the detected-location entry; for other
            // cities it stays empty after the clearing above.
            if (item.isLocation()) {
                tn = activity.findViewById(ResourceIds.getIdResId(WidgetConfigActivity.activity, "wdg_city_name_loc"));
                tn.setTypeface(FontLoader.loadFont(activity));
                tn.setText(FontLoader.flagToString(true));
            }


        } catch (Exception ex) {
        }
    }

}
