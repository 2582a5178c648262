/*
 * Drives a Google map that shows one city marker and weather tile layers selected through
 * ScreenMap.MapSettings. loadMap adds a MapFragment and requests the map asynchronously.
 * onMapReady stores the map, configures it, builds one GoogleRadarTileProvider per layer, shows
 * the current layer and notifies ScreenMap. Overlays are created lazily by showOverlay and kept in
 * fields, so later calls can hide them, change their opacity and clear their tile cache. destroy
 * removes the fragment and resets the state. Between loadMap and onMapReady, mapFragment is set
 * while map is still null, and the methods that check both return early during that gap.
 */
package app.Screens;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Handler;

import app.WeatherApp;
import app.ResourceIds;

import app.city.SettingsStore;
import app.city.WeatherData;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import ada.Addons.PermissionHelper;

public class RadarMapController implements OnMapReadyCallback
{
	MapFragment mapFragment = null;
	GoogleMap map = null;
	Marker marker = null;

    /**
     * loadMap does nothing while this is false.
     */
    boolean enabled = true;

    /**
     * One provider per layer, all created in onMapReady; each overlay below is backed by the
     * provider with the matching name.
     */
    GoogleRadarTileProvider cloudsProvider = null;
    GoogleRadarTileProvider precipitationProvider = null;
    GoogleRadarTileProvider pressureProvider = null;
    GoogleRadarTileProvider windProvider = null;
    GoogleRadarTileProvider tempProvider = null;

    /**
     * Null until showOverlay first selects that layer, and set back to null by destroy.
     */
    TileOverlay cloudsOverlay = null;
    TileOverlay precipitationOverlay = null;
    TileOverlay pressureOverlay = null;
    TileOverlay windOverlay = null;
    TileOverlay tempOverlay = null;

	public void setMapType(int mapType)
	{
		if(this.mapFragment != null && this.map != null)
			map.setMapType(mapType);
	}

	public void destroy()
	{
		try
		{
            if(this.mapFragment != null) {

                // Overlays are hidden and their caches cleared before the fields are nulled,
                // because hideOverlays returns early once map is null.
                this.hideOverlays();
				this.clearTileCache();
				FragmentTransaction transaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				transaction.remove(this.mapFragment);
				// commitAllowingStateLoss avoids an IllegalStateException when the activity has
				// already saved its state.
				transaction.commitAllowingStateLoss();
				this.map = null;
				this.mapFragment = null;
				this.marker = null;
				// With the overlays nulled, the next onMapReady and showOverlay create fresh
				// overlays on the new map instead of reusing ones from the removed map.
				this.cloudsOverlay = this.precipitationOverlay = this.pressureOverlay = this.windOverlay = this.tempOverlay = null;
			}
		}
		catch (Exception e) {}
        catch (OutOfMemoryError e) {}
	}

