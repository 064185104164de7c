/*
 * Downloads an image from a URL on a background thread and puts it into the given ImageView on the
 * UI thread. When setHeight is requested, it also sets the view's minimum height to match the
 * bitmap's aspect ratio.
 */
package cz.solrano.bredaklub.loaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
    ImageView bmImage;

    boolean setHeight;

    public DownloadImageTask(ImageView bmImage)
    {
        setHeight = false;
        this.bmImage = bmImage;
    }

    public DownloadImageTask(ImageView bmImage, boolean setHeight)
    {
        this.bmImage = bmImage;
        this.setHeight = setHeight;
    }

    protected Bitmap doInBackground(String... urls)
    {
        String urldisplay = urls[0];
        Bitmap bMap = null;
        try
        {
            InputStream in = new URL(urldisplay).openStream();
            // decodeStream returns null for data it cannot decode, and any exception also leaves
            // bMap null. The view is then given a null bitmap, which clears it.
            bMap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e)
        {
            System.err.println(e);
        }
        return bMap;
    }

    protected void onPostExecute(Bitmap result)
    {
        bmImage.setImageBitmap(result);
        if(setHeight && result != null){
            // The height is scaled from the view's current width. For example, a 300-wide view and
            // an 800×400 bitmap give 300*400/800 = 150, with integer division truncating. The
            // view's width is 0 before layout, which gives 0.
            bmImage.setMinimumHeight(bmImage.getWidth() * result.getHeight() / result.getWidth());
        }
    }
}
