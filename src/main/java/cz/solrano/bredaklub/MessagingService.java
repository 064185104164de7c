/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification that opens
 * MainActivity, with the data map's "body" value passed as an intent extra. The title, text and
 * optional image URL come from the notification payload. When an image URL is present, the image
 * is downloaded into a bitmap and shown in an expanded picture style. The method then makes sure
 * the notification channel exists, posts the notification, and keeps the screen awake for five
 * seconds. The static channel id is shared with registerLocationNotifChannel and is overwritten
 * from resources on every message before the channel is registered.
 */
package cz.solrano.bredaklub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Rebuilt on every message, so it holds only the most recently posted notification.
     */
    Notification notification;
    /**
     * This default is used only if registerLocationNotifChannel runs before any message has
     * replaced the id from resources.
     */
    public static String notifChannelId="notification_channel_location";
    /**
     * Set from the "target_page" and "target_subpage" data keys on each message, and null when a
     * key is absent.
     */
    protected String targetPage = "";
    protected String subPage = "";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Null when the data map has no "body" key, and the intent extra is then null too.
        String messageBody = remoteMessage.getData().get("body");
        // Title, text and image come from the notification payload, while the "body" extra for the
        // intent comes from the data map. A data-only message has no notification payload and
        // leaves all three null.
        RemoteMessage.Notification payload = remoteMessage.getNotification();
        String titleBody = payload != null ? payload.getTitle() : null;
        String contentBody = payload != null ? payload.getBody() : null;
        Uri imguri = payload != null ? payload.getImageUrl() : null;
        String imgurl = null;
        if(imguri != null) {
            // Runs only when the payload and its image URL are both non-null, so repeating the
            // getter chain cannot hit a null.
            imgurl = remoteMessage.getNotification().getImageUrl().toString();
        }

        // The static channel id is replaced from resources here, before registerLocationNotifChannel
        // reads it; swapping the order would register the channel under the old id.
        notifChannelId = getResources().getString(R.string.notification_channel);
        Intent intent = new Intent(this, MainActivity.class);
        targetPage = remoteMessage.getData().get("target_page");
        subPage = remoteMessage.getData().get("target_subpage");
        intent.putExtra("body", messageBody);
        Bitmap bitmap = null;
        // With no image URL, imgurl is null and the URL constructor throws, so the catch leaves
        // bitmap null and the notification has no picture style. A failed download or decode ends
        // the same way.
        try (InputStream in = new URL(imgurl).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and its "body" extra is replaced by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

        registerLocationNotifChannel(this);

        // Both branches build the same notification, but only API 26 and later pass the channel
        // id, because channels exist only from that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, notifChannelId)
                    .setSmallIcon(R.drawable.notif_ikon)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(titleBody)
                    .setContentText(contentBody)
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            if(bitmap != null) {
                notifBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
            notification = notifBuilder.build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notif_ikon)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(titleBody)
                    .setContentText(contentBody)
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            if(bitmap != null) {
                notifBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
            notification = notifBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Because the id R.string.app_name is fixed, each new notification replaces the previous
        // one instead of stacking.
        notificationManager.notify(R.string.app_name, notification);

        /*WAKE UP SERVICE*/
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the message
        // arrives.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "APP:GCM_PUSH");
        mWakelock.acquire();

        final Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        // After 5000 ms the timer thread releases the wake lock and then cancels the timer so that
        // the thread ends.
        timer.schedule(task, 5000);
        /*WAKE UP SERVICE*/
    }

    /**
     * On API 26 and later, creates a channel under the current notifChannelId, named after the
     * app, with default importance and no lights or vibration. This happens only when no channel
     * with that id exists, and an existing channel is left as it is.
     */
    public static void registerLocationNotifChannel(Context ctx) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(notifChannelId);
            if (notificationChannel == null) {
                NotificationChannel mChannel = new NotificationChannel(notifChannelId, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

    }
}
