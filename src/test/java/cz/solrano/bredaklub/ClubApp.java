package cz.solrano.bredaklub;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out (Firebase's init provider, the signing
 * certificate an installed package has), then starts the launcher activity as a user's tap would.
 */
public final class ClubApp {
    private ClubApp() {
    }

    public static ActivityController<MainActivity> launch() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cz.solrano.bredaklub");
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity start() {
        MainActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
