/*
 * Runs a background service that starts data updates and keeps the update receiver registered. A
 * weak reference records the running instance, so UpdateReceiver.registerActions and
 * onConfigurationChanged can find it without holding it alive. startUpdate builds an explicit
 * broadcast to UpdateReceiver and sends it from a new thread, pausing one second when
 * ServiceControl.ensureRunning returns true. On create the service calls InfoLib.startService,
 * schedules the alarm and asks for an update of all cities. On start it registers the receiver
 * again, and on destroy or task removal it unregisters it and asks ServiceControl to schedule a
 * restart.
 */
package background.internal;

import ada.Info.InfoLib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import background.MyAlarmReceiver;

import java.lang.ref.WeakReference;

import util.DebugLog;

import service.ServiceControl;
import service.ServiceLog;
import service.UpdateSettings;

public class UpdateService extends Service
{
    private static WeakReference<UpdateService> serviceRef;
    /**
     * One receiver for the process, created in the static initializer, so each register and
     * unregister call refers to the same object.
     */
    static UpdateReceiver receiver;
    
    static {
        UpdateService.receiver = new UpdateReceiver();
    }
    
    /**
     * Runs on the thread started by startUpdate, so the one-second sleep never blocks the caller.
     * If the sleep is interrupted, it prints the trace and still sends the broadcast.
     */
    private static void sendDelayedBroadcast(final Context context, final Intent intent) {
        if (ServiceControl.ensureRunning(context)) {
            try {
                Thread.sleep(1000L, 0);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        ServiceLog.log("MyService sendBroadcast");
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns null before any service has been set or once the referenced service has been garbage
     * collected.
     */
    public static UpdateService getRunningService() {
        return (UpdateService.serviceRef == null) ? null : UpdateService.serviceRef.get();
    }
    
    public static void setRunningService(final UpdateService referent) {
        UpdateService.serviceRef = new WeakReference<>(referent);
    }
    
    // A null city id requests an update of all cities.
    public static void startUpdate(final Context context, final String s, final boolean b) {
        ServiceControl.ensureRunning(context);
        // The intent names UpdateReceiver explicitly. A non-null id adds a "cityID" extra, and b
        // set to true adds "loc" with the value "1".
        final Intent intent = new Intent(context, UpdateReceiver.class);
        if (s == null) {
            intent.setAction("dataupdateserviceWNA02action_update_all");
        }
        else {
            intent.setAction("dataupdateserviceWNA02action_update_once");
            intent.putExtra("cityID", s);
            if (b) {
                intent.putExtra("loc", "1");
            }
        }
        new Thread(() -> sendDelayedBroadcast(context, intent)).start();
    }
    
    public static void enableUpdates(final Context context) {
        UpdateSettings.setEnabled(true);
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null refuses binding.
        return null;
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        try {
            // Uses the recorded service as the context. Any exception thrown while starting the
            // update is ignored.
            startUpdate(getRunningService(), null, false);
        }
        catch (Exception ex) {}
    }
    
    @Override
    public void onCreate() {
        ServiceLog.log("MyService onCreate");
        super.onCreate();
        // Recorded first, so getRunningService returns this instance during the startup work below
        // and for the update requested at the end.
        setRunningService(this);
        DebugLog.debug("startService");
        try {
            InfoLib.startService(this);
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            final StringBuilder sb = new StringBuilder();
            sb.append("startService e:");
            sb.append(unsatisfiedLinkError.getLocalizedMessage());
            DebugLog.debug(sb.toString());
        }
        catch (Exception ex2) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("startService e:");
            sb2.append(ex2.getLocalizedMessage());
            DebugLog.debug(sb2.toString());
        }
        // This is logged after the try, so it appears whether or not InfoLib.startService threw.
        DebugLog.info("startService good");
        try {
            MyAlarmReceiver.schedule(this);
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError2) {}
        catch (Exception ex3) {}
        // Asks for an update of all cities as the last startup step, after the alarm is scheduled.
        startUpdate(this, null, false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLog.log("MyService onDestroy");
        try {
            this.unregisterReceiver(UpdateService.receiver);
        }
        catch (Exception ex) {}
        try {
            // Passes a delay value of 10 to ServiceControl, and any failure is ignored.
            ServiceControl.scheduleRestart(this.getApplicationContext(), 10L);
        }
        catch (Exception ex2) {}
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        ServiceLog.log("MyService onStartCommand");
        // Set again here because registerActions reads the running service from this reference.
        setRunningService(this);
        // Unregister first so the receiver is never registered twice.
        try {
            this.unregisterReceiver(UpdateService.receiver);
        }
        catch (Exception ex) {}
        UpdateReceiver.registerActions();
        // 1 is Service.START_STICKY, so after killing the process the system re-creates the
        // service and calls onStartCommand again.
        return 1;
    }
    
    @Override
    public void onTaskRemoved(final Intent intent) {
        ServiceLog.log("MyService onTaskRemoved");
        try {
            // The same cleanup and restart request as onDestroy, run when the app's task is
            // removed.
            this.unregisterReceiver(UpdateService.receiver);
        }
        catch (Exception ex) {}
        try {
            ServiceControl.scheduleRestart(this.getApplicationContext(), 10L);
        }
        catch (Exception ex2) {}
    }
}
