package cz.solrano.bredaklub.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.solrano.bredaklub.ClubApp;
import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;

/** The competition screen: points, NFC tags that add them, a prize and a refused tag. */
@RunWith(RobolectricTestRunner.class)
public class SoutezeFragmentTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void scan(MainActivity activity, String tagText) {
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("cs", tagText))});
        ClubApp.newIntent(activity, tag);
    }

    @Test
    public void tagsAddPointsAPrizeTagShowsThePrizeAndAUsedTagIsRefused() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.waitFor(() -> activity.dataReady);
        ClubApp.navigate(activity, R.id.navigation_souteze);

        ClubApp.waitFor(() -> activity.findViewById(R.id.activeSoutez).getVisibility() == View.VISIBLE);
        assertEquals("0", text(activity, R.id.textPocetBodu));
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.souteze_layout)).getChildCount());

        activity.findViewById(R.id.button_ziskat_body).performClick();
        Dialog nfc = ShadowDialog.getLatestDialog();
        assertTrue(nfc.isShowing());
        assertTrue(((TextView) nfc.findViewById(R.id.nfc_text)).getText().length() > 0);

        scan(activity, "CLUB-TAG-01");
        assertFalse(nfc.isShowing());
        ClubApp.waitFor(() -> text(activity, R.id.textPocetBodu).equals("10"));
        assertTrue(text(activity, R.id.text_odmena).contains("10"));

        scan(activity, "CLUB-TAG-LOS");
        ClubApp.waitFor(() -> text(activity, R.id.textPocetBodu).equals("30"));
        Dialog los = ShadowDialog.getLatestDialog();
        assertEquals("Pouk\u00e1zka 500 K\u010d", ((TextView) los.findViewById(R.id.los_nazev)).getText().toString());
        los.findViewById(R.id.dialog_close).performClick();

        scan(activity, "CLUB-TAG-01");
        ClubApp.waitFor(() -> ShadowDialog.getLatestDialog() != los && ShadowDialog.getLatestDialog().findViewById(R.id.text_vyhra_error) != null);
        assertEquals("Body za tento \u0161t\u00edtek u\u017e m\u00e1te",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_vyhra_error)).getText().toString());
        assertEquals("30", text(activity, R.id.textPocetBodu));
    }
}
