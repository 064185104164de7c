/*
 * Shows the logged-in user's club card: the full name, the card number, and a QR code of that card
 * number. `onCreateView` binds the views before calling `loadCardData`, because that method writes
 * into them and reads `activity.user`.
 */
package cz.solrano.bredaklub.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.models.User;

public class KartaFragment extends Fragment {

    TextView userName;
    TextView cardId;
    ImageView kartaQR;
    MainActivity activity;
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karta, container, false);
        activity = (MainActivity) getActivity();

        kartaQR = rootView.findViewById(R.id.karta_qr);
        userName = rootView.findViewById(R.id.karta_name);
        cardId = rootView.findViewById(R.id.karta_number);

        loadCardData();

        return rootView;
    }

    /**
     * Encodes the string as a 512×512 QR matrix and copies it pixel by pixel into an RGB_565
     * bitmap, with set modules black and the rest white. On a `WriterException` the trace is
     * printed and the image view is left without a bitmap.
     */
    public void createQRcode(String string) {

        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(string, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            kartaQR.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    public void loadCardData(){
        // The first name and last name are joined with a single space.
        this.userName.setText(this.activity.user.name + " " + this.activity.user.lastname);
        this.cardId.setText(this.activity.user.getCardNumber());
        createQRcode(this.activity.user.getCardNumber());
    }


    @Override
    public void onResume() {
        super.onResume();
        this.activity.setCurrentScreen("Klubová Karta", "Klubová Karta");
    }

}
