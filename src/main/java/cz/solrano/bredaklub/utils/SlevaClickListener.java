/*
 * Opens a full-screen detail dialog for one discount when the bound view is clicked, using the
 * shared detail_sleva layout. The title and body arrive as HTML strings and are rendered into
 * TextViews. Picasso loads the header image, and the screen is reported to Firebase Analytics. The
 * context must be an Activity, because it is cast to reach the inflater and analytics.
 */
package cz.solrano.bredaklub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.solrano.bredaklub.R;

public class SlevaClickListener implements View.OnClickListener {

    String name;
    String obchod;
    String text;
    String imageUrl;
    FirebaseAnalytics firebaseAnalytics;
    Context c;
    boolean isAkceObchodu;
    AlertDialog dialog;

    public SlevaClickListener(String name, String obchod, String imageUrl, String text, boolean isAkceObchodu, Context c, FirebaseAnalytics firebaseAnalytics) {
        this.name = name;
        this.obchod = obchod;
        this.imageUrl = imageUrl;
        this.text = text;
        this.c = c;
        this.firebaseAnalytics = firebaseAnalytics;
        this.isAkceObchodu = isAkceObchodu;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        View detailView = ((Activity) c).getLayoutInflater().inflate(R.layout.detail_sleva, null);
        builder.setView(detailView);
        dialog = builder.create();
        // Views are looked up after show(), once the dialog content exists, and setLayout is
        // applied after show() so the window fills the screen.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView)dialog.findViewById(R.id.sleva_detail_title)).setText(Html.fromHtml(name));
        ((TextView)dialog.findViewById(R.id.sleva_detail_text)).setText(Html.fromHtml(text));
        ((TextView)dialog.findViewById(R.id.sleva_detail_text)).setMovementMethod(LinkMovementMethod.getInstance());
        // The LinkMovementMethod set on the body just above makes its HTML links tappable. Here,
        // fit() with centerCrop() waits until the image view is measured and then crops the image
        // to fill it.
        Picasso.with(c)
                .load(imageUrl)
                .centerCrop().fit()
                .noFade()
                .placeholder(R.drawable.progress_animation)
                .into((ImageView) dialog.findViewById(R.id.sleva_detail_image));

        // The screen name is the discount name, and the screen class "Detail slevy" tells these
        // dialogs apart from action details.
        firebaseAnalytics.setCurrentScreen((Activity) c,name,"Detail slevy");

        View closeBtn = dialog.findViewById(R.id.dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
