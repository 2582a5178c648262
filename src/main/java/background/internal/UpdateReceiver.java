/*
 * Receives broadcasts for the update service and handles each one through TaskRunner, so the
 * receiver callback only reads the action and hands off the work. onReceive turns the intent into
 * an action string, using "null" when there is no intent, and passes it with the intent to
 * handleAction. handleAction sets up add-ons and receiver support before it branches, so every
 * branch runs after that setup. registerActions attaches the shared UpdateService.receiver
 * instance to the running service for time, screen, boot, package, configuration and the two
 * update actions, and does nothing until UpdateService.setRunningService has recorded a service.
 */
package background.internal;

import ada.Addons.AddonsLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.Version;

import background.MyAlarmReceiver;

import util.DebugLog;
import util.TaskRunner;

import service.ReceiverSupport;
import service.ServiceControl;
import service.ServiceLog;

import tick.TickHandler;

public class UpdateReceiver extends BroadcastReceiver
{
    /**
     * Reached only through onReceive. Every branch logs the action. Restart only ensures the
     * service runs. Boot and package-replaced schedule the alarm before that check. Time tick,
     * user present, screen on and any other action, including the "null" placeholder, call
     * TickHandler.onTick and then pass the intent to ServiceControl.handleIntent. User present and
     * screen on call ReceiverSupport.onUserPresent first.
     */
    private static void handleAction(Context context, Context appContext, final String action, final Intent intent) {
        try {
            AddonsLoader.init(context, Version.current(context));
            ReceiverSupport.prepare(appContext, 1000L);
            if (action.equals("android.intent.action.RESTART_MY_SERVICE")) {
                ServiceLog.log("MyReceiver RESTART_MY_SERVICE");
                ServiceControl.ensureRunning(appContext);
            }
            else if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.PACKAGE_REPLACED")) {
                ServiceLog.log("MyReceiver " + action);
                MyAlarmReceiver.schedule(appContext);
                ServiceControl.ensureRunning(appContext);
            }
            else if (action.equals("android.intent.action.TIME_TICK")) {
                ServiceLog.log("MyReceiver " + action);
                TickHandler.onTick(appContext);
                ServiceControl.handleIntent(appContext, intent);
            }
            else if (action.equals("android.intent.action.USER_PRESENT") || action.equals("android.intent.action.SCREEN_ON")) {
                ServiceLog.log("MyReceiver " + action);
                ReceiverSupport.onUserPresent(appContext);
                TickHandler.onTick(appContext);
                ServiceControl.handleIntent(appContext, intent);
            }
            else {
                ServiceLog.log("MyReceiver " + action);
                TickHandler.onTick(appContext);
                ServiceControl.handleIntent(appContext, intent);
            }
        }
        catch (VerifyError verifyError) {}
        catch (Exception ex) {
            DebugLog.info("UpdateReceiver e:" + ex.getLocalizedMessage());
        }
    }
    
    public static void registerActions() {
        // The service comes from a weak reference, so this returns without registering when no
        // service has started or the service has been collected.
        final Context service = UpdateService.getRunningService();
        if (service == null) {
            return;
        }
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.TIME_TICK");
            intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
            intentFilter.addAction("android.intent.action.TIME_SET");
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            intentFilter.addAction("dataupdateserviceWNA02action_update_all");
            intentFilter.addAction("dataupdateserviceWNA02action_update_once");
            // The one static receiver instance is registered, so onStartCommand, onDestroy and
            // onTaskRemoved in UpdateService unregister that same object.
            service.registerReceiver(UpdateService.receiver, intentFilter);
        }
        catch (Exception ex2) {}
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Context applicationContext = context.getApplicationContext();
        final StringBuilder sb = new StringBuilder();
        String action;
        if (intent != null) {
            action = intent.getAction();
        }
        else {
            action = "null";
        }
        // The builder only copies the action into a new String. A null intent sends "null" to
        // handleAction's final branch, with a null intent passed along.
        final String string = sb.append(action).toString();
        TaskRunner.run(() -> handleAction(context, applicationContext, string, intent), true);
    }
}
