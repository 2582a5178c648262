/*
 * Decides whether to download the world texture for the current month and GPU size, and then
 * starts the download, asks the user, or requests write-storage permission. checkTextures runs
 * these checks on a worker thread, and permission results return through onPermissionResult, which
 * picks the network from the request code. A persisted "loading active" flag is set when a
 * download is queued and cleared by downloadReceiver when that download completes. getTexturePath
 * hands out the file only while this flag is clear. A persisted counter limits how often the user
 * is asked: a prompt needs 2 or more, and asking resets it to 0. The static flags
 * permissionRequested and textureAlertShowing stop a second request or dialog while one is
 * pending.
 */
package ada.Addons;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.city.SettingsStore;
import app.util.WeatherUtils;

import ada.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fetches a month-specific world texture through DownloadManager into a hidden folder named after
 * the package in the app's external files folder (Android 10 and later refuse a public folder that
 * is not one of the standard ones), and decides when to ask the user about it.
 */
public class TextureDownloader {

    /**
     * Request code used when requestStoragePermission gets silent=true (the Wi-Fi button) and by
     * checkTextures; in loading mode 2, onPermissionResult turns it into a Wi-Fi-only download.
     */
    private static final int TEXTURE_STORAGE_PERMISSION = 32165465;
    /**
     * Request code used for silent=false (the download-now button); in loading mode 2,
     * onPermissionResult then allows both mobile and Wi-Fi networks.
     */
    private static final int TEXTURE_STORAGE_SILENT_PERMISSION = 32165466;
    /**
     * Set just before each permission request and cleared in onPermissionResult; while it is set,
     * checkTextures returns at once, so a second request is not started.
     */
    static boolean permissionRequested = false;
    /**
     * Set when the texture dialog is built and cleared by each of its three buttons or when show()
     * throws; while it is set, showTextureDialog returns without building another dialog.
     */
    static volatile boolean textureAlertShowing = false;


    /**
     * Preferences name under which the loading flag and the loading counter are stored through
     * PrefsHelper.
     */
    private static final String SETTINGS_NAME = "com.deluxeware.weathernow.datasettingsv5";

    /**
     * Matches DownloadManager's completion broadcast; used to register downloadReceiver in
     * startTextureDownload.
     */
    static IntentFilter downloadCompleteFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /**
     * ID returned by the last enqueue, and -1 until a download has been queued; downloadReceiver
     * ignores completions for any other ID.
     */
    static long lastDownloadId = -1;

    /**
     * The GPU's GL_MAX_TEXTURE_SIZE as last read on a GL thread; 0 until the globe or wallpaper has
     * asked for its texture there.
     */
    private static volatile int maxTextureSize = 0;

