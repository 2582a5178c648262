/*
 * Manages a map fragment and the weather tile overlays drawn on it. createMap adds a new map
 * fragment to the layout whose id name is "mapLayout" and hands it this controller. The map object
 * then arrives through the a(map) override, which caches it, installs a camera listener, builds
 * one tile provider per weather layer, and shows the layer chosen in MapSettings.layerIndex. Until
 * that callback runs, googleMap is null, and setMapType, showLocation, hideOverlays and
 * updateOverlay return without effect. destroyMap hides and removes the overlays, removes the
 * fragment, and nulls the map references so that a later createMap builds a fresh map.
 */
package app.Screens;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Handler;

import app.WeatherApp;
import app.ResourceIds;
import app.Screens.ScreenMap.MapSettings;
import app.city.SettingsStore;
import app.city.WeatherData;

import ada.Addons.PermissionHelper;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;

@SuppressWarnings("all")
public class MapController implements com.amazon.geo.mapsv2.i {
	/**
	 * The fragment and map are null until createMap and the a(map) callback have run, and
	 * destroyMap resets them to null. Most public methods check both before touching the map.
	 */
	com.amazon.geo.mapsv2.f mapFragment = null;
	com.amazon.geo.mapsv2.a_2 googleMap = null;
	com.amazon.geo.mapsv2.model.j locationMarker = null;
	/**
	 * createMap returns early while this is false.
	 */
	boolean isMapReady = true;

	/**
	 * There is one provider and one overlay per weather layer. Providers are rebuilt on each
	 * a(map) callback, while updateOverlay creates an overlay only the first time its layer is
	 * selected and reuses it after that.
	 */
	AmazonRadarTileProvider cloudsTileSource = null;
	AmazonRadarTileProvider precipitationTileSource = null;
	AmazonRadarTileProvider pressureTileSource = null;
	AmazonRadarTileProvider windTileSource = null;
	AmazonRadarTileProvider temperatureTileSource = null;
	com.amazon.geo.mapsv2.model.o cloudsOverlay = null;
	com.amazon.geo.mapsv2.model.o precipitationOverlay = null;
	com.amazon.geo.mapsv2.model.o pressureOverlay = null;
	com.amazon.geo.mapsv2.model.o windOverlay = null;
	com.amazon.geo.mapsv2.model.o temperatureOverlay = null;

	/**
	 *
	 * Set map type
	 *
	 */
	public void setMapType(int type) {
		// Both the fragment and the map must exist, so before the a(map) callback or after
		// destroyMap this call does nothing.
		if (this.mapFragment == null) {
			return;
		}
		if (this.googleMap == null) {
			return;
		}
		this.googleMap.a(type);
	}

