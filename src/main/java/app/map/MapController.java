/*
 * Overlays a satellite Google map fragment on the GL globe view and switches between the two.
 * animateIn fades the map in at a position taken from the GL camera's yaw. After that, a camera
 * move that zooms out to the overzoom limit makes animateOut hand the map target back to the GL
 * camera and fade the map out. The static map, mapLayout, animating and ready fields are shared by
 * these paths, and map stays null until onMapReady fires after init's getMapAsync. Padding is
 * computed by updatePadding and applied on the UI thread, and a background CityMarkerCycler thread
 * shows twelve co-located city markers one at a time.
 */
package app.map;

import ada.Addons.PlayServicesChecker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.city.LocationSettings;
import app.city.SavedCities;
import app.city.WeatherData;
import app.view.AnimationHelper;
import app.view.CameraController;
import app.view.DeviceTuning;
import app.view.GlRenderer;
import app.ResourceIds;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weathernowapp.premium.R;

import java.util.ArrayList;

public class MapController implements OnMapReadyCallback {
	/**
	 * Cache for isEnabled: checked becomes true once the R.string.gm resource has been read, and
	 * enabled holds the result.
	 */
	static boolean checked = false;
	static boolean enabled = false;
	public static volatile MapFragment mapFragment;
	public static volatile GoogleMap map;
	public static volatile RelativeLayout mapLayout;
	public static volatile MapController instance;
	/**
	 * Set while a fade runs, so the camera-move listener does not start animateOut again mid-fade.
	 */
	public static volatile boolean animating = false;
	/**
	 * True from the end of animateIn until 300 ms after animateOut ends; a camera move triggers
	 * animateOut only while it is true.
	 */
	public static volatile boolean ready = false;
	/**
	 * Padding in pixels as computed by updatePadding; applyPaddingTask copies it to the map.
	 */
	static int topPadding = 0;
	static int bottomPadding = 0;
	static int leftPadding = 0;
	static int rightPadding = 0;
	// padding last applied to the map, -1 until the first update
	static int appliedTop = -1;
	static int appliedBottom = -1;
	static int appliedLeft = -1;
	static int appliedRight = -1;
	/**
	 * Posted to mapLayout so setPadding runs on the UI thread; it compares against the applied
	 * values again when it runs, so when several posts queue up, only the first one that sees a
	 * change calls setPadding, using whatever the fields hold by then.
	 */
	public static Runnable applyPaddingTask = new Runnable() {
		public void run() {
			try {
				if ((appliedTop == topPadding) && (appliedBottom == bottomPadding) && (appliedLeft == leftPadding) && (appliedRight == rightPadding)) {
					return;
				}
				// If map is still null this throws before the applied fields change, so a later
				// updatePadding call posts the task again.
				map.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				appliedTop = topPadding;
				appliedBottom = bottomPadding;
				appliedLeft = leftPadding;
				appliedRight = rightPadding;
			} catch (Exception ex) {
			}
		}
	};

