/*
 * Builds and posts a single notification whose tap opens MainActivity with the "open_slevy" extra
 * set to true. The constructor stores the title and short text and fills the expanded body with a
 * fixed long text. createNotification first registers the channel on API 26 and later, because a
 * notification posted to a channel that does not exist yet is not shown there. It then builds and
 * posts the notification. The static channel constants are used by both steps.
 */
package cz.solrano.bredaklub.models;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;

public class Notification {
    /**
     * The builder must be given the same channel id that createNotificationChannel registers, or
     * the notification has no channel to appear in.
     */
    static String CHANEL_ID= "Breda_klub_channel";
    static String CHANEL_NAME= "Lipová pasáž";
    static String CHANEL_DESCRIPTION= "...vaše srdeční záležitost";
    public String title;
    public String text;
    public String bigText;
    public String imageUrl;

    public Notification(String title,String text) {
        this.text = text;
        this.title = title;
        // The expanded text is the same for every instance; only title and text vary between
        // calls.
        this.bigText = "Pouze v Lipové pasáži máme pro vás připraveny exkluzivní slevy a výhody. S kartou našeho věrnostního programu můžete čerpat výhody a uleh" +
                "čit tak vaší peněžence. Stačí se prokázat na prodejně kartou a sleva je vaše. Být členem našeho klubu se vyplatí a registrace je úplně zdarma.";
    }

    public void createNotification(Context context){
        createNotificationChannel(context);
        // NEW_TASK together with CLEAR_TASK makes a tap start MainActivity in a fresh task,
        // dropping any activities already in that task.
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.putExtra("open_slevy",true);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // refreshes its extras. FLAG_IMMUTABLE is required for pending intents from API 31 on.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The text set here is the collapsed line, and BigTextStyle shows bigText when the
        // notification is expanded; setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANEL_ID)
                .setSmallIcon(R.drawable.notif_ikon)
                .setContentTitle(title)
                .setContentText(text)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.favicon))
                .setAutoCancel(true);

        // The id passed to notify is a fixed resource constant, so a later call replaces the
        // notification already shown instead of adding a second one.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

// notificationId is a unique int for each notification that you must define
        notificationManager.notify(R.string.app_name, builder.build());
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel's importance, not setPriority, decides how intrusive the
            // notification is.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANEL_ID, CHANEL_NAME,importance);
            channel.setDescription(CHANEL_DESCRIPTION);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
