/*
 * Builds the competition screen from the elements in activity.souteze, showing images through
 * Picasso and HTML blocks in WebViews stacked in the layout's order. It registers itself as the
 * activity's actual fragment before starting CheckSoutezTask, whose result is shown through
 * activateSoutez (which then starts CheckLosTask) or deactivateSoutez. The points button opens an
 * NFC prompt. handleIntent then decodes the tag's text, closes that prompt and sends the text off
 * with AddPointsTask. activateVyhra and activateVyhraError show a reward or an error in dialogs
 * built by the shared showDialog helper.
 */
package cz.solrano.bredaklub.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.loaders.AddPointsTask;
import cz.solrano.bredaklub.loaders.CheckLosTask;
import cz.solrano.bredaklub.loaders.CheckSoutezTask;
import cz.solrano.bredaklub.models.Souteze;
import cz.solrano.bredaklub.models.Vyhra;

import java.nio.charset.StandardCharsets;
import java.util.ListIterator;

/**
 * The competition screen: its content from activity.souteze, the card's points while a
 * competition runs, and the NFC tag scan that adds points (MainActivity.onNewIntent hands the
 * tag to handleIntent).
 */
public class SoutezeFragment extends Fragment {

    /**
     * Set in onCreateView and read by every other method, so none of them may run before the view
     * has been created.
     */
    MainActivity activity;
    View rootView;
    /**
     * Null until the points button is first tapped; kept so handleIntent can close the prompt once
     * a tag has been read.
     */
    AlertDialog nfcDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_souteze, container, false);
        activity = (MainActivity) getActivity();
        // The tasks below cast activity.actualFragment to this class when they are created.
        activity.setActualFragment(this);

        loadData(rootView.findViewById(R.id.souteze_layout));

        rootView.findViewById(R.id.button_ziskat_body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNfcDialog();
            }
        });

        // Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
        // queue behind other tasks the app has started.
        new CheckSoutezTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    private void loadData(LinearLayout layout) {
        // loadData is only called from onCreateView, so content that arrives later shows up only
        // when the view is created again.
        if (activity.souteze == null) return;
        ListIterator<Souteze.Prvek> iter = activity.souteze.prvky.listIterator();
        while (iter.hasNext()) {
            Souteze.Prvek prvek = iter.next();
            if (prvek.isImage) {
                ImageView iv = new ImageView(getContext());
                // Full width with adjustViewBounds lets the height follow the image's aspect
                // ratio.
                iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                iv.setAdjustViewBounds(true);
                layout.addView(iv);
                // For an image element, the text field holds the address Picasso loads; the
                // progress drawable shows until it arrives.
                Picasso.with(getContext()).load(prvek.text).noFade().placeholder(R.drawable.progress_animation).into(iv);
            } else {
                WebView vw = new WebView(getContext());
                // Each display fetches the HTML's resources again instead of reusing cached
                // copies.
                vw.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Base64 encoding stops characters such as '#' or '%' in the markup from being
                // read as URL syntax by loadData; the div adds 30px of padding on each side.
                vw.loadData(Base64.encodeToString(("<div style='padding:0 30px 0 30px;'>" + prvek.text + "</div>").getBytes(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
                layout.addView(vw);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentScreen("Soutěže", "Soutěže");
    }

    /**
     * Shows the competition block with the card's point total, then checks for a lottery ticket in
     * the background.
     */
    public void activateSoutez(int pocetBodu) {
        rootView.findViewById(R.id.activeSoutez).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.textPocetBodu)).setText(String.valueOf(pocetBodu));
        new CheckLosTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deactivateSoutez() {
        // GONE rather than INVISIBLE, so the block also gives up its space in the layout.
        rootView.findViewById(R.id.activeSoutez).setVisibility(View.GONE);
    }

    private void showNfcDialog() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // A device without NFC has no adapter and is treated the same as one with NFC switched
        // off.
        boolean nfcOn = nfcAdapter != null && nfcAdapter.isEnabled();
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_nfc, null);
        ((ImageView) v.findViewById(R.id.nfc_image)).setImageResource(nfcOn ? R.drawable.nfc_touch : R.drawable.nfc_turnon);
        ((TextView) v.findViewById(R.id.nfc_text)).setText(nfcOn ? "Přiložte telefon ke klubovému NFC štítku" : "Zapněte prosím v telefonu NFC");
        nfcDialog = showDialog(v);
    }

    /**
     * Reads the text of the first NDEF record of a discovered tag and sends it to the server.
     */
    public void handleIntent(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // An intent with no NDEF message is ignored, and the NFC prompt stays open.
        if (messages == null || messages.length == 0) return;
        // Only the first record of the first message is read; any others are ignored.
        NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
        byte[] payload = record.getPayload();
        // A text record starts with a status byte: bit 7 is the encoding, bits 0-5 the length of
        // the language code that follows it.
        int languageLength = payload[0] & 0x3f;
        // Worked example: payload bytes 0x02 'e' 'n' 'A' 'B' give bit 7 clear (UTF-8) and a
        // language length of 2, so the text starts at offset 3 and is 5-1-2 = 2 bytes long, which
        // gives "AB".
        String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);

        // Closes the prompt before the request starts, so it cannot cover whatever dialog the
        // result brings.
        if (nfcDialog != null) nfcDialog.dismiss();
        new AddPointsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    public void activateVyhra(Vyhra vyhra, boolean fromCheck) {
        // With fromCheck true, the point total and reward text are left as they are, and only the
        // lottery dialog can appear.
        if (!fromCheck) {
            ((TextView) rootView.findViewById(R.id.textPocetBodu)).setText(String.valueOf(vyhra.getPocetBodu()));
            ((TextView) rootView.findViewById(R.id.text_odmena)).setText("Získali jste " + vyhra.getVyhraBodu() + " bodů");
        }
        // A lottery win gets its own dialog with the prize's name, description and image.
        if (vyhra.isLos()) {
            View v = activity.getLayoutInflater().inflate(R.layout.dialog_los, null);
            ((TextView) v.findViewById(R.id.los_nazev)).setText(vyhra.getVyhraNazev());
            ((TextView) v.findViewById(R.id.los_popis)).setText(vyhra.getVyhraPopis());
            Picasso.with(activity).load(vyhra.getVyhraImage()).placeholder(R.drawable.progress_animation).into((ImageView) v.findViewById(R.id.vyherni_los));
            showDialog(v);
        }
    }

    public void activateVyhraError(Vyhra vyhra) {
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_vyhraerror, null);
        ((TextView) v.findViewById(R.id.text_vyhra_error)).setText(vyhra.getErrorMessage());
        showDialog(v);
    }

    /**
     * Every layout passed in must contain a dialog_close view; otherwise findViewById returns null
     * and setting its listener throws.
     */
    private AlertDialog showDialog(View v) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).create();
        v.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Only showNfcDialog keeps the returned dialog.
        return dialog;
    }
}
