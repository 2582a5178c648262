/*
 * Drives the first-launch layer placed over the main screen: it inflates one of three run-root
 * layouts, plays an intro, asks for location, picks a start screen and then fades the layer and
 * the splash away. The timer entry points scheduleVersionStep and scheduleStep hop to the UI
 * thread; scheduleVersionStep picks IntroPage2 when the "version" flag is set, otherwise
 * IntroPage1 when "version2" is set, otherwise SlideAnimations. Every variant ends the same way: a
 * location lookup saves the nearest city and picks SCREEN_HOME or SCREEN_CITIES, the screen is
 * shown on the main thread, and removeLayer waits for the GL renderer before fading run_root out,
 * after which removeSplash fades the splash and reveals the carousel. State is shared through
 * static fields: screen size, looked-up views, the consent web view and the pending screen. The
 * show methods must therefore run before the animations and handlers that read those fields.
 */
package app;

import ada.Addons.AddonsInitializer;
import ada.Addons.AdManager2;
import ada.Addons.DialogHelper;
import ada.Addons.FontLoader;
import ada.Addons.PermissionHelper;
import ada.Addons.TextureDownloader;
import ada.Info.InfoLib;
import app.carousel.CarouselView;
import ada.log.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Screens.Items.BarButtons;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Widget.config.WidgetConfigActivity;
import app.city.CitySearch;
import app.city.LocationSettings;
import app.city.RequestHeaders;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.city.WeatherData;
import app.city.WeatherFormatter2;
import app.util.Clock;
import app.util.ScreenScale;
import app.util.WeatherUtils;
import app.view.AnimationHelper;
import app.view.GlRenderer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RunActivity
{
	/**
	 * Display size in pixels, captured by the show methods and showDefaultRun; the SlideAnimations
	 * steps use it as their start and end offsets, so it must be set before they run.
	 */
	static int screenWidth;
	static int screenHeight;
	public static volatile boolean isRunning = false;

	/**
	 * Returns whatever SettingsStore.isFirstRun reports for the current activity, and false when
	 * there is no activity; showNextScreen stops early when this is true.
	 */
	public static boolean isActive()
	{
		RootActivity activity = WeatherApp.activity();
		if (activity == null)
			return false;
		return SettingsStore.isFirstRun(activity);
	}

	/**
	 * Single-page intro for the "version2" layout: one button that asks for location and then
	 * leaves the run layer. Its views live in static fields filled by show, so every other method
	 * here expects show to have run first.
	 */
	public static class IntroPage1
	{
		static RelativeLayout    subtitleLayout, root;
		static TextView          title, subtitle, buttonText;
		static RelativeLayout    background;
		static ImageView         icon, buttonBg;

		/**
		 * Binds the page's views under r, fills texts and fonts, and wires the button only after a
		 * 300 ms animator finishes, so a tap during the entry moment does nothing. An exception or
		 * out-of-memory error leaves the page as far as it got.
		 */
		static void show(RelativeLayout r)
		{
			try
			{
				root = r;
				RootActivity activity = WeatherApp.activity();
		
				background = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_bg"));
		
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		
				// Refreshes the shared screen size, although this page itself lays out with dp
				// values.
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				String suffix = "_en";
				Resources res = activity.getResources();
		
				// Only a Russian default locale picks the "_ru" string set; any other language,
				// e.g. "de", uses "_en". The suffix is appended to each resource name below, so
				// both name variants must exist.
				String language = java.util.Locale.getDefault().getLanguage();
				if (language.equalsIgnoreCase("ru"))
				{
					suffix = "_ru";
				}
		
				Typeface face2 = FontLoader.getMediumFont(activity);
				Typeface boldFace = FontLoader.getBoldFont(activity);
				FontLoader.getRegularFont(activity);
		
				subtitleLayout = (RelativeLayout) root.findViewById(ResourceIds.getIdResId(activity, "new_text_1_2"));
				title = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_1"));
				subtitle = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_2"));
				buttonText = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_text_1"));
				buttonBg = (ImageView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_bg_1"));
		
				float density = ScreenScale.getScaledDensity(activity);
		
				icon = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_icon"));
				icon.setImageResource(ResourceIds.getDrawableResId(activity, "new_icon"));
		
				// The title string passes through WeatherFormatter2.quoteAppName before display,
				// unlike the other texts.
				title.setText(WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId("new_page_1_text_1" + suffix)), activity));
				subtitle.setText(res.getString(ResourceIds.getStringResId("new_page_1_text_2" + suffix)));
				buttonText.setText(res.getString(ResourceIds.getStringResId("new_page_1_button" + suffix)));
				buttonBg.setBackgroundResource(ResourceIds.getDrawableResId("new_btn_bg_blue"));
		
				ScreenScale.applyFontAndScale(title, face2, density);
				ScreenScale.applyFontAndScale(subtitle, face2, density);
				ScreenScale.applyFontAndScale(buttonText, boldFace, density);

				background.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
		
				RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) buttonBg.getLayoutParams();
				// The params object is changed in place and takes effect on the next layout pass,
				// which follows because the page is just being shown.
				textParams.height = ScreenScale.dpToPx(60f);
		
				// This animator has no update listener; it only serves as a 300 ms timer after
				// which the click listener is attached.
				final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		
				anim.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						buttonBg.setOnClickListener(new View.OnClickListener()
						{
							@Override public void onClick(View v)
							{
								searchAndOpen();
							}
						});
					}
				});
		
				anim.setDuration(300);
				anim.start();
		
				background.setAlpha(1f);
		
				// The splash starts fading now, in parallel with the page, so the intro appears as
				// the splash goes.
				removeSplash();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Hides run_root_btn and its background, then passes PermissionHelper.requestLocation two
		 * callbacks. The first checks providers and the last location, and the second turns
		 * tracking off and goes to the city list; both end in navigate. With a location it shows a
		 * progress dialog, looks up nearby cities, saves the first as selected, requests its
		 * weather and targets SCREEN_HOME; any other outcome turns tracking off and targets
		 * SCREEN_CITIES.
		 */
		public static void searchAndOpen()
		{
			try
			{
				RootActivity activity = WeatherApp.activity();

				TextView textView = (TextView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn"));
				ImageView bgView = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn_bg"));

				textView.setAlpha(0f);
				textView.requestLayout();

				bgView.setAlpha(0f);
				bgView.requestLayout();

				PermissionHelper.requestLocation(new Runnable()
				{
					@Override public void run()
					{
						// The activity is fetched again inside the callback; when there is none by
						// then, nothing happens.
						RootActivity activity = WeatherApp.activity();
						if (activity != null)
						{
							final ScreenNav.ScreenType type;

							// With no location provider enabled no lookup is attempted: tracking
							// is disabled and the city list is shown.
							if (LocationSettings.isAnyProviderEnabled(activity) == false)
							{
								SettingsStore.setTracking(WeatherApp.activity(), false);
								navigate(ScreenNav.ScreenType.SCREEN_CITIES);
							}
							else
							{
								try
								{
									Location location = LocationSettings.getLastLocation(activity);

									// No last known location means no lookup; tracking goes off
									// and the city list is chosen.
									if (location == null)
									{
										SettingsStore.setTracking(activity, false);
										type = ScreenNav.ScreenType.SCREEN_CITIES;
									}
									else
									{
										// The progress dialog is closed on the found and not-found
										// paths below and also in the catch.
										DialogHelper.showProgressSafe("", activity.getResources().getString(ResourceIds.getStringResId(activity, "key_wait_search")), activity);

										ArrayList<WeatherData> list = CitySearch.findNearbyCities(activity, location, false);

										if (list != null && list.size() > 0)
										{
											// Only the first result is kept; with three nearby
											// cities only list.get(0) is saved, flagged true.
											SavedCities.saveCity(list.get(0), true, activity);

											// Weather for the saved city is requested under the
											// "location" key with the app's timeouts before the
											// home screen is shown.
											CitySearch.updateCityWeather("location", activity, RequestHeaders.RequestSource.APP, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);

											type = ScreenNav.ScreenType.SCREEN_HOME;
										}
										else
										{
											SettingsStore.setTracking(activity, false);

											type = ScreenNav.ScreenType.SCREEN_CITIES;
										}

										DialogHelper.hideProgress();
									}

									// type is assigned on both branches above, so navigate always
									// receives a concrete screen here.
									navigate(type);
								}
								catch (Exception | OutOfMemoryError e)
								{
									DialogHelper.hideProgress();
									SettingsStore.setTracking(activity, false);
									navigate(ScreenNav.ScreenType.SCREEN_CITIES);
								}
							}
						}
					}
				}, new Runnable()
				{
					@Override public void run()
					{
						SettingsStore.setTracking(WeatherApp.activity(), false);

						navigate(ScreenNav.ScreenType.SCREEN_CITIES);
					}
				});
			}
			catch (Exception e)
			{}
		}
		
		/**
		 * Drops the button's listener so another tap cannot start a second navigation, then runs
		 * navigateDelayed on the main thread. It calls navigateDelayed directly when already on
		 * that thread and posts it otherwise, because the location callbacks may arrive on either.
		 */
		public static void navigate(ScreenNav.ScreenType type)
		{
			buttonBg.setOnClickListener(null);

			if (Looper.getMainLooper().equals(Looper.myLooper()))
			{
				navigateDelayed(type);
			}
			else
			{
				final ScreenNav.ScreenType type_ = type;

				Handler handler = new Handler(Looper.getMainLooper());

				handler.post(new Runnable()
				{
					@Override public void run()
					{
						navigateDelayed(type_);
					}
				});
			}
		}
		
		/**
		 * Shows the target screen beneath the run layer. After 100 ms it runs a 300 ms animator
		 * that only waits; when that ends, the layer is faded out and first-run value 1 is stored.
		 * A failure in showScreen is logged and the fade still happens.
		 */
		public static void navigateDelayed(ScreenNav.ScreenType type_)
		{
			try
			{
				WeatherApp.showScreen(type_, false);
			}
			catch (Exception e)
			{
				Logger.logError("e:" + e.getLocalizedMessage());
			}
		
			// new Handler() binds to the calling thread's looper, which is the main one because
			// navigate only calls this method there.
			new Handler().postDelayed(new Runnable()
			{
				@Override public void run()
				{
					try
					{
						final RootActivity activity = WeatherApp.activity();
		
						final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
						valueAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override public void onAnimationEnd(Animator animation)
							{
								removeLayer();
		
								SettingsStore.setFirstRun(activity, 1);
							}
						});
		
						valueAnimator.setDuration(300);
						valueAnimator.start();
					}
					catch (Exception | OutOfMemoryError e)
					{}
				}
			}, /*delayMillis*/ 100);
		}
		
		/**
		 * Fades run_root out over 300 ms and then detaches it from container. A background thread
		 * waits for GlRenderer.drawing, so the fade only starts once the renderer behind the layer
		 * is drawing, and then starts the animator on the UI thread.
		 */
		public static void removeLayer()
		{
			try
			{
				Clock.begin("remove_layer begin");

				final RootActivity activity = WeatherApp.activity();

				final View view = activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

				// Nothing to remove when run_root is not in the hierarchy, e.g. after an earlier
				// call already took it out.
				if (view == null)
					return;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("remove_layer end");
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

							container.removeView(view);
							container.requestLayout();

							BarInfo.setInfo(false);

							// removeSplash returns false only when no splash view is left; in that
							// case the carousel is marked dirty here instead of by removeSplash's
							// end callback.
							if (removeSplash() == false)
							{
								CarouselView.setDirty(true);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							view.setAlpha(((float) animation.getAnimatedValue()));

							view.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.setDuration(300);

				// The wait runs off the UI thread so its sleeps never block drawing; the animator
				// has to be started on the UI thread, hence runOnUiThread.
				Thread waitThread = new Thread(new Runnable()
				{
					@Override public void run()
					{
						int count = 0;

						// wait for the renderer to start drawing, at most about 1.5 s
						while (GlRenderer.drawing == false)
						{
							android.os.SystemClock.sleep(100);
							count++;
							// If drawing never turns true, the loop exits after its 16th sleep of
							// 100 ms and the fade starts anyway.
							if (count > 15)
							{
								break;
							}
						}

						try
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override public void run()
								{
									valueAnimator.start();

									Clock.mark("remove_layer start");
								}
							});
						}
						catch (Exception e)
						{}
					}
				});

				waitThread.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Removes the splash with the carousel fade-in enabled.
		 */
		public static boolean removeSplash()
		{
			return removeSplash(true);
		}
		
		/**
		 * Fades splash_bg from 1 to 0 over 300 ms; when bReadyTextures is true the carousel fades
		 * in by the same amount. Returns false only when no splash view is found, true otherwise.
		 */
		public static boolean removeSplash(final boolean bReadyTextures)
		{
			try
			{
				Clock.mark("Time begin remove splash");

				final RootActivity activity = WeatherApp.activity();

				final RelativeLayout splash = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "splash_bg"));

				if (splash == null)
					return false;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("Time end remove splash");

							// The splash lives in root_container, not in the container that holds
							// run_root, so it is looked up there.
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "root_container"));


							container.removeView(splash);
							container.requestLayout();

							BarInfo.setInfo(false);

							CarouselView.setDirty(true);

							// Leaves the carousel at full alpha once the splash is gone.
							if (bReadyTextures)
								CarouselView.setAlpha2(1f);

							// Before the app is initialized the texture check runs; afterwards the
							// root activity setup runs instead, so exactly one of the two follows
							// each splash removal.
							if (WeatherApp.isInitialized(activity) == false)
							{
								TextureDownloader.checkTextures(activity);
							}
							else
							{
								WeatherUtils.setupRootActivity(activity);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							float current = (float) animation.getAnimatedValue();

							// The carousel alpha mirrors the splash: at current 0.25 the splash is
							// at 0.25 and the carousel at 0.75.
							if (bReadyTextures == true)
								CarouselView.setAlpha2(1f - current);
							splash.setAlpha(current);
							splash.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.setDuration(300);
				valueAnimator.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}

			return true;
		}
	}



	/**
	 * Two-step intro for the "version" layout. Page one asks for location as IntroPage1 does; page
	 * two offers two purchase buttons, a restore row and a consent web page. The screen chosen on
	 * page one is kept in pendingScreen and is only shown when close or flushPendingScreen runs.
	 */
	public static class IntroPage2
	{
		static RelativeLayout    subtitleLayout, root;
		static TextView          title, subtitle, text3, text4, buttonText1, buttonText2, buttonText3;
		static RelativeLayout    background;
		static ImageView         icon,buttonBg1, buttonBg2, buttonBg3, exitButton;
		static WebView           webView;
		/**
		 * Set true once the consent web view has been created.
		 */
		public static boolean           consentShown;
		static RelativeLayout    restoreRoot;
		static ImageView         restoreImage;

		/**
		 * Screen picked by the location step and waiting for the page to close, SCREEN_NONE when
		 * nothing is pending; flushPendingScreen shows it and resets it.
		 */
		public static ScreenNav.ScreenType pendingScreen = ScreenNav.ScreenType.SCREEN_NONE;

		/**
		 * Runs close on the main thread, directly when already there and posted otherwise, because
		 * close switches screens and touches views.
		 */
		public static void closeSafely()
		{
			if (Looper.getMainLooper().equals(Looper.myLooper()))
			{
				close();
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						close();
					}
				});
			}
		}

		/**
		 * Ends the intro: stores first-run value 1, drops the web view reference, shows the
		 * pending screen and then calls AddonsInitializer.initOnResume.
		 */
		public static void close()
		{
			SettingsStore.setFirstRun(WeatherApp.activity(), 1);

			webView = null;

			flushPendingScreen();

			AddonsInitializer.initOnResume(WeatherApp.activity());
		}

		/**
		 * Does the same bookkeeping as close without showing the pending screen or starting
		 * add-ons, so the intro stays where it is.
		 */
		public static void clearWebView()
		{
			SettingsStore.setFirstRun(WeatherApp.activity(), 1);

			webView = null;
		}

		/**
		 * Builds both pages at once. Page-one views are visible, while page-two views (texts 3 and
		 * 4, buttons 2 and 3, exit, restore row) start at alpha 0 and are faded in later by
		 * hidePage. Only buttonBg1 gets a listener here; the others are wired by enableButtons.
		 */
		static void show(RelativeLayout r)
		{
			try
			{
				root = r;
				RootActivity activity = WeatherApp.activity();
		
				background = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_bg"));
		
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				String suffix = "_en";
				Resources res = activity.getResources();
		
				String language = java.util.Locale.getDefault().getLanguage();
				if (language.equalsIgnoreCase("ru"))
					suffix = "_ru";
		
				Typeface face2       = FontLoader.getMediumFont(activity);
				Typeface boldFace    = FontLoader.getBoldFont(activity);
				Typeface regularFace = FontLoader.getRegularFont(activity);
		
				subtitleLayout = (RelativeLayout) root.findViewById(ResourceIds.getIdResId(activity, "new_text_1_2"));
				title = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_1"));
				subtitle = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_2"));
				text3 = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_3"));
				text4 = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_text_4"));
				buttonText1 = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_text_1"));
				buttonBg1 = (ImageView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_bg_1"));
				buttonText2 = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_text_2"));
				buttonBg2 = (ImageView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_bg_2"));
				buttonText3 = (TextView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_text_3"));
				buttonBg3 = (ImageView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_bg_3"));
		
				restoreRoot = (RelativeLayout) root.findViewById(ResourceIds.getIdResId(activity, "restore_root"));
				restoreImage = (ImageView) restoreRoot.findViewById(ResourceIds.getIdResId(activity, "restore_image"));

				RelativeLayout.LayoutParams restoreImageLP = (RelativeLayout.LayoutParams) restoreImage.getLayoutParams();
				// The restore icon is forced to 14 dp wide.
				restoreImageLP.width = ScreenScale.dpToPx(14f);

				TextView restoreText = (TextView) restoreRoot.findViewById(ResourceIds.getIdResId(activity, "restore_text"));
				restoreText.setText(res.getString(ResourceIds.getStringResId("new_page_2_text_3" + suffix)));

		
				float density = ScreenScale.getScaledDensity(activity);

				ScreenScale.applyFontAndScale(restoreText, regularFace, density);


				exitButton = (ImageView) root.findViewById(ResourceIds.getIdResId(activity, "new_button_exit"));
				exitButton.setImageResource(ResourceIds.getDrawableResId(activity, "new_btn_exit"));
		
				icon = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_icon"));
				icon.setImageResource(ResourceIds.getDrawableResId(activity, "new_icon"));
		
				title.setText(WeatherFormatter2.quoteAppName(res.getString(ResourceIds.getStringResId("new_page_1_text_1" + suffix)), activity));
				subtitle.setText(res.getString(ResourceIds.getStringResId("new_page_1_text_2" + suffix)));
				text3.setText(res.getString(ResourceIds.getStringResId("new_page_2_text_1" + suffix)));
				text4.setText(res.getString(ResourceIds.getStringResId("new_page_2_text_2" + suffix)));
				buttonText1.setText(res.getString(ResourceIds.getStringResId("new_page_1_button" + suffix)));
				buttonBg1.setBackgroundResource(ResourceIds.getDrawableResId("new_btn_bg_blue"));
				buttonText2.setText(res.getString(ResourceIds.getStringResId("new_page_2_button_2" + suffix)));
				buttonBg2.setBackgroundResource(ResourceIds.getDrawableResId("new_btn_bg_blue"));
		
				String sButton3 = res.getString(ResourceIds.getStringResId("new_page_2_button_1" + suffix));
				// The third button shows its label and, on the next line, the SKU detail
				// AdManager2 returns for InfoLib.name6(), the same id that this button later
				// passes to startPurchase.
				sButton3 += AppConstants.lineSeparator + AdManager2.getSkuDetail(InfoLib.name6());
				buttonText3.setText(sButton3);
				buttonBg3.setBackgroundResource(ResourceIds.getDrawableResId("new_btn_bg_white"));
		
				ScreenScale.applyFontAndScale(title, face2, density);
				ScreenScale.applyFontAndScale(subtitle, face2, density);
				ScreenScale.applyFontAndScale(text3, face2, density);
				ScreenScale.applyFontAndScale(text4, face2, density);
				ScreenScale.applyFontAndScale(buttonText1, boldFace, density);
				ScreenScale.applyFontAndScale(buttonText2, boldFace, density);
				// Button 3 uses the regular face, while buttons 1 and 2 are bold.
				ScreenScale.applyFontAndScale(buttonText3, regularFace, density);

				background.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
		
				RelativeLayout.LayoutParams textParams1 = (RelativeLayout.LayoutParams) buttonBg1.getLayoutParams();
				textParams1.height = ScreenScale.dpToPx(60f);
		
				RelativeLayout.LayoutParams textParams2 = (RelativeLayout.LayoutParams) buttonBg2.getLayoutParams();
				textParams2.height = ScreenScale.dpToPx(60f);
		
				RelativeLayout.LayoutParams textParams3 = (RelativeLayout.LayoutParams) buttonBg3.getLayoutParams();
				textParams3.height = ScreenScale.dpToPx(60f);
		
				RelativeLayout.LayoutParams textParams4 = (RelativeLayout.LayoutParams) text4.getLayoutParams();
				// text4 gets the same fixed 60 dp height as the buttons.
				textParams4.height = ScreenScale.dpToPx(60f);
		
				RelativeLayout.LayoutParams paramsExit = (RelativeLayout.LayoutParams) exitButton.getLayoutParams();
				// The exit button is a 40 dp square, inset 15 dp from the right and 35 dp from the
				// top.
				paramsExit.width = paramsExit.height = ScreenScale.dpToPx(40f);
				paramsExit.rightMargin = ScreenScale.dpToPx(15f);
				paramsExit.topMargin = ScreenScale.dpToPx(35f);
		
				// Hidden by alpha rather than visibility, so these views keep their place in the
				// layout; they stay inert because enableButtons only attaches their listeners
				// after hidePage's fade-in ends.
				text3.setAlpha(0f);
				text4.setAlpha(0f);
				buttonBg2.setAlpha(0f);
				buttonBg3.setAlpha(0f);
				buttonText2.setAlpha(0f);
				buttonText3.setAlpha(0f);
				exitButton.setAlpha(0f);
				restoreRoot.setAlpha(0f);
		
				// The restore icon is made visible but transparent, so hidePage's fade decides
				// when it appears.
				restoreImage.setVisibility(View.VISIBLE);
				restoreImage.setAlpha(0f);
		
				final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		
				anim.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						buttonBg1.setOnClickListener(new View.OnClickListener()
						{
							@Override public void onClick(View v)
							{
								searchAndOpen();
							}
						});
					}
				});
		
				// The update listener is empty; as in IntroPage1, the animator is only a 300 ms
				// delay before the first button is wired.
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
					}
				});
		
				anim.setDuration(300);
				anim.start();
		
				background.setAlpha(1f);
		
				removeSplash();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Same location flow as IntroPage1.searchAndOpen, but every outcome goes to hidePage.
		 * hidePage either opens the screen at once or moves on to page two with the target saved.
		 */
		public static void searchAndOpen()
		{
			try
			{
				RootActivity activity = WeatherApp.activity();

				RelativeLayout bottomMenu = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_text"));

				TextView textView = (TextView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn"));
				ImageView bgView = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn_bg"));

				textView.setAlpha(0f);
				textView.requestLayout();

				bgView.setAlpha(0f);
				bgView.requestLayout();

				PermissionHelper.requestLocation(new Runnable()
				{
					@Override public void run()
					{
						RootActivity activity = WeatherApp.activity();
						if (activity != null)
						{
							final ScreenNav.ScreenType type;

							if (LocationSettings.isAnyProviderEnabled(activity) == false)
							{
								SettingsStore.setTracking(WeatherApp.activity(), false);
								hidePage(ScreenNav.ScreenType.SCREEN_CITIES);
							}
							else
							{
								try
								{
									Location location = LocationSettings.getLastLocation(activity);

									if (location == null)
									{
										SettingsStore.setTracking(activity, false);
										type = ScreenNav.ScreenType.SCREEN_CITIES;
									}
									else
									{
										DialogHelper.showProgressSafe("", activity.getResources().getString(ResourceIds.getStringResId(activity, "key_wait_search")), activity);

										ArrayList<WeatherData> list = CitySearch.findNearbyCities(activity, location, false);

										if (list != null && list.size() > 0)
										{
											SavedCities.saveCity(list.get(0), true, activity);

											CitySearch.updateCityWeather("location", activity, RequestHeaders.RequestSource.APP, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);

											type = ScreenNav.ScreenType.SCREEN_HOME;
										}
										else
										{
											SettingsStore.setTracking(activity, false);

											type = ScreenNav.ScreenType.SCREEN_CITIES;
										}

										DialogHelper.hideProgress();
									}

									// hidePage only records type and may not switch screens yet;
									// when page two is shown, the switch waits for close.
									hidePage(type);
								}
								catch (Exception | OutOfMemoryError e)
								{
									DialogHelper.hideProgress();
									SettingsStore.setTracking(activity, false);
									hidePage(ScreenNav.ScreenType.SCREEN_CITIES);
								}
							}
						}
					}
				}, new Runnable()
				{
					@Override public void run()
					{
						SettingsStore.setTracking(WeatherApp.activity(), false);

						hidePage(ScreenNav.ScreenType.SCREEN_CITIES);
					}
				});
			}
			catch (Exception e)
			{}
		}
		
		/**
		 * Removes the listeners from the exit button and buttons 2 and 3; the null checks let it
		 * run before show has filled the fields.
		 */
		public static void disableButtons()
		{
			try
			{
				if (exitButton != null)
					exitButton.setOnClickListener(null);
				if (buttonBg2 != null)
					buttonBg2.setOnClickListener(null);
				if (buttonBg3 != null)
					buttonBg3.setOnClickListener(null);
			}
			catch (Exception e1)
			{}
		}

		/**
		 * Clears the listeners first, then attaches fresh ones. Each handler calls disableButtons
		 * before acting, so a second tap on the exit button or buttons 2 and 3 does nothing while
		 * a purchase flow or the consent page opens.
		 */
		public static void enableButtons()
		{
			disableButtons();

			try
			{
				if (exitButton != null)
				{
					exitButton.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							disableButtons();
							// Exit does not leave the intro; it opens the consent page over it.
							showConsentWebView();
						}
					});
				}

				if (buttonBg2 != null)
				{
					buttonBg2.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							RootActivity activity = WeatherApp.activity();
							if (activity != null)
							{
								disableButtons();
								// Button 2 starts a purchase for InfoLib.name10() and button 3 for
								// InfoLib.name6(); both need a live activity.
								AdManager2.startPurchase(InfoLib.name10(), activity);
							}
						}
					});
				}

				if (buttonBg3 != null)
				{
					buttonBg3.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							RootActivity activity = WeatherApp.activity();
							if (activity != null)
							{
								disableButtons();
								AdManager2.startPurchase(InfoLib.name6(), activity);
							}
						}
					});
				}

				if (restoreRoot != null)
				{
					restoreRoot.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							RootActivity activity = WeatherApp.activity();
							if (activity != null)
							{
								disableButtons();
								// The restore row runs AdManager2.initBilling rather than a
								// purchase.
								AdManager2.initBilling(activity);
							}
						}
					});
				}
			}
			catch (Exception e1)
			{}
		}
		
		/**
		 * Creates a full-size white web view on root, loads the consent page for the locale and
		 * cross-fades page two into it over 300 ms. The animator runs from 0 to 2: page-two views
		 * take alpha max(0, 1 - v) and the web view max(0, v - 1). At v = 0.5 the page is at 0.5
		 * and the web view at 0; at v = 1.5 the page is at 0 and the web view at 0.5.
		 */
		public static void showConsentWebView()
		{
			final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f + 1f);

			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override public void onAnimationEnd(Animator animation)
				{
				}
			});

			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					try
					{
						Float fValue = ((float) animation.getAnimatedValue());

						float fValue1 = 1f - fValue;
						if (fValue1 < 0f)
							fValue1 = 0f;
						float fValue2 = fValue - 1f;
						if (fValue2 < 0f)
							fValue2 = 0f;

						text3.setAlpha(fValue1);
						text4.setAlpha(fValue1);
						buttonBg2.setAlpha(fValue1);
						buttonText2.setAlpha(fValue1);

						buttonBg3.setAlpha(fValue1);
						buttonText3.setAlpha(fValue1);

						exitButton.setAlpha(fValue1);

						webView.setAlpha(fValue2);
					}
					catch (Exception | OutOfMemoryError e)
					{}
				}
			});

			anim.setDuration(300);

			RootActivity activity = WeatherApp.activity();
			webView = new WebView(activity);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);

            webView.setBackgroundColor(0xFFFFFFFF);

            WebSettings settings = webView.getSettings();

            settings.setTextZoom(100);
            settings.setJavaScriptEnabled(true);
            settings.setAllowUniversalAccessFromFileURLs(true);

            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            // Scripts in the loaded page can call the methods JsInterface exposes through the
            // global object named AndroidInterface.
            webView.addJavascriptInterface(new JsInterface(activity), "AndroidInterface");

			String language = java.util.Locale.getDefault().getLanguage();
            // Any default language other than Russian gets the first asset.
            if (!language.equalsIgnoreCase("ru"))
			{
				webView.loadUrl("file:///android_asset/consentform2_premium.html");
			}
            else
			{
				webView.loadUrl("file:///android_asset/consentform2_premium_rus.html");
			}

			// The web view starts transparent so the animator controls when it appears.
			webView.setAlpha(0f);

			consentShown = true;

            // The view is attached and the animation started on the main thread; from another
            // thread both are posted together, so the fade never starts before the view is
            // attached.
            if (Looper.getMainLooper().equals(Looper.myLooper()))
            {
                root.addView(webView);
				anim.start();
            }
            else
            {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        root.addView(webView);
						anim.start();
                    }
                });
            }
		}
		
		/**
		 * Stores type as the pending screen. When InfoLib.isVersion is true, page two is skipped
		 * and the screen is shown at once. Otherwise the first button is disarmed and a 0-to-2
		 * animator fades page one out over the first half of its range and page two in over the
		 * second; enableButtons runs only when it ends.
		 */
		public static void hidePage(ScreenNav.ScreenType type)
		{
			pendingScreen = type;

			if (InfoLib.isVersion(WeatherApp.activity()))
			{
				flushPendingScreen();
				return;
			}

			// Stored as 0 while page two is up; close, or switchScreen when its fade ends, later
			// stores 1.
			SettingsStore.setFirstRun(WeatherApp.activity(), 0);

			buttonBg1.setOnClickListener(null);
		
			final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f + 1f);
		
			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override public void onAnimationEnd(Animator animation)
				{
					enableButtons();
				}
			});
		
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					try
					{
						Float fValue = ((float) animation.getAnimatedValue());

						// At v = 0.4, page one is at 0.6 and page two at 0; at v = 1.4, page one
						// is at 0 and page two at 0.4, so the two pages are never both partly
						// visible.
						float fValue1 = 1f - fValue;
						if (fValue1 < 0f)
							fValue1 = 0f;
						float fValue2 = fValue - 1f;
						if (fValue2 < 0f)
							fValue2 = 0f;

						buttonBg1.setAlpha(fValue1);
						buttonText1.setAlpha(fValue1);

						subtitleLayout.setAlpha(fValue1);

						text3.setAlpha(fValue2);
						text4.setAlpha(fValue2);

						buttonBg2.setAlpha(fValue2);
						buttonText2.setAlpha(fValue2);

						buttonBg3.setAlpha(fValue2);
						buttonText3.setAlpha(fValue2);

						exitButton.setAlpha(fValue2);

						restoreRoot.setAlpha(fValue2);
						restoreImage.setAlpha(fValue2);
					}
					catch (Exception | OutOfMemoryError e)
					{}
				}
			});
		
			anim.setDuration(300);
		
			// Started on the main thread, posting to it when needed, because the location
			// callbacks may call hidePage from elsewhere.
			if (Looper.getMainLooper().equals(Looper.myLooper()))
			{
				anim.start();
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());
		
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						anim.start();
					}
				});
			}
		}

		/**
		 * Shows pendingScreen and resets it to SCREEN_NONE on the main thread. When the work is
		 * posted, the field is read when the post runs, so a hidePage call in between changes
		 * which screen opens.
		 */
		public static void flushPendingScreen()
		{
			if (Looper.getMainLooper().equals(Looper.myLooper()))
			{
				switchScreen(pendingScreen);
				pendingScreen = ScreenNav.ScreenType.SCREEN_NONE;
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						switchScreen(pendingScreen);
						pendingScreen = ScreenNav.ScreenType.SCREEN_NONE;
					}
				});
			}
		}

		/**
		 * Works like IntroPage1.navigateDelayed: shows the screen, waits 100 ms plus a 300 ms
		 * animator, then removes the layer and stores first-run value 1. The empty update listener
		 * leaves the animator as a plain timer.
		 */
		public static void switchScreen(ScreenNav.ScreenType type)
		{
			try
			{
				WeatherApp.showScreen(type, false);
			}
			catch (Exception e)
			{
				Logger.logError("e:" + e.getLocalizedMessage());
			}
		
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final RootActivity activity = WeatherApp.activity();

						final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
						valueAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override public void onAnimationEnd(Animator animation)
							{
								removeLayer();

								SettingsStore.setFirstRun(activity, 1);
							}
						});

						valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
							}
						});

						valueAnimator.setDuration(300);
						valueAnimator.start();
					}
					catch (Exception | OutOfMemoryError e)
					{}
				}
			}, /*delayMillis*/ 100);
		}

		/**
		 * Same layer fade as IntroPage1.removeLayer, 300 ms long and started only after the
		 * renderer wait; showNextScreen calls it directly when the "version" flag is set and
		 * InfoLib.isVersion is true.
		 */
		public static void removeLayer()
		{
			try
			{
				Clock.begin("remove_layer begin");

				final RootActivity activity = WeatherApp.activity();

				final View view = activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

				// Returns at once when run_root is not in the hierarchy.
				if (view == null)
					return;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("remove_layer end");
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

							container.removeView(view);
							container.requestLayout();

							BarInfo.setInfo(false);

							if (removeSplash() == false)
							{
								CarouselView.setDirty(true);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							view.setAlpha(((float) animation.getAnimatedValue()));

							view.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.setDuration(300);

				Thread waitThread = new Thread(new Runnable()
				{
					@Override public void run()
					{
						int count = 0;

						// wait for the renderer to start drawing, at most about 1.5 s
						while (GlRenderer.drawing == false)
						{
							android.os.SystemClock.sleep(100);
							count++;
							// Gives up waiting after 16 sleeps of 100 ms.
							if (count > 15)
							{
								break;
							}
						}

						try
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override public void run()
								{
									valueAnimator.start();

									Clock.mark("remove_layer start");
								}
							});
						}
						catch (Exception e)
						{}
					}
				});

				waitThread.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}

		/**
		 * Removes the splash with the carousel fade-in enabled.
		 */
		public static boolean removeSplash()
		{
			return removeSplash(true);
		}

		/**
		 * Same 300 ms splash fade as IntroPage1.removeSplash, returning false only when splash_bg
		 * is not found.
		 */
		public static boolean removeSplash(final boolean bReadyTextures)
		{
			try
			{
				Clock.mark("Time begin remove splash");

				final RootActivity activity = WeatherApp.activity();

				final RelativeLayout splash = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "splash_bg"));

				if (splash == null)
					return false;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("Time end remove splash");

							// The splash is removed from root_container, followed by the same
							// carousel and initialization steps as in IntroPage1.
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "root_container"));


							container.removeView(splash);
							container.requestLayout();

							BarInfo.setInfo(false);

							CarouselView.setDirty(true);

							if (bReadyTextures)
								CarouselView.setAlpha2(1f);

							if (WeatherApp.isInitialized(activity) == false)
							{
								TextureDownloader.checkTextures(activity);
							}
							else
							{
								WeatherUtils.setupRootActivity(activity);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							float current = (float) animation.getAnimatedValue();

							if (bReadyTextures == true)
								CarouselView.setAlpha2(1f - current);
							splash.setAlpha(current);
							splash.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.setDuration(300);
				valueAnimator.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}

			return true;
		}
	}



	/**
	 * Animated intro for the default layout. The background fades in, the icon rises from below
	 * the screen and the text panel slides in from the right; when its button is tapped, the panel
	 * slides out to the left and the location flow starts. Each step starts the next one from its
	 * animator's end callback, so the order is fixed, and each step reads the screen size stored
	 * by showDefaultRun.
	 */
	public static class SlideAnimations
	{
		/**
		 * Maps an action code to work. 1111 runs the location search, and 1112 starts voice or
		 * location search on the city screen, but only when bLater is false. Any other code, or
		 * 1112 with bLater true, does nothing.
		 */
		public static void dispatch(final int iType, final boolean bLater)
		{
			switch (iType)
			{
				case 1111:
					searchAndOpen();
					break;
				case 1112:
					if (bLater == false)
					{
						ScreenCities.startVoiceOrLocation(bLater);
					}
					break;
			}
		}

		/**
		 * Forwards its arguments unchanged to dispatch.
		 */
		public static void dispatchNow(final int iType, final boolean bLater)
		{
			dispatch(iType, bLater);
		}

		/**
		 * Waits 500 ms, fades run_root_bg in over 500 ms and then calls shrinkIcon. Splash removal
		 * starts right away, so the splash and background fades overlap.
		 */
		static void fadeInBackground()
		{
			try
			{
				final RootActivity activity = WeatherApp.activity();
		
				final RelativeLayout background = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_bg"));
		
				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						shrinkIcon();
					}
				});
		
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							background.setAlpha(((float) animation.getAnimatedValue()));
							background.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.setDuration(500);
				valueAnimator.setStartDelay(500);
				valueAnimator.start();
		
				removeSplash();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Moves the icon from screenHeight pixels below its place up into place over 500 ms, then
		 * starts slideInText. The top margin is the offset and the bottom margin its negative, so
		 * the icon shifts without being resized.
		 */
		static void shrinkIcon()
		{
			try
			{
				final RootActivity activity = WeatherApp.activity();
		
				final ImageView icon = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_icon"));
		
				final ValueAnimator valueAnimator = ValueAnimator.ofInt(screenHeight, 0);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						slideInText();
					}
				});
		
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		
							int offset = (int) animation.getAnimatedValue();
		
							params.setMargins(0, offset, 0, -offset);
		
							icon.setLayoutParams(params);
		
							// Alpha grows as the icon rises: with screenHeight 2000 and offset 500
							// it is 1 - 500/2000 = 0.75, reaching 1 at offset 0.
							float alpha = 1f - ((float) offset / (float) screenHeight);
		
							icon.setAlpha(alpha);
							icon.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.setDuration(500);
				valueAnimator.start();
			}
			catch (Exception e)
			{
				Log.e("E:", e.getMessage());
			}
			catch (OutOfMemoryError e)
			{
				Log.e("E:", e.getMessage());
			}
		}
		
		/**
		 * After a 100 ms delay, slides run_root_text from screenWidth pixels to the right into
		 * place over 500 ms; only after it arrives does run_root_btn get a click listener.
		 */
		static void slideInText()
		{
			try
			{
				final RootActivity activity = WeatherApp.activity();
		
				final RelativeLayout text = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_text"));
		
				final TextView textView = (TextView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn"));
		
				final ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth, 0);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							textView.setOnClickListener(new View.OnClickListener()
							{
								@Override public void onClick(View v)
								{
									try
									{
										// The listener removes itself on the first tap, so the
										// slide-out and the search run only once.
										textView.setOnClickListener(null);
									}
									catch (Exception | OutOfMemoryError e)
									{}
		
									slideOutText();
								}
							});
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		
							// A left margin x with right margin -x shifts the panel by x without
							// resizing it; at x = screenWidth it sits just past the right edge.
							params.setMargins((int) animation.getAnimatedValue(), 0, -((int) animation.getAnimatedValue()), 0);
		
							text.setLayoutParams(params);
							text.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.setDuration(500);
				valueAnimator.setStartDelay(100);
				valueAnimator.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}

		/**
		 * Same location flow as IntroPage1.searchAndOpen, ending in this class's navigate;
		 * SCREEN_HOME is chosen only when a nearby city was found and saved.
		 */
		public static void searchAndOpen()
		{
			try
			{
				RootActivity activity = WeatherApp.activity();

				RelativeLayout bottomMenu = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_text"));

				TextView textView = (TextView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn"));
				ImageView bgView = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_btn_bg"));

				textView.setAlpha(0f);
				textView.requestLayout();

				bgView.setAlpha(0f);
				bgView.requestLayout();

				PermissionHelper.requestLocation(new Runnable()
				{
					@Override public void run()
					{
						RootActivity activity = WeatherApp.activity();
						if (activity != null)
						{
							final ScreenNav.ScreenType type;

							if (LocationSettings.isAnyProviderEnabled(activity) == false)
							{
								SettingsStore.setTracking(WeatherApp.activity(), false);
								navigate(ScreenNav.ScreenType.SCREEN_CITIES);
							}
							else
							{
								try
								{
									Location location = LocationSettings.getLastLocation(activity);

									if (location == null)
									{
										SettingsStore.setTracking(activity, false);
										type = ScreenNav.ScreenType.SCREEN_CITIES;
									}
									else
									{
										DialogHelper.showProgressSafe("", activity.getResources().getString(ResourceIds.getStringResId(activity, "key_wait_search")), activity);

										ArrayList<WeatherData> list = CitySearch.findNearbyCities(activity, location, false);

										if (list != null && list.size() > 0)
										{
											SavedCities.saveCity(list.get(0), true, activity);

											CitySearch.updateCityWeather("location", activity, RequestHeaders.RequestSource.APP, AppConstants.maxTimeoutMs, AppConstants.sessionTimeoutMs);

											type = ScreenNav.ScreenType.SCREEN_HOME;
										}
										else
										{
											SettingsStore.setTracking(activity, false);

											type = ScreenNav.ScreenType.SCREEN_CITIES;
										}

										DialogHelper.hideProgress();
									}

									navigate(type);
								}
								catch (Exception | OutOfMemoryError e)
								{
									DialogHelper.hideProgress();
									SettingsStore.setTracking(activity, false);
									navigate(ScreenNav.ScreenType.SCREEN_CITIES);
								}
							}
						}
					}
				}, new Runnable()
				{
					@Override public void run()
					{
						SettingsStore.setTracking(WeatherApp.activity(), false);

						navigate(ScreenNav.ScreenType.SCREEN_CITIES);
					}
				});
			}
			catch (Exception e)
			{}
		}

		/**
		 * Mirrors slideInText: the offset grows from 0 to screenWidth as a negative left margin,
		 * moving the panel off the left edge, and the end callback dispatches code 1111, the
		 * location search.
		 */
		static void slideOutText()
		{
			try
			{
				final RootActivity activity = WeatherApp.activity();
		
				final RelativeLayout text = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_text"));
		
				final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, screenWidth);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						dispatchNow(1111, false);
					}
				});
		
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		
							params.setMargins(-((int) animation.getAnimatedValue()), 0, (int) animation.getAnimatedValue(), 0);
		
							text.setLayoutParams(params);
							text.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.setDuration(500);
				valueAnimator.setStartDelay(100);
				valueAnimator.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Runs navigateDelayed on the main thread. Unlike the IntroPage versions there is no
		 * listener to clear, because the text button already removed its own.
		 */
		public static void navigate(ScreenNav.ScreenType type)
		{
			if (Looper.getMainLooper().equals(Looper.myLooper()))
			{
				navigateDelayed(type);
			}
			else
			{
				final ScreenNav.ScreenType type_ = type;
		
				Handler handler = new Handler(Looper.getMainLooper());
		
				handler.post(new Runnable()
				{
					@Override public void run()
					{
						navigateDelayed(type_);
					}
				});
			}
		}
		
		/**
		 * Shows the screen, then after 1000 ms fades the background and icon from 1 to 0 over 500
		 * ms. When that fade ends, the layer is removed and first-run value 1 is stored.
		 */
		public static void navigateDelayed(final ScreenNav.ScreenType type)
		{
			WeatherApp.showScreen(type, false);
		
			new Handler().postDelayed(new Runnable()
			{
				@Override public void run()
				{
					try
					{
						final RootActivity activity = WeatherApp.activity();
		
						final RelativeLayout background = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_bg"));
		
						final ImageView icon = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_icon"));
		
						final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
						valueAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override public void onAnimationEnd(Animator animation)
							{
								removeLayer();
		
								SettingsStore.setFirstRun(activity, 1);
							}
						});
		
						valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{
							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
								try
								{
									background.setAlpha(((float) animation.getAnimatedValue()));
									background.requestLayout();
		
									icon.setAlpha(((float) animation.getAnimatedValue()));
									icon.requestLayout();
								}
								catch (Exception | OutOfMemoryError e)
								{}
							}
						});
		
						valueAnimator.setDuration(500);
						valueAnimator.start();
					}
					catch (Exception | OutOfMemoryError e)
					{}
				}
			}, /*delayMillis*/ 1000);
		}
		
		/**
		 * Same as IntroPage1.removeLayer but with a 500 ms fade. showNextScreen calls it when
		 * neither "version" nor "version2" is set and the app is not yet initialized.
		 */
		public static void removeLayer()
		{
			try
			{
				Clock.begin("remove_layer begin");

				final RootActivity activity = WeatherApp.activity();

				final View view = activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

				if (view == null)
					return;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("remove_layer end");
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

							container.removeView(view);
							container.requestLayout();

							BarInfo.setInfo(false);

							if (removeSplash() == false)
							{
								CarouselView.setDirty(true);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							view.setAlpha(((float) animation.getAnimatedValue()));

							view.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});

				valueAnimator.setDuration(500);

				Thread waitThread = new Thread(new Runnable()
				{
					@Override public void run()
					{
						int count = 0;

						// wait for the renderer to start drawing, at most about 1.5 s
						while (GlRenderer.drawing == false)
						{
							android.os.SystemClock.sleep(100);
							count++;
							// Gives up waiting after 16 sleeps of 100 ms.
							if (count > 15)
							{
								break;
							}
						}

						try
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override public void run()
								{
									valueAnimator.start();

									Clock.mark("remove_layer start");
								}
							});
						}
						catch (Exception e)
						{}
					}
				});

				waitThread.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		}
		
		/**
		 * Removes the splash with the carousel fade-in enabled.
		 */
		public static boolean removeSplash()
		{
			return removeSplash(true);
		}
		
		/**
		 * Same splash fade as IntroPage1.removeSplash but over 500 ms, returning false only when
		 * splash_bg is not found.
		 */
		public static boolean removeSplash(final boolean bReadyTextures)
		{
			try
			{
				Clock.mark("Time begin remove splash");
		
				final RootActivity activity = WeatherApp.activity();
		
				final RelativeLayout splash = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "splash_bg"));
		
				if (splash == null)
					return false;
		
				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override public void onAnimationEnd(Animator animation)
					{
						try
						{
							Clock.mark("Time end remove splash");
		
							RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "root_container"));
		
		
							container.removeView(splash);
							container.requestLayout();
		
							BarInfo.setInfo(false);
		
							CarouselView.setDirty(true);
		
							if (bReadyTextures)
								CarouselView.setAlpha2(1f);
		
							if (WeatherApp.isInitialized(activity) == false)
							{
								TextureDownloader.checkTextures(activity);
							}
							else
							{
								WeatherUtils.setupRootActivity(activity);
							}
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						try
						{
							float current = (float) animation.getAnimatedValue();
		
							if (bReadyTextures == true)
								CarouselView.setAlpha2(1f - current);
							splash.setAlpha(current);
							splash.requestLayout();
						}
						catch (Exception | OutOfMemoryError e)
						{}
					}
				});
		
				valueAnimator.setDuration(500);
				valueAnimator.start();
			}
			catch (Exception | OutOfMemoryError e)
			{}
		
			return true;
		}
	}

	/**
	 * Prepares the run layer: marks the run screen as current and previous, adds the bottom button
	 * bar to container and makes sure a run_root layer exists. When none exists, it inflates the
	 * variant picked by the flags, checking "version2" before "version". showNextScreen and the
	 * three show methods call it before they touch run_root.
	 */
	public static void setupLayout(final RootActivity activity)
	{
		onStart(activity);

		// SubActivity.removeRootView is called only when the "version" flag is absent.
		if (!WeatherUtils.isFlagAvailable("version", activity))
		{
			SubActivity.removeRootView(true, activity);
		}

		AnimationHelper.init(activity);

		// While this state holds, showNextScreen does not treat the app as already being on a
		// regular screen.
		ScreenState.currentScreen = ScreenState.previousScreen = ScreenNav.ScreenType.SCREEN_RUN;

		RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));
		BarButtons bar;
		
		// The alternate bar_buttonsl layout is used only when isScreenOffNow and isLegacyDevice
		// are both true; every other case inflates bar_buttons.
		if(!WeatherUtils.isScreenOffNow(activity))
			bar = (BarButtons) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "bar_buttons"), container, false);
		else
			bar = (WeatherUtils.isLegacyDevice() ? (BarButtons) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "bar_buttonsl"), container, false)
					: (BarButtons) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "bar_buttons"), container, false));
				
		// The bar was inflated with container as parent for its layout params but not attached, so
		// it is added here explicitly.
		container.addView(bar);


		RelativeLayout rootRun = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		// An existing run_root is reused, so a second call does not stack another layer.
		if (rootRun == null)
		{
			if (WeatherUtils.isFlagAvailable("version2", activity))
			{
				rootRun = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "run_root_new2"), container, false);
			}
			else if (WeatherUtils.isFlagAvailable("version", activity))
			{
				rootRun = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "run_root_new"), container, false);
			}
			else
			{
				rootRun = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.getLayoutResId(activity, "run_root"), container, false);
			}
			container.addView(rootRun);
		}

		// Setting a click listener makes the layer clickable, so taps on it are consumed and do
		// not reach the screens beneath; the touch listener returns false so that normal click
		// handling still runs.
		rootRun.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		rootRun.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		RootActivityHelper.updateBottomMargins(activity, -1, true);
	}

	/**
	 * Lets Back navigate inside the consent web view. On key down it goes back one page and
	 * returns true while the view has history; otherwise it returns false so the caller handles
	 * the key.
	 */
	public static boolean onBackKey(final int keyCode, final KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					if (IntroPage2.webView != null && IntroPage2.webView.canGoBack())
					{
						IntroPage2.webView.goBack();

						return true;
					}

					break;
			}
		}

		return false;
	}

	/**
	 * Returns the stored code version, or 0 if reading it throws.
	 */
	public static int readCount(Context context)
	{
		try
		{
			return SettingsStore.getCodeVersion(context);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Calls showNextScreen on the UI thread about 50 ms later. The TimerTask runs on the Timer's
	 * own thread, which cannot touch views, hence runOnUiThread; if there is no activity by then,
	 * nothing happens.
	 */
	public static void scheduleStep()
	{
		Timer timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				RootActivity activity = WeatherApp.activity();
				if (activity == null)
				{
					return;
				}

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showNextScreen();
					}
				});
			}
		}, 50 /*mills*/);
	}

	/**
	 * Decides what follows startup when the run layer is not active. On an already set-up screen
	 * it only clears the root view (without the "version" flag) and returns. Otherwise it builds
	 * the run layer, opens the city list when the selected index is 0 and home otherwise, and then
	 * removes the layer or starts add-ons depending on the flags and initialization.
	 */
	public static void showNextScreen()
	{
		if (RunActivity.isActive())
			return;

		final RootActivity activity = WeatherApp.activity();
		if (activity == null)
		{
			return;
		}

		switch (ScreenState.currentScreen)
		{
			// The eleven screens listed here count as already set up; any other value, such as
			// SCREEN_RUN or SCREEN_NONE, falls through to the build below.
			case SCREEN_CITIES:
			case SCREEN_FORECAST:
			case SCREEN_SEARCH:
			case SCREEN_ALERTS_IN:
			case SCREEN_ALERTS_OUT:
			case SCREEN_HOME:
			case SCREEN_CITIES_FROM_SEARCH:
			case SCREEN_SETTINGS:
			case SCREEN_MAPS:
			case SCREEN_F_ON:
			case SCREEN_F_OFF:
				if (!WeatherUtils.isFlagAvailable("version", activity))
				{
					SubActivity.removeRootView(true, activity);
				}
				return;
			default:
				break;
		}

		setupLayout(activity);

		// Read before any screen is shown; 0 picks the city list below, any other index the home
		// screen.
		int iList = SavedCities.getSelectedIndex(activity);

		try
		{
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

			if (container != null)
			{
				// Background choice: fon_bg unless WeatherUtils.isDeviceIdle is true, then fon_bgl
				// on legacy devices and fon_bgp otherwise. The three show methods repeat the same
				// choice.
				if(!WeatherUtils.isDeviceIdle())
					container.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
				else
					container.setBackgroundResource((WeatherUtils.isLegacyDevice() ? ResourceIds.getDrawableResId(activity, "fon_bgl") : ResourceIds.getDrawableResId(activity, "fon_bgp")));
			}

			if (iList == 0)
			{
				WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_CITIES, false);
			}
			else
			{
				WeatherApp.showScreen(ScreenNav.ScreenType.SCREEN_HOME, false);
			}

			// With the "version" flag the layer is removed only when InfoLib.isVersion is true;
			// otherwise it stays and add-ons start.
			if (WeatherUtils.isFlagAvailable("version", activity))
			{
				if (InfoLib.isVersion(activity))
				{
					IntroPage2.removeLayer();
				}
				else
				{
					AddonsInitializer.initOnStart(activity);
				}
				return;
			}

			// Without that flag, an uninitialized app fades out the layer of its variant, while an
			// initialized one only starts add-ons.
			if (WeatherApp.isInitialized(activity) == false)
			{
				if (WeatherUtils.isFlagAvailable("version2", activity))
				{
					IntroPage1.removeLayer();
				}
				else
				{
					SlideAnimations.removeLayer();
				}
			}
			else
			{
				AddonsInitializer.initOnStart(activity);
			}
		}
		catch (Exception | OutOfMemoryError e)
		{
			// Any failure is logged with an empty message.
			Logger.logError("");
		}
	}

	/**
	 * Returns the stored update interval in milliseconds.
	 */
	public static long getStartTime(Context context)
	{
		return SettingsStore.getUpdateIntervalMillis(context);
	}

	/**
	 * True when WeatherUtils reports a usable network.
	 */
	public static boolean isFlagSet(Context context)
	{
		return WeatherUtils.hasUsableNetwork(context);
	}

	/**
	 * Delegates to WidgetConfigActivity.setupViews with the given context.
	 */
	public static void refreshWidget(Context context)
	{
		WidgetConfigActivity.setupViews(context);
	}

	/**
	 * About 100 ms later, picks the intro variant: "version" shows IntroPage2, otherwise
	 * "version2" shows IntroPage1, otherwise the slide animation runs. The flags are read on the
	 * Timer thread and captured as finals, and the view work then runs on the UI thread.
	 */
	public static void scheduleVersionStep()
	{
		Timer timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				final RootActivity activity = WeatherApp.activity();
				if (activity == null)
					return;

				final boolean version1 = WeatherUtils.isFlagAvailable("version", activity);
				final boolean version2 = WeatherUtils.isFlagAvailable("version2", activity);

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (version1)
						{
							RunActivity.showVersionOne();
						}
						else if (version2)
						{
							RunActivity.showVersionTwo();
						}
						else
						{
							RunActivity.showDefaultRun();
						}
					}
				});
			}
		}, 100 /*mills*/);
	}

	/**
	 * Builds the run layer and shows IntroPage2 on it, and does nothing when run_root already
	 * exists, so repeated scheduling cannot show the intro twice.
	 */
	public static void showVersionOne()
	{
		final RootActivity activity = WeatherApp.activity();
		if (activity == null)
			return;

		RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		if (rootLayout != null)
		{
			return;
		}

		setupLayout(activity);

		// Looked up again because setupLayout has just inflated the layer into the hierarchy.
		rootLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		try
		{
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

			if (container != null)
			{
				if(!WeatherUtils.isDeviceIdle())
					container.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
				else
					container.setBackgroundResource((WeatherUtils.isLegacyDevice() ? ResourceIds.getDrawableResId(activity, "fon_bgl") : ResourceIds.getDrawableResId(activity, "fon_bgp")));
			}

			IntroPage2.show(rootLayout);
		}
		catch (Exception e)
		{
			Logger.logError("e:" + e.getLocalizedMessage());
		}
		catch (OutOfMemoryError e)
		{
			Logger.logError("e:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Same as showVersionOne, but shows IntroPage1 on the layer.
	 */
	public static void showVersionTwo()
	{
		final RootActivity activity = WeatherApp.activity();
		if (activity == null)
			return;

		RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		if (rootLayout != null)
		{
			return;
		}

		setupLayout(activity);

		rootLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		try
		{
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

			if (container != null)
			{
				if(!WeatherUtils.isDeviceIdle())
					container.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
				else
					container.setBackgroundResource((WeatherUtils.isLegacyDevice() ? ResourceIds.getDrawableResId(activity, "fon_bgl") : ResourceIds.getDrawableResId(activity, "fon_bgp")));
			}

			IntroPage1.show(rootLayout);
		}
		catch (Exception e)
		{
			Logger.logError("e:" + e.getLocalizedMessage());
		}
		catch (OutOfMemoryError e)
		{
			Logger.logError("e:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Builds the run layer for the slide intro, turns tracking on and sets its artwork. It then
	 * parks the icon one screen height below and the text one screen width to the right, and
	 * starts the animation chain with fadeInBackground.
	 */
	public static void showDefaultRun()
	{
		final RootActivity activity = WeatherApp.activity();
		if (activity == null)
			return;

		RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root"));

		if (rootLayout != null)
		{
			return;
		}

		setupLayout(activity);

		try
		{
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "container"));

			if (container != null)
			{
				if(!WeatherUtils.isDeviceIdle())
					container.setBackgroundResource(ResourceIds.getDrawableResId(activity, "fon_bg"));
				else
					container.setBackgroundResource((WeatherUtils.isLegacyDevice() ? ResourceIds.getDrawableResId(activity, "fon_bgl") : ResourceIds.getDrawableResId(activity, "fon_bgp")));
			}

            final RelativeLayout backRoot = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_bg"));
            ImageView iconRoot = (ImageView) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_icon"));
            RelativeLayout textRoot = (RelativeLayout) activity.findViewById(ResourceIds.getIdResId(activity, "run_root_text"));

			SettingsStore.setTracking(activity, true);

            backRoot.setBackgroundResource(ResourceIds.getDrawableResId(activity, "____bg"));

            iconRoot.setImageResource(ResourceIds.getDrawableResId(activity, "____bg_icon"));

            textRoot.setBackgroundResource(ResourceIds.getDrawableResId(activity, "____bg_text"));

            // The screen size must be stored before the chain starts, because shrinkIcon,
            // slideInText and slideOutText read it.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconRoot.getLayoutParams();
            // A top margin of screenHeight with a bottom margin of -screenHeight shifts the icon
            // one screen down, matching the first frame of shrinkIcon so nothing jumps.
            iconParams.setMargins(0, screenHeight, 0, -screenHeight);
            iconRoot.setLayoutParams(iconParams);

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textRoot.getLayoutParams();
            // The text panel likewise starts at slideInText's first offset, screenWidth pixels to
            // the right.
            textParams.setMargins(screenWidth, 0, -screenWidth, 0);
            textRoot.setLayoutParams(textParams);

            SlideAnimations.fadeInBackground();
		}
		catch (Exception | OutOfMemoryError e)
		{}
	}

	/**
	 * Empty; setupLayout calls it before anything else.
	 */
	public static void onStart(Context context)
	{
	}

	public static void logEvent(String name, Context context)
	{
	}
}
