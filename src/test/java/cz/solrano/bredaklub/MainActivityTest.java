/*
 * Tests the sign-in dialog and the stored session end to end. Each test drives MainActivity
 * through ClubApp the way a user would, over real HTTPS to a server that holds fixed test
 * accounts. The tests poll with waitFor until background work finishes and check the results
 * through the dialog's visible panels, toasts and the "user_data" preferences. Waits such as
 * settle are used where the expected outcome is that nothing happens.
 */
package cz.solrano.bredaklub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cz.solrano.bredaklub.models.LoginDialog;

/** Sign-in, registration, forgotten password, offline start, kept session and log-out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The preferences file the app stores the member in; a user_id of 0, the default, means no
     * member is stored.
     */
    private static SharedPreferences userData() {
        return ClubApp.context().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    /**
     * Checks only that the given panel is visible, not that the others are hidden.
     */
    private static void shows(Dialog dialog, int panel) {
        assertEquals(View.VISIBLE, dialog.findViewById(panel).getVisibility());
    }

    @Test
    public void newUserSeesTheLoginPanel() {
        // A fresh install with no stored member, so the app has to ask for a login.
        ClubApp.start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());
        shows(dialog, R.id.login_form);
        // The hidden registration step shows it is the login panel, not the registration form,
        // that is open.
        assertEquals(View.GONE, dialog.findViewById(R.id.registration_form_step_1).getVisibility());
    }

    @Test
    public void emailSignInStoresTheMemberAndOpensTheApp() {
        MainActivity activity = ClubApp.signedIn();

        // Both the card number the server reports for the test account and the typed password are
        // kept for later starts.
        assertEquals("2700001234", userData().getString("user_card", ""));
        assertEquals(ClubApp.PASSWORD, userData().getString("user_password", ""));
        assertFalse(activity.isFinishing());
        assertEquals("2700001234", activity.user.cardNumber);
    }

    @Test
    public void wrongPasswordOrNoAnswerShowsTheErrorToastAndShortInputStartsNothing() throws Exception {
        ClubApp.start();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ClubApp.type(dialog.findViewById(R.id.login_email), "a@b.cz");
        ClubApp.type(dialog.findViewById(R.id.login_heslo), "abcd");
        dialog.findViewById(R.id.button_login).performClick();
        // The first attempt uses input too short to be sent; settle gives any request time to
        // answer, and the lack of a toast shows none was made.
        ClubApp.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        ClubApp.type(dialog.findViewById(R.id.login_email), ClubApp.EMAIL);
        ClubApp.type(dialog.findViewById(R.id.login_heslo), "spatneheslo");
        dialog.findViewById(R.id.button_login).performClick();
        // Polls the looper until the server's rejection has produced a toast.
        ClubApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Chybn\u00e1 emailov\u00e1 adresa nebo heslo", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A rejected login leaves the dialog open and stores no member.
        assertEquals(0, userData().getInt("user_id", 0));

        // Cleared so the wait below cannot be met by the toast from the previous attempt.
        ShadowToast.reset();
        ClubApp.type(dialog.findViewById(R.id.login_heslo), ClubApp.PASSWORD);
        // Even with the correct password, a failed connection gives the same toast as a wrong
        // password and still stores nothing.
        ClubApp.unreachable(() -> {
            dialog.findViewById(R.id.button_login).performClick();
            ClubApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Chybn\u00e1 emailov\u00e1 adresa nebo heslo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, userData().getInt("user_id", 0));
    }

    /** Taps the Facebook button and comes back with the access token Facebook's login gives. */
    private static void facebookLogin(MainActivity activity, Dialog dialog, int button, String token, String userId) {
        dialog.findViewById(button).performClick();
        // The Facebook button starts its login activity for a result; that request is taken from
        // the shadow so it can be answered.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The token is set before the result arrives, as Facebook's login activity would leave it.
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Collections.singletonList("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void facebookSignInOfAMemberAndOfANonMember() {
        MainActivity activity = ClubApp.start();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A Facebook user id not linked to any member gets the non-member toast, while the second
        // id belongs to a member and closes the dialog.
        facebookLogin(activity, dialog, R.id.login_button_facebook, "fb-token-eva", "400500600");
        ClubApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nejste \u010dlenem"));

        facebookLogin(activity, dialog, R.id.login_button_facebook, "fb-token-petr", "100200300");
        ClubApp.waitFor(() -> !dialog.isShowing());
        assertEquals("2700005678", userData().getString("user_card", ""));
    }

    @Test
    public void emailRegistrationThroughBothStepsIntoTheApp() {
        MainActivity activity = ClubApp.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.login_button_registration).performClick();
        shows(dialog, R.id.registration_form_step_1);

        ClubApp.type(dialog.findViewById(R.id.registration_email), ClubApp.EMAIL);
        ClubApp.type(dialog.findViewById(R.id.registration_password), "hes");
        ClubApp.type(dialog.findViewById(R.id.registration_password_check), "hes");
        dialog.findViewById(R.id.button_registration_next).performClick();
        // Asserted straight after the click with no wait, so the 3-character password is rejected
        // on the device, below the 5-character minimum.
        assertEquals("Zadan\u00e9 heslo mus\u00ed m\u00edt obsahovat alespo\u0148 5 znak\u016f", ShadowToast.getTextOfLatestToast());
        ClubApp.type(dialog.findViewById(R.id.registration_password), "heslo123");
        ClubApp.type(dialog.findViewById(R.id.registration_password_check), "heslo124");
        dialog.findViewById(R.id.button_registration_next).performClick();
        // Matching length but differing passwords are also caught locally.
        assertEquals("Zadan\u00e9 hesla nejsou stejn\u00e1", ShadowToast.getTextOfLatestToast());
        ClubApp.type(dialog.findViewById(R.id.registration_password_check), "heslo123");
        dialog.findViewById(R.id.button_registration_next).performClick();
        // Only this attempt reaches the server, which reports the test account's address as
        // already registered.
        ClubApp.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("\u010clen klubu s touto emailovou adresou je ji\u017e registrov\u00e1n"));

        ClubApp.type(dialog.findViewById(R.id.registration_email), "nova.clenka+klub@example.com");

        ClubApp.type(dialog.findViewById(R.id.registration_password_check), "heslo123");
        dialog.findViewById(R.id.button_registration_next).performClick();
        // A new address passes the server check and opens the second step.
        ClubApp.waitFor(() -> dialog.findViewById(R.id.registration_form_step_2).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.button_registration).performClick();
        // Submitting without ticking the consent boxes gives the consent toast.
        assertEquals("Je nutno souhlasit se zpracov\u00e1n\u00edm osobn\u00edch \u00fadaj\u016f", ShadowToast.getTextOfLatestToast());

        ClubApp.type(dialog.findViewById(R.id.registration_name), "Alena");
        ClubApp.type(dialog.findViewById(R.id.registration_shurname), "Nov\u00e1");
        ClubApp.type(dialog.findViewById(R.id.registration_ulice), "Kr\u00e1tk\u00e1 1");
        ClubApp.type(dialog.findViewById(R.id.registration_city), "Brno");
        ClubApp.type(dialog.findViewById(R.id.registration_zip), "60200");
        ClubApp.type(dialog.findViewById(R.id.registration_phone), "777888999");
        dialog.findViewById(R.id.registration_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field shows "1995-05-17".
        picker.updateDate(1995, 4, 17);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted callbacks so the chosen date reaches the field before it is read.
        ClubApp.idle();
        assertEquals("1995-05-17", ((TextView) dialog.findViewById(R.id.registration_date)).getText().toString());
        dialog.findViewById(R.id.checkBoxRegAgree1).performClick();
        dialog.findViewById(R.id.checkBoxRegAgree2).performClick();
        dialog.findViewById(R.id.genderFemale).performClick();
        dialog.findViewById(R.id.button_registration).performClick();

        // The server's reply brings a new card number, checked below only for its leading digits.
        ClubApp.waitFor(() -> dialog.findViewById(R.id.registration_welcome).getVisibility() == View.VISIBLE);
        String card = userData().getString("user_card", "");
        assertTrue(card.startsWith("27"));
        assertEquals("nova.clenka+klub@example.com", userData().getString("user_email", ""));
        // The continue button closes the dialog and leaves the activity running with the new card
        // as its user.
        dialog.findViewById(R.id.registration_welcome_continue).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(card, activity.user.cardNumber);
    }

    @Test
    public void facebookRegistrationReachesStepTwoWithTheGraphEmail() {
        MainActivity activity = ClubApp.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.login_button_registration).performClick();

        // Uses the registration panel's Facebook button, which fills the second step instead of
        // signing in.
        facebookLogin(activity, dialog, R.id.registration_button_facebook, "fb-token-eva", "400500600");

        ClubApp.waitFor(() -> dialog.findViewById(R.id.registration_form_step_2).getVisibility() == View.VISIBLE);
        assertEquals("eva.mala@example.com", ((TextView) dialog.findViewById(R.id.registration_email)).getText().toString());
        assertEquals("400500600", activity.loginDialog.user.facebookId);
        // Registration through Facebook takes no password, so the stored one stays empty.
        assertEquals("", activity.loginDialog.user.password1);
    }

    @Test
    public void forgottenPasswordForAMemberAndAnUnknownEmail() {
        ClubApp.start();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_forgotten_password).performClick();
        shows(dialog, R.id.forgotten_password);
        TextView state = dialog.findViewById(R.id.forgottenSendState);

        ClubApp.type(dialog.findViewById(R.id.login_email_forgotten), "nikdo@example.com");
        dialog.findViewById(R.id.button_send_forgotten_link).performClick();
        // An unknown address shows the state text, and the form stays visible.
        ClubApp.waitFor(() -> state.getVisibility() == View.VISIBLE);
        assertEquals("Pro zadanou emailovou adresu neexistuje \u017e\u00e1dn\u00fd \u00fa\u010det.", state.getText().toString());

        ClubApp.type(dialog.findViewById(R.id.login_email_forgotten), ClubApp.EMAIL);
        dialog.findViewById(R.id.button_send_forgotten_link).performClick();
        // A known address hides the form table and leaves only the confirmation.
        ClubApp.waitFor(() -> dialog.findViewById(R.id.forgottenSendFormTable).getVisibility() == View.GONE);
        assertEquals("Email pro obnoven\u00ed hesla byl \u00fasp\u011b\u0161n\u011b odesl\u00e1n", state.getText().toString());

        // Back goes from the forgotten-password panel to the login panel without closing the
        // dialog.
        dialog.onBackPressed();
        shows(dialog, R.id.login_form);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void offlineStartShowsTheOfflinePanelAndTryAgainOpensLogin() {
        ConnectivityManager cm = (ConnectivityManager) ClubApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app reads as being offline at start; the real network
        // info is saved to be restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        ClubApp.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shows(dialog, R.id.login_offline);

        dialog.findViewById(R.id.button_login_offline_try_again).performClick();
        // While the network is still missing, trying again keeps the offline panel.
        shows(dialog, R.id.login_offline);

        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.button_login_offline_try_again).performClick();
        shows(dialog, R.id.login_form);
    }

    private static void storeMember(String password) {
        // commit writes synchronously, so the member is stored before the activity starts and
        // reads it.
        userData().edit().putInt("user_id", 1).putString("user_email", ClubApp.EMAIL).putString("user_name", "Jana")
                .putString("user_lastname", "Nov\u00e1kov\u00e1").putString("user_card", "2700001234")
                .putString("user_password", password).commit();
    }

    @Test
    public void storedMemberStartsStraightIntoTheApp() {
        storeMember(ClubApp.PASSWORD);
        MainActivity activity = ClubApp.start();
        // Lets the background re-check of the stored login finish, and the login dialog is still
        // never created.
        ClubApp.settle();

        assertNull(activity.loginDialog);
        assertEquals("2700001234", activity.user.cardNumber);
        assertEquals(1, userData().getInt("user_id", 0));
    }

    @Test
    public void storedMemberWhoseLoginNoLongerHoldsIsLoggedOut() {
        // A stored password that no longer matches fails the background re-check, so the member is
        // cleared and the login dialog appears.
        storeMember("stareheslo");
        MainActivity activity = ClubApp.start();

        ClubApp.waitFor(() -> activity.loginDialog != null && activity.loginDialog.isShowing());
        assertEquals(0, userData().getInt("user_id", 0));
        shows(activity.loginDialog, R.id.login_form);
    }

    @Test
    public void logOutFromTheHeaderShowsTheLoginPanel() {
        MainActivity activity = ClubApp.signedIn();

        // Logging out takes effect synchronously, with no wait needed before the checks.
        activity.findViewById(R.id.button_nav_logout).performClick();

        assertEquals(0, userData().getInt("user_id", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shows(dialog, R.id.login_form);
    }
}
