// STAND-IN for PhotoView's com.github.chrisbanes.photoview.PhotoView (the PhotoView library is not
// served; this is not the real code). An ImageView that shows the image fitted to the view, zooms it
// by its matrix on pinch and double tap (a second double tap fits it again), pans it when zoomed, and
// reports a one-finger fling to the OnSingleFlingListener, the only member the app calls besides
// ImageView's own.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnSingleFlingListener singleFlingListener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return singleFlingListener != null && e1 != null
                        && singleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScaleType() != ScaleType.MATRIX) {
                    transform(2f, e.getX(), e.getY(), 0, 0);
                } else {
                    setScaleType(ScaleType.FIT_CENTER);
                    setImageMatrix(null);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScaleType() == ScaleType.MATRIX) transform(1f, 0, 0, -dx, -dy);
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                transform(d.getScaleFactor(), d.getFocusX(), d.getFocusY(), 0, 0);
                return true;
            }
        });
    }

    /** The shown image scaled about (x, y) and moved by (dx, dy), from where it is now. */
    private void transform(float scale, float x, float y, float dx, float dy) {
        Matrix m = new Matrix(getImageMatrix());
        m.postScale(scale, scale, x, y);
        m.postTranslate(dx, dy);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        singleFlingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = pinch.onTouchEvent(event) | gestures.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
