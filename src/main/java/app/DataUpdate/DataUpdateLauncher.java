/*
 * Static entry points that either switch the notification city through SettingsStore and
 * WeatherNotifier or forward refresh requests to DataUpdateService.sendUpdateBroadcast, where a
 * null city id means every city.
 */
package app.DataUpdate;

import android.content.Context;

import app.city.SettingsStore;
import app.notification.WeatherNotifier;

public class DataUpdateLauncher {
	public static boolean isEnabled(Context mContext) {
		return false;
	}

	public static void refreshAll(Context mContext, boolean my) {
		WeatherNotifier.hideNotification(mContext);
		SettingsStore.setNotificationId(mContext, null);
	}

	public static void updateCity(Context mContext, String city_id) {
		// The id is stored before the notification is shown; refreshAll runs the two steps the
		// other way round, hiding first and then clearing the id.
		SettingsStore.setNotificationId(mContext, city_id);
		WeatherNotifier.showNotification(mContext);
	}

	public static void updateCityOnce(Context mContext, String city_id,
			boolean my) {
		DataUpdateService.sendUpdateBroadcast(mContext, city_id, my);
	}

	public static void updateAll(Context mContext) {
		DataUpdateService.sendUpdateBroadcast(mContext, null, false);
	}

}
