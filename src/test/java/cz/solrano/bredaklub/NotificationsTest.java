package cz.solrano.bredaklub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import cz.solrano.bredaklub.utils.network.NetworkSchedulerService;

/** Push messages, the club Wi-Fi offer and the permission flows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static NotificationManager notifications() {
        return (NotificationManager) ClubApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushMessageBecomesANotificationWithItsPictureThatOpensTheApp() {
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Nov\u00e1 akce");
        push.putString("gcm.n.body", "V sobotu trhy");
        push.putString("gcm.n.image", "https://club.mall.example/img/los.png");
        push.putString("body", "trhy");

        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));

        Notification n = shadowOf(notifications()).getNotification(R.string.app_name);
        assertEquals("Nov\u00e1 akce", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("V sobotu trhy", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("trhy", open.getStringExtra("body"));

        Bundle dataOnly = new Bundle();
        dataOnly.putString("body", "jen data");
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(dataOnly));
        n = shadowOf(notifications()).getNotification(R.string.app_name);
        assertEquals("jen data", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("body"));
    }

    private static void connectTo(String ssid) {
        WifiManager wifi = (WifiManager) ClubApp.context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        ClubApp.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theClubWifiOfferIsPostedOnceAnHourAndOpensSlevy() {
        ClubApp.context().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                .putInt("user_id", 1).putString("user_email", ClubApp.EMAIL).putString("user_password", ClubApp.PASSWORD)
                .putString("user_card", "2700001234").commit();
        assertTrue(Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null));

        connectTo("Jin\u00e1 s\u00ed\u0165");
        ClubApp.settle();
        assertEquals(0, shadowOf(notifications()).size());

        connectTo("BaW");
        ClubApp.waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification offer = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("V\u00edtejte v centru!", offer.extras.getString(Notification.EXTRA_TITLE));

        notifications().cancelAll();
        connectTo("BaW");
        ClubApp.settle();
        assertEquals(0, shadowOf(notifications()).size());

        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("open_slevy", false));
        MainActivity activity = ClubApp.launch(tap).get();
        ClubApp.idle();
        assertEquals(R.id.navigation_slevy, activity.navController.getCurrentDestination().getId());

        activity.findViewById(R.id.button_nav_logout).performClick();
        MainActivity loggedOut = ClubApp.launch(tap).get();
        ClubApp.idle();
        assertTrue(loggedOut.loginDialog.isShowing());
    }

    private static Dialog positionDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.positiontextView97) != null) return d;
        }
        return null;
    }

    @Test
    public void grantingLocationSchedulesTheConnectivityJob() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.answerPermission(activity, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) positionDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClubApp.idle();

        ClubApp.answerPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

        JobScheduler jobs = (JobScheduler) ClubApp.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void aLocationDenialIsRememberedAndTheDialogStaysAway() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.answerPermission(activity, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) positionDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClubApp.idle();
        ClubApp.answerPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        assertTrue(ClubApp.context().getSharedPreferences("permissions", Context.MODE_PRIVATE).getBoolean("location_denied", false));

        ClubApp.start();
        assertEquals(null, positionDialog());
        assertEquals(0, ((JobScheduler) ClubApp.context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
    }

    @Test
    public void theNotificationPermissionLeadsToTheTopicSubscription() {
        SharedPreferences settings = ClubApp.context().getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE);
        MainActivity refused = ClubApp.start();
        ClubApp.answerPermission(refused, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED);
        assertFalse(settings.contains("pushToken"));

        MainActivity granted = ClubApp.start();
        ClubApp.answerPermission(granted, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
        assertTrue(settings.contains("pushToken"));
    }
}
