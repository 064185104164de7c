/*
 * Shows the shops web page in the map layout's WebView and registers itself with the activity, so
 * the activity can route back navigation into the page history. `CustomWebViewClient` is given the
 * layout's scroll view. The page loads from cache when possible. A missing connection is reported
 * to the activity after the load starts.
 */
package cz.solrano.bredaklub.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.utils.CustomWebViewClient;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;

public class ObchodyFragment extends Fragment {

    WebView vw;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mapa, container, false);
        activity = (MainActivity) getActivity();

        vw = rootView.findViewById(R.id.webview_mapa);
        CustomWebViewClient client = new CustomWebViewClient(getContext());
        client.setScrollView(rootView.findViewById(R.id.mapa_fragment_scrollView));
        vw.setWebViewClient(client);

        WebSettings webSettings = vw.getSettings();

        // hardwarová vrstva při hardwarové akceleraci, jinak žádná
        int useHW = vw.isHardwareAccelerated() ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        vw.setLayerType(useHW, null);

        // Cached copies are used even when expired, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        vw.loadUrl("https://club.mall.example/for-app/obchody.php");

        // `vwBack` and `setActualFragment` make this fragment the current one for the activity's
        // back handling through `canWebViewGoBack`.
        activity.vwBack = true;
        activity.setActualFragment(this);

        if (!ConnectionChecker.checkConnectionAvailability(activity)) activity.lostConnection(false); //chybí connection


        return rootView;
    }

    private void webViewGoBack(){
        vw.goBack();
    }

    /**
     * When the WebView has history, it steps back one page and returns true. Otherwise it returns
     * false and does nothing, leaving the back press to the caller.
     */
    public boolean canWebViewGoBack(){
        if (vw.canGoBack()){
            webViewGoBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentScreen("Obchody", "Obchody");
    }

}
