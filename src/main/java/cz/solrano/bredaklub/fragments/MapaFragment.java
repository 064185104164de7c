/*
 * Shows a tappable map image that opens `MapaActivity`. It reuses the map layout but hides that
 * layout's WebView and reveals the clickable image instead. `onResume` reports the screen to the
 * activity.
 */
package cz.solrano.bredaklub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.MapaActivity;
import cz.solrano.bredaklub.R;

public class MapaFragment extends Fragment {

    WebView vw;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mapa, container, false);
        activity = (MainActivity) getActivity();
        rootView.findViewById(R.id.webview_mapa).setVisibility(View.GONE);
        rootView.findViewById(R.id.image_clickable_mapa).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.image_clickable_mapa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, MapaActivity.class);
                // Launched from the host activity, so the map screen opens on top of the main
                // activity.
                activity.startActivity(i);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentScreen("Mapa", "Mapa");
    }

}
