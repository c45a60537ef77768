/*
 * A web view subclass that reports scroll changes to one optional listener. After each touch event
 * it hides the zoom buttons controller, which it reads from a private field by reflection. The
 * remaining overrides only delegate to the parent.
 */
package com.weibo.planetvideo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ZoomButtonsController;

import com.weibo.planetvideo.browser.util.WebViewUtils;

public class WeiboWebView extends com.sina.wbs.webkit.WebView {
    private OnScrollChangedListener scrollChangedListener;

    public WeiboWebView(Context context) {
        super(context);
    }

    public WeiboWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent handles the touch first, and its result is returned unchanged, so hiding the
        // controls does not alter whether the event counts as consumed.
        boolean result = super.onTouchEvent(event);
        hideZoomButtons();

        return result;
    }

    public void setScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int scrollX, int scrollY, int oldX, int oldY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Read once into a local, so a setter call between the null check and the call cannot swap
        // it out.
        OnScrollChangedListener listener = scrollChangedListener;
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    private void hideZoomButtons() {
        ZoomButtonsController controller = null;
        // getPrivateField returns null when the field is missing or unreadable, and in that case
        // nothing is hidden.
        final Object zoom = WebViewUtils.getPrivateField(this, "mZoomButtonsController");
        if (zoom != null && zoom instanceof ZoomButtonsController) {
            controller = (ZoomButtonsController) zoom;
            controller.setVisible(false);
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

}
