package cz.solrano.bredaklub.utils.network;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cz.solrano.bredaklub.loaders.ActionWifiLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class provide background schedule of the app via JobService
 * @see JobService
 */
public class NetworkSchedulerService extends JobService implements
        ConnectivityBroadcastReceiver.ConnectivityReceiverListener {

    private final static String TAG = "NetworkSchedulerService";
    private ConnectivityBroadcastReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing this as the listener makes the receiver forward each connectivity change to
        // onNetworkConnectionChanged.
        mConnectivityReceiver = new ConnectivityBroadcastReceiver(this);
    }

    /**
     * When the app's Network Connection Job first runs, the application executes this method on the
     * main thread.
     * @param params Job parameters
     * @return Always true
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Registered at runtime because apps targeting API 24+ don't get CONNECTIVITY_ACTION
        // through a manifest receiver. Returning true keeps the job running until onStopJob.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    /**
     * Job is over or halted
     * @param params Job parameters
     * @return Always true
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Undoes the registration made in onStartJob. Returning true asks the scheduler to
        // reschedule the job.
        unregisterReceiver(mConnectivityReceiver);
        return true;
    }

    /**
     * When the connection state has changed
     * @param isConnected Wi-Fi connection is active
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Context mContext = getApplicationContext();
        // The receiver commits its own visit record before calling this, so this check normally
        // finds the visit already stored and starts nothing.
        if(isConnected) {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            System.err.println("SSID:" + ssid);
            SharedPreferences pref = mContext.getSharedPreferences("visit_data", Context.MODE_PRIVATE);
            GregorianCalendar real_gc = new GregorianCalendar();
            // Same quoted SSID and one-hour rule as in ConnectivityBroadcastReceiver.
            if (ssid.compareTo("\"BaW\"") == 0) {
                // Check if the job wasn't executed during last hour
                if((real_gc.get(Calendar.HOUR_OF_DAY) > (pref.getInt("last_visit_hour", 0) + 1)) ||
                        (real_gc.get(Calendar.DAY_OF_MONTH) > pref.getInt("last_visit_day", 0)) ||
                        (real_gc.get(Calendar.MONTH) != pref.getInt("last_visit_month", -1)) ){
                    new ActionWifiLoader(mContext).execute();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("last_visit_day", real_gc.get(Calendar.DAY_OF_MONTH));
                    editor.putInt("last_visit_hour", real_gc.get(Calendar.HOUR_OF_DAY));
                    editor.putInt("last_visit_month", real_gc.get(Calendar.MONTH));
                    editor.commit();
                }
            }
        }
    }

    /**
     * @param intent intents
     * @param flags flags
     * @param startId id
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // The system does not restart the service if it is killed after a plain start command.
        return START_NOT_STICKY;
    }


}
