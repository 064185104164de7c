package cz.solrano.bredaklub.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.solrano.bredaklub.ClubApp;
import cz.solrano.bredaklub.ImageZoomActivity;
import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.MapaActivity;
import cz.solrano.bredaklub.R;

/** Mapa, Obchody and ImageZoomActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void theMapImageOpensTheZoomableMapWithLinksDisabled() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.navigate(activity, R.id.navigation_mapa);
        assertEquals(View.GONE, activity.findViewById(R.id.webview_mapa).getVisibility());

        activity.findViewById(R.id.image_clickable_mapa).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapaActivity.class.getName(), started.getComponent().getClassName());

        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class, started).setup().get();
        WebView vw = mapa.findViewById(R.id.image_zoom_view);
        shadowOf(mapa).clearNextStartedActivities();
        assertEquals("https://members.shoppingcentre.example/for-app/mapa.php", shadowOf(vw).getLastLoadedUrl());
        shadowOf(vw).getWebViewClient().shouldOverrideUrlLoading(vw, "https://club.mall.example/for-app/obchody.php");
        assertEquals("https://members.shoppingcentre.example/for-app/mapa.php", shadowOf(vw).getLastLoadedUrl());
        assertNull(shadowOf(mapa).getNextStartedActivity());
    }

    @Test
    public void obchodyKeepsClubLinksSendsOthersOutAndStepsBack() {
        MainActivity activity = ClubApp.signedIn();
        ClubApp.navigate(activity, R.id.navigation_obchody);
        WebView vw = activity.findViewById(R.id.webview_mapa);
        assertEquals("https://club.mall.example/for-app/obchody.php", shadowOf(vw).getLastLoadedUrl());

        shadowOf(activity).clearNextStartedActivities();
        String clubLink = "https://club.mall.example/for-app/obchody.php?obchod=kavarna";
        shadowOf(vw).getWebViewClient().shouldOverrideUrlLoading(vw, clubLink);
        assertEquals(clubLink, shadowOf(vw).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(vw).getWebViewClient().shouldOverrideUrlLoading(vw, "https://www.example.org/obuv-krok");
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.org/obuv-krok", out.getDataString());

        shadowOf(vw).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(vw).getGoBackInvocations());
        assertEquals(R.id.navigation_obchody, activity.navController.getCurrentDestination().getId());

        shadowOf(vw).setCanGoBack(false);
        activity.onBackPressed();
        ClubApp.idle();
        assertEquals(R.id.navigation_home, activity.navController.getCurrentDestination().getId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageZoomLoadsTheImageItIsGiven() {
        String page = "https://appmaker.example/img/about.png";
        Intent intent = new Intent(ClubApp.context(), ImageZoomActivity.class).putExtra("image", page);
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();

        WebView vw = zoom.findViewById(R.id.image_zoom_view);
        assertEquals(page, shadowOf(vw).getLastLoadedUrl());
        assertEquals(true, vw.getSettings().getBuiltInZoomControls());
    }
}
