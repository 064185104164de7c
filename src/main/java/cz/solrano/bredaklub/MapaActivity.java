/*
 * Shows a web page full-screen in a WebView from the image-zoom layout. Links are disabled through
 * CustomWebViewClient, JavaScript and DOM storage are on, and built-in zoom controls are enabled.
 * Subclasses can change the page by overriding pageUrl.
 */
package cz.solrano.bredaklub;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solrano.bredaklub.utils.CustomWebViewClient;

public class MapaActivity extends AppCompatActivity {
    WebView vw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_zoom_activity);

        vw = findViewById(R.id.image_zoom_view);

        CustomWebViewClient cwvc = new CustomWebViewClient(this);
        cwvc.disableLinks(true);
        vw.setWebViewClient(cwvc);

        getIntent();

        WebSettings webSetting = vw.getSettings();
        webSetting.setBuiltInZoomControls(true);
        // A cached copy is used whenever one exists, even if stale; the network is used only
        // otherwise.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        // Scale 1, together with overview mode and a wide viewport, opens the page zoomed out to
        // fit the screen width.
        vw.setInitialScale(1);


        vw.getSettings().setLoadWithOverviewMode(true);
        vw.getSettings().setUseWideViewPort(true);

        vw.loadUrl(pageUrl());
    }

    /** The page shown; ImageZoomActivity shows the image it is given in the same way. */
    protected String pageUrl() {
        return "https://members.shoppingcentre.example/for-app/mapa.php";
    }
}
