/*
 * Builds the home screen: three horizontal carousels and a vertical event list. The carousels are
 * filled by `RssLoaderSlevy` tasks and laid out by `CustomLinearLayoutManager`, which sizes each
 * item from the screen width stored by `calculateWidth`. The event list needs
 * `activity.akceCentra`, which exists only after the activity has loaded its data. If the data is
 * not ready yet, the fragment registers as the activity's listener, and `dataReady()` builds the
 * list later. `onResume` rechecks connectivity and reloads when the previous load failed.
 */
package cz.solrano.bredaklub.fragments;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.solrano.bredaklub.MainActivity;
import cz.solrano.bredaklub.R;
import cz.solrano.bredaklub.loaders.RssLoaderSlevy;
import cz.solrano.bredaklub.models.AkceCentra;
import cz.solrano.bredaklub.utils.AkceClickListener;
import cz.solrano.bredaklub.utils.DataReadyInterface;
import cz.solrano.bredaklub.utils.network.ConnectionChecker;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements DataReadyInterface {
    MainActivity activity;
    View rootView;
    RecyclerView bulletinView;
    RecyclerView akceView;
    RecyclerView slevyView;
    RecyclerView slevyPartneriView;
    RecyclerView akceObchoduView;
    int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = (MainActivity) getActivity();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Must run before the carousels are measured, because `CustomLinearLayoutManager` sizes
        // every item from `screenWidth`.
        calculateWidth();

        prepareSlevy(rootView);
        prepareSlevyPartneru(rootView);
        prepareAkceObchodu(rootView);


        // Either path runs `prepareAkce` and `prepareBulletin` exactly once per view creation:
        // immediately here, or later through `dataReady()`.
        if (activity.dataReady) {
            prepareAkce();
            prepareBulletin();
        }
        else activity.setListener(this); //jinak čekáme na data


        rootView.findViewById(R.id.buttonBannerFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.launchFacebook(v);
            }
        });

        rootView.findViewById(R.id.buttonBannerInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.launchInstagram(v);
            }
        });
        return rootView;
    }


    private void calculateWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ConnectionChecker.checkConnectionAvailability(activity)) {
            // The connection loss is only reported for a logged-in user. In either case the early
            // return skips screen reporting and any reload.
            if (activity.isUserLoged()){
                activity.lostConnection(activity.dataReady);
            }
            return;
        }

        activity.setCurrentScreen("Úvod", "Home");

        // After a failed load, the activity data is requested again and the two discount carousels
        // are recreated with fresh loader tasks. The shop-events carousel is left as it was.
        if (activity.dataLoadError) {
            activity.loadData();
            prepareSlevy(rootView);
            prepareSlevyPartneru(rootView);
        }

    }


    /**
     * The three carousel setups share the same configuration and differ only in the target view
     * and the first two boolean loader arguments. Nested scrolling is turned off so the carousels
     * do not take vertical scroll from the enclosing layout.
     */
    private void prepareSlevy(View rootView) {
        slevyView = rootView.findViewById(R.id.homeRecyclerSlevy);
        CustomLinearLayoutManager homerecyclerLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        slevyView.setLayoutManager(homerecyclerLayoutManager);
        slevyView.setItemAnimator(new DefaultItemAnimator());
        slevyView.setItemViewCacheSize(20);
        slevyView.setDrawingCacheEnabled(true);
        slevyView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        slevyView.setNestedScrollingEnabled(false);
        // `THREAD_POOL_EXECUTOR` lets the three loaders run in parallel, instead of one after
        // another on AsyncTask's default serial executor.
        new RssLoaderSlevy(false, false, getContext(), slevyView, 5, true, activity.firebaseAnalytics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void prepareSlevyPartneru(View rootView) {
        slevyPartneriView = rootView.findViewById(R.id.homeRecyclerSlevyPartneru);
        CustomLinearLayoutManager homerecyclerLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        slevyPartneriView.setLayoutManager(homerecyclerLayoutManager);
        slevyPartneriView.setItemAnimator(new DefaultItemAnimator());
        slevyPartneriView.setItemViewCacheSize(20);
        slevyPartneriView.setDrawingCacheEnabled(true);
        slevyPartneriView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        slevyPartneriView.setNestedScrollingEnabled(false);
        new RssLoaderSlevy(true, false, getContext(), slevyPartneriView, 5, true, activity.firebaseAnalytics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void prepareAkceObchodu(View rootView) {
        akceObchoduView = rootView.findViewById(R.id.homeRecyclerAkceObchodu);
        CustomLinearLayoutManager homerecyclerLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        akceObchoduView.setLayoutManager(homerecyclerLayoutManager);
        akceObchoduView.setItemAnimator(new DefaultItemAnimator());
        akceObchoduView.setItemViewCacheSize(20);
        akceObchoduView.setDrawingCacheEnabled(true);
        akceObchoduView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        akceObchoduView.setNestedScrollingEnabled(false);
        new RssLoaderSlevy(true, true, getContext(), akceObchoduView, 5, true, activity.firebaseAnalytics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void dataReady() {
        prepareAkce();
        prepareBulletin();
    }

    private void prepareAkce() {
        ((TextView) rootView.findViewById(R.id.homeAkceNadpis)).setText(activity.akceCentra.name);
        rootView.findViewById(R.id.homeAkceNadpis).setVisibility(View.VISIBLE);
        akceView = rootView.findViewById(R.id.homeRecyclerAkce);
        LinearLayoutManager homerecyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        akceView.setLayoutManager(homerecyclerLayoutManager);
        akceView.setItemAnimator(new DefaultItemAnimator());
        akceView.setItemViewCacheSize(20);
        akceView.setDrawingCacheEnabled(true);
        akceView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        akceView.setNestedScrollingEnabled(false);

        akceView.setVisibility(View.VISIBLE);
        // The adapter reads `activity.akceCentra.akce` directly, so its items come from the
        // activity's current list.
        akceView.setAdapter(new AkceAdapter(activity.akceCentra.akce, getContext(), activity.firebaseAnalytics));
        // With more than two items, the list height is capped to the first two items, in each pass
        // that lays both out. With two or fewer, the height stays as laid out.
        akceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (akceView.getLayoutManager().getItemCount() > 2) {
                    int height = 0; // Height of the first two items
                    for (int i=0;i<2;i++) {
                       View item = akceView.getLayoutManager().findViewByPosition(i);
                       // `findViewByPosition` returns null for an item that is not laid out, so
                       // this pass leaves the height as it is. The listener runs again on the next
                       // layout. Example: first items of 400 and 350 px give a height of 750.
                       if (item == null) return;
                       height  = height + item.getHeight();
                    }
                    akceView.setLayoutParams(new LinearLayout.LayoutParams(akceView.getWidth(), height));
                }
           }
        });
    }

    private void prepareBulletin() {
    }

    /**
     * An inner (non-static) class so it can read the fragment's `screenWidth` during measurement.
     * The three-argument constructor gives 1.7 items per screen width and a height ratio of 0.99.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        private Context mContext;
        /**
         * Divides the screen width to get the item width; 1.7 shows about one and two-thirds items
         * at once.
         */
        private double spanCount;
        /**
         * Item height as a fraction of item width.
         */
        private double pomerImg;

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, double spanCount, double pomerImg) {
            super(context, orientation, reverseLayout);
            mContext = context;
            this.spanCount = spanCount;
            this.pomerImg = pomerImg;
        }

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            mContext = context;
            this.spanCount = 1.7;
            this.pomerImg = 0.99;
        }

        @Override
        public void measureChild(View child, int widthUsed, int heightUsed) {
            RecyclerView.LayoutParams lpr = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Both dimensions are forced as EXACTLY: full screen width, and the child's own
            // layout-param height.
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lpr.height, View.MeasureSpec.EXACTLY));
        }

        @Override
        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            // The super call's measurement is replaced right away by a second `measure`. Example:
            // a 1080 px screen gives a width of (int)(1080/1.7) = 635 and a height of
            // (int)(635.29*0.99) = 628.
            super.measureChildWithMargins(child, widthUsed, heightUsed);
            // item width is a fraction of the screen, height keeps the image ratio
            child.measure(
                    View.MeasureSpec.makeMeasureSpec((int) (screenWidth / spanCount), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (screenWidth / spanCount * pomerImg), View.MeasureSpec.EXACTLY));
        }

    }


    /**
     * Snaps to whichever item `findSnapView` picks as the current one and ignores fling velocity,
     * so a fling never jumps past the nearest item.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

            // `NO_POSITION` tells the snap helper there is no target. It is returned when the
            // layout manager cannot supply scroll vectors, when no snap view exists, or when the
            // view's position is unknown.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);

            if( currentView == null ){
                return RecyclerView.NO_POSITION;
            }

            final int currentPosition = layoutManager.getPosition(currentView);

            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            return  currentPosition;
        }
    }

    public static class AkceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<AkceCentra.Akce> akce;
        Context context;
        FirebaseAnalytics firebaseAnalytics;
        int height;
        int width;

        /**
         * `context` must be an Activity because of the cast below. Images are square, with width
         * and height both equal to the screen width minus 20dp. Example: 1080 px at density 2.625
         * gives a 52 px margin, so both are 1028.
         */
        public AkceAdapter(ArrayList<AkceCentra.Akce> akce, Context context, FirebaseAnalytics firebaseAnalytics) {
            this.akce = akce;
            this.context = context;
            this.firebaseAnalytics = firebaseAnalytics;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Uses the system display density rather than the context's resources.
            int marginPixels = (int) (20 * Resources.getSystem().getDisplayMetrics().density); //20dp
            height = displaymetrics.widthPixels - marginPixels;
            width = displaymetrics.widthPixels - marginPixels;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView text;
            ImageView image;
            Button button;
            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.akceItemTitle);
                text = view.findViewById(R.id.akceItemtext);
                image = view.findViewById(R.id.akceItemImage);
                button = view.findViewById(R.id.akceItemButton);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.akce_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // On Android N and later the compact flag keeps block elements tight. Older versions
            // use the single-argument `fromHtml`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((ViewHolder) holder).text.setText(Html.fromHtml(akce.get(position).text, Html.FROM_HTML_MODE_COMPACT));
             } else {
                ((ViewHolder) holder).text.setText(Html.fromHtml(akce.get(position).text));
            }

            ((ViewHolder) holder).title.setText(akce.get(position).name);

            // `resize` plus `centerCrop` crops each image to the square computed in the
            // constructor.
            Picasso.with(context)
                    .load(akce.get(position).imageUrl)
                    .resize(width, height)
                    .centerCrop()
                    .noFade()
                    .placeholder(R.drawable.progress_animation)
                    .into(((ViewHolder) holder).image);

            ((ViewHolder) holder).image.getLayoutParams().height = height;

            // The whole row and its button each get their own listener, built from the same event.
            holder.itemView.setOnClickListener(new AkceClickListener(akce.get(position), context, firebaseAnalytics));
            ((ViewHolder) holder).button.setOnClickListener(new AkceClickListener(akce.get(position), context, firebaseAnalytics));
        }
        @Override
        public int getItemCount() {
            return akce.size();
        }

    }
}
