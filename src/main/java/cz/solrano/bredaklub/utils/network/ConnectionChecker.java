package cz.solrano.bredaklub.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * This class provider methods for checking of active internet and
 * wireless connection
 */
public class ConnectionChecker {

    /**
     * Check if wireless connection is live and available
     * @param context Context of application
     * @return Return true if it is
     */
    public static boolean checkWifiOnAndConnected(Context context)
    {

        // The application context is used so the system service is not bound to a shorter-lived
        // context such as an activity.
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            if( wifiInfo.getNetworkId() == -1 ){
                return false; // Not connected to an access point
            }
            return true; // Connected to an access point
        }
        else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * Return state of active connection
     * @param context Context of application
     * @return Return true if there is active connection
     */
    public static boolean checkConnectionAvailability(Context context)
    {
        // A null manager and a missing active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!= null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only CONNECTED counts; a network that is still CONNECTING or is SUSPENDED yields
            // false.
            if(activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

}
