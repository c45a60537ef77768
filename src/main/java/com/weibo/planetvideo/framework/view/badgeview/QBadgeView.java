/*
 * Draws a red dot, or a supplied drawable, over a target view. bindTarget moves this view into a
 * BadgeContainer holding the target, creating one in the target's place when needed, and remembers
 * the target. onDraw then places a square of side textSize + 2 * padding in the target's rectangle
 * by gravity and offset. Each setter stores its value, invalidates and returns this, so calls can
 * be chained.
 */
package com.weibo.planetvideo.framework.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A dot badge. bindTarget puts the target into a BadgeContainer in its place and lays this view
 * over it; the badge is drawn at its gravity inside the target's bounds, moved by the offset.
 */
public class QBadgeView extends View implements Badge {

    /**
     * Set as this view's tag, so findViewWithTag can find the badge among the container's
     * children.
     */
    private static final String TAG = "wblightning_q_badge";

    private int gravity = Gravity.END | Gravity.TOP;
    private float textSize;
    private float padding;
    private float offsetX;
    private float offsetY;
    private boolean showShadow = true;
    private Drawable background;
    private View target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        setTag(TAG);
        textSize = dp(11);
        padding = dp(5);
        offsetX = dp(1);
        offsetY = dp(1);
        paint.setColor(Color.RED);
        // Goes through the setter so the default shadow is applied to the paint, not just stored.
        setShowShadow(showShadow);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View view) {
        if (view == null) {
            return this;
        }
        // A badge bound earlier is first removed from its old container, so one badge sits over
        // only one target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = view.getParent();
        // The target is already wrapped, so the badge is simply added on top of it.
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The container takes the target's index, layout params and id, so the parent lays it
            // out where the target was; the badge, added without params, gets FrameLayout's
            // default match-parent size and covers the container.
            int index = group.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            group.removeView(view);
            BadgeContainer container = new BadgeContainer(getContext());
            container.setId(view.getId());
            group.addView(container, index, params);
            container.addView(view);
            container.addView(this);
        }
        // With no parent, nothing is wrapped or added, yet the target is still stored.
        target = view;
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        textSize = isDpValue ? dp(size) : size;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        background = drawable;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        if (showShadow) {
            paint.setShadowLayer(dp(1), 0, dp(1), 0x33000000);
        } else {
            paint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a target is bound.
        if (target == null) {
            return;
        }
        // The dot is as wide as a line of badge text plus the padding on both sides.
        float size = textSize + padding * 2;
        // The target's position is relative to the container, the same frame this view draws in,
        // since both are its children.
        float left = target.getLeft();
        float top = target.getTop();
        float width = target.getWidth();
        float height = target.getHeight();
        // Start and end become left and right for the layout direction; any horizontal value other
        // than left or centre, right included, goes to the far edge, and any vertical one other
        // than bottom or centre goes to the top.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT) {
            x = left + offsetX;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            x = left + (width - size) / 2 + offsetX;
        } else {
            // The offset pulls the dot inward from the right edge but pushes it right for left and
            // centre: textSize 11dp and padding 5dp give a 21dp dot, so on a 40dp target at left 0
            // with END|TOP and offset 1dp, x = 40 - 21 - 1 = 18dp and y = 1dp.
            x = left + width - size - offsetX;
        }
        float y;
        if (vertical == Gravity.BOTTOM) {
            y = top + height - size - offsetY;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            y = top + (height - size) / 2 + offsetY;
        } else {
            y = top + offsetY;
        }
        if (background != null) {
            // A background drawable replaces the circle and fills the same square, truncated to
            // whole pixels.
            background.setBounds((int) x, (int) y, (int) (x + size), (int) (y + size));
            background.draw(canvas);
        } else {
            // textSize is never drawn as text; it only sizes the dot.
            canvas.drawCircle(x + size / 2, y + size / 2, size / 2, paint);
        }
    }

    /**
     * Holds a badged view and its badge, in the place the view had.
     */
    public static class BadgeContainer extends FrameLayout {
        public BadgeContainer(Context context) {
            super(context);
        }
    }
}
