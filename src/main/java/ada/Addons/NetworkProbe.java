package ada.Addons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class NetworkProbe {

    public String  networkType;
    public String  host;             // host name of the probed URL
    public String  hostAddress;      // resolved IP address of the host
    public int     dnsMillis;        // the number of millis it took to get dns
    public int     connectMillis;    // the number of millis it took to open a socket to the host
    public Exception error;          // contains the exception that occurred during testing, null if everything is shiny

    /**
     * MAX_VALUE timings mean not measured. They stay that way when offline or when any step fails.
     */
    public NetworkProbe() {

        this.networkType = "NO_CONNECTION";
        this.dnsMillis = Integer.MAX_VALUE;
        this.connectMillis = Integer.MAX_VALUE;
        this.error = null;
    }

    public static NetworkProbe probe(String urlAsString, Context context) {

        NetworkProbe result = new NetworkProbe();

        if (!isConnected(context)) {

            // Offline, the network type stays NO_CONNECTION and error stays null.
            return result;  // don't test anything, the result already is ready
        }

        // This can be null if the network drops between the two checks.
        result.networkType = getNetworkType(context);

        // Run this off the main thread. There Android rejects the network call, and the exception
        // ends up in error.
        try {

            final URL url = new URL(urlAsString);

            final long t0 = System.currentTimeMillis();
            final String ip = InetAddress.getByName(url.getHost()).getHostAddress();
            final long t1 = System.currentTimeMillis();
            // URLs without an explicit port report -1; use the protocol's default
            final int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            // The constructor connects immediately and blocks until the connection succeeds or
            // fails. Only the open-and-close time is measured.
            final Socket socket = new Socket(ip, port);
            socket.close();
            final long t2 = System.currentTimeMillis();

            // For t0=1000, t1=1040 and t2=1100, dnsMillis is 40 and connectMillis is 60.
            result.dnsMillis = (int)(t1 - t0);
            result.connectMillis = (int)(t2 - t1);
            // Host fields are set only on full success. After a failure they stay null.
            result.host = url.getHost();
            result.hostAddress = ip;

        } catch (Exception ex) {
            result.error = ex;
        }

        return result;
    }

    public static boolean isConnected(Context context) {

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String getNetworkType(Context context) {

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.getTypeName();
        }
        return null;
    }}
