/*
 * Reports which app store installed this package by asking the PackageManager for the installer's
 * package name and comparing it, ignoring case, with three fixed names, each mapped to one of the
 * int constants below.
 */
package ada.Addons;

import android.content.Context;
import android.text.TextUtils;

public class InstallerDetector {

    public final static int UNKNOWN = 0;
    public final static int GOOGLEPLAY = 1;
    public final static int AMAZONAPPSTORE = 2;
    public final static int SAMSUNG = 3;

    public static int getInstallerType(Context mContext) {

        try {

            String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());

            if (TextUtils.isEmpty(installer)) {
                return(UNKNOWN);
            }

            if (installer.equalsIgnoreCase("com.android.vending")) {
                return(GOOGLEPLAY);
            }

            if (installer.equalsIgnoreCase("com.amazon.venezia")) {
                return(AMAZONAPPSTORE);
            }

            if (installer.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                return(SAMSUNG);
            }

            return(UNKNOWN);

        } catch (Throwable e) {
        }

        // Reached only when the lookup throws, since every path in the try returns; any Throwable,
        // errors included, also gives UNKNOWN.
        return(UNKNOWN);
    }

}
