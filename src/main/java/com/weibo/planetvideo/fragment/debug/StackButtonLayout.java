/*
 * Builds a small floating button, places it inside this FrameLayout and lets the user drag the
 * whole layout around the screen within pixel bounds. A touch that stays within a small slop
 * counts as a tap and is forwarded to performClick. A larger movement moves the view and cancels
 * the tap. The bounds start from the display size and setRange can change them.
 */
package com.weibo.planetvideo.fragment.debug;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weibo.planetvideo.fragment.R;

/**
 * 调试Fragment回退栈的控件，整体可以拖动
 */

public class StackButtonLayout extends FrameLayout {

    /**
     * Allowed area in screen pixels for the view's top-left corner; when clamping, the right and
     * bottom limits are reduced by the view's own width and height.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public StackButtonLayout(Context context) {
        super(context);
        // getChildView is protected, so a subclass can supply another child; a null result adds
        // nothing.
        View child = getChildView();
        if (child != null) {
            addView(child);
        }

        initBounds();

        // The slop is a quarter of 18 dp: at density 2 that is 36 px, so 9 px.
        final int touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());
        DragTouchListener touchListener = new DragTouchListener(this, touchSlop / 4);
        setOnTouchListener(touchListener);
    }

    private void initBounds() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        minX = 0;
        // Keeps 100 px clear at the top and bottom of the display.
        minY = 100;
        maxX = displayMetrics.widthPixels;
        maxY = displayMetrics.heightPixels - 100;
    }

    /**
     * A negative argument leaves that bound as it was, so callers can change just one side.
     */
    public void setRange(int minX, int minY, int maxX, int maxY) {
        if (minX >= 0) {
            this.minX = minX;
        }
        if (minY >= 0) {
            this.minY = minY;
        }
        if (maxX >= 0) {
            this.maxX = maxX;
        }
        if (maxY >= 0) {
            this.maxY = maxY;
        }
    }

    /**
     * A 32 dp square with 6 dp margins, its background drawable and a centered icon; setElevation
     * takes pixels, so 6 here is 6 px.
     */
    protected View getChildView() {
        FrameLayout parentFL = new FrameLayout(getContext());
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(dpToPx(32), dpToPx(32));
        plp.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
        parentFL.setLayoutParams(plp);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_fragment_stack_button);
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ilp.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
        ilp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(ilp);

        parentFL.setElevation(6);
        parentFL.setBackground(getResources().getDrawable(R.drawable.bg_fragment_stack_button));
        parentFL.addView(imageView);
        return parentFL;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class DragTouchListener implements OnTouchListener {
        private float offsetX;
        private float offsetY = 0;
        private float downRawX;
        private float downRawY = 0;
        private boolean dragging;

        private int touchSlop;
        private View target;

        DragTouchListener(View targetView, int touchSlop) {
            this.target = targetView;
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float curRawX = event.getRawX();
            float curRawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // dragging stays true only while the gesture might still be a tap. The offset
                    // keeps the finger's grip point on the view as it moves.
                    dragging = true;
                    downRawX = curRawX;
                    downRawY = curRawY;
                    offsetX = target.getX() - event.getRawX();
                    offsetY = target.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement under the slop on both axes, before any real move, is consumed so
                    // small jitter neither moves the view nor cancels a tap.
                    if (Math.abs(curRawX - downRawX) < touchSlop && Math.abs(curRawY - downRawY) < touchSlop && dragging) {
                        return true;
                    }
                    dragging = false;
                    float newX = event.getRawX() + offsetX;
                    float newY = event.getRawY() + offsetY;
                    // Clamps the view inside the bounds: with maxX 1080 and width 88, newX is
                    // capped at 992.
                    if (newX < minX) {
                        newX = minX;
                    } else if (newX > maxX - target.getWidth()) {
                        newX = maxX - target.getWidth();
                    }
                    if (newY < minY) {
                        newY = minY;
                    } else if (newY > maxY - target.getHeight()) {
                        newY = maxY - target.getHeight();
                    }
                    target.setX(newX);
                    target.setY(newY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap fires only when no move passed the slop; a cancel never clicks.
                    if (event.getAction() == MotionEvent.ACTION_UP && curRawX - downRawX < touchSlop && dragging) {
                        target.performClick();
                    }
                    break;
                default:
                    // Other actions, such as extra pointers going down or up, are not consumed.
                    return false;
            }
            return true;
        }
    }
}
