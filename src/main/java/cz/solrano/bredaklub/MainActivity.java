/*
 * Hosts the app's signed-in screens and its sign-in flow. onCreate reads the "user_data"
 * preferences and subscribes to the push topic. It then either opens LoginDialog or, for a stored
 * nonzero user_id, builds the bottom-navigation UI, starts a DataLoader and re-checks the stored
 * credentials in the background. Loaders and fragments call back into public methods such as
 * dataReady, dataReadError, userLogged and lostConnection, while public fields hold loaded data
 * and current screen state. Location permission answers are remembered in a separate "permissions"
 * store and decide whether the network job is scheduled.
 */
package cz.solrano.bredaklub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.solrano.bredaklub.fragments.HomeFragment;
import cz.solrano.bredaklub.fragments.ObchodyFragment;
import cz.solrano.bredaklub.fragments.SoutezeFragment;
import cz.solrano.bredaklub.loaders.DataLoader;
import cz.solrano.bredaklub.loaders.UserLoginTask;
import cz.solrano.bredaklub.models.About;
import cz.solrano.bredaklub.models.AkceCentra;
import cz.solrano.bredaklub.models.Bulletin;
import cz.solrano.bredaklub.models.LoginDialog;
import cz.solrano.bredaklub.models.Souteze;
import cz.solrano.bredaklub.models.User;
import cz.solrano.bredaklub.utils.DataReadyInterface;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;
import cz.solrano.bredaklub.utils.network.NetworkSchedulerService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity {
    /**
     * Set only to a HomeFragment, by onAttachFragment; dataReady notifies it.
     */
    public DataReadyInterface listener;
    public boolean dataReady;
    public boolean dataLoadError = false;
    /**
     * While true, a back press on ObchodyFragment is first checked against canWebViewGoBack; every
     * destination change resets it to false.
     */
    public boolean vwBack = false;
    public NavController navController;
    /**
     * Set through setActualFragment; onBackPressed and onNewIntent act on its runtime type.
     */
    public Fragment actualFragment;
    public CallbackManager callbackManager;
    /**
     * Only loadLoginInterface creates it, so it stays null when onCreate finds a signed-in user.
     */
    public LoginDialog loginDialog;
    public User user;
    public About about;
    public String lastBulletin;
    public AkceCentra akceCentra;
    public Bulletin bulletin;
    public Souteze souteze;
    public FirebaseAnalytics firebaseAnalytics;
    Context context;
    BottomNavigationView navView;
    SharedPreferences pref;

    /**
     * Request code for the notification prompt; location prompts use 2001, and
     * onRequestPermissionsResult tells them apart by these values.
     */
    final int NOTIFICATION_PERMISSION_REQUEST_CODE = 12;

    public void setListener(DataReadyInterface listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialized before its CallbackManager is created, and
        // setContentView runs before any findViewById in loadUserInterface.
        FacebookSdk.sdkInitialize(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_main);

        context = this;

        // Logs the signing-certificate hash at debug level on every start.
        printHashKey();

        // pref must be assigned before registerToNotificationTopic and isUserLoged, both of which
        // read it.
        pref = getSharedPreferences("user_data", Context.MODE_PRIVATE);

        // The request is asynchronous: the topic registration below runs at once whatever the
        // answer, and the answer arrives later in onRequestPermissionsResult with code 12.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, NOTIFICATION_PERMISSION_REQUEST_CODE);

        }
        registerToNotificationTopic();

        if (!isUserLoged())
            loadLoginInterface();
        else {
            // loadUserInterface fills user through loadUser, so it must run before
            // checkIfUserValid reads user.password1.
            loadUserInterface();
            checkIfUserValid();
        }

    }

    /**
     * Subscribes to the push topic only when the value stored under "pushToken" in "user_data"
     * differs from the string form of the installation-token Task, then stores that string. The
     * FCM token fetch only logs the token or its failure. Any exception is printed, and then the
     * stored value stays unchanged.
     */
    private void registerToNotificationTopic() {
        SharedPreferences.Editor editor = pref.edit();

        FirebaseInstallations firebaseInstallations = FirebaseInstallations.getInstance();


        Task<InstallationTokenResult> pushToken = firebaseInstallations. getToken(false);
        String pToken = pushToken.toString();
        String existingToken = pref.getString("pushToken", "");

        // After userLogout clears "user_data" the stored value is empty, so the next start
        // subscribes again.
        if (existingToken.compareTo(pToken) != 0) {
            try {

                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    System.err.println("Fetching FCM registration token failed: " + task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                System.out.println("FCM Token: " + token);

                            }
                        });

                FirebaseMessaging.getInstance().subscribeToTopic(
                        "/topics/apk-617");

                // apply writes asynchronously, and the value is stored once subscribeToTopic has
                // been called, not when the subscription completes.
                editor.putString("pushToken", pToken);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing key reads as 0, so only a stored nonzero user_id counts as signed in.
     */
    public boolean isUserLoged() {
        return pref.getInt("user_id", 0) != 0;
    }

    /**
     * Computes a SHA digest of each signing certificate of the package and logs it Base64-encoded
     * under the tag "KeyHash:"; a missing package or digest algorithm is ignored silently.
     */
    private void printHashKey() {
        // Print out the key hash
        try {
            PackageInfo info = getPackageManager().getPackageInfo("cz.solrano.bredaklub", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    private void loadLoginInterface() {
        new AlertDialog.Builder(context)
                .setView(((Activity) context).getLayoutInflater().inflate(R.layout.login_intro, null));

        // loginDialog is read later by onActivityResult and userLogged; show runs before
        // initialize.
        loginDialog = new LoginDialog(this);
        loginDialog.show();
        loginDialog.initialize();
    }

    /**
     * Builds user from "user_data", with any missing key read as an empty string. It ends with the
     * location-permission check, so every UI build may show that prompt.
     */
    public void loadUser() {
        user = new User();
        user.name = pref.getString("user_name", "");
        user.email = pref.getString("user_email", "");
        user.lastname = pref.getString("user_lastname", "");
        user.cardNumber = pref.getString("user_card", "");
        user.password1 = pref.getString("user_password", "");
        user.hash = pref.getString("user_hash", "");

        checkLocationPermission();
    }

    /**
     * Does nothing offline. An empty stored password marks a Facebook account: it logs in again
     * with the current Facebook user id and token, or does nothing without an access token.
     * Otherwise it sends the stored email and password. Both tasks are flagged as a signed-in
     * check.
     */
    private void checkIfUserValid() {
        if (ConnectionChecker.checkConnectionAvailability(this)) {
            if (user.password1.compareTo("") == 0) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken != null) {
                    String id = accessToken.getUserId();
                    String token = accessToken.getToken();
                    UserLoginTask loginTask = new UserLoginTask(this);
                    loginTask.setFbLogin(true);
                    loginTask.setUserLogedCheck(true);
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{id, token});
                }
            } else {
                UserLoginTask loginTask = new UserLoginTask(this);
                loginTask.setUserLogedCheck(true);
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user.email, user.password1});
            }
        }
    }

    /**
     * Handles two cases. If coarse or fine location is missing, a dialog asks for coarse, fine and
     * background together. If both are granted, it asks only for background when that is missing,
     * and schedules the network job either way. Neither dialog appears once a denial has been
     * stored, and both use request code 2001.
     */
    private void checkLocationPermission() {

        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (!checkIfLocationPermissionDenied()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

                MainActivity activity = this;
                LayoutInflater inflater = LayoutInflater.from(context);
                View myview = inflater.inflate(R.layout.dialog_position, null);

                TextView tx = myview.findViewById(R.id.positiontextView97);
                tx.setMovementMethod(LinkMovementMethod.getInstance());

                builder.setView(myview);
                // Not cancelable, so OK is the only way out and always leads to the system
                // request.
                builder.setCancelable(false);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2001);
                        dialog.cancel();
                    }
                });

                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) &&!checkIfLocationPermissionDenied()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

                MainActivity activity = this;
                LayoutInflater inflater = LayoutInflater.from(context);
                View myview = inflater.inflate(R.layout.dialog_position, null);

                TextView tx = myview.findViewById(R.id.positiontextView97);
                tx.setMovementMethod(LinkMovementMethod.getInstance());

                builder.setView(myview);
                builder.setCancelable(false);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2001);
                        dialog.cancel();
                    }
                });



                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }

            // Runs right after alert.show without waiting for the answer, so with foreground
            // location granted the job is scheduled even if background location is later refused.
            scheduleConnectionJob();

        }


    }

    /**
     * Called from onCreate and again from userLogged after a sign-in. Each call rebuilds user,
     * registers another destination listener and starts a new DataLoader.
     */
    public void loadUserInterface() {
        loadUser();

        navView = findViewById(R.id.nav_view);
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navView.setElevation(10);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Every destination change ends the WebView back mode; reaching home also clears the
        // bottom-bar highlight.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                if (destination.getId() == R.id.navigation_home) {
                    navSelectNothing();
                }
                vwBack = false;
            }
        });
        NavigationUI.setupWithNavController(navView, navController);

        loadData();
    }

    public void loadData() {
        DataLoader dataLoader = new DataLoader(this);
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks, including the
        // login check.
        dataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    public void navigateToAbout(View v) {
        navController.navigate(R.id.action_global_navigation_about);
        navSelectNothing();
    }

    public void navigateToHome(View v) {
        navController.navigate(R.id.action_global_navigation_home);
        navSelectNothing();
    }

    /**
     * Navigates home before clearing, so the login dialog opens over the home screen. commit
     * clears every "user_data" key synchronously, user_id and pushToken included, so isUserLoged
     * is false before loadLoginInterface runs. The "permissions" store keeps any stored location
     * denial.
     */
    public void userLogout(View v) {
        navController.navigate(R.id.navigation_home);
        navSelectNothing();
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();

        loadLoginInterface();
    }


    public void launchInstagram(View v) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_instagram)));
        context.startActivity(myIntent);
    }

    public void launchFacebook(View v) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_facebook)));
        context.startActivity(myIntent);
    }

    /**
     * Exclusive checking is switched off for group 0 so each item can be unchecked, then switched
     * back on; in exclusive mode setChecked keeps one item of the group checked.
     */
    public void navSelectNothing() {
        navView.getMenu().setGroupCheckable(0, true,  false);
        for (int i  = 0; i < navView.getMenu().size(); ++i)
            navView.getMenu().getItem(i).setChecked(false);
        navView.getMenu().setGroupCheckable(0, true, true);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only a HomeFragment becomes the data-ready listener; other fragments attached later
        // leave it unchanged.
        if (fragment instanceof HomeFragment) setListener((DataReadyInterface) fragment);
    }

    /**
     * Marks data as loaded, clears any earlier error and hides the loading view. Any exception
     * from the listener call, including a null listener when no HomeFragment has attached, is
     * ignored.
     */
    public void dataReady() {
        dataReady = true;
        dataLoadError = false;
        findViewById(R.id.main_screen_loader).setVisibility(View.GONE);
        try {
            listener.dataReady();
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        // With vwBack set and ObchodyFragment current, the default back action runs only when
        // canWebViewGoBack returns false; in every other case it runs at once.
        if (vwBack) {
            if (actualFragment instanceof ObchodyFragment) {
                if (!((ObchodyFragment)actualFragment).canWebViewGoBack()) super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else
            super.onBackPressed();
    }

    public void setActualFragment(Fragment fragment) {
        this.actualFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook CallbackManager handles the result first, so its login callbacks run before
        // LoginDialog continues. Each wait flag is cleared before proceeding so it acts once, and
        // login wins when both are set.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (loginDialog.waitForLogin) {
            loginDialog.waitForLogin = false;
            loginDialog.proceedFBLogin();
        } else if (loginDialog.waitForRegister) {
            loginDialog.waitForRegister = false;
            loginDialog.proceedFBRegistration();
        }
    }

    /**
     * Builds the signed-in UI, then removes the dismiss listener before dismissing or switching
     * the dialog, so its dismiss handling does not run.
     */
    public void userLogged(boolean isLogged) {
        loadUserInterface();

        loginDialog.setOnDismissListener(null);

        if (!isLogged) {
            loginDialog.dismiss();
        } else {
            // With isLogged true the dialog stays open and switches to the welcome panel.
            loginDialog.changeView(LoginDialog.REGISTRATION_WELCOME);
        }
    }

    public void userLoginError(boolean notMember) {
        // notMember selects which of two long toast messages is shown.
        if (notMember)
            Toast.makeText(this, "Nejste \u010dlenem Demo klubu, pokra\u010dujte pros\u00edm na registraci", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, "Chybn\u00e1 emailov\u00e1 adresa nebo heslo", Toast.LENGTH_LONG).show();
    }

    /**
     * Schedules NetworkSchedulerService under job id 0, so scheduling again replaces the pending
     * job. It runs on any network between one and two seconds after scheduling, and setPersisted
     * keeps it across device restarts.
     */
    private void scheduleConnectionJob() {
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setRequiresCharging(false)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true);

        JobInfo myJob = builder.build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService( Context.JOB_SCHEDULER_SERVICE );
        jobScheduler.schedule( myJob );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts NetworkSchedulerService on every start, whatever the location permission or the
        // scheduled job.
        Intent mServiceIntent = new Intent(this, NetworkSchedulerService.class);
        startService(mServiceIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Repeats the topic subscription once notification permission is granted while online.
            // It compares against "pushToken" in the "ApplicationSettings" store, not the
            // "user_data" store used by registerToNotificationTopic.
            case NOTIFICATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ConnectionChecker.checkConnectionAvailability(context)) {
                        SharedPreferences preferences = getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        FirebaseInstallations firebaseInstallations = FirebaseInstallations.getInstance();

                        Task<InstallationTokenResult> pushToken = firebaseInstallations. getToken(false);
                        String pToken = pushToken.toString();
                        String existingToken = preferences.getString("pushToken", "");

                        if (existingToken.compareTo(pToken) != 0) {
                            try {
                                FirebaseMessaging.getInstance().subscribeToTopic(
                                        "/topics/apk-617");

                                editor.putString("pushToken", pToken);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 2001:
                // Only the first result is checked: coarse location for the first dialog,
                // background location for the second. A refusal is stored, and from then on
                // neither dialog is shown, even after logout.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scheduleConnectionJob();
                } else {
                     saveLocalisationPermissionDenied();
                }
                break;
        }
    }

    /**
     * Records the failure, switches to the card screen and hides the loader; any exception, such
     * as a navController not yet set, is ignored.
     */
    public void dataReadError() {
        try {
            dataLoadError = true;
            navController.navigate(R.id.navigation_karta);
            findViewById(R.id.main_screen_loader).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    public void lostConnection(boolean pullToRefresh) {
        // A pull-to-refresh failure is silent once data has loaded; otherwise the card screen
        // opens and a long toast is shown.
        if (pullToRefresh && dataReady) return;
        navController.navigate(R.id.navigation_karta);
        Toast.makeText(this, "Pro tuto funkci je pot\u0159ebn\u00e9 p\u0159ipojeni k internetu", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getIntent() is the launching intent, and onNewIntent does not replace it. A launch with
        // "open_slevy" therefore reopens that screen on every resume once loadUserInterface has
        // set navController; before a sign-in there is no screen to open.
        if (navController != null && getIntent().getBooleanExtra("open_slevy", false)) {
            navController.navigate(R.id.navigation_slevy);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only SoutezeFragment receives new intents; with any other screen current, the intent is
        // dropped.
        if (actualFragment instanceof SoutezeFragment) {
            ((SoutezeFragment)actualFragment).handleIntent(intent);

        }
    }

    /**
     * Reads the stored denial flag, which is false until saveLocalisationPermissionDenied runs;
     * nothing here resets it.
     */
    private boolean checkIfLocationPermissionDenied() {
        SharedPreferences preferences = getSharedPreferences("permissions", Context.MODE_PRIVATE);

        return preferences.getBoolean("location_denied", false);
    }

    private void saveLocalisationPermissionDenied() {
        SharedPreferences preferences = getSharedPreferences("permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("location_denied", true);
        // commit writes synchronously, so the next checkLocationPermission sees the flag.
        editor.commit();
    }

    /**
     * Forwards the screen name and class override to Firebase Analytics for this activity.
     */
    public final void setCurrentScreen(String screenName, String screenClassOverride){
        firebaseAnalytics.setCurrentScreen(this, screenName, screenClassOverride);
    }


}
