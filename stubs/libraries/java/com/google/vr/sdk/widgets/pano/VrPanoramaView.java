// STAND-IN for Google VR's com.google.vr.sdk.widgets.pano.VrPanoramaView (the Google VR SDK is not
// served; this is not the real code). A plain view that shows the panorama image flat, fitted to
// the view, with no VR rendering. Only the members the app calls: the constructors, Options,
// setInfoButtonEnabled, loadImageFromBitmap.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {
    /** How the image is to be read; the flat stand-in has nothing to set. */
    public static class Options {
    }

    private final ImageView image; // child 0

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The real widget's info button; the flat stand-in has none, so nothing to switch. */
    public void setInfoButtonEnabled(boolean enabled) {
    }

    /** Shows the bitmap. May be called from any thread: the view is updated on the main thread. */
    public void loadImageFromBitmap(final Bitmap bitmap, Options options) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            image.setImageBitmap(bitmap);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> image.setImageBitmap(bitmap));
        }
    }
}