	// the setting is read once; later calls report the cached value
	private static boolean isEnabled() {
		try {

			// Play services and the activity are checked on every call, ahead of the cache, so a
			// missing activity gives false without caching it; an exception also leaves checked
			// false and the resource is read again next time.
			if (!PlayServicesChecker.isPlayServicesAvailable()) {
				return false;
			}
			RootActivity activity = WeatherApp.activity();
			if (activity == null) {
				return false;
			}
			if (checked) {
				return enabled;
			}
			// disabled by default
			Resources resources = activity.getResources();
			String value = resources.getString(R.string.gm);
			// Any value other than true, ignoring case, leaves enabled false.
			if ((value != null) && (value.equalsIgnoreCase("true"))) {
				enabled = true;
			}
			checked = true;
			return enabled;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Returns a copy of point (x latitude, y longitude), replaced by the last known device fix
	 * when the selected city is the location city and a fix exists; otherwise the copy equals the
	 * input.
	 */
	public static PointF adjustForUserLocation(PointF point, Context context) {
		PointF result = new PointF(point.x, point.y);
		WeatherData data = SavedCities.getSelectedCity(context);
		if (data != null) {
			if (SavedCities.isLocationCity(data)) {
				Location lastLocation = LocationSettings.getLastLocation(context);
				if (lastLocation != null) {
					result.x = (float) lastLocation.getLatitude();
					result.y = (float) lastLocation.getLongitude();
				}
			}
		}
		return result;
	}

	/**
	 * Pans with animation to the point, keeping the current zoom, and moves every marker there.
	 */
	public static void moveToPoint(PointF point) {
		PointF latLong = adjustForUserLocation(point, WeatherApp.activity());
		if (!isEnabled()) {
			return;
		}
		try {
			final float x = latLong.x;
			final float y = latLong.y;
			moveCamera(x, y, 0, true);
			CityMarkers.setAllMarkerPositions(x, y);
		} catch (Exception ex) {
		}
	}

	/**
	 * Resets both flags, hides the container and adds a new MapFragment into the container whose
	 * id is resolved from layoutId.
	 */
	public static void init(RootActivity activity, RelativeLayout mainLayout, String layoutId) {
		if (!isEnabled()) {
			return;
		}
		instance = new MapController();
		ready = false;
		animating = false;
		mapLayout = (RelativeLayout) mainLayout.findViewById(ResourceIds.getIdResId(activity, layoutId));
		mapLayout.setVisibility(View.INVISIBLE);
		mapFragment = MapFragment.newInstance();
		FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		fragmentTransaction.add(ResourceIds.getIdResId(activity, layoutId), mapFragment);
		fragmentTransaction.commit();
		// map is assigned only in onMapReady, so animateIn returns early and camera moves fail
		// silently until this callback has fired.
		mapFragment.getMapAsync(instance);
	}

	/**
	 * After a 300 ms delay, starts the marker cycler, jumps the camera to the GL yaw position and
	 * fades mapLayout from transparent to opaque over 300 ms; ready becomes true when the fade
	 * ends.
	 */
	public static void animateIn(float zoom, final RootActivity activity) {
		if (!isEnabled()) {
			return;
		}
		if (map == null) {
			return;
		}
		if (activity == null) {
			return;
		}
		animating = true;
		AnimationHelper.runDelayed(new Runnable() {
			public void run() {
				// A swap rate of 10 gives 1000 / 10 = 100 ms between marker changes.
				CityMarkerCycler.start(10);
				ValueAnimator animator = ValueAnimator.ofFloat(DeviceTuning.getSpinRate(), DeviceTuning.getZoomRate());
				animator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						try {
							if (map == null) {
								return;
							}
							AnimationHelper.setAnimation(1.0f, 4);
							animating = false;
							ready = true;
							AnimationHelper.setMode(0);
							map.getCameraPosition();
							mapLayout.setAlpha(1.0f);
							mapLayout.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
						}
					}
				});
				// Made visible at alpha 0 before the camera move, so the fade starts fully
				// transparent.
				mapLayout.setAlpha(0.0f);
				mapLayout.setVisibility(View.VISIBLE);
				float x = CameraController.getCurrentYaw();
				float y = CameraController.getTargetYaw();
				// Current yaw becomes latitude and 180 minus target yaw becomes longitude; e.g.
				// target yaw 30 gives longitude 150, and clampLatLng bounds both.
				y = 180.0f - y;
				PointF latLong = SavedCities.getSelectedCityPoint(activity);
				latLong = adjustForUserLocation(latLong, WeatherApp.activity());
				CityMarkers.setAllMarkerPositions(latLong.x, latLong.y);
				// Zoom comes from the pitch tuned for |yaw| / 90; e.g. yaw 45 passes 0.5.
				moveCamera(x, y, DeviceTuning.getAdjustedPitch(Math.abs(x / 90)), false);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						try {
							// Maps the animated value from [spinRate, zoomRate] to alpha 0..1;
							// e.g. with rates 2 and 4, a value of 3 gives (3 - 2) / (4 - 2) = 0.5.
							float val = (Float) animation.getAnimatedValue();
							val -= DeviceTuning.getSpinRate();
							val /= (DeviceTuning.getZoomRate() - DeviceTuning.getSpinRate());
							mapLayout.setAlpha(val);
							mapLayout.setVisibility(View.VISIBLE);
						} catch (Exception | OutOfMemoryError ex) {
						}
					}
				});
				animator.setDuration(300);
				animator.start();
			}
		}, 300);
	}

	/**
	 * Returns the padding sum; y is a fraction of the GL view height, turned into dp, doubled and
	 * turned back into pixels, then taken off the top. E.g. sum 200 and y 0 give top and bottom
	 * 200 with no side padding. In the idle legacy case the sum goes to the sides with opposite
	 * signs, tablets mirroring phones. Returns 0 when disabled.
	 */
	public static int updatePadding(float y) {
		if (!isEnabled()) {
			return 0;
		}
		int pad = 0;
		try {
			pad = getPaddingSum();
			y *= WeatherUtils.pxToDp(WeatherApp.activity(), GlRenderer.viewHeight);
			y *= 2;
			int offset = ScreenScale.dpToPx(y);
			if (!WeatherUtils.isDeviceIdle()) {
				topPadding = pad - offset;
				bottomPadding = pad;
				leftPadding = 0;
				rightPadding = 0;
			} else {
				if (WeatherUtils.isLegacyDevice()) {
					if (!WeatherUtils.isTablet()) {
						topPadding = bottomPadding = 0;
						leftPadding = pad;
						rightPadding = -pad;
					} else {
						topPadding = bottomPadding = 0;
						leftPadding = -pad;
						rightPadding = pad;
					}
				} else {
					topPadding = pad - offset;
					bottomPadding = pad;
					leftPadding = 0;
					rightPadding = 0;
				}
			}
			// Posts only when the new values differ from those last applied; the task checks again
			// when it runs.
			if ((appliedTop != topPadding) || (appliedBottom != bottomPadding) || (appliedLeft != leftPadding) || (appliedRight != rightPadding)) {
				mapLayout.post(applyPaddingTask);
			}
		} catch (Exception ex) {
		}
		return pad;
	}

	private static int getPaddingSum() {
		// Icon height plus button size plus status bar height, the base for both top and bottom
		// padding.
		return ScreenScale.getIconHeight() + ScreenScale.getButtonSize() + WeatherUtils.getStatusBarHeight();
	}

	private static float computeOffset() {
		float result = getPaddingSum() / 2 + getBaseOffset();
		WeatherUtils.pxToDp(WeatherApp.activity(), result);
		return 0;
	}

	// clamp coords to the valid latitude / longitude range
	private static LatLng clampLatLng(float x, float y) {
		// E.g. (95, -200) becomes (90, -180); in-range values pass unchanged.
		if (x < -90.0f) {
			x = -90.f;
		}
		if (x > 90.0f) {
			x = 90.f;
		}
		if (y < -180.0f) {
			y = -180.f;
		}
		if (y > 180.0f) {
			y = 180.f;
		}
		return new LatLng(x, y);
	}

	// translates from map coords to the coords under the vertically
	// shifted screen point, so gl and map are centered alike
	private static LatLng projectOffset(float x, float y) {
		// Needs map set, as it uses the current projection: the point goes to screen pixels, moves
		// up by computeOffset, and is converted back.
		LatLng point = new LatLng(x, y);
		Projection projection = map.getProjection();
		Point mapPoint = projection.toScreenLocation(point);
		mapPoint.y = (int) (mapPoint.y - computeOffset());
		LatLng result = projection.fromScreenLocation(mapPoint);
		return result;
	}

	// set map coords, as gl thread reports them
	private static void moveCamera(float x, float y, float z, boolean animate) {
		try {
			// Refreshes the padding fields and posts any change; that padding is applied later on
			// the UI thread, not before this move. Any exception, such as map still null, drops
			// the move silently.
			updatePadding(0.0f);
			LatLng point = clampLatLng(x, y);
			CameraUpdate update;
			if (animate) {
				// Animated moves keep the current zoom; immediate moves also set zoom z.
				update = CameraUpdateFactory.newLatLng(point);
				map.animateCamera(update);
			} else {
				update = CameraUpdateFactory.newLatLngZoom(point, z);
				map.moveCamera(update);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reached from the camera-move listener only while ready is true and animating is false.
	 */
	private static void animateOut(float zoom, LatLng target, final RootActivity activity) {
		if (activity == null) {
			return;
		}
		// only hide the map once it is zoomed out to the limit
		if (zoom > DeviceTuning.getOverzoomLimit()) {
			return;
		}
		LatLng point = projectOffset((float) target.latitude, (float) target.longitude);
		// hand the map position back to the gl camera
		CameraController.RotationState.forceAngles((float) point.latitude, (float) point.longitude);
		CameraController.ZoomController.setZoom(DeviceTuning.getDefaultRoll());
		// stopThread blocks the calling thread until the cycler ends its current sleep, up to one
		// delay interval.
		CityMarkerCycler.stopThread();
		// Setting animating stops further animateOut calls while the fade runs.
		animating = true;
		AnimationHelper.setAnimation(1.0f, 0);
		ValueAnimator animator = ValueAnimator.ofFloat(DeviceTuning.getOverzoomLimit(), DeviceTuning.getFlingSpeed());
		animator.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				AnimationHelper.setMode(1);
				mapLayout.setAlpha(0.0f);
				mapLayout.setVisibility(View.INVISIBLE);
				// ready and animating are cleared only 300 ms after the fade ends, so camera moves
				// in that window start nothing.
				AnimationHelper.runDelayed(new Runnable() {
					public void run() {
						animating = false;
						ready = false;
						CameraController.RotationState.reset();
					}
				}, 300);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float val = (Float) animation.getAnimatedValue();
					val -= DeviceTuning.getFlingSpeed();
					// Alpha falls from 1 at overzoomLimit to 0 at flingSpeed: (val - flingSpeed) /
					// (overzoomLimit - flingSpeed).
					val /= (DeviceTuning.getOverzoomLimit() - DeviceTuning.getFlingSpeed());
					mapLayout.setAlpha(val);
				} catch (Exception | OutOfMemoryError ex) {
				}
			}
		});
		animator.setDuration(300);
		animator.start();
	}

	@Override
	public void
	onMapReady(GoogleMap googleMap) {
		try {
			// Stores the map for all the static helpers, then shows satellite imagery and turns
			// off toolbar, compass, indoor picker, location button and rotation gestures.
			map = googleMap;
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			UiSettings settings = map.getUiSettings();
			settings.setMapToolbarEnabled(false);
			settings.setCompassEnabled(false);
			settings.setIndoorLevelPickerEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setRotateGesturesEnabled(false);
			map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
				@Override
				public void onCameraMove() {
					// Fires on every camera move, including those made by moveCamera; the flags
					// keep it from reacting before animateIn finishes or during a fade.
					if (!animating) {
						if (ready) {
							CameraPosition position = map.getCameraPosition();
							animateOut(position.zoom, position.target, WeatherApp.activity());
						}
					}
				}
			});
			CityMarkers.addMarkers(map);
			updatePadding(0.0f);
		} catch (Exception ex) {
		}
	}

	private static int getBaseOffset() {
		return 0;
	}

	/**
	 * markers is kept in the same order as cityNames, so an index picks the marker for that icon.
	 */
	static class CityMarkers {
		static ArrayList<Marker> markers = new ArrayList<Marker>();

		/**
		 * All markers share one position; with one visible they look like a single marker whose
		 * icon changes.
		 */
		public static void setAllMarkerPositions(float x, float y) {
			LatLng position = new LatLng(x, y);
			for (Marker marker : markers) {
				marker.setPosition(position);
			}
		}

		// hides the visible marker and shows only the one at index
		public static void showCity(final int index) {
			RootActivity activity = WeatherApp.activity();
			if (activity != null) {
				// Marker calls go through runOnUiThread because the cycler calls this from its own
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Index of the first visible marker, or -1 when none is visible yet,
							// as right after addMarkers.
							int visibleCount = -1;
							for (int i = 0; i < cityNames.length; i++) {
								if (markers.get(i).isVisible()) {
									visibleCount = i;
									break;
								}
							}
							Marker hiding = null;
							Marker showing = null;
							if (visibleCount != -1) {
								hiding = markers.get(visibleCount);
							}
							showing = markers.get(index);
							if (hiding != null) {
								hiding.setVisible(false);
							}
							if (showing != null) {
								showing.setVisible(true);
							}
						} catch (Exception ex) {
						}
					}
				});
			}
		}

		public static void addMarkers(GoogleMap map) {
			if (map == null) {
				return;
			}
			// Removes earlier markers first, so a repeated onMapReady does not leave duplicates on
			// the map.
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
			BitmapDescriptor descriptor;
			for (String resourceName : cityNames) {
				descriptor = null;
				try {
					int resId = ResourceIds.getDrawableResId(resourceName);
					descriptor = BitmapDescriptorFactory.fromResource(resId);
				} catch (OutOfMemoryError ex) {
					// On out of memory the icon is dropped and the marker keeps the default icon.
					WeatherUtils.forceGarbageCollect();
					descriptor = null;
				}
				// Markers start hidden at 0,0, centered on their position; showCity and
				// setAllMarkerPositions later reveal and place them.
				MarkerOptions options = new MarkerOptions()
					.position(new LatLng(0.0, 0.0))
					.title("")
					.draggable(false)
					.anchor(0.5f, 0.5f)
					.visible(false);
				if (descriptor != null) {
					options.icon(descriptor);
				}
				Marker marker = map.addMarker(options);
				marker.hideInfoWindow();
				markers.add(marker);
			}
		}
		/**
		 * Drawable resource names, one marker each; the array length is the cycle count.
		 */
		public static final String[] cityNames = {
			"city00", "city01", "city02", "city03",
			"city04", "city05", "city06", "city07",
			"city08", "city09", "city10", "city11"
		};
	}

	// cycles the visible city marker at a fixed rate
	static class CityMarkerCycler extends Thread {
		private boolean running = false;
		private int cycleCount = 0;
		private int index = 0;
		/**
		 * The current cycler; start stops the previous one before replacing it, so at most one
		 * runs through start.
		 */
		private volatile static CityMarkerCycler instance;
		private int delayMillis = 1000;

		public void setRunning(boolean run) {
			running = run;
		}

		public void setCycleCount(int count) {
			cycleCount = count;
		}

		public void setFrameRate(int rate) {
			// E.g. rate 10 gives 100 ms; rate 0 throws ArithmeticException from the integer
			// division.
			delayMillis = 1000 / rate;
		}

		public static void stopThread() {
			if (instance != null) {
				boolean retry = true;
				instance.setRunning(false);
				// join is retried after interrupts so the old thread has ended before instance is
				// cleared; it can wait up to one delay, since running is only checked after each
				// sleep.
				while (retry) {
					try {
						instance.join();
						retry = false;
					} catch (InterruptedException ex) {
					}
				}
				instance = null;
			}
		}

		public static void start(int cityMarkerSwapRate) {
			stopThread();
			instance = new CityMarkerCycler();
			instance.setRunning(true);
			instance.setCycleCount(CityMarkers.cityNames.length);
			instance.setFrameRate(cityMarkerSwapRate);
			instance.start();
		}

		public void run() {
			while (running) {
				try {
					// An interrupt only cuts the sleep short; the loop carries on.
					Thread.sleep(delayMillis);
				} catch (InterruptedException ex) {
				}
				// The index advances before showing, so the first marker shown is index 1; after
				// index 11 it wraps to 0.
				index++;
				if (index >= cycleCount) {
					index = 0;
				}
				CityMarkers.showCity(index);
			}
		}
	}
}
