/*
 * Opens a full-screen detail dialog for one AkceCentra.Akce when the bound view is clicked. The
 * title and header image come from the action itself. The body is built at click time from its
 * prvky list, in list order: image items become ImageViews filled through a Picasso Target that
 * sizes them to the screen width, and other items become WebViews that render the item text as
 * HTML. The screen metrics and side inset computed at the start of onClick are read later by the
 * asynchronous image callbacks. The context must be an Activity, because it is cast to reach the
 * window manager, inflater and analytics.
 */
package cz.solrano.bredaklub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.models.AkceCentra;

import java.util.ListIterator;

public class AkceClickListener implements View.OnClickListener {
    AkceCentra.Akce akce;
    FirebaseAnalytics firebaseAnalytics;
    Context c;
    AlertDialog dialog;
    DisplayMetrics displaymetrics;

    public AkceClickListener(AkceCentra.Akce akce, Context c, FirebaseAnalytics firebaseAnalytics) {
        this.akce = akce;
        this.c = c;
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void onClick(View view) {
        // This is refreshed on each click and kept in a field because the Target callbacks read
        // widthPixels after onClick has returned.
        displaymetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // 30 dp converted to pixels, used as the horizontal inset for body images; at density 3.0
        // this is 90 px.
        final int pxSide = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        View detailView = ((Activity) c).getLayoutInflater().inflate(R.layout.detail_sleva, null);
        builder.setView(detailView);
        dialog = builder.create();
        // Views are looked up only after show(), once the dialog has installed its content, and
        // setLayout is applied after show() so that the full-screen size takes effect.
        dialog.show();
        // A transparent window background removes the default dialog backdrop behind the inflated
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView)dialog.findViewById(R.id.sleva_detail_title)).setText(Html.fromHtml(akce.name));
        // The plain text field of the shared detail layout is hidden because the body here is
        // built from the prvky items added below.
        dialog.findViewById(R.id.sleva_detail_text).setVisibility(View.GONE);
        Picasso.with(c)
                .load(akce.imageUrl)
                .noFade()
                .placeholder(R.drawable.progress_animation)
                .into((ImageView) dialog.findViewById(R.id.sleva_detail_image));
        ((ImageView) dialog.findViewById(R.id.sleva_detail_image)).setAdjustViewBounds(true);
        // Body items are appended to this layout in list order, after whatever the inflated layout
        // already contains.
        LinearLayout ll = dialog.findViewById(R.id.sleva_detail_layout);
        ListIterator<AkceCentra.Prvek> it = akce.prvky.listIterator();
        while(it.hasNext()){
            AkceCentra.Prvek prvek = it.next();
            // For image items, text holds the address that Picasso loads.
            if(prvek.isImage){
                        final ImageView iv = new ImageView(c);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        iv.setLayoutParams(layoutParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The view is added empty and gets its bitmap and height only when the
                        // load finishes.
                        ll.addView(iv);
                        Picasso.with(c)
                                .load(prvek.text)
                                .noFade()
                                .placeholder(R.drawable.progress_animation)
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        int bw = bitmap.getWidth();
                                        int bh = bitmap.getHeight();

                                        // Height follows the bitmap's aspect ratio at the inset
                                        // width, using integer arithmetic. A 1080 px screen at
                                        // density 3.0 gives w = 990, and an 800x400 bitmap then
                                        // gives h = 990*400/800 = 495, so the view is held between
                                        // 525 and 526 px.
                                        int w = displaymetrics.widthPixels-pxSide;
                                        int h = w*bh/bw;
                                        iv.setImageBitmap(bitmap);
                                        iv.setMinimumHeight(h+30);
                                        iv.setMaxHeight(h+31);
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        // Picasso holds a target only weakly, so the view keeps it while it loads.
                                        iv.setTag(this);
                                    }
                                });
                    }else {
                        // Non-image items are rendered as HTML with caching off and JavaScript on.
                        // The wrapper adds 25 px of side padding and removes list indentation.
                        final WebView wv = new WebView(c);
                        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        wv.getSettings().setJavaScriptEnabled(true);
                        String customHtml = "<style>ul{padding-left:0;}</style><div style='padding:0 25px 0 25px;'>" + prvek.text + "</div>";
                        // The markup is base64-encoded, so loadData does not need characters such
                        // as # or % escaped.
                        wv.loadData(Base64.encodeToString(customHtml.getBytes(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
                        ll.addView(wv);
                    }
        }

        // Reports the dialog as a screen named after the action, with "Detail akce" as its screen
        // class.
        firebaseAnalytics.setCurrentScreen((Activity) c,akce.name,"Detail akce");
        View closeBtn = dialog.findViewById(R.id.dialog_close);
        // Dismissing drops the dialog together with the WebViews and image views built for it; a
        // new click builds them all again.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
