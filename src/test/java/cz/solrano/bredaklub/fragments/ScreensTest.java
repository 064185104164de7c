package cz.solrano.bredaklub.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cz.solrano.bredaklub.ClubApp;
import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;

/** Home, Slevy, Karta and O klubu with the club's data from the stub. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static RecyclerView list(MainActivity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        ClubApp.waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        ClubApp.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheActionsAndTheThreeCarouselsWithTheirDetails() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.waitFor(() -> activity.findViewById(R.id.homeAkceNadpis).getVisibility() == View.VISIBLE);

        assertEquals("Akce centra", text(activity.getWindow().getDecorView(), R.id.homeAkceNadpis));
        RecyclerView akce = list(activity, R.id.homeRecyclerAkce);
        assertEquals(3, akce.getAdapter().getItemCount());
        ClubApp.waitFor(() -> akce.getLayoutManager().getChildCount() == 2);
        View first = akce.getLayoutManager().findViewByPosition(0);
        View second = akce.getLayoutManager().findViewByPosition(1);
        assertEquals(first.getHeight() + second.getHeight(), akce.getHeight());
        item(akce, 2);
        assertEquals(5, list(activity, R.id.homeRecyclerSlevy).getAdapter().getItemCount());
        assertEquals(2, list(activity, R.id.homeRecyclerSlevyPartneru).getAdapter().getItemCount());
        assertEquals(2, list(activity, R.id.homeRecyclerAkceObchodu).getAdapter().getItemCount());

        item(akce, 0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Velikono\u010dn\u00ed trhy", text(detail.getWindow().getDecorView(), R.id.sleva_detail_title));
        ViewGroup body = detail.findViewById(R.id.sleva_detail_layout);
        assertTrue(body.getChildAt(body.getChildCount() - 2) instanceof WebView);
        ImageView picture = (ImageView) body.getChildAt(body.getChildCount() - 1);
        System.gc();
        ClubApp.waitFor(() -> picture.getDrawable() != null);
        detail.findViewById(R.id.dialog_close).performClick();

        RecyclerView slevy = list(activity, R.id.homeRecyclerSlevy);
        item(slevy, 0).performClick();
        assertEquals("K\u00e1va zdarma", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sleva_detail_title));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.buttonBannerFacebook).performClick();
        assertEquals(activity.getString(R.string.url_facebook), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.buttonInstagram).performClick();
        assertEquals(activity.getString(R.string.url_instagram), shadowOf(activity).getNextStartedActivity().getDataString());

        View more = item(slevy, 4);
        assertEquals(View.VISIBLE, more.findViewById(R.id.slevyListItemTextVice).getVisibility());
        more.performClick();
        ClubApp.idle();
        assertEquals(R.id.navigation_slevy, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void slevySwitchesTabsAndLabelsActionsAndSpecials() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.navigate(activity, R.id.navigation_slevy);

        RecyclerView slevy = list(activity, R.id.recyclerViewSlevy);
        assertEquals(6, slevy.getAdapter().getItemCount());
        assertEquals("20 %", text(item(slevy, 0), R.id.slevyListItemHodnota));
        View akce = item(slevy, 1);
        assertEquals("Akce", text(akce, R.id.slevyListItemHodnota));
        assertEquals(View.VISIBLE, akce.findViewById(R.id.slevyListItemTextSpecialni).getVisibility());
        assertEquals(View.GONE, item(slevy, 2).findViewById(R.id.slevyListItemHodnota).getVisibility());
        item(slevy, 0).performClick();
        assertEquals("K\u00e1va zdarma", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sleva_detail_title));
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.slevyButtonPartneri).performClick();
        RecyclerView partneri = list(activity, R.id.recyclerViewPartneri);
        assertEquals(View.VISIBLE, partneri.getVisibility());
        assertEquals(View.GONE, slevy.getVisibility());
        assertEquals("Divadlo Na Rohu", text(item(partneri, 0), R.id.slevyListItemShop));

        activity.findViewById(R.id.slevyButtonSlevy).performClick();
        assertEquals(View.VISIBLE, slevy.getVisibility());
        assertEquals(View.GONE, partneri.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kartaShowsTheMemberAndAQrCodeOfTheNumber() throws Exception {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.navigate(activity, R.id.navigation_karta);

        assertEquals("Jana Nov\u00e1kov\u00e1", text(activity.getWindow().getDecorView(), R.id.karta_name));
        assertEquals("2700001234", text(activity.getWindow().getDecorView(), R.id.karta_number));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.karta_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("2700001234", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void aboutShowsTheElementsInPoradiOrderAndHomeLeadsBack() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.waitFor(() -> activity.dataReady);
        activity.findViewById(R.id.button_nav_about).performClick();
        ClubApp.idle();

        ViewGroup about = activity.findViewById(R.id.about_layout);
        assertEquals(3, about.getChildCount());
        assertTrue(html(about.getChildAt(0)).contains("Klub je v\u011brnostn\u00ed program"));
        ImageView picture = (ImageView) about.getChildAt(1);
        System.gc();
        ClubApp.waitFor(() -> picture.getDrawable() != null);
        assertTrue(html(about.getChildAt(2)).contains("\u010clenstv\u00ed je zdarma"));

        activity.findViewById(R.id.button_nav_home).performClick();
        ClubApp.idle();
        assertEquals(R.id.navigation_home, activity.navController.getCurrentDestination().getId());
    }

    private static String html(View webView) {
        String data = shadowOf((WebView) webView).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
    }
}
