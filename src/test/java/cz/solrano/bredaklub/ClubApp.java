package cz.solrano.bredaklub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out (Firebase's init provider, the signing
 * certificate an installed package has, Android's HTTPS behaviour), then starts the launcher activity as a user's tap would,
 * and works the screens as a user does.
 */
public final class ClubApp {
    public static final String EMAIL = "jana.novakova+klub@example.com";
    public static final String PASSWORD = "tajne&heslo+1";

    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private ClubApp() {
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        AndroidHttps.install();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cz.solrano.bredaklub");
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ActivityController<MainActivity> launch() {
        return launch(null);
    }

    public static MainActivity start() {
        MainActivity activity = launch().get();
        idle();
        return activity;
    }

    /** Starts the app and signs the seeded member in through the login panel. */
    public static MainActivity signedIn() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.login_email), EMAIL);
        type(dialog.findViewById(R.id.login_heslo), PASSWORD);
        dialog.findViewById(R.id.button_login).performClick();
        waitFor(() -> !dialog.isShowing());
        return activity;
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** The system hands a new intent (a discovered NFC tag) to the singleTop activity. */
    public static void newIntent(MainActivity activity, Intent intent) {
        activity.onNewIntent(intent);
    }

    /** The user answers the system's dialog for the pending request of this permission. */
    public static void answerPermission(Activity activity, String permission, int result) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Arrays.asList(request.intent.getStringArrayExtra(NAMES)).contains(permission));
        String[] names = request.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    public static void navigate(MainActivity activity, int destination) {
        activity.navController.navigate(destination);
        idle();
    }

    /** Runs the step while no HTTPS connection gets through, as when the network drops. */
    public static void unreachable(Runnable step) throws GeneralSecurityException {
        SSLSocketFactory working = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try {
            step.run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(working);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the background work the app started has made cond true. The
     * looper's clock moves on with the real time waited, so delayed messages (Picasso's batched
     * deliveries among them) come due as on a device.
     */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the app did not get there in time");
    }

    /** Lets background work that should change nothing run its course. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }
}
