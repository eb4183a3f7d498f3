// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview), written from this app's callers.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Gives each image of the HTML a grey placeholder at once, fetches the image over HTTP off the
 * main thread, then shows it (no wider than the view) and lays the text out again. An image that
 * can't be fetched keeps its placeholder.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView mView;

    public HtmlHttpImageGetter(TextView view) {
        mView = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable drawable = new UrlDrawable();
        int side = Math.round(48 * mView.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, side, side);
        drawable.mInner.setBounds(0, 0, side, side);
        Thread fetch = new Thread(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
            if (bitmap != null) {
                new Handler(Looper.getMainLooper()).post(() -> show(drawable, bitmap));
            }
        }, "html-image");
        fetch.setDaemon(true);
        fetch.start();
        return drawable;
    }

    private void show(UrlDrawable drawable, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int room = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        if (room > 0 && width > room) {
            height = height * room / width;
            width = room;
        }
        drawable.mInner = new BitmapDrawable(mView.getResources(), bitmap);
        drawable.mInner.setBounds(0, 0, width, height);
        drawable.setBounds(0, 0, width, height);
        mView.setText(mView.getText());
    }

    /** The drawable the text holds; it draws the placeholder, then the fetched image. */
    private static final class UrlDrawable extends Drawable {
        Drawable mInner = new ColorDrawable(Color.LTGRAY);

        @Override
        public void draw(Canvas canvas) {
            mInner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            mInner.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mInner.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
