/*
 * Builds the club info screen at runtime from the elements in the activity's `about.prvky` list,
 * adding one view per element in list order. Image elements become ImageViews that Picasso fills
 * asynchronously and then sizes to the screen width. All other elements are treated as HTML and
 * shown in their own WebView. A missing connection is reported to the activity on creation, but
 * the views are still built from the data the activity already holds.
 */
package cz.solrano.bredaklub.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.models.AkceCentra;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;

import java.util.ListIterator;

public class AboutFragment extends Fragment {

    MainActivity activity;
    LinearLayout aboutLayout;
    DisplayMetrics displaymetrics;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        activity = (MainActivity) getActivity();
        if (!ConnectionChecker.checkConnectionAvailability(activity)){
            activity.lostConnection(true); //chybí connection
        }

        aboutLayout = rootView.findViewById(R.id.about_layout);
        loadData();

        return rootView;
    }

    private void loadData(){
        // Kept in a field rather than a local so the asynchronous Picasso callback can read the
        // screen width when the bitmap arrives.
        displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ListIterator<AkceCentra.Prvek> iter = activity.about.prvky.listIterator();

        while (iter.hasNext()) {
            final AkceCentra.Prvek prvek = iter.next();
            // For image elements `prvek.text` carries the URL given to Picasso. Otherwise it
            // carries the HTML markup.
            if (prvek.isImage) {
                final ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The view is added before loading starts, so the placeholder animation shows in
                // its final position while the bitmap downloads.
                aboutLayout.addView(iv);

                Picasso.with(getContext())
                        .load(prvek.text)
                        .noFade()
                        .placeholder(R.drawable.progress_animation)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                int deviceWidth = displaymetrics.widthPixels;
                                iv.setImageBitmap(bitmap);
                                // The height scales the bitmap to the device width, and
                                // multiplying before dividing keeps integer truncation to one
                                // step. A 1080 px wide device and an 800×400 bitmap give
                                // 1080*400/800 = 540, so the minimum is 570 and the maximum 571.
                                iv.setMinimumHeight(deviceWidth * bitmapHeight / bitmapWidth + 30);
                                iv.setMaxHeight(deviceWidth * bitmapHeight / bitmapWidth + 31);
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {
                                // Picasso holds a target only weakly, so the view keeps it while it loads.
                                iv.setTag(this);
                            }
                        });


            } else {
                WebView vw = new WebView(getContext());
                vw.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                vw.getSettings().setJavaScriptEnabled(true);
                // The HTML is wrapped with list indentation and 30px side padding, then sent as
                // base64 so characters such as `#` or `%` in the markup are not read as URL syntax
                // by `loadData`.
                vw.loadData(Base64.encodeToString(("<style>ul{padding-left:15px;}</style><div style='padding:0 30px 0 30px;'>" + prvek.text + "</div>").getBytes(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
                aboutLayout.addView(vw);
            }
        }


    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to the activity under the same label twice.
        activity.setCurrentScreen("O klubu", "O klubu");

    }
}
