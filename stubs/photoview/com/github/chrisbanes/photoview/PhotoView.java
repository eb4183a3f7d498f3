// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): hands on to the served PhotoView
// 1.2.4 (com.github.chrisbanes.photoview:library, package uk.co.senab.photoview), an ImageView with
// pinch and double-tap zoom and panning while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
