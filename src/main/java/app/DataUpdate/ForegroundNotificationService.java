/*
 * Optional foreground companion to DataUpdateService: when SettingsStore.isForegroundService is
 * true, it goes to the foreground with an empty notification under id 2 and starts
 * ForegroundNotificationService2. DataUpdateService starts it through startNotificationService and
 * stops it directly in onDestroy via getInstance, which reads a weakly held instance.
 */
package app.DataUpdate;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.city.SettingsStore;
import app.notification.WeatherNotifier;
import app.util.WeatherUtils.ServiceWatchdog;

import java.lang.ref.WeakReference;

public class ForegroundNotificationService extends Service {

	private static WeakReference<ForegroundNotificationService> instance;

	public static void setInstance(ForegroundNotificationService value) {
		instance = new WeakReference<ForegroundNotificationService>(value);
	}

	public static ForegroundNotificationService getInstance() {
		if (instance == null) {
			return null;
		}
		return instance.get();
	}

	public void dispatchIntent(Intent intent) {
		DataUpdateReceiver.UpdateHandler.handleIntent(intent);
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startNotificationService(Context ctx) {
		// startService is called only when the watchdog reports the service is not running.
		boolean isRunning = ServiceWatchdog.isServiceRunning(ForegroundNotificationService.class, ctx);
		if (isRunning) {
			return;
		}
		ctx.startService(new Intent(ctx,
				ForegroundNotificationService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is registered even when the setting is off, so DataUpdateService.onDestroy
		// can still find and stop it.
		ForegroundNotificationService.setInstance(this);
		try {
			if (SettingsStore.isForegroundService(this) == false) {
				return;
			}
			Notification notification = WeatherNotifier
					.buildEmptyNotification(this);

			// Any exception from building the notification or going foreground is swallowed,
			// leaving the service running in the background.
			startForeground(2, notification);
			startService(new Intent(this,
					ForegroundNotificationService2.class));
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// false removes the foreground state without removing the notification.
		stopForeground(false);
	}

	public static void stopNotificationService(Context ctx) {
	}

	private static final Class<?>[] setForegroundSignature = new Class[] { boolean.class };
	private static final Class<?>[] startForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] stopForegroundSignature = new Class[] { boolean.class };

	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		return START_STICKY;
	}
}
