/*
 * Turns touch input into matrix changes on the crop image. A GestureDetector drags, a
 * ScaleGestureDetector zooms and a RotationGestureDetector turns, and both of the last two pivot
 * on the midpoint of the first two fingers. The scale and rotate flags only decide whether an
 * event reaches those detectors. When the last finger lifts, fitImageToCropBounds restores
 * coverage of the crop area.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.weibo.planetvideo.composer.util.RotationGestureDetector;

/**
 * Crop image moved by dragging, zoomed by pinching and, when enabled, turned with two fingers.
 * On release the image is fitted to cover the crop area again.
 */
public class GestureCropImageView extends CropImageView {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final RotationGestureDetector rotationDetector;
    /**
     * Both gestures are on until a caller turns them off.
     */
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private float midX;
    private float midY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distance is the previous position minus the current one, so it is
                // negated to move the image with the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom pivots on the saved finger midpoint rather than the detector's own
                // focus point.
                postScale(detector.getScaleFactor(), midX, midY);
                return true;
            }
        });
        // Whatever rotation the detector reports is applied as degrees about the same midpoint as
        // zooming.
        rotationDetector = new RotationGestureDetector(detector -> {
            postRotate(detector.getRotation(), midX, midY);
            return true;
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the event is not consumed, so it passes on to the parent views.
        if (getBitmap() == null) {
            return false;
        }
        // The midpoint changes only while two or more fingers are down, so pivots keep the last
        // two-finger position.
        if (event.getPointerCount() > 1) {
            midX = (event.getX(0) + event.getX(1)) / 2;
            midY = (event.getY(0) + event.getY(1)) / 2;
        }
        gestureDetector.onTouchEvent(event);
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (rotateEnabled) {
            rotationDetector.onTouchEvent(event);
        }
        // Only the final ACTION_UP triggers the fit; lifting one of several fingers does not.
        if ((event.getActionMasked() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            fitImageToCropBounds();
        }
        return true;
    }
}
