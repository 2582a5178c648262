/*
 * Schedules and handles AlarmManager alarms that restart DataUpdateService. setAlarms installs one
 * repeating RTC_WAKEUP alarm every 40 minutes, throttled through lastAlarmSetTime and guarded by
 * alarmsSetting; setAlarmAfter installs a one-shot alarm. Each alarm targets this receiver and
 * differs only by request code. onReceive cancels all five codes, resets the throttle so setAlarms
 * reschedules right away, and calls ServiceWatchdog.ensureServiceRunning.
 */
package app.DataUpdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ada.log.Logger;
import app.util.Clock;
import app.util.WeatherUtils.ServiceWatchdog;

import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {
	/**
	 * Request codes keep PendingIntents apart even though they share the same receiver intent;
	 * cancelAlarm rebuilds one per code to cancel it.
	 */
	private static int repeatAlarmCode = 124;
	private static int hourlyAlarmCode = 123;
	private static int dailyAlarmCode = 125;
	private static int defaultAlarmCode = 0;
	private static int oneShotAlarmCode = 126;
	/**
	 * Set while setAlarms runs so that a nested or concurrent call returns early.
	 */
	volatile static boolean alarmsSetting = false;
	/**
	 * Holds the Clock.now() of the last full setAlarms run; onReceive resets it to 0 so the next
	 * call passes the throttle.
	 */
	volatile static long lastAlarmSetTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logError("ALARM: onReceive");
		if (intent != null) {
			// Cancels alarms matching the received intent under each of the five codes.
			cancelIntentAlarm(context, intent, defaultAlarmCode);
			cancelIntentAlarm(context, intent, dailyAlarmCode);
			cancelIntentAlarm(context, intent, repeatAlarmCode);
			cancelIntentAlarm(context, intent, hourlyAlarmCode);
			cancelIntentAlarm(context, intent, oneShotAlarmCode);
		}
		// Then cancels by the plain receiver intent, which covers alarms set by both setAlarms and
		// setAlarmAfter.
		cancelAlarm(context, oneShotAlarmCode);
		cancelAlarm(context, hourlyAlarmCode);
		cancelAlarm(context, dailyAlarmCode);
		cancelAlarm(context, repeatAlarmCode);
		cancelAlarm(context, defaultAlarmCode);
		lastAlarmSetTime = 0;
		setAlarms(context);
		ServiceWatchdog.ensureServiceRunning(context);
	}

	public static void cancelIntentAlarm(Context ctx, Intent param,
			int pending_alarm_id) {
		if (param == null) {
			return;
		}
		// FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this code and intent; the
		// new one is passed to AlarmManager.cancel, which matches by intent equality, and is then
		// cancelled itself.
		PendingIntent updateIntent = PendingIntent.getBroadcast(
				ctx.getApplicationContext(), pending_alarm_id, param,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mAlarmMgr = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		mAlarmMgr.cancel(updateIntent);
		updateIntent.cancel();
	}

	public static void cancelAlarm(Context ctx, int alarm_id) {
		Intent param = new Intent(ctx.getApplicationContext(),
				MyAlarmReceiver.class);
		PendingIntent updateIntent = PendingIntent.getBroadcast(
				ctx.getApplicationContext(), alarm_id, param,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mAlarmMgr = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		mAlarmMgr.cancel(updateIntent);
		updateIntent.cancel();
	}

	public static void setAlarmAfter(Context ctx, long delay_sec) {
		try {
			Logger.logError("ALARM: set_alarm_start_after");
			// Any earlier one-shot alarm is removed first, so at most one is pending.
			cancelAlarm(ctx, oneShotAlarmCode);
			AlarmManager mAlarmMgr2 = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent param2 = new Intent(ctx.getApplicationContext(),
					MyAlarmReceiver.class);
			PendingIntent updateIntent2 = PendingIntent.getBroadcast(
					ctx.getApplicationContext(), oneShotAlarmCode, param2,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Each field of calendar is copied from rightNow, so its time is the present; with
			// delay_sec 4 the alarm fires 4000 ms later.
			Calendar calendar = Calendar.getInstance();
			Calendar rightNow = Calendar.getInstance();
			calendar.set(Calendar.YEAR, rightNow.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, rightNow.get(Calendar.MONTH));
			calendar.set(Calendar.DATE, rightNow.get(Calendar.DATE));
			calendar.set(Calendar.HOUR_OF_DAY,
					rightNow.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, rightNow.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, rightNow.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND,
					rightNow.get(Calendar.MILLISECOND));
			mAlarmMgr2.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + delay_sec * 1000, updateIntent2);

		} catch (Exception e4) {
		}
	}

	public static void setAlarms(Context ctx) {
		if (alarmsSetting) {
			return;
		}
		alarmsSetting = true;
		try {
			long currTime = Clock.now();
			// Throttle: skips if under 1200 seconds since the last run.
			// lastAlarmSetTime starts at 0, so the first call passes.
			if (currTime - lastAlarmSetTime < 1200) {
				// The guard is cleared before the early return; otherwise every later call would
				// return at the first check.
				alarmsSetting = false;
				return;
			}
			lastAlarmSetTime = currTime;
			Logger.logError("ALARM: set_alarms");
			// The one-shot code is not cancelled here, so a pending restart alarm from
			// setAlarmAfter survives.
			cancelAlarm(ctx, hourlyAlarmCode);
			cancelAlarm(ctx, dailyAlarmCode);
			cancelAlarm(ctx, repeatAlarmCode);
			cancelAlarm(ctx, defaultAlarmCode);
			AlarmManager mAlarmMgr2 = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			Intent param2 = new Intent(ctx.getApplicationContext(),
					MyAlarmReceiver.class);
			PendingIntent updateIntent2 = PendingIntent.getBroadcast(
					ctx.getApplicationContext(), repeatAlarmCode, param2,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 40 * 60000 = 2,400,000 ms, or 40 minutes, used both as the delay to the first alarm
			// and as the repeat interval.
			long ten_min_intervsec_sec1000 = 40 * 60000;
			Calendar calendar = Calendar.getInstance();
			Calendar rightNow = Calendar.getInstance();
			calendar.set(Calendar.YEAR, rightNow.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, rightNow.get(Calendar.MONTH));
			calendar.set(Calendar.DATE, rightNow.get(Calendar.DATE));
			calendar.set(Calendar.HOUR_OF_DAY,
					rightNow.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, rightNow.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, rightNow.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND,
					rightNow.get(Calendar.MILLISECOND));
			mAlarmMgr2.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + ten_min_intervsec_sec1000,
					ten_min_intervsec_sec1000, updateIntent2);
		} catch (Exception e4) {
		}
		// Runs after the catch as well, so an exception inside the try does not leave the guard
		// set.
		alarmsSetting = false;

	}
}