    /**
     * Registered on the root activity before each enqueue; it unregisters itself once it sees its
     * own download complete.
     */
    private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Completion broadcasts come for every download the receiver is told about, so only
            // the ID stored by startTextureDownload is acted on; any other ID leaves the receiver
            // registered.
            if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != lastDownloadId)
                return;

            // Clearing the persisted flag is what lets getTexturePath return the file from this
            // point on.
            setTextureLoadingActive(context, false);
            WeatherApp.activity().unregisterReceiver(downloadReceiver);

        }
    };

    /**
     * Requests WRITE_EXTERNAL_STORAGE on the root activity and does nothing without one.
     * silent=true maps to TEXTURE_STORAGE_PERMISSION and silent=false to
     * TEXTURE_STORAGE_SILENT_PERMISSION.
     */
    static void requestStoragePermission(boolean silent) {
        RootActivity a = WeatherApp.activity();
        if (a == null)
            return;

        // shouldShowRequestPermissionRationale is false before the first request and after the
        // user chose not to be asked again, so the request goes out straight away. After an
        // earlier refusal, the request waits until the counter reaches 2 and then resets the
        // counter to 0.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, silent ? TEXTURE_STORAGE_PERMISSION : TEXTURE_STORAGE_SILENT_PERMISSION);
        } else {
            boolean count = shouldAskToDownload(a);
            if (count) {
                permissionRequested = true;
                resetLoadingCounter(a);
                ActivityCompat.requestPermissions(a, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, silent ? TEXTURE_STORAGE_PERMISSION : TEXTURE_STORAGE_SILENT_PERMISSION);
            }
        }
    }

    /**
     * Stores 1 or 0; isTextureLoadingActive treats any stored value other than 1 as inactive.
     */
    public static void setTextureLoadingActive(Context c, boolean active) {
        PrefsHelper.putLong(c, SETTINGS_NAME, "setting_texture_loading_active", active ? 1 : 0);
    }

    public static boolean isTextureLoadingActive(Context c) {
        long active = PrefsHelper.getLong2(c, SETTINGS_NAME, "setting_texture_loading_active");
        return active == 1;
    }

    /**
     * 10 is well above the threshold of 2 in shouldAskToDownload, so the next check will ask.
     */
    public static void setLoadingCounterToLimit(Context c) {
        long count = 10;
        PrefsHelper.putLong(c, SETTINGS_NAME, "setting_texture_loading_counter", count);
    }

    /**
     * After a reset to 0, shouldAskToDownload stays false until incrementLoadingCounter has run
     * twice.
     */
    public static void resetLoadingCounter(Context c) {
        long count = 0;
        PrefsHelper.putLong(c, SETTINGS_NAME, "setting_texture_loading_counter", count);
    }

    /**
     * A stored -1 is rewritten as 0 and 0 is returned; if PrefsHelper throws, the initial 0 is
     * returned.
     */
    public static long getLoadingCounter(Context c) {
        long count = 0;
        try {
            count = PrefsHelper.getLong2(c, SETTINGS_NAME, "setting_texture_loading_counter");
            if (count == -1) {
                PrefsHelper.putLong(c, SETTINGS_NAME, "setting_texture_loading_counter", 0);
                return 0;
            }

        } catch (final Exception e) {
        }
        return count;
    }

    /**
     * True when the counter is at least 2. For example, 1 gives false, 2 gives true, and 10 after
     * setLoadingCounterToLimit gives true. Any exception gives false.
     */
    public static boolean shouldAskToDownload(Context c) {
        try {
            long count = getLoadingCounter(c);

            if (count >= 2)
            {
                return true;
            } else {

                return false;
            }

        } catch (final Exception e) {

        }
        return false;
    }

    /**
     * Adds one to the stored counter, counting from 0 if it held -1; failures are ignored.
     */
    public static void incrementLoadingCounter(Context c) {
        try {
            long count = getLoadingCounter(c) + 1;
            PrefsHelper.putLong(c, SETTINGS_NAME, "setting_texture_loading_counter", count);

        } catch (final Exception e) {

        }
    }

    /**
     * Example: in March on a GPU reporting GL_MAX_TEXTURE_SIZE 2048 the name is
     * "world_3_2K_HSB.pkm". Any size other than 1024, 2048 or 4096, such as 8192, gets the 4K
     * file. Off a GL thread nothing is read, so the size last read on one is used.
     */
    private static String buildTextureFileName() {
        // Pattern "M" gives the month of the current date as an unpadded number from 1 to 12, e.g.
        // "3" in March.
        SimpleDateFormat sdf = new SimpleDateFormat("M");
        String currentMonthNumber = sdf.format(new Date());
        String fileName = "world_" + currentMonthNumber + "_";

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // A nonzero reading is cached in maxTextureSize; a zero reading takes the cached value
        // instead. That value is still 0 if no GL thread has called, and 0 falls to the default 4K
        // case.
        if (maxSize[0] != 0) maxTextureSize = maxSize[0];
        else maxSize[0] = maxTextureSize;

        switch (maxSize[0]) {
            case 1024:
                fileName += "1K_HSB.pkm";
                break;
            case 2048:
                fileName += "2K_HSB.pkm";
                break;
            case 4096:
                fileName += "4K_HSB.pkm";
                break;
            default:
                fileName += "4K_HSB.pkm";
                break;
        }
        return fileName;
    }

    /**
     * The leading slash is there because callers append this straight to the getExternalFilesDir
     * path, giving a hidden folder such as "/.<package name>".
     */
    public static String getTextureDirName(Context c) {
        return "/." + c.getPackageName();
    }

    /**
     * True when the file is already in the texture folder, or when a matching DownloadManager
     * entry is pending, running or paused. False otherwise or on any exception, which lets
     * checkTextures go on to enqueue the file. Creates the folder if it is missing.
     */
    private static boolean isTextureAvailableOrQueued(String fileName, Context c) {
        try {

            String path = c.getExternalFilesDir(null) + getTextureDirName(c);
            File textureDirectory = new File(path);

            if (!textureDirectory.exists())
                textureDirectory.mkdirs();

            // clear incompleted downloads.
            String[] subFiles = textureDirectory.list();
            // Names built by buildTextureFileName contain no hyphen, so any name with one is
            // treated as a leftover and deleted.
            if (subFiles != null) {
                for (String filename : subFiles) {
                    if (filename.contains("-")) {
                        File f = new java.io.File(path, filename);
                        f.delete();
                    }
                }
            }

            if (new File(path, fileName).exists()) {
                Logger.logError("MyTextureDownload file exists");
                return true;
            }

            DownloadManager downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();
            if (query != null) {
                // Every status is included, so no entry is filtered out by status.
                query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);
                Cursor cursor = downloadManager.query(query);
                // The decisions below are made on the first row the query returns.
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String statusText = "UNKNOWN";
                        switch (status) {
                            case DownloadManager.STATUS_FAILED:
                                statusText = "FAILED";
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                statusText = "PAUSED";
                                break;
                            case DownloadManager.STATUS_PENDING:
                                statusText = "PENDING";
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                statusText = "RUNNING";
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                statusText = "SUCCESSFUL";
                                break;
                        }
                        String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        String fileuri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

                        // A failed entry for this file is removed from DownloadManager and false
                        // is returned, so checkTextures can enqueue the file anew.
                        if (fileuri != null && fileuri.endsWith(fileName) && statusText.equalsIgnoreCase("FAILED")) {
                            downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                            return false;

                        } else if (fileuri != null && fileuri.endsWith(fileName) && !statusText.equalsIgnoreCase("SUCCESSFUL")) {
                            Logger.logError("MyTextureDownload Query item already " + statusText);
                            return true;
                        } else {
                            // Other entries whose local file name holds a hyphen are removed from
                            // DownloadManager.
                            if (filename != null && filename.contains("-")) {
                                Logger.logError("MyTextureDownload Query delete " + filename + " : " + statusText);
                                downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Queues the file from the fixed base URL into the texture folder. downloadOnWifi limits it to
     * Wi-Fi, otherwise mobile or Wi-Fi is allowed, and never while roaming. Any exception ends the
     * method silently.
     */
    static void startTextureDownload(Context c, String fileName, boolean downloadOnWifi) {

        try {
            Logger.logError("MyTextureDownload item need loading " + fileName + " wifi_only: " + downloadOnWifi);

            int networks = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
            if (downloadOnWifi) {
                networks = DownloadManager.Request.NETWORK_WIFI;
            }

            String appName = c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();

            String title = c.getResources().getString(ResourceIds.getStringResId(c, "textures_loading_title"));

            DownloadManager downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://textures.example/" + fileName));
            request.setAllowedNetworkTypes(networks)
                    .setAllowedOverRoaming(false)
                    .setTitle(appName)
                    .setDescription(title)
                    .setDestinationInExternalFilesDir(c, null, getTextureDirName(c) + "/" + fileName);

            // The flag is set before enqueueing, so getTexturePath ignores the file while
            // DownloadManager writes it; downloadReceiver clears it.
            setTextureLoadingActive(c, true);

            // The receiver is registered before enqueue, so it is already listening when the
            // download can complete.
            WeatherApp.activity().registerReceiver(downloadReceiver, downloadCompleteFilter);

            lastDownloadId = downloadManager.enqueue(request);

        } catch (Exception ex) {
            return;
        }
    }


    /**
     * Builds and shows the three-button texture dialog on the main thread, which
     * promptTextureDownload arranges. Returns without showing when c or the root activity is null,
     * or when a dialog is already up.
     */
    static void showTextureDialog(Context c) {
        int uiMode = DialogHelper.getThemeStyle();
        if (c == null)
            return;

        RootActivity ac = WeatherApp.activity();
        if (ac == null)
            return;

        // do not show when a dialog is already showing.
        if (textureAlertShowing)
            return;

        textureAlertShowing = true;

        String appName = c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();

        String alertMessage = c.getResources().getString(ResourceIds.getStringResId(c, "texture_alert_header"));
        String alertButtonNow = c.getResources().getString(ResourceIds.getStringResId(c, "texture_alert_now"));
        String alertButtonWifi = c.getResources().getString(ResourceIds.getStringResId(c, "texture_alert_wifi"));
        String alertButtonLater = c.getResources().getString(ResourceIds.getStringResId(c, "texture_alert_later"));

        AlertDialog.Builder builder = new AlertDialog.Builder(ac, uiMode);

        // The dialog cannot be cancelled, so only a button closes it, and every button clears
        // textureAlertShowing.
        builder.setCancelable(false);
        // Now: requestStoragePermission(false) uses TEXTURE_STORAGE_SILENT_PERMISSION, so in
        // loading mode 2 the download may use mobile data.
        builder.setPositiveButton(alertButtonNow, (dialog, which) -> {
            Logger.logError("MyTextureDownload alert now");
            textureAlertShowing = false;

            dialog.cancel();
            requestStoragePermission(false);
        });

        // Wi-Fi: silent=true uses TEXTURE_STORAGE_PERMISSION, which onPermissionResult turns into
        // a Wi-Fi-only download in mode 2.
        builder.setNegativeButton(alertButtonWifi, (dialog, which) -> {
            Logger.logError("MyTextureDownload alert wifi");
            textureAlertShowing = false;

            dialog.cancel();
            requestStoragePermission(true);
        });

        // Later: resetting the counter to 0 puts off the next prompt until the counter reaches 2
        // again.
        builder.setNeutralButton(alertButtonLater, (dialog, which) -> {

            Logger.logError("MyTextureDownload alert later");
            textureAlertShowing = false;

            resetLoadingCounter(WeatherApp.activity());
            dialog.cancel();
        });

        builder.setTitle(appName);
        builder.setMessage(alertMessage);
        AlertDialog alert = builder.create();

        if (alert.isShowing())
            alert.dismiss();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        try {
            // If show() throws, the flag is cleared so a later call can try again.
            alert.show();
        } catch (Exception ex) {
            textureAlertShowing = false;
        }
    }


    /**
     * True only for names of month 7, e.g. "world_7_2K_HSB.pkm"; "world_10_..." does not match.
     * For a true result, checkTextures starts no download and getTexturePath returns null.
     */
    static boolean isTextureFile(String fileName) {
        return (fileName != null && fileName.startsWith("world_7_"));
    }

    /**
     * Goes on only with a root activity, the screen on, the app in the foreground and the counter
     * at 2 or more. The dialog is posted to the main looper when the call comes from another
     * thread, such as the worker in checkTextures.
     */
    static void promptTextureDownload(Context c) {

        boolean backgroundApp = WeatherUtils.isAppInBackground(c);
        boolean screenOff = WeatherUtils.isDisplayOff(c, true);

        Logger.logError("MyTextureDownload backgroundApp:" + backgroundApp + ", screenOff:" + screenOff);

        if (WeatherApp.activity() == null)
            return;

        if (screenOff)
            return;

        if (backgroundApp)
            return;

        if (!shouldAskToDownload(WeatherApp.activity()))
            return;

        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            showTextureDialog(c);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTextureDialog(c);
                }
            });
        }
    }

    /**
     * Returns the full path of this month's texture for the current GPU size. Returns null in
     * month 7, when the file is missing, or while a download is marked active. Called on a GL
     * thread, it also refreshes maxTextureSize.
     */
    public static String getTexturePath(Context c) {
        String path = c.getExternalFilesDir(null) + getTextureDirName(c);

        String fileName = buildTextureFileName();

        if (isTextureFile(fileName)) {
            return null;
        }

        if (new File(path, fileName).exists() && !isTextureLoadingActive(c)) {
            return path + "/" + fileName;
        }

        return null;
    }

    /**
     * Only the two texture request codes are handled. permissionRequested is cleared whether or
     * not access was granted, so checkTextures can run again. An empty grantResults throws, and
     * the catch swallows it.
     */
    public static void onPermissionResult(int requestCode, String permissions[], int[] grantResults, Context c) {

        if (requestCode != TEXTURE_STORAGE_PERMISSION && requestCode != TEXTURE_STORAGE_SILENT_PERMISSION)
            return;

        try {
            permissionRequested = false;
            if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                int loadingMode = SettingsStore.getLoadingTexture(c);
                String fileName = buildTextureFileName();

                // Mode 1 downloads on Wi-Fi only, mode 2 on the network chosen in the dialog; other
                // modes start nothing.
                if (loadingMode == 1) {
                    startTextureDownload(c, fileName, true);
                } else if (loadingMode == 2) {
                    // Example: the Wi-Fi button requested with TEXTURE_STORAGE_PERMISSION, so
                    // downloadOnWifi is true; the Now button's code gives false.
                    startTextureDownload(c, fileName, requestCode == TEXTURE_STORAGE_PERMISSION);
                }

            }
        } catch (Exception | OutOfMemoryError ex) {
        }
    }

    /**
     * The file and DownloadManager work runs on a new thread; the method returns at once while a
     * permission request is pending.
     */
    public static void checkTextures(final Context c) {
        if (permissionRequested)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int loadingMode = SettingsStore.getLoadingTexture(c);

                // no download
                if (loadingMode == 0) {
                    // The rate prompt is offered in place of any texture work.
                    RateHelper.promptRate();
                    return;
                }

                String fileName = buildTextureFileName();

                // In month 7 nothing is downloaded, and the rate prompt is offered.
                if (isTextureFile(fileName)) {
                    RateHelper.promptRate();
                    return;
                }

                // When the file exists or is queued but the loading flag is still set, control
                // falls through to the steps below, which may enqueue the file again.
                if (isTextureAvailableOrQueued(fileName, c)) {
                    if (isTextureLoadingActive(WeatherApp.activity())) {
                        // nothing to do. continue working on textures.
                    } else {
                        // already downloading or downloaded.
                        RateHelper.promptRate();
                        return;
                    }
                }

                // storage permission already granted.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Mode 1 enqueues without asking, on Wi-Fi only. Mode 2 goes through the
                    // counter-gated dialog, whose buttons request permission and so lead to
                    // onPermissionResult.
                    if (loadingMode == 1) {
                        startTextureDownload(c, fileName, true);
                        RateHelper.promptRate();
                        return;
                    } else if (loadingMode == 2) {
                        promptTextureDownload(c);
                    }
                } else {
                    // no storage permision.

                    RootActivity ac = WeatherApp.activity();
                    boolean backgroundApp = WeatherUtils.isAppInBackground(c);
                    boolean screenOff = WeatherUtils.isDisplayOff(c, true);

                    // Without permission, nothing happens unless the activity exists, the screen
                    // is on and the app is in the foreground.
                    if (ac != null && !screenOff && !backgroundApp) {
                        if (loadingMode == 2) {
                            promptTextureDownload(c);
                        }

                        if (loadingMode == 1) {

                            RootActivity ac2 = ac;
                            // Same gating as requestStoragePermission, but always with
                            // TEXTURE_STORAGE_PERMISSION. In mode 1 onPermissionResult downloads
                            // on Wi-Fi only either way.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(ac2, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                permissionRequested = true;
                                ActivityCompat.requestPermissions(ac2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TEXTURE_STORAGE_PERMISSION);

                            } else {
                                boolean count = shouldAskToDownload(c);
                                if (count) {
                                    permissionRequested = true;
                                    resetLoadingCounter(c);
                                    ActivityCompat.requestPermissions(ac2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, TEXTURE_STORAGE_PERMISSION);
                                }
                            }
                        }

                    }
                }
            }

        }).start();
    }
}