	/**
	 *
	 * Destroy map
	 *
	 */
	public void destroyMap() {
		try {
			if (this.mapFragment != null) {
				// Overlays are hidden and removed while googleMap and the overlay fields still
				// refer to them; clearing the references first would leave both calls with nothing
				// to act on.
				hideOverlays();
				removeOverlays();
				android.app.FragmentTransaction fragmentTransaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				fragmentTransaction.remove(this.mapFragment);
				// commitAllowingStateLoss lets the removal go ahead even after the activity has
				// saved its state, where commit would throw IllegalStateException.
				fragmentTransaction.commitAllowingStateLoss();
				// The tile providers are not cleared here, because the next a(map) callback builds
				// new ones.
				this.googleMap = null;
				this.mapFragment = null;
				this.locationMarker = null;
				cloudsOverlay = null;
				precipitationOverlay = null;
				pressureOverlay = null;
				windOverlay = null;
				temperatureOverlay = null;
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Create map
	 *
	 */
	public void createMap() {
		if (isMapReady == false) {
			return;
		}
		// An existing fragment means a map is already set up or pending, so repeated calls never
		// add a second one.
		if (this.mapFragment != null) {
			return;
		}
		try {
			if (this.googleMap == null) {
				this.mapFragment = com.amazon.geo.mapsv2.f.a();
				android.app.FragmentTransaction fragmentTransaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				fragmentTransaction.add(ResourceIds.getIdResId(WeatherApp.activity(), "mapLayout"), this.mapFragment);
				fragmentTransaction.commit();
				WeatherApp.activity().runOnUiThread(new Runnable() {
					public void run() {
						// This controller is passed to the fragment's a method; the a(map)
						// override below is where googleMap first becomes non-null.
						MapController.this.mapFragment.a(MapController.this);
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	/**
	 *
	 * Show the current selected city on the map
	 *
	 */
	public void showLocation(final WeatherData weatherData) {
		try {
			if (this.mapFragment == null) {
				return;
			}
			if (this.googleMap == null) {
				return;
			}
			if (weatherData == null) {
				return;
			}
			boolean deletePoints = false;
			// The marker is created once per map at 0,0 with an empty title, and is moved later.
			// deletePoints records that this is its first placement, which selects the
			// three-argument camera call below.
			if (this.locationMarker == null) {
				deletePoints = true;
				MarkerOptions opts = new MarkerOptions()
						.a(new LatLng(0, 0))
						.a("")
						.a(false)
						.b(false);
				this.locationMarker = this.googleMap.a(opts);
			}
			String latitude = weatherData.getLatitude();
			String longitude = weatherData.getLongitude();
			if (latitude == null) {
				return;
			}
			if (longitude == null) {
				return;
			}
			// Latitude is stored in PointF.x and longitude in PointF.y, and they are read back in
			// that order to build the LatLng. A non-numeric string makes Float.valueOf throw
			// NumberFormatException, which the outer catch swallows.
			final PointF vec = new PointF(Float.valueOf(latitude).floatValue(), Float.valueOf(longitude).floatValue());
			final boolean refresh = deletePoints;
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the UI thread. The marker and camera work then runs on
			// a later pass of that loop.
			new Handler().post(new Runnable() {
				public void run() {
					try {
						double y = (double) vec.y;
						double x = (double) vec.x;
						locationMarker.a(new LatLng(x, y));
						com.amazon.geo.mapsv2.d update = com.amazon.geo.mapsv2.e.a(new LatLng(x, y), 8.0f);
						if (refresh == true) {
							googleMap.a(update, 1, null);
						}
						else {
							googleMap.a(update);
						}
						locationMarker.a(1.0f);
						locationMarker.a(true);
						locationMarker.c();
						if (weatherData == null) {
							return;
						}
						String clear = weatherData.getDisplayName(WeatherApp.activity());
						locationMarker.a(clear);
					} catch (Exception ex) {
					}
				}
			});
			// The animator counts the int from 500 down to 0 over 3000 ms, and each frame divides
			// it by 100, giving 5.0 down to 0.0. Frames strictly between 1.0 and 4.0 call d() on
			// the marker, and frames at or below 0.1 call c(). For example, an animated int of 250
			// gives 2.5, which falls in the first band.
			ValueAnimator animator = ValueAnimator.ofInt(500, 0);
			animator.cancel();
			animator.removeAllUpdateListeners();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = ((int) animation.getAnimatedValue()) / 100.0f;
					try {
						if (value < 4.0f && value > 1.0f) {
							locationMarker.d();
						}
						if (value <= 0.1f) {
							locationMarker.c();
						}
					} catch (Exception ex) {
					}
				}
			});
			animator.setDuration(3000);
			animator.start();
		} catch (Exception ex) {
		}
	}

	/**
	 *
	 * Initialize map and overlays
	 *
	 */
	@Override
	public void a(com.amazon.geo.mapsv2.a_2 map) {
		// The map is cached first because updateOverlay and the camera listener below both read
		// googleMap.
		try {
			// cache map
			this.googleMap = map;
			// map UI settings
			this.googleMap.c().d(false);
			this.googleMap.c().b(false);
			this.googleMap.c().c(false);
			this.googleMap.c().e(false);
			this.googleMap.c().f(false);
			// limit the zoom level when the camera changes
			this.googleMap.a(new com.amazon.geo.mapsv2.a_2.c() {
				@Override
				public void a(CameraPosition pos) {
					try {
						// Whenever pos.d exceeds 8.0f, an update built by e.a(8.0f) is applied.
						// The null check covers the listener firing after destroyMap has cleared
						// googleMap.
						if (pos.d > 8.0f) {
							if (MapController.this.googleMap != null) {
								MapController.this.googleMap.a(com.amazon.geo.mapsv2.e.a(8.0f));
							}
						}
					} catch (Exception | OutOfMemoryError ex) {
					}
				}
			});
			// set standard map type
			this.googleMap.a(1);
			// initialize a tile source for each one of the layers
			cloudsTileSource = new AmazonRadarTileProvider(buildTileUrl(MapSettings.cloudsId));
			// Each provider gets the URL template for its own layer from buildTileUrl.
			precipitationTileSource = new AmazonRadarTileProvider(buildTileUrl(MapSettings.precipId));
			pressureTileSource = new AmazonRadarTileProvider(buildTileUrl(MapSettings.pressureId));
			windTileSource = new AmazonRadarTileProvider(buildTileUrl(MapSettings.windId));
			temperatureTileSource = new AmazonRadarTileProvider(buildTileUrl(MapSettings.tempId));
			// These calls clear overlays left from an earlier map; when the overlay fields are
			// null, both do nothing.
			removeOverlays();
			hideOverlays();
			// show layers overlays
			updateOverlay();
			// These ScreenMap and MapSettings refreshes run only after updateOverlay, once
			// googleMap and the current layer's overlay are set.
			ScreenMap.refreshLayerState();
			MapSettings.toggleEarthMode();
			ScreenMap.refreshLabels();
			// check if we have location permission to show use location button
			if (PermissionHelper.hasLocationPermission() == true) {
				googleMap.a(true);
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Remove overlays
	 *
	 */
	void removeOverlays() {
		// Unlike hideOverlays, this does not check mapFragment or googleMap, and it leaves the
		// overlay fields set; destroyMap nulls them afterwards.
		try {
			if (cloudsOverlay != null) {
				cloudsOverlay.a();
			}
			if (precipitationOverlay != null) {
				precipitationOverlay.a();
			}
			if (pressureOverlay != null) {
				pressureOverlay.a();
			}
			if (windOverlay != null) {
				windOverlay.a();
			}
			if (temperatureOverlay != null) {
				temperatureOverlay.a();
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Hide all visible overlays
	 *
	 */
	public void hideOverlays() {
		try {
			if (this.mapFragment == null) {
				return;
			}
			if (this.googleMap == null) {
				return;
			}
			// Only overlays whose b() returns true are passed b(false).
			if (cloudsOverlay != null && cloudsOverlay.b()) {
				cloudsOverlay.b(false);
			}
			if (precipitationOverlay != null && precipitationOverlay.b()) {
				precipitationOverlay.b(false);
			}
			if (pressureOverlay != null && pressureOverlay.b()) {
				pressureOverlay.b(false);
			}
			if (windOverlay != null && windOverlay.b()) {
				windOverlay.b(false);
			}
			if (temperatureOverlay != null && temperatureOverlay.b()) {
				temperatureOverlay.b(false);
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Show the current selected overlay
	 *
	 */
	public void updateOverlay() {
		// This only shows the selected layer and never hides the others; that is left to
		// hideOverlays. If layerIndex matches none of the five ids, no overlay is shown, but
		// applyOverlayOpacity still runs.
		try {
			if (this.mapFragment == null) {
				return;
			}
			if (this.googleMap == null) {
				return;
			}
			if (ScreenMap.get() == null) {
				return;
			}
			if (MapSettings.layerIndex == MapSettings.cloudsId) {
				if (cloudsOverlay == null) {
					// The overlay is built from its provider on first selection and kept, so later
					// selections of the same layer only call b(true).
					cloudsOverlay = this.googleMap.a(new TileOverlayOptions().a(cloudsTileSource));
				}
				cloudsOverlay.b(true);
			}
			else if (MapSettings.layerIndex == MapSettings.precipId) {
				if (precipitationOverlay == null) {
					precipitationOverlay = this.googleMap.a(new TileOverlayOptions().a(precipitationTileSource));
				}
				precipitationOverlay.b(true);
			}
			else if (MapSettings.layerIndex == MapSettings.pressureId) {
				if (pressureOverlay == null) {
					pressureOverlay = this.googleMap.a(new TileOverlayOptions().a(pressureTileSource));
				}
				pressureOverlay.b(true);
			}
			else if (MapSettings.layerIndex == MapSettings.windId) {
				if (windOverlay == null) {
					windOverlay = this.googleMap.a(new TileOverlayOptions().a(windTileSource));
				}
				windOverlay.b(true);
			}
			else if (MapSettings.layerIndex == MapSettings.tempId) {
				if (temperatureOverlay == null) {
					temperatureOverlay = this.googleMap.a(new TileOverlayOptions().a(temperatureTileSource));
				}
				temperatureOverlay.b(true);
			}
			applyOverlayOpacity();
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Set current opacity to overlay
	 *
	 */
	public void applyOverlayOpacity() {
		try {
			if (ScreenMap.get() == null) {
				return;
			}
			// Picks the overlay and provider matching layerIndex; if no id matches, both stay null
			// and nothing changes.
			com.amazon.geo.mapsv2.model.o currentOverlay = null;
			AmazonRadarTileProvider currentProvider = null;
			if (MapSettings.layerIndex == MapSettings.cloudsId) {
				currentOverlay = cloudsOverlay;
				currentProvider = cloudsTileSource;
			}
			else if (MapSettings.layerIndex == MapSettings.precipId) {
				currentOverlay = precipitationOverlay;
				currentProvider = precipitationTileSource;
			}
			else if (MapSettings.layerIndex == MapSettings.pressureId) {
				currentProvider = pressureTileSource;
				currentOverlay = pressureOverlay;
			}
			else if (MapSettings.layerIndex == MapSettings.windId) {
				currentOverlay = windOverlay;
				currentProvider = windTileSource;
			}
			else if (MapSettings.layerIndex == MapSettings.tempId) {
				currentProvider = temperatureTileSource;
				currentOverlay = temperatureOverlay;
			}
			if (currentOverlay != null) {
				currentOverlay.a(true);
			}
			// The stored layer alpha from SettingsStore is applied to the tile provider, not to
			// the overlay object.
			int opacity = SettingsStore.getLayerAlpha(WeatherApp.activity());
			if (currentProvider != null) {
				currentProvider.setOpacity(opacity);
			}
		} catch (Exception | OutOfMemoryError ex) {
		}
	}

	/**
	 *
	 * Build the tile url template of a layer
	 *
	 */
	private static String buildTileUrl(int layerIndex) {
		// For example, precipId yields the base address followed by
		// /precipitation/{z}/{x}/{y}.png. An id matching none of the five leaves only the base and
		// the tile suffix. The checks are separate ifs, so ids sharing a value would append both
		// segments.
		String url = "http://maptiles.example/tiles/android";
		if (layerIndex == MapSettings.cloudsId) {
			url += "/clouds";
		}
		if (layerIndex == MapSettings.precipId) {
			url += "/precipitation";
		}
		if (layerIndex == MapSettings.pressureId) {
			url += "/pressure";
		}
		if (layerIndex == MapSettings.windId) {
			url += "/wind";
		}
		if (layerIndex == MapSettings.tempId) {
			url += "/temp";
		}
		return url + "/{z}/{x}/{y}.png";
	}
}
