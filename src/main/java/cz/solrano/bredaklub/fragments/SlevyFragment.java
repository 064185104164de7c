/*
 * Shows two discount lists on one screen, own discounts and partner discounts, switched by two
 * text buttons that act as tabs. Each list is a RecyclerView filled by an RssLoaderSlevy task on
 * the thread pool, and the two loader calls differ only in their first argument and target view.
 * Two flags make each list load once, and onResume clears them to force a fresh load. DataAdapter
 * binds Sleva items in a full variant and a home variant, where a short home list ends in a tile
 * that leads to this screen.
 */
package cz.solrano.bredaklub.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.loaders.RssLoaderSlevy;
import cz.solrano.bredaklub.models.Sleva;
import cz.solrano.bredaklub.utils.SlevaClickListener;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;

import java.util.ArrayList;

public class SlevyFragment extends Fragment {

    /**
     * Host activity. It is used for screen tracking, connection-loss handling and the analytics
     * instance passed to the loaders.
     */
    MainActivity activity;

    RecyclerView slevyView;
    RecyclerView slevyPartneriView;
    TextView buttonSlevy;
    TextView buttonPartneri;
    /**
     * A single loading indicator shared by both lists. Whichever list was prepared last decides
     * whether it is shown.
     */
    View slevyLoadingImage;

