package cz.solrano.bredaklub;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solrano.bredaklub.utils.CustomWebViewClient;

/**
 * Shows the page image named by the "image" extra, zoomable, in the layout MapaActivity uses.
 */
public class ImageZoomActivity extends AppCompatActivity {
    WebView vw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_zoom_activity);

        vw = (WebView) findViewById(R.id.image_zoom_view);

        CustomWebViewClient cwvc = new CustomWebViewClient(this);
        cwvc.disableLinks(true);
        vw.setWebViewClient(cwvc);

        WebSettings webSetting = vw.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        vw.setInitialScale(1);

        vw.loadUrl(getIntent().getStringExtra("image"));
    }
}
