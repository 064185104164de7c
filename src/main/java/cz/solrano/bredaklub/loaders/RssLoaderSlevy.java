/*
 * Builds the discount feed URL, runs RssHandlerSlevy on it and, still on the worker thread, spins
 * until the handler's parsingComplete flag drops. It then swaps the RecyclerView's adapter for a
 * SlevyFragment.DataAdapter over the parsed list on the UI thread. The two constructors differ
 * only in the loader view; the first leaves it null, so it suits only isHome callers.
 */
package cz.solrano.bredaklub.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.solrano.bredaklub.fragments.SlevyFragment;
import cz.solrano.bredaklub.models.Sleva;

import java.util.ArrayList;

public class RssLoaderSlevy extends AsyncTask<Void,Void,String> {
    ArrayList<Sleva> slevy;
    Context c;
    RecyclerView rw;
    int limit;
    boolean isHome;
    boolean partneri;
    boolean isAkceObchodu;
    View loader;
    FirebaseAnalytics firebaseAnalytics;

    public RssLoaderSlevy(boolean partneri, boolean isAkceObchodu, Context c, RecyclerView rw, int limit, boolean isHome, FirebaseAnalytics firebaseAnalytics){
        this.partneri = partneri;
        this.c = c;
        this.rw = rw;
        this.limit = limit;
        this.isHome = isHome;
        this.firebaseAnalytics = firebaseAnalytics;
        this.isAkceObchodu = isAkceObchodu;
    }
    public RssLoaderSlevy(boolean partneri, boolean isAkceObchodu, Context c, RecyclerView rw, int limit, boolean isHome, View loader, FirebaseAnalytics firebaseAnalytics){
        this.partneri = partneri;
        this.c = c;
        this.rw = rw;
        this.limit = limit;
        this.isHome = isHome;
        this.loader = loader;
        this.firebaseAnalytics = firebaseAnalytics;
        this.isAkceObchodu = isAkceObchodu;
    }


    @Override
    protected String doInBackground(Void... voids) {
        // E.g. limit 5 with partneri true gives "...?limit=5&partners=1".
        String url = "https://members.mall.example/for-app/slevy.php?limit="+limit;
        if(partneri)
            url += "&partners=1";
        else
            url += "&partners=0";
        // Replaces the whole URL, so limit and partneri have no effect for this feed.
        if(isAkceObchodu)
            url = "https://data.appvendor.example/app-manager/dynamic-data-adapter/617/rss-akce.php";
        RssHandlerSlevy slevyHandler = new RssHandlerSlevy(url, c);
        slevyHandler.fetchXML();
        // busy-wait until the handler thread finishes parsing
        while(slevyHandler.parsingComplete);
        // Safe to read now because the flag is cleared only after the handler stops adding items.
        slevy = slevyHandler.slevy;

        return null;
    }
    @Override
    protected void onPostExecute(String feed) {
        // Passing true removes and recycles the old adapter's views.
        rw.swapAdapter(new SlevyFragment.DataAdapter(slevy,c, isHome, firebaseAnalytics),true);
        // loader is set only by the second constructor, so a non-home task must use it.
        if(!isHome)
            loader.setVisibility(View.GONE);

    }
}
