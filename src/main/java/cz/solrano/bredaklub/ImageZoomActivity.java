package cz.solrano.bredaklub;

/**
 * Shows the page image named by the "image" extra as MapaActivity shows the map: zoomable, in
 * the same layout, with links disabled.
 */
public class ImageZoomActivity extends MapaActivity {

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("image");
    }
}