    /**
     * Set as soon as a list's loader is started, not when it finishes. They stay true until
     * onResume clears them.
     */
    boolean slevyLoaded = false;
    boolean partneriLoaded = false;

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slevy,container,false);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        slevyLoadingImage = v.findViewById(R.id.slevyLoadingImage);

        buttonSlevy = v.findViewById(R.id.slevyButtonSlevy);
        buttonSlevy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareSlevy();
                activity.setCurrentScreen("Slevy", "Slevy");
            }
        });
        slevyView = v.findViewById(R.id.recyclerViewSlevy);

        buttonPartneri = v.findViewById(R.id.slevyButtonPartneri);
        buttonPartneri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparePartneri();
                activity.setCurrentScreen("Slevy Partnerů", "Slevy Partnerů");
            }
        });
        slevyPartneriView = v.findViewById(R.id.recyclerViewPartneri);

        // The own-discounts tab is selected and its loading starts when the view is first created.
        prepareSlevy();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a connection the activity is told and the method returns, so no reload and no
        // screen report happen.
        if(!ConnectionChecker.checkConnectionAvailability(activity)){
            activity.lostConnection(false);
            return;
        }
        // A list without an adapter has not been filled yet, so nothing is restarted and the load
        // begun in onCreateView is not duplicated. Otherwise both flags are cleared: the discount
        // list reloads now and the partner list reloads on its next tab switch.
        if(slevyView.getAdapter()!=null) {
            slevyLoaded = false;
            partneriLoaded = false;
            prepareSlevy();
        }
        activity.setCurrentScreen("Slevy", "Slevy");
    }

    private void prepareSlevy(){
        // On the first call, the list is configured, the spinner is shown and the loader is
        // started. Later calls only swap visibility and hide the spinner.
        if (!slevyLoaded) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            slevyView.setLayoutManager(layoutManager);
            slevyView.setItemAnimator(new DefaultItemAnimator());
            slevyView.setItemViewCacheSize(40);
            slevyView.setDrawingCacheEnabled(true);
            slevyView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            slevyView.setNestedScrollingEnabled(false);
            slevyLoadingImage.setVisibility(View.VISIBLE);
            new RssLoaderSlevy(false,false,getContext(),slevyView,100,false,slevyLoadingImage,activity.firebaseAnalytics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The flag is set right after the task starts, so tapping the tab again while loading
            // skips a second load.
            slevyLoaded = true;
         }else{
            slevyLoadingImage.setVisibility(View.GONE);
        }
        slevyView.setVisibility(View.VISIBLE);
        slevyPartneriView.setVisibility(View.GONE);
        // The button of the list on screen gets menu_disable and the other gets colorPrimary, so
        // the active tab is the dimmed one.
        buttonPartneri.setTextColor(getResources().getColor(R.color.colorPrimary,null));
        buttonSlevy.setTextColor(getResources().getColor(R.color.menu_disable,null));
    }

    private void preparePartneri(){
        // Mirrors prepareSlevy for the partner list. It differs in the loader's first argument
        // being true and in the high drawing-cache quality.
        if (!partneriLoaded) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            slevyPartneriView.setLayoutManager(layoutManager);
            slevyPartneriView.setItemAnimator(new DefaultItemAnimator());
            slevyPartneriView.setItemViewCacheSize(40);
            slevyPartneriView.setDrawingCacheEnabled(true);
            slevyPartneriView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            slevyPartneriView.setNestedScrollingEnabled(false);
            slevyLoadingImage.setVisibility(View.VISIBLE);
            new RssLoaderSlevy(true,false,getContext(),slevyPartneriView,100,false,slevyLoadingImage,activity.firebaseAnalytics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            partneriLoaded = true;
      }else{
        slevyLoadingImage.setVisibility(View.GONE);
      }
        // The partner list becomes visible and the discount list is hidden, with the button colors
        // swapped to match.
        slevyPartneriView.setVisibility(View.VISIBLE);
        slevyView.setVisibility(View.GONE);
        buttonSlevy.setTextColor(getResources().getColor(R.color.colorPrimary,null));
        buttonPartneri.setTextColor(getResources().getColor(R.color.menu_disable,null));
    }

    /**
     * Static so the loaders can build it without a fragment instance. isHome selects the compact
     * home layout and the trailing "more" tile.
     */
    public static class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Sleva>  slevy;
        Context context;
        Boolean isHome;
        FirebaseAnalytics firebaseAnalytics;
        public boolean isLoading;

        int width;
        int height;

        /**
         * The context must be an Activity, because it is cast to read the display size.
         */
        public DataAdapter(ArrayList<Sleva> slevy, Context context, boolean isHome, FirebaseAnalytics firebaseAnalytics) {
            this.slevy = slevy;
            this.context = context;
            this.isHome = isHome;
            this.firebaseAnalytics = firebaseAnalytics;
            isLoading = true;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Image width is the screen width minus 40dp, and the height is 99% of that. For a
            // 1080px-wide screen at density 2.625, px = 105, width = 975 and height = (int) 965.25
            // = 965.
            int px = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
            width = dm.widthPixels - px;
            height = (int) (width*0.99);
            // Stable ids come from getItemId, which returns the position.
            setHasStableIds(true);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView never reuses a holder bound at
            // one position for another. This is why views hidden for the tile need no restoring
            // elsewhere.
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            ViewHolder holder;

            if (isHome) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slevy_list_item_home, parent, false);
                holder = new ViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slevy_list_item, parent, false);
                holder = new ViewHolder(v);
            }
            // Every image slot gets the fixed height computed in the constructor before binding.
            holder.slevaImage.getLayoutParams().height = height;

            return holder;
        }

        @SuppressLint("ResourceType")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder item, final int position) {

            boolean special = false;

            // From API 24, the flag-taking Html.fromHtml is used. Older versions use the
            // single-argument form.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                ((ViewHolder)item).shop.setText(Html.fromHtml(slevy.get(position).shop, Html.FROM_HTML_MODE_COMPACT));
            }else{
                ((ViewHolder)item).shop.setText(Html.fromHtml(slevy.get(position).shop));
            }

            // In home mode with fewer than 6 items, the last item becomes a "more" tile. With 5
            // items, position 4 is the tile, while with 6 or more no tile appears and the last
            // item binds normally. The tile hides the content views, darkens the background and
            // navigates to the discounts destination on tap.
            if (isHome && position == (slevy.size()-1) && (slevy.size()<6)){
               ((ViewHolder) item).textSpecialni.setVisibility(View.GONE);
               ((ViewHolder) item).textSleva.setVisibility(View.GONE);
               ((ViewHolder) item).hodnota.setVisibility(View.GONE);
               ((ViewHolder) item).slevaImage.setVisibility(View.GONE);
               ((ViewHolder) item).shop.setVisibility(View.GONE);
                ((ViewHolder) item).bg.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark,null));
                ((ViewHolder) item).arrowVice.setVisibility(View.VISIBLE);
                ((ViewHolder) item).textVice.setVisibility(View.VISIBLE);
                item.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)context).navController.navigate(R.id.navigation_slevy);
                    }
                });
            } else {
                // The home layout's "more" arrow and text are hidden for ordinary items.
                if(isHome){
                    ((ViewHolder) item).arrowVice.setVisibility(View.GONE);
                    ((ViewHolder) item).textVice.setVisibility(View.GONE);
                }

                ((ViewHolder) item).shop.setVisibility(View.VISIBLE);

                // A value of "-1" shows the special label with the text "Akce". A value of "-2"
                // hides all value texts and marks the item special for the click listener. Any
                // other value is shown as-is next to the discount label. A null value throws here.
                if (slevy.get(position).hodnota.compareTo("-1") == 0) {
                    ((ViewHolder) item).textSpecialni.setVisibility(View.VISIBLE);
                    ((ViewHolder) item).hodnota.setText("Akce");
                    ((ViewHolder) item).textSleva.setVisibility(View.GONE);
                    special = false;
                } else if (slevy.get(position).hodnota.compareTo("-2") == 0) {
                    special = true;
                    ((ViewHolder) item).textSpecialni.setVisibility(View.GONE);
                    ((ViewHolder) item).hodnota.setVisibility(View.GONE);
                    ((ViewHolder) item).textSleva.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) item).textSpecialni.setVisibility(View.GONE);
                    ((ViewHolder) item).hodnota.setText(slevy.get(position).hodnota);
                    ((ViewHolder) item).textSleva.setVisibility(View.VISIBLE);
                }

                // The image is resized to the computed slot size and center-cropped, with an
                // animated placeholder while it loads.
                Picasso.with(context).load(slevy.get(position).imageUrl).resize(width, height).centerCrop().noFade().placeholder(R.drawable.progress_animation).into(((ViewHolder) item).slevaImage);

                // Each tap opens the item through SlevaClickListener with its name, shop, image,
                // perex and the special flag.
                item.itemView.setOnClickListener(new SlevaClickListener(slevy.get(position).nameSpecial, slevy.get(position).shop, slevy.get(position).imageUrl, slevy.get(position).perex, special, context, firebaseAnalytics));
            }
        }

        @Override
        public int getItemCount() {
            return slevy.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, which stays stable only while the list is not reordered.
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            int position;
            TextView shop;
            TextView hodnota;
            TextView textSpecialni;
            TextView textSleva;
            ImageView slevaImage;
            LinearLayout bg;
            ImageView arrowVice;
            TextView textVice;

            public ViewHolder(View itemView) {
                super(itemView);
                shop = itemView.findViewById(R.id.slevyListItemShop);
                hodnota = itemView.findViewById(R.id.slevyListItemHodnota);
                textSpecialni = itemView.findViewById(R.id.slevyListItemTextSpecialni);
                textSleva = itemView.findViewById(R.id.slevyListItemTextSleva);
                slevaImage = itemView.findViewById(R.id.slevyListItemImage);
                bg = itemView.findViewById(R.id.slevyListItemBg);
                arrowVice = itemView.findViewById(R.id.slevyListItemArrow);
                textVice = itemView.findViewById(R.id.slevyListItemTextVice);
            }
        }

    }
}
