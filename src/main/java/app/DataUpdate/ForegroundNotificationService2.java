/*
 * Does all its work in onCreate and then stops itself; onBind returns null, so it can only be
 * started, never bound.
 */
package app.DataUpdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notification.WeatherNotifier;

/**
 * Started by ForegroundNotificationService: it takes the same foreground notification id 2, then
 * stops and removes it, so the companion service stays in the foreground without a visible
 * notification.
 */
public class ForegroundNotificationService2 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A failure in either foreground call is swallowed so that stopSelf below still runs.
		try {
			startForeground(2, WeatherNotifier.buildEmptyNotification(this));
			stopForeground(true);
		} catch (Exception e) {
		}
		stopSelf();
	}
}
