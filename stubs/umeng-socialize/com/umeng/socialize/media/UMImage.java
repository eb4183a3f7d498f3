// Plain stand-in for Umeng share and login (com.umeng.socialize): an image to share, by URL or
// bitmap, with its thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Object mSource;
    private UMImage mThumb;

    public UMImage(Context context, String url) {
        mSource = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mSource = bitmap;
    }

    public UMImage getThumb() {
        return mThumb;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return mSource instanceof Bitmap
                ? "bitmap " + ((Bitmap) mSource).getWidth() + "x" + ((Bitmap) mSource).getHeight()
                : String.valueOf(mSource);
    }
}
