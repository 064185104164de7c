/*
 * Opens ImageZoomActivity for one bulletin page when the bound view is clicked, passing the page's
 * image address under the "image" extra.
 */
package cz.solrano.bredaklub.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.solrano.bredaklub.ImageZoomActivity;

public class BulletinPageOnClickListener implements View.OnClickListener {

    String url;
    Context c;

    public BulletinPageOnClickListener(String url, Context c) {
        this.url = url;
        this.c = c;
    }

    @Override
    public void onClick(View view) {
        Uri.parse(url);
        Intent i = new Intent(c, ImageZoomActivity.class);
        i.putExtra("image", url);
        c.startActivity(i);
    }
}
