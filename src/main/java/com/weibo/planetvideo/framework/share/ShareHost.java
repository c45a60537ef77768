/*
 * Abstract source of share content: subclasses supply the title, link, description, image URL and
 * payload, while the base keeps the context and an optional bitmap.
 */
package com.weibo.planetvideo.framework.share;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ShareHost {
    private Context context;
    private Bitmap bitmap;
    public ShareHost(Context context){
        this.context = context;
    }

    public abstract String getTitle();
    public abstract String getTargetUrl();
    public abstract String getDescription();
    public abstract String getImageUrl();
    public abstract Object getPayload();
    public abstract String resolveString(String text);
    public Context getContext(){
        return context;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }
    /**
     * The bitmap is null until it is set here; nothing in this class fills it.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }
}
