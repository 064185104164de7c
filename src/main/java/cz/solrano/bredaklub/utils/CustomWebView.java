/*
 * A WebView that reports itself as a text editor and takes focus on touch, so form fields in its
 * page can receive the soft keyboard.
 */
package cz.solrano.bredaklub.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView (Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // Focus is requested on press and on release when the view lacks it. The event is still
        // passed to WebView, so normal touch handling continues.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (!this.hasFocus()) {
                this.requestFocus();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
