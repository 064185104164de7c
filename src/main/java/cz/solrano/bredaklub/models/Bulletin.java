/*
 * Collects bulletin page image URLs and shows them in a RecyclerView through the nested adapter.
 * The adapter works out one page size from the screen width when it is built. It then loads each
 * URL with Picasso into that size and opens the page through BulletinPageOnClickListener when
 * tapped. The adapter's context must be an Activity, because the display metrics are read through
 * its window manager.
 */
package cz.solrano.bredaklub.models;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.utils.BulletinPageOnClickListener;

import java.util.ArrayList;

public class Bulletin {
    View parent;
    Context context;
    ArrayList<String> images;

    public Bulletin(Context context) {
        this.parent = parent;
        this.context = context;
        images = new ArrayList<>();
    }

    public void addImage(String imageURL) {
        images.add(imageURL);
    }

    /**
     * Returns the list itself, so changes made by callers change this Bulletin.
     */
    public ArrayList<String> getImages() {
        return images;
    }


    public static class HomeBulletinDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<Sleva> slevy;
        ArrayList<String> images;
        int width, height;

        public HomeBulletinDataAdapter(ArrayList<String> images, Context context) {
            this.context = context;
            this.images = images;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Width is the screen width divided by 1.7 and height is 1.19 times that; e.g. 1080 px
            // gives width 635 and height 755.
            width = (int) (displaymetrics.widthPixels / 1.7);
            height = (int) (width * 1.19);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates without attaching, so the RecyclerView adds the item itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bulletin_list_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            ViewHolder vh = (ViewHolder) holder;
            // Gives every cell the same computed size, whatever the image's own size.
            vh.bulletinImage.getLayoutParams().height = height;
            vh.bulletinImage.getLayoutParams().width = width;
            // centerInside scales the whole page to fit within width by height without cropping;
            // the progress animation shows while it loads.
            Picasso.with(context)
                    .load(images.get(i))
                    .resize(width, height)
                    .centerInside()
                    .noFade()
                    .placeholder(R.drawable.progress_animation)
                    .into(vh.bulletinImage);
            // The listener gets this position's URL, so a tap opens the page shown.
            vh.bulletinImage.setOnClickListener(new BulletinPageOnClickListener(images.get(i), context));

        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            int position;
            ImageView bulletinImage;
            LinearLayout bg;

            public ViewHolder(View itemView) {
                super(itemView);
                bulletinImage = itemView.findViewById(R.id.bulletin_page);
            }
        }
    }


}
