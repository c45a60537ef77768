/*
 * Measures how far the line between two touch pointers turns from one move event to the next,
 * reporting each step through OnRotationListener. Down events record the pointer indices and start
 * positions; ACTION_MOVE computes the signed angle change in degrees from the stored positions to
 * the new ones, then stores the new ones. rotation holds only the latest step, not a running
 * total.
 */
package com.weibo.planetvideo.composer.util;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private static final int INVALID_POINTER_INDEX = -1;
    private float fX1, fY1, fX2, fY2, rotation;
    private int mPointerIndex1, mPointerIndex2;
    private OnRotationListener mListener;
    /**
     * Set by each down event so the first following move resets rotation to 0 and only primes
     * positions, instead of measuring against positions from before the touch.
     */
    private boolean started;

    public float getRotation() {
        return rotation;
    }

    public RotationGestureDetector(OnRotationListener listener) {
        mListener = listener;
        mPointerIndex1 = INVALID_POINTER_INDEX;
        mPointerIndex2 = INVALID_POINTER_INDEX;
    }

    public interface OnRotationListener {
        boolean onRotation(RotationGestureDetector rotationDetector);
    }

    public static class NoOpRotationListener implements OnRotationListener {

        @Override
        public boolean onRotation(RotationGestureDetector rotationDetector) {
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_MOVE:
                // Runs only while both pointers are tracked and the event still has a pointer at
                // mPointerIndex2, so reading that index stays in range.
                if (mPointerIndex1 != INVALID_POINTER_INDEX && mPointerIndex2 != INVALID_POINTER_INDEX && event.getPointerCount() > mPointerIndex2) {
                    final float nfX1 = event.getX(mPointerIndex1);
                    final float nfY1 = event.getY(mPointerIndex1);
                    final float nfX2 = event.getX(mPointerIndex2);
                    final float nfY2 = event.getY(mPointerIndex2);

                    if (started) {
                        started = false;
                        rotation = 0;
                    } else {
                        // Both angles use the vector from the first pointer to the second: the
                        // arguments pass the second pointer first, and the stores below keep that
                        // same swapped layout.
                        rotation = computeAngle(fX1, fY1, fX2, fY2, nfX2, nfY2, nfX1, nfY1);
                    }
                    if (null != mListener) {
                        // Called on every tracked move, including the priming one with rotation 0;
                        // its return value is ignored.
                        mListener.onRotation(this);
                    }

                    fX1 = nfX2;
                    fY1 = nfY2;
                    fX2 = nfX1;
                    fY2 = nfY1;
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // getX() without an index reads the pointer at index 0.
                fX1 = event.getX();
                fY1 = event.getY();
                mPointerIndex2 = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                rotation = 0;
                started = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Any non-final pointer lifting stops tracking, whichever pointer it was.
                mPointerIndex2 = INVALID_POINTER_INDEX;
                break;

            case MotionEvent.ACTION_DOWN:
                fX2 = event.getX();
                fY2 = event.getY();
                mPointerIndex1 = event.findPointerIndex(event.getPointerId(0));
                rotation = 0;
                started = true;
                break;

            case MotionEvent.ACTION_UP:
                mPointerIndex1 = INVALID_POINTER_INDEX;
                break;
        }
        return true;
    }

    private float computeAngle(float fX1, float fY1, float fX2, float fY2, float nfX1, float nfY1, float nfX2,
                               float nfY2) {
        return updateRotation(
                (float) Math.toDegrees((float) Math.atan2(fY1 - fY2, fX1 - fX2)),
                (float) Math.toDegrees((float) Math.atan2(nfY1 - nfY2, nfX1 - nfX2))
        );
    }

    private float updateRotation(float prevAngle, float angle) {
        // Also writes the rotation field. Example: previous 170°, new -170° gives -340, wrapped to
        // +20, so crossing the atan2 seam reads as a small turn within -180..180.
        rotation = (angle % 360) - (prevAngle % 360);
        if (rotation < -180.0f) {
            rotation += 360.0f;
        } else if (rotation > 180.0f) {
            rotation -= 360.0f;
        }
        return rotation;
    }
}
