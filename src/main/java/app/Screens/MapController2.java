/*
 * Shows one map marker per weather location inside a Google Maps fragment. showMap adds the
 * fragment and requests the map asynchronously. onMapReady stores the GoogleMap, configures
 * gestures and the camera, and asks ScreenCities to refresh the map. Until map is set,
 * showMarkers, focusMarker, setLocationEnabled and moveToMyLocation return without effect, so
 * callers may invoke them early. Exceptions are swallowed throughout.
 */
package app.Screens;

import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.DataUpdate.DataUpdateService;
import app.WeatherApp;
import app.city.WeatherData;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapController2 implements OnMapReadyCallback {
	MapFragment mapFragment=null;
	GoogleMap map=null;
	/**
	 * Mirrors the markers currently on the map, so focusMarker can search them; showMarkers
	 * rebuilds it together with the map.
	 */
	ArrayList<Marker> markers=new ArrayList<Marker>();

	/**
	 * Clears the map and adds one marker per entry. If an exception is thrown partway, the markers
	 * added so far stay and the camera does not move. For a non-empty list, the camera centers on
	 * the first entry at zoom 10 over 200 ms. An empty list only clears the map.
	 */
	public void showMarkers(ArrayList<WeatherData> weather) {
		if(mapFragment==null || map==null) {
			return;
		}
		map.clear();
		markers.clear();
		try {
			LatLng pos=null;
			for(WeatherData data: weather) {
				float latitude=Float.valueOf(data.getLatitude());
				float longitude=Float.valueOf(data.getLongitude());
				if(pos==null) {
					pos=new LatLng(latitude,longitude);
				}
				String title = data.getDisplayName(WeatherApp.activity());
				MarkerOptions options=new MarkerOptions().position(new LatLng(latitude,longitude))
						.title(title)
						.draggable(false)
						.visible(true);
				Marker marker= map.addMarker(options);
				marker.hideInfoWindow();
				markers.add(marker);
			}
			if(weather.size()!=0) {
				if(PermissionHelper.hasLocationPermission()) {
					setLocationEnabled(true);
				}
				// center on the first marker
				CameraUpdate update= CameraUpdateFactory.newLatLngZoom(pos, 10.0f);
				map.animateCamera(update,200,null);
			}
		}
		catch(Exception e) {}
	}

	public void setLocationEnabled(boolean setEnabled) {
		if(map==null) {
			return;
		}
		try {
			if(PermissionHelper.hasLocationPermission()) {
				map.setMyLocationEnabled(setEnabled);
			}
		}
		catch(Exception e){}
	}

	/**
	 * Matches the first marker whose title equals cityName, ignoring case, and whose position lies
	 * within 0.001 degrees of the point on both axes; e.g. 52.5200 against 52.5205 matches, but
	 * 52.5200 against 52.5212 does not.
	 */
	public void focusMarker(final float latitude,final float longitude,String cityName) {
		try {
			if (mapFragment == null || map == null) {
				return;
			}
			for (Marker m : markers) {
				LatLng pos=m.getPosition();
				double d1 = Math.abs(pos.latitude - latitude);
				double d2 = Math.abs(pos.longitude - longitude);
				// marker matches by title and approximate position
				if (m.getTitle().equalsIgnoreCase(cityName) && d1<0.001 && d2<0.001) {
					final Marker marker = m;
					// Posts to a Handler on the calling thread's looper. The info window opens
					// only in onFinish, after the 200 ms camera animation completes.
					Handler mainHandler = new Handler();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0f);
								marker.setVisible(true);
								marker.hideInfoWindow();
								map.animateCamera(update, 200, new GoogleMap.CancelableCallback() {
									@Override
									public void onCancel() {
									}
									@Override
									public void onFinish() {
										try { marker.showInfoWindow(); } catch(Exception e){}
									}
								});
							}
							catch(Exception e){}
						}
					});

					return;
				}
			}
		}
		catch(Exception e) { }
	}

	/**
	 * Runs at most once per instance, because later calls return as soon as the fragment exists.
	 * getMapAsync is posted to the UI thread, and the map arrives later through onMapReady.
	 */
	public void showMap(int frameID) {
		if(mapFragment!=null) {
			return;
		}
		try {
			if (map == null) {
				mapFragment = MapFragment.newInstance();
				FragmentTransaction fragmentTransaction = WeatherApp.activity().getFragmentManager().beginTransaction();
				fragmentTransaction.add(frameID, mapFragment);
				fragmentTransaction.commit();
				WeatherApp.activity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapFragment.getMapAsync(MapController2.this);
					}
				});
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Enables all gestures first and then turns rotation off, so that order matters. Toolbar,
	 * compass, indoor picker and location button are hidden. With location permission, the map
	 * shows the user's dot and moves to the last known fix from the best provider, if one exists.
	 * Without permission, it zooms to 10 and animates back to 20 whenever a camera change goes
	 * above 20.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			this.map = googleMap;
			UiSettings settings = map.getUiSettings();
			settings.setAllGesturesEnabled(true);
			settings.setMapToolbarEnabled(false);
			settings.setCompassEnabled(false);
			settings.setIndoorLevelPickerEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setRotateGesturesEnabled(false);
			if(PermissionHelper.hasLocationPermission()) {
				map.setMyLocationEnabled(true);
				LocationManager locationManager = (LocationManager) WeatherApp.activity().getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				String provider = locationManager.getBestProvider(criteria, false);
				Location location = locationManager.getLastKnownLocation(provider);
				if(location != null) {
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
				}
				ScreenCities.refreshMap();
			}
			else {
				map.animateCamera(CameraUpdateFactory.zoomTo(10));
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition pos) {
						if (pos.zoom > 20) {
							map.animateCamera(CameraUpdateFactory.zoomTo(20));
						}
					}
				});
				ScreenCities.refreshMap();
			}
		}
		catch(Exception e){}
	}

	/**
	 * Pans without changing the zoom. If findLocation returns null, the resulting exception is
	 * caught and the camera stays put.
	 */
	public void moveToMyLocation() {
		try {
			if(mapFragment==null || map==null) {
				return;
			}
			Location location = DataUpdateService.findLocation();
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
			map.animateCamera(center);
		}
		catch(Exception e){}
	}
}
