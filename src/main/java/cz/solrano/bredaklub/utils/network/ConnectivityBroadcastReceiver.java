package cz.solrano.bredaklub.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import cz.solrano.bredaklub.loaders.ActionWifiLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class provider listening of wireless connection and call the ActionWifiLoader
 * when connected to the club network
 *
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "Network Scheluder";
    private ConnectivityReceiverListener mConnectivityReceiverListener;

    /**
     * This callback is used for receiving notifications from the ConnectionBroadcastReceiver
     */

    public interface ConnectivityReceiverListener {
        public void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Constructor with ConnectivityReceiverListener
     * @param connectivityReceiverListener callback
     */
    public ConnectivityBroadcastReceiver(ConnectivityReceiverListener connectivityReceiverListener){
        // This stays null for the manifest-declared instance, so that instance never notifies a
        // listener.
        mConnectivityReceiverListener = connectivityReceiverListener;
    }

    /**
     * Constructor for manifest declaration
     */
    public ConnectivityBroadcastReceiver() {
    }

    /**
     * onReceive for BroadcasReceiver
     * @param context Application context
     * @param intent intents
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectionChecker.checkWifiOnAndConnected(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // Same preference file and keys as NetworkSchedulerService, so a visit recorded by
            // either one suppresses the other.
            SharedPreferences pref = context.getSharedPreferences("visit_data", Context.MODE_PRIVATE);
            GregorianCalendar real_gc = new GregorianCalendar();
            // Android returns the SSID wrapped in double quotes, so the quotes are part of the
            // compared value.
            if (ssid.compareTo("\"BaW\"") == 0) {
                // check duplicity during the last hour
                if((real_gc.get(Calendar.HOUR_OF_DAY) > (pref.getInt("last_visit_hour", 0) + 1)) ||
                        (real_gc.get(Calendar.DAY_OF_MONTH) > pref.getInt("last_visit_day", 0)) ||
                        (real_gc.get(Calendar.MONTH) != pref.getInt("last_visit_month", -1)) ){
                    // This runs when the hour is more than one past the stored hour, the day of
                    // month is later, or the month differs. Example: a stored hour of 14 fires
                    // again from 16:00 on the same day. With nothing stored, the month reads -1,
                    // so it always fires.
                    new ActionWifiLoader(context).execute();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("last_visit_day", real_gc.get(Calendar.DAY_OF_MONTH));
                    editor.putInt("last_visit_hour", real_gc.get(Calendar.HOUR_OF_DAY));
                    editor.putInt("last_visit_month", real_gc.get(Calendar.MONTH));
                    // commit writes synchronously, so the next broadcast already reads the new
                    // values.
                    editor.commit();
                }
            }
        }

        // Notify when the app listens to the wireless connection
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mConnectivityReceiverListener != null)
            mConnectivityReceiverListener.onNetworkConnectionChanged(ConnectionChecker.checkWifiOnAndConnected(context));
    }
}