	public void loadMap()
	{
        if(!this.enabled)
            return;

		// A fragment that is already loaded, or a load that is still waiting for onMapReady,
		// blocks a second fragment from being added.
		if(this.mapFragment != null)
			return;

		try
		{
			if(this.map == null)
			{
				this.mapFragment = MapFragment.newInstance();
				FragmentTransaction transaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				transaction.add(ResourceIds.getIdResId(WeatherApp.activity(), "mapLayout"), this.mapFragment);
				transaction.commit();

				WeatherApp.activity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						mapFragment.getMapAsync(RadarMapController.this);
					}
				});
			}
		}
		catch (Exception e) {}
	}

	public void showLocation(final WeatherData weather)
	{
		try
		{
			if(this.mapFragment != null && this.map != null && weather != null)
			{
				boolean animate = false;

				// The marker is created once, hidden at (0, 0). Only on that first call is animate
				// true, so the camera jumps almost at once; later calls use a normal animated
				// move.
				if(this.marker == null)
				{
					animate = true;
					MarkerOptions options = new MarkerOptions()
							.position(new LatLng(0, 0))
							.title("")
							.draggable(false)
							.visible(false);
					this.marker = this.map.addMarker(options);
				}

				String cityLatStr = weather.getLatitude();
				String cityLonStr = weather.getLongitude();

				// Returning here after the first call leaves the new marker hidden.
				if(cityLatStr == null || cityLonStr == null)
					return;

				// Latitude is kept in x and longitude in y, and the runnable reads them back in
				// that order. A non-numeric string throws NumberFormatException, which the outer
				// catch absorbs.
				final PointF point = new PointF(Float.valueOf(cityLatStr), Float.valueOf(cityLonStr));
				final boolean b = animate;

				// The runnable runs on a later pass of the calling thread's Looper, so the
				// animator below has already started before the marker moves.
				new Handler().post(new Runnable()
				{
					public void run()
					{

						try
						{
							double longitude = point.y;
							double latitude = point.x;

							marker.setPosition(new LatLng(latitude, longitude));

							// Zoom 8 equals the cap set in onMapReady, so the camera listener does
							// not pull this view back.
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8);

							// A 1 ms duration makes the first move effectively instant.
							if(b)
								map.animateCamera(update, 1, null);
							else
								map.animateCamera(update);

							marker.setAlpha(1f);
							marker.setVisible(true);
							marker.hideInfoWindow();

							if (weather == null)
								return;

							String title = weather.getDisplayName(WeatherApp.activity());

							marker.setTitle(title);

						}
						catch (Exception e) {}
					}
				});
				
				// Counts down from 5.00 to 0: the info window is shown in between and hidden at the end
				ValueAnimator animator = ValueAnimator.ofInt(500, 0);
				animator.cancel();
				animator.removeAllUpdateListeners();
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int value = (Integer)animation.getAnimatedValue();
						float dif = value / 100f;

						try
						{
							// Example: a value of 250 gives 2.5, so the window is shown; a value
							// of 5 gives 0.05, so it is hidden. At 4 and above, and between 0.1
							// and 1, this listener changes nothing.
							if(dif < 4 && dif > 1)
								marker.showInfoWindow();

							if(dif <= 0.1f)
								marker.hideInfoWindow();
						}
						catch (Exception e) {}
					}
				});

				// The countdown from 500 to 0 runs over 3000 ms.
				animator.setDuration(3000);
				animator.start();
			}
		}
		catch (Exception e) {}
	}

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try
        {
            this.map = googleMap;
            this.map.getUiSettings().setMapToolbarEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setIndoorLevelPickerEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);

            // Keeps the zoom level at 8 or below
            this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try
                    {
                        // Example: pinching to zoom 9.5 triggers an animation back to 8.
                        if(cameraPosition.zoom > 8)
                        {
                            if(map != null)
                                map.animateCamera(CameraUpdateFactory.zoomTo(8));
                        }
                    }
                    catch (Exception e) {}
                    catch (OutOfMemoryError e) {}
                }
            });

            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // The URL template for each layer is fixed once per map; its placeholders are filled
            // per tile by the provider.
            this.cloudsProvider = new GoogleRadarTileProvider(buildTileUrl(ScreenMap.MapSettings.cloudsId));
            this.precipitationProvider = new GoogleRadarTileProvider(buildTileUrl(ScreenMap.MapSettings.precipId));
            this.pressureProvider = new GoogleRadarTileProvider(buildTileUrl(ScreenMap.MapSettings.pressureId));
            this.windProvider = new GoogleRadarTileProvider(buildTileUrl(ScreenMap.MapSettings.windId));
            this.tempProvider = new GoogleRadarTileProvider(buildTileUrl(ScreenMap.MapSettings.tempId));

            hideOverlays();

            // showOverlay also calls updateOverlayAlpha, so the stored alpha is on the current
            // layer's provider before its tiles are fetched.
            this.showOverlay();
            ScreenMap.refreshLayerControls();
            ScreenMap.MapSettings.toggleEarthMode();
            // Dropping cached tiles makes the overlays refetch them, so they are drawn with the
            // current paint alpha.
            this.clearTileCache();
            ScreenMap.onMapLoaded();

            // Enabling the my-location layer without permission would throw a SecurityException,
            // so it is enabled only when permission is granted.
            if(PermissionHelper.hasLocationPermission())
                this.map.setMyLocationEnabled(true);
        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
    }

    /**
     * Needed after any opacity change, because cached tiles keep the alpha they were drawn with.
     * Null overlays, which are layers never shown, are skipped.
     */
    void clearTileCache()
    {

        try
        {
            if(this.cloudsOverlay != null)
                this.cloudsOverlay.clearTileCache();

            if(this.precipitationOverlay != null)
                this.precipitationOverlay.clearTileCache();

            if(this.pressureOverlay != null)
                this.pressureOverlay.clearTileCache();

            if(this.windOverlay != null)
                this.windOverlay.clearTileCache();

            if(this.tempOverlay != null)
                this.tempOverlay.clearTileCache();

        }
        catch (Exception e){}
        catch (OutOfMemoryError e){}
    }

    /**
     * Only overlays that exist and are visible are touched; layers never shown stay null and are
     * skipped.
     */
    public void hideOverlays()
    {
        try
        {
            if(this.mapFragment == null || this.map == null)
                return;

            if(cloudsOverlay != null && cloudsOverlay.isVisible())
            {
                cloudsOverlay.setVisible(false);
            }

            if(precipitationOverlay != null && precipitationOverlay.isVisible())
            {
                precipitationOverlay.setVisible(false);
            }

            if(pressureOverlay != null && pressureOverlay.isVisible())
            {
                pressureOverlay.setVisible(false);
            }

            if(windOverlay != null && windOverlay.isVisible())
                windOverlay.setVisible(false);

            if(tempOverlay != null && tempOverlay.isVisible())
            {
                tempOverlay.setVisible(false);
            }
        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
    }

    /**
     * Only the selected layer is made visible, and other layers are left as they are, so callers
     * hide them first. Each overlay is created on its first selection and reused after that. A
     * layerIndex that matches no id shows nothing, but the alpha update still runs.
     */
    public void showOverlay()
    {
        try
        {
            if(this.mapFragment == null || this.map == null)
                return;

            ScreenMap ctrl = ScreenMap.get();
            if(ctrl == null)
                return;

            if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.cloudsId)
            {
                if(cloudsOverlay == null)
                    cloudsOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(this.cloudsProvider));

                cloudsOverlay.setVisible(true);
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.precipId)
            {
                if(precipitationOverlay == null)
                    precipitationOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(this.precipitationProvider));

                precipitationOverlay.setVisible(true);
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.pressureId)
            {
                if(pressureOverlay == null)
                    pressureOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(this.pressureProvider));

                pressureOverlay.setVisible(true);
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.windId)
            {
                if(windOverlay == null)
                    windOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(this.windProvider));

                windOverlay.setVisible(true);
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.tempId)
            {
                if(tempOverlay == null)
                    tempOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(this.tempProvider));

                tempOverlay.setVisible(true);
            }
            this.updateOverlayAlpha();
        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
    }

    /**
     * The stored alpha setting is applied to the current layer's provider. This affects tiles
     * fetched from now on, so tiles already cached keep their old alpha until clearTileCache runs.
     */
    public void updateOverlayAlpha()
    {
        try
        {
            ScreenMap ctrl = ScreenMap.get();
            if(ctrl == null)
                return;

            TileOverlay overlay = null;
            GoogleRadarTileProvider provider = null;

            if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.cloudsId) {
                overlay = cloudsOverlay;
                provider = cloudsProvider;
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.precipId) {
                overlay = precipitationOverlay;
                provider = precipitationProvider;
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.pressureId) {
                overlay = pressureOverlay;
                provider = pressureProvider;
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.windId) {
                overlay = windOverlay;
                provider = windProvider;
            }
            else if(ScreenMap.MapSettings.layerIndex == ScreenMap.MapSettings.tempId) {
                overlay = tempOverlay;
                provider = tempProvider;
            }

            if(overlay != null)
                overlay.setFadeIn(true);

            // Example: a stored value of 40 becomes a paint alpha of 102 in setOpacity.
            int alpha = SettingsStore.getLayerAlpha(WeatherApp.activity());

            if(provider != null)
                provider.setOpacity(alpha);

        }
        catch (Exception e) {}
        catch (OutOfMemoryError e) {}
    }

    /**
     * Each matching id appends its layer's path segment. A layer that matches none of the ids gets
     * no segment, and only the placeholder part is appended.
     */
    private static String buildTileUrl(int layer)
    {
        String url = "http://tileserver.example/tiles/android";

        if(layer == ScreenMap.MapSettings.cloudsId)
            url += "/clouds";

        if(layer == ScreenMap.MapSettings.precipId)
            url += "/precipitation";

        if(layer == ScreenMap.MapSettings.pressureId)
            url += "/pressure";

        if(layer == ScreenMap.MapSettings.windId)
            url += "/wind";

        if(layer == ScreenMap.MapSettings.tempId)
            url += "/temp";

        // The {z}, {x} and {y} placeholders are left as they are; GoogleRadarTileProvider.buildUrl
        // replaces them for each tile.
        return url += "/{z}/{x}/{y}.png";
    }
}
