/*
 * A sticky background service that keeps process-wide state, reached through static methods via a
 * weak reference to the live instance: an integer key-value map and a list of WeatherData sources
 * keyed by city id, with a location city keyed as "location". On create it registers a receiver
 * for time, screen and two custom update actions, connects a GoogleApiClient for fused location
 * updates, schedules alarms, broadcasts an update-all request and starts the foreground
 * notification service. sendUpdateBroadcast is how callers request a refresh. Location comes from
 * the fused API first, with a LocationManager fallback. Destroy and task removal schedule a
 * one-shot alarm four seconds later.
 */
package app.DataUpdate;

import ada.Addons.DialogHelper;
import ada.Addons.PlayServicesChecker;

import ada.Info.InfoLib;
import ada.log.Logger;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import app.WeatherApp;
import app.city.SavedCities;
import app.city.WeatherData;
import app.util.WeatherUtils.ServiceWatchdog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataUpdateService extends Service
		implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Held weakly so this static does not keep a destroyed service alive; getInstance returns null
	 * when it was never set or has been cleared.
	 */
	private static WeakReference<DataUpdateService> instance;
	/**
	 * Shared static client; connectApiClient only builds one while this is null, which is why
	 * onCreate nulls it first.
	 */
	static GoogleApiClient apiClient;
	public static volatile long lastUpdateTime = 0;
	public DataUpdateReceiver dataUpdateReceiver;


	/**
	 * Asks for a fix every 15 minutes (15 * 60000 = 900000 ms) and accepts them as often as every
	 * 7.5 minutes (15 * 30000 = 450000 ms).
	 */
	private static final LocationRequest locationRequest = LocationRequest
			.create().setInterval(15 * 60000).setFastestInterval(15 * 30000)
			.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

	/**
	 * Stops any live instance, then calls startService, which leads to onCreate and its full setup
	 * once a new instance is created.
	 */
	public static void restart(Context ctx, boolean stopOnly) {
		DataUpdateService service = getInstance();
		if (service != null) {
			service.stopSelf();
		}
		ctx.startService(new Intent(ctx, DataUpdateService.class));
	}

	public static void setInstance(DataUpdateService value) {
		instance = new WeakReference<DataUpdateService>(value);
	}

	public static DataUpdateService getInstance() {
		if (instance == null) {
			return null;
		}
		return instance.get();
	}

	/**
	 * ConcurrentHashMap allows access from several threads but rejects null keys, so a null key
	 * makes containsKey throw in the accessors below.
	 */
	ConcurrentHashMap<String, Integer> intValues = new ConcurrentHashMap<String, Integer>();

	// -1234 marks a missing service or key
	public static int getValue(String key) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return -1234;
		}
		if (!service.intValues.containsKey(key)) {
			return -1234;
		}
		return service.intValues.get(key);
	}

	public static void removeValue(String key) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return;
		}
		if (!service.intValues.containsKey(key)) {
			return;
		}
		service.intValues.remove(key);
	}

	public static void putValue(String key, int value) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return;
		}
		// Both calls act on the same live instance, so the value ends up replacing any earlier one
		// for the key.
		removeValue(key);
		service.intValues.put(key, value);
	}

	/**
	 * addSource keeps at most one entry per key, where the key is the city id or "location" for a
	 * location city.
	 */
	CopyOnWriteArrayList<WeatherData> sources = new CopyOnWriteArrayList<WeatherData>();

	public static WeatherData findSource(String city_id) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return null;
		}
		// Matching is case-insensitive and a location city is matched by "location", so
		// findSource("LOCATION") returns the location entry whatever its stored id.
		if (city_id == null) {
			return null;
		}
		int ibl = service.sources.size();
		for (int i = 0; i < ibl; ++i) {
			WeatherData weatherData = service.sources.get(i);
			String city_id_mine = weatherData.getCityId();
			if (SavedCities.isLocationCity(weatherData)) {
				city_id_mine = "location";
			}
			if (city_id_mine.equalsIgnoreCase(city_id)) {
				return weatherData;
			}
		}
		return null;
	}

	public static void removeSource(String city_id) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return;
		}
		if (city_id == null) {
			return;
		}
		int ibl = service.sources.size();
		for (int i = 0; i < ibl; ++i) {
			WeatherData weatherData = service.sources.get(i);
			String city_id_mine = weatherData.getCityId();
			if (SavedCities.isLocationCity(weatherData)) {
				city_id_mine = "location";
			}
			if (city_id_mine.equalsIgnoreCase(city_id)) {
				// Only the first match is removed; the loop stops right after, so the shifted
				// indices are never read.
				service.sources.remove(i);
				break;
			}
		}
	}

	public static void addSource(WeatherData new_source) {
		DataUpdateService service = getInstance();
		if (service == null) {
			return;
		}
		if (new_source == null) {
			return;
		}
		String city_id = new_source.getCityId();
		if (SavedCities.isLocationCity(new_source)) {
			city_id = "location";
		}
		// Remove-then-add replaces an entry that has the same key and moves the new one to the end
		// of the list.
		removeSource(city_id);
		service.sources.add(new_source);

	}

	/**
	 * Connection is asynchronous: the outcome arrives in onConnected or onConnectionFailed; if
	 * building throws, apiClient stays null so a later call retries.
	 */
	static void connectApiClient(DataUpdateService service) {
		if (apiClient != null) {
			return;
		}
		try {
			apiClient = new GoogleApiClient.Builder(service).addApi(LocationServices.API)
					.addConnectionCallbacks(service)
					.addOnConnectionFailedListener(service).build();
			apiClient.connect();
		} catch (Exception e6) {
			apiClient = null;
		}
	}

	/**
	 * Reset to false on create, destroy and task removal.
	 */
	public static volatile boolean updateRunning;

	/**
	 * Does nothing without a live instance; setAlarms applies its own throttle, so calling this on
	 * every broadcast does not reschedule alarms each time.
	 */
	public static void startUpdates() {
		DataUpdateService service = getInstance();
		if (service != null) {
			DataUpdateService.registerTimeReceiver(service);
			DataUpdateService.connectApiClient(service);
			try {
				// Failures from alarms or InfoLib are swallowed so the notification service below
				// is still started.
				MyAlarmReceiver.setAlarms(service);
                InfoLib.startService(service);
			} catch (Exception e) {
			}
			ForegroundNotificationService.startNotificationService(service);
		}
	}

	/**
	 * Unregisters the previous receiver before registering a new one, so repeated calls leave one
	 * DataUpdateReceiver registered; errors from unregistering are ignored.
	 */
	public static void registerTimeReceiver(DataUpdateService service) {
		if (service.dataUpdateReceiver != null) {
			try {
				service.unregisterReceiver(service.dataUpdateReceiver);
			} catch (Exception e1) {
			}
			service.dataUpdateReceiver = null;
		}
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_TIME_TICK);
		iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		iFilter.addAction(Intent.ACTION_TIME_CHANGED);
		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		iFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		iFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// These two custom actions are the ones sendUpdateBroadcast sends.
		iFilter.addAction("dataupdateserviceWNA02action_update_all");
		iFilter.addAction("dataupdateserviceWNA02action_update_once");
		service.dataUpdateReceiver = new DataUpdateReceiver();
		service.registerReceiver(service.dataUpdateReceiver, iFilter);
	}

	public void dispatchIntent(Intent intent) {
		DataUpdateReceiver.UpdateHandler.handleIntent(intent);
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first because connectApiClient, startUpdates and the static helpers below
		// look the service up through getInstance.
		DataUpdateService.setInstance(this);
		// Drops any client left from a previous instance so connectApiClient builds one bound to
		// this instance's callbacks.
		apiClient = null;
		updateRunning = false;
		DataUpdateService.lastUpdateTime = System.currentTimeMillis();
		DataUpdateService.connectApiClient(this);
		DataUpdateService.registerTimeReceiver(this);
		try {
			MyAlarmReceiver.setAlarms(this);
			InfoLib.startService(this);
		} catch (Exception e) {
		}
		// sendUpdateBroadcast calls startUpdates again, which registers the receiver once more
		// before the update-all broadcast is sent.
		sendUpdateBroadcast(this, null, false);
		ForegroundNotificationService.startNotificationService(this);
	}

	@Override
	public void onDestroy() {
		// Cancels notification id 1 and stops the foreground service; the static instance is
		// cleared only on this path, when a foreground service instance exists.
		ForegroundNotificationService fsrv = ForegroundNotificationService.getInstance();
		if (fsrv != null) {
			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(1);
				fsrv.stopForeground(true);
				fsrv.stopSelf();
				DataUpdateService.setInstance(null);
			} catch (Exception e1) {
			}
		}
		ForegroundNotificationService.stopNotificationService(this);
		updateRunning = false;
		try {
			// The one-shot alarm fires about 4 seconds later; MyAlarmReceiver.onReceive then
			// reschedules alarms and calls ServiceWatchdog.ensureServiceRunning.
			MyAlarmReceiver.setAlarmAfter(this, 4);
		} catch (Exception e1) {
		}

		try {
			unregisterReceiver(dataUpdateReceiver);
		} catch (Exception e1) {
		}
		// Any exception here, such as one from a null client, is ignored so super.onDestroy still
		// runs.
		try {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,
					this);
		} catch (Exception e12) {
		}
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Same four-second alarm and cleanup as onDestroy, but the foreground service is left
		// running and the instance is not cleared.
		updateRunning = false;
		try {
			MyAlarmReceiver.setAlarmAfter(this, 4);
		} catch (Exception e1) {
		}

		try {
			unregisterReceiver(dataUpdateReceiver);
		} catch (Exception e1) {
		}
		try {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,
					DataUpdateService.getInstance());
		} catch (Exception e12) {
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			sendUpdateBroadcast(DataUpdateService.getInstance(), null, false);
		} catch (Exception e) {
		}
	}

	/**
	 * A null widget_cityID sends the update-all action; otherwise update_once carries the "cityID"
	 * extra and, when loc is true, a "loc" extra of "1". startUpdates runs first so the receiver
	 * is registered when the broadcast goes out.
	 */
	public static void sendUpdateBroadcast(Context ctx, String widget_cityID,
			boolean loc) {
		startUpdates();
		Intent updateIntent = new Intent();
		if (widget_cityID == null) {
			updateIntent.setAction("dataupdateserviceWNA02action_update_all");
		} else {
			updateIntent.setAction("dataupdateserviceWNA02action_update_once");
			updateIntent.putExtra("cityID",
					widget_cityID);
			if (loc) {
				updateIntent.putExtra("loc", "1");
			}
		}

		ctx.sendBroadcast(updateIntent);
	}

	/**
	 * Returns null at once when Play Services are available, so it only yields a fix on devices
	 * without them; any exception, including a missing instance, returns null or the best fix
	 * found so far.
	 */
	public static Location findLastKnownLocation() {
		if (PlayServicesChecker.isPlayServicesAvailable()) {
			return null;
		}
		Location best_l = null;
		try {
			LocationManager mLocationManager = (LocationManager) DataUpdateService
					.getInstance().getSystemService(Context.LOCATION_SERVICE);
			// One listener is asked for a single update from the passive, network and GPS
			// providers on the main looper; each provider's failure is only logged.
			SingleLocationListener singleListener = new SingleLocationListener();
			try {
				mLocationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, singleListener,
						Looper.getMainLooper());
			} catch (Exception e2) {
				Logger.logError(e2.getMessage());
			}
			try {
				mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, singleListener,
						Looper.getMainLooper());
			} catch (Exception e2) {
				Logger.logError(e2.getMessage());
			}
			try {
				mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleListener,
						Looper.getMainLooper());
			} catch (Exception e2) {
				Logger.logError(e2.getMessage());
			}
			// Picks the enabled provider's last fix with the smallest accuracy radius: with
			// network at 50 m and GPS at 10 m, the GPS fix is returned.
			List<String> matchingProviders = mLocationManager.getProviders(true);
			for (String provider : matchingProviders) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null) {
					if (best_l == null || location.getAccuracy() < best_l.getAccuracy()) {
						best_l = location;
					}
				}
			}
		} catch (Exception e) {

		}
		return best_l;
	}

	public static Location findLocation() {
		Location loc1 = null;
		try {
			// If this throws, the client is torn down and reconnected; loc1 stays null and the
			// LocationManager fallback below is tried.
			loc1 = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		} catch (Exception e) {
			try {
				Logger.logError("report Service getLocation e" + e.getMessage());
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, DataUpdateService.getInstance());
				apiClient = null;
				DataUpdateService.connectApiClient(DataUpdateService.getInstance());
			} catch (Exception e4) {
			}
		}
		if (loc1 == null) {
			Logger.logError("getLocation NULL");
			loc1 = findLastKnownLocation();
		}
		return loc1;

	}

	public void onConnected(Bundle connectionHint) {
		// Either fine or coarse permission is enough to request updates.
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// no location permission, so no updates are requested
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The error dialog is shown only while WeatherApp.activity() is non-null and
		// PlayServicesChecker.isAmazonAvailable() is false.
		if (WeatherApp.activity() != null && PlayServicesChecker.isAmazonAvailable() == false) {
			DialogHelper.showPlayServicesError(connectionResult, null, WeatherApp.activity());
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {
		// The fix itself is not stored here; each location update serves as a periodic wake-up
		// that checks the service is running.
		ServiceWatchdog.ensureServiceRunning(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// START_STICKY lets the system recreate the service after killing it, which repeats the
		// onCreate setup.
		return START_STICKY;
	}
}
