/*
 * Decides where WebView links go and resets an enclosing scroll position after each page load.
 * Every link load is intercepted: links to the club host load in the same WebView, any other link
 * is handed to the system as an ACTION_VIEW intent, and while links are disabled a tap does
 * nothing. Scrolling to the top only happens after setScrollView has been called.
 */
package cz.solrano.bredaklub.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import java.util.Locale;

public class CustomWebViewClient extends WebViewClient {
    Context c;
    boolean isScrollableView;
    ScrollView scroll;
    boolean canGoLinks;

    public CustomWebViewClient(Context c) {
        isScrollableView = false;
        this.c = c;
        canGoLinks = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        scrollToTop();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(canGoLinks) {
            if(isClubHost(Uri.parse(url).getHost()))
                view.loadUrl(url);
            else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                c.startActivity(intent);
            }
        }
        // Returning true in every case stops the WebView from navigating on its own.
        return true;
    }

    private static boolean isClubHost(String host) {
        // URLs without a host, such as mailto: links, count as external and go to the ACTION_VIEW
        // branch.
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        // Accepts the exact host or any subdomain, case-insensitively. The leading dot keeps a
        // host like "xclub.mall.example" from matching.
        return h.equals("club.mall.example") || h.endsWith(".club.mall.example");
    }

    public void setScrollView(ScrollView scroll) {
        this.scroll = scroll;
        isScrollableView = true;
    }

    private boolean scrollToTop() {
        if(isScrollableView){
            this.scroll.scrollTo(0,0);
        }
        return isScrollableView;
    }

    /**
     * After disableLinks(true), shouldOverrideUrlLoading swallows every link; disableLinks(false)
     * restores the routing.
     */
    public void disableLinks(boolean disable) {
        canGoLinks = !disable;
    }
}
