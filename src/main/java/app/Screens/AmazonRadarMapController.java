/*
 * Shows a list of cities as markers on a mapsv2 map and can focus one of them. loadMap adds the
 * map fragment to the activity and registers this controller with it on the UI thread. The
 * overridden a then receives the map object, stores it, sets it up and asks ScreenCities to
 * refresh. Until map is set, showCities, focusMarker, setMyLocationEnabled and
 * moveToDeviceLocation return without doing anything. showCities fills the markers list, and
 * focusMarker searches that list. Every method catches its exceptions, so a failure part way
 * through simply ends that call.
 */
package app.Screens;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import app.DataUpdate.DataUpdateService;
import app.WeatherApp;
import app.city.WeatherData;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;

import ada.Addons.PermissionHelper;

public class AmazonRadarMapController implements com.amazon.geo.mapsv2.i
{
	com.amazon.geo.mapsv2.f mapFragment = null;
	com.amazon.geo.mapsv2.a_2 map = null;
	/**
	 * Holds the markers added by the last showCities call, in the order of its locations list;
	 * focusMarker looks for a match only here.
	 */
	ArrayList<com.amazon.geo.mapsv2.model.j> markers = new ArrayList<com.amazon.geo.mapsv2.model.j>();

	public void showCities(ArrayList<WeatherData> locations)
	{
		if(this.mapFragment == null || this.map == null)
			return;

		this.map.a();

		// The list is reset before rebuilding, so markers from an earlier call are never matched
		// by focusMarker again.
		this.markers.clear();

		try
		{
			for(WeatherData location : locations)
			{
				// A null or non-numeric coordinate throws here and the catch ends the loop, so the
				// markers added up to that city stay and the rest are skipped.
				float latitude = Float.valueOf(location.getLatitude());
				float longitude = Float.valueOf(location.getLongitude());
				String title = location.getDisplayName(WeatherApp.activity());

				MarkerOptions options = new MarkerOptions()
						.a(new LatLng(latitude, longitude))
						.a(title)
						.a(false)
						.b(true);

				com.amazon.geo.mapsv2.model.j marker = this.map.a(options);
				marker.c();

				this.markers.add(marker);
			}

			// With an empty list no markers are added and this location step is skipped as well.
			if(locations.size() != 0)
			{
				if(PermissionHelper.hasLocationPermission())
				{
					this.setMyLocationEnabled(true);

					Location loc = this.map.b();
					if(loc != null)
					{
						com.amazon.geo.mapsv2.d update = com.amazon.geo.mapsv2.e.a(new LatLng(loc.getLatitude(), loc.getLongitude()), 10);
						this.map.a(update, 200, null);
					}
				}
			}
		}
		catch (Exception e) {}

	}

	public void setMyLocationEnabled(boolean enable)
	{
		if(this.map == null)
			return;

		try
		{
			if(PermissionHelper.hasLocationPermission())
				this.map.a(enable);
		}
		catch (Exception e) {}
	}

	public void focusMarker(final float lat, final float lng, final String title)
	{
		try
		{
			if(this.mapFragment == null || this.map == null)
				return;

			for(final com.amazon.geo.mapsv2.model.j marker : this.markers)
			{
				LatLng position = marker.a();

				double latDif = Math.abs(position.a - lat);
				double lngDif = Math.abs(position.b - lng);

				// Same title and practically the same position
				if(marker.b().equalsIgnoreCase(title) && latDif < 0.001 && lngDif < 0.001)
				{
					// The Handler is bound to the calling thread's Looper, so the marker and map
					// calls run on a later pass of that thread's loop, after focusMarker has
					// returned.
					new Handler().post(new Runnable()
					{
						public void run()
						{
							try
							{
								final com.amazon.geo.mapsv2.d update = com.amazon.geo.mapsv2.e.a(new LatLng(lat, lng), 10);
								marker.a(true);
								marker.c();

								map.a(update, 200, new com.amazon.geo.mapsv2.a_2.a_3()
								{
									@Override
									public void a()
									{
										try
										{
											marker.d();
										}
										catch (Exception e) {}
									}

									@Override
									public void b() {}
								});

							}
							catch (Exception e) {}
						}
					});

					// Only the first matching marker is handled.
					break;
				}
			}
		}
		catch (Exception e) {}
	}

	public void loadMap(final int layoutMapId)
	{
		// A fragment that is already created blocks any second load, so repeated calls add at most
		// one fragment.
		if(this.mapFragment != null)
			return;

		try
		{
			if(this.map == null)
			{
				this.mapFragment = com.amazon.geo.mapsv2.f.a();
				FragmentTransaction transaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				transaction.add(layoutMapId, this.mapFragment);
				transaction.commit();

				WeatherApp.activity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						mapFragment.a(AmazonRadarMapController.this);
					}
				});
			}
		}
		catch (Exception e) {}
	}

	@Override
	public void a(com.amazon.geo.mapsv2.a_2 amapv2)
	{
		try
		{
			this.map = amapv2;

			com.amazon.geo.mapsv2.k settings = this.map.c();
			settings.a(true);
			settings.d(false);
			settings.b(false);
			settings.c(false);
			settings.e(false);
			settings.f(false);

			if(PermissionHelper.hasLocationPermission())
			{
				this.map.a(true);

				// getBestProvider is called with an empty Criteria and enabledOnly false, so it
				// may name a provider that is switched off; getLastKnownLocation can then return
				// null, and the null check skips the move.
				LocationManager locationManager = (LocationManager) WeatherApp.activity().getSystemService(Activity.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				String bestProvider = locationManager.getBestProvider(criteria, false);
				Location location = locationManager.getLastKnownLocation(bestProvider);

				if(location != null)
				{
					LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
					this.map.a(com.amazon.geo.mapsv2.e.a(latlng, 10));
				}

				// Both branches call ScreenCities.refreshMap() only after this.map has been
				// assigned, so the null-map guards in this class no longer return early from then
				// on.
				ScreenCities.refreshMap();
			}
			else
			{
				this.map.a(com.amazon.geo.mapsv2.e.a(10));
				// Keeps the zoom level at 20 or below
				this.map.a(new com.amazon.geo.mapsv2.a_2.c()
				{
					@Override
					public void a(CameraPosition cameraPos)
					{
						if(cameraPos.d > 20)
							map.a(com.amazon.geo.mapsv2.e.a(20));
					}
				});

				ScreenCities.refreshMap();
			}
		}
		catch (Exception e) {}
	}

	public void moveToDeviceLocation()
	{
		try
		{
			if(this.mapFragment == null || this.map == null)
				return;

			// If findLocation returns null, the dereference throws and the catch leaves the map
			// where it is.
			Location location = DataUpdateService.findLocation();
			com.amazon.geo.mapsv2.d update = com.amazon.geo.mapsv2.e.a(new LatLng(location.getLatitude(), location.getLongitude()));
			this.map.a(update);
		}
		catch (Exception e) {}
	}
}
