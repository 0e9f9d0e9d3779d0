// STAND-IN for PhotoView's com.github.chrisbanes.photoview.OnSingleFlingListener (the PhotoView
// library is not served; this is not the real code): the fling callback the app sets on PhotoView.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    /** One fling from e1 to e2; true when the listener consumed it. */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
