/*
 * An ImageView that wraps its image, and optionally its background, in RoundedDrawable instances
 * carrying the view's corner radius, border and cover-border settings. Each setter stores the
 * value in a field and pushes it into whichever wrapped drawables exist, so later images pick up
 * the current settings and existing ones are updated in place. The scale type the caller asks for
 * is kept here and handed to the wrapped drawables, while the base ImageView is mostly told
 * FIT_XY. On top of the image, onDraw paints an optional full-size foreground, an optional
 * centered drawable and an optional badge in the bottom-right corner, whose size and offset come
 * from the avatar fields.
 */
package com.weibo.planetvideo.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.AppHelper;

public class RoundedImageView extends AppCompatImageView {
    /**
     * ARGB gray with an alpha byte of 0x0D, so it is nearly transparent; used for both borders
     * when no color is given.
     */
    public static final int DEFAULT_BORDER_COLOR = Color.parseColor("#0D979797");

    /**
     * Indexed by the integer that the android:scaleType attribute yields, so the order must match
     * that attribute's enum values; an index past the end would throw.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private int cornerRadius;
    private int borderWidth;
    private int borderColor;
    private int coverBorderWidth;
    private int coverBorderColor;
    private boolean roundBackground;
    private ScaleType scaleType;
    private Drawable foregroundDrawable;
    private Drawable topCenterDrawable;
    /**
     * Resource id of the corner badge; onDraw skips the badge entirely while it is -1.
     */
    private int overlayResId = -1;
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;
    /**
     * Read only by setImageDrawable; setImageBitmap wraps regardless of this flag.
     */
    private boolean enableRounded = true;

    private boolean portraitAvatarVBorder = false;
    private int avatarDistance = 0;
    /**
     * Integer.MIN_VALUE is a sentinel meaning the badge takes its size from its own drawable
     * rather than a fixed square.
     */
    private int avatarVSize = Integer.MIN_VALUE;
    private Paint paint;
    private RectF rect;

    public RoundedImageView(Context context) {
        super(context);
        // Code-only construction gets no radius and one-pixel borders in the default color.
        cornerRadius = 0;
        borderWidth = 1;
        borderColor = DEFAULT_BORDER_COLOR;
        coverBorderWidth = 1;
        coverBorderColor = DEFAULT_BORDER_COLOR;
        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImageView, defStyle, 0);

        // -1 means the attribute is absent, in which case the scale type is left as the superclass
        // set it.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        }

        // -1 defaults let the checks below tell a missing attribute from a real value.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);
        coverBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_cover_border_width, -1);
        avatarVSize = a.getDimensionPixelSize(R.styleable.RoundedImageView_avatarv_size, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            // A missing or negative width becomes 1, not 0, so the border is drawn by default; for
            // example an absent border_width reads as -1 and ends up 1.
            borderWidth = 1;
        }
        if (coverBorderWidth < 0) {
            coverBorderWidth = 1;
        }
        if (avatarVSize < 0) {
            // Negative sizes fall back to the sentinel, so the badge uses its intrinsic size.
            avatarVSize = Integer.MIN_VALUE;
        }
        borderColor = a.getColor(R.styleable.RoundedImageView_border_color,
                DEFAULT_BORDER_COLOR);
        coverBorderColor = a.getColor(R.styleable.RoundedImageView_cover_border_color,
                DEFAULT_BORDER_COLOR);
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);

        // The TypedArray must be recycled once all attributes have been read.
        a.recycle();

        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    private void initPaint() {
        // White anti-aliased paint, used only for the oval drawn behind the badge.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        rect = new RectF();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null is rejected outright, before any state changes.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        // Setting the same type again does nothing, including no relayout.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type but MATRIX is turned into FIT_XY for the base class, so the ImageView
            // fills its bounds with the drawable and the real type lives only in the field and the
            // wrapped drawables; MATRIX is passed through unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            // Wrapped drawables are updated only when their type differs, avoiding redundant work.
            if (imageDrawable instanceof RoundedDrawable &&
                    ((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            }
            if (backgroundDrawable instanceof RoundedDrawable &&
                    ((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            }

            // A changed type affects layout and drawing, so the cache is disabled and both layout
            // and redraw are requested.
            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null drawables and calls made while rounding is disabled are stored and shown unwrapped.
        if (enableRounded && null != drawable) {
            imageDrawable = RoundedDrawable.create(drawable, cornerRadius, borderWidth,
                    borderColor, coverBorderWidth, coverBorderColor);
            // The result of create is checked before casting, and the full current settings, scale
            // type included, are applied to it.
            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
                ((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
                ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
                ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
                ((RoundedDrawable) imageDrawable).setCoverBorderWidth(coverBorderWidth);
                ((RoundedDrawable) imageDrawable).setCoverBorderColor(coverBorderColor);
            }
        } else {
            imageDrawable = drawable;
        }

        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            // A bitmap is always wrapped, even when rounding is disabled; a null bitmap clears the
            // image.
            imageDrawable = new RoundedDrawable(bm, cornerRadius, borderWidth,
                    borderColor, coverBorderWidth, coverBorderColor);
            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
                ((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
                ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
                ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
                ((RoundedDrawable) imageDrawable).setCoverBorderWidth(coverBorderWidth);
                ((RoundedDrawable) imageDrawable).setCoverBorderColor(coverBorderColor);
            }
        } else {
            imageDrawable = null;
        }

        super.setImageDrawable(imageDrawable);
    }

    /**
     * Calls the superclass directly, so the background is never wrapped and the backgroundDrawable
     * field keeps its old value; later border or radius setters will not touch this background.
     */
    public void setBackbgWithOutRund(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (foregroundDrawable != null) {
            // The foreground always covers the whole view, so its bounds follow every layout pass.
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Sets a drawable that is drawn over the whole image, on top of it.
     *
     * @param drawable Drawable to be drawn on top of the image.
     */
    public void setForeGroundDrawable(Drawable drawable) {
        if (foregroundDrawable != null) {
            // The old drawable is detached so its invalidation requests stop reaching this view.
            foregroundDrawable.setCallback(null);
        }

        foregroundDrawable = drawable;

        if (foregroundDrawable != null) {
            // Registering this view as callback, together with verifyDrawable accepting it, lets
            // an animated or stateful foreground invalidate the view.
            foregroundDrawable.setCallback(this);
        }
    }

    public void setTopCenterDrawable(Drawable drawable) {
        if (topCenterDrawable != null) {
            topCenterDrawable.setCallback(null);
        }
        topCenterDrawable = drawable;
        if (topCenterDrawable != null) {
            topCenterDrawable.setCallback(this);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            // Only stateful drawables get the view's state, so a pressed or focused look can show
            // through the overlays.
            foregroundDrawable.setState(getDrawableState());
        }

        final Drawable topCenterDrawable = this.topCenterDrawable;
        if (topCenterDrawable != null && topCenterDrawable.isStateful()) {
            topCenterDrawable.setState(getDrawableState());
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        final Drawable foregroundDrawable = this.foregroundDrawable;
        // Claiming both overlay drawables lets their invalidate and schedule calls be honored;
        // anything else falls back to the superclass check.
        if (foregroundDrawable != null && foregroundDrawable == who) {
            return true;
        }

        final Drawable topCenterDrawable = this.topCenterDrawable;
        if (topCenterDrawable != null && topCenterDrawable == who) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // The background is wrapped only while roundBackground is on; otherwise, or for null, it
        // is stored and set as given.
        if (roundBackground && null != background) {
            backgroundDrawable = RoundedDrawable.create(background, cornerRadius, borderWidth,
                    borderColor, coverBorderWidth, coverBorderColor);
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(cornerRadius);
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
                ((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
                ((RoundedDrawable) backgroundDrawable).setCoverBorderWidth(coverBorderWidth);
                ((RoundedDrawable) backgroundDrawable).setCoverBorderColor(coverBorderColor);
            }
        } else {
            backgroundDrawable = background;
        }

        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int corner_radius) {
        // Each setter below returns early on an unchanged value, and touches the background only
        // while roundBackground is on.
        if (cornerRadius == corner_radius) {
            return;
        }

        cornerRadius = corner_radius;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCornerRadius(corner_radius);
        }
        if (roundBackground && (backgroundDrawable instanceof RoundedDrawable)) {
            ((RoundedDrawable) backgroundDrawable).setCornerRadius(corner_radius);
        }
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int border_color) {
        if (borderColor == border_color) {
            return;
        }

        borderColor = border_color;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderColor(border_color);
        }
        if (roundBackground && (backgroundDrawable instanceof RoundedDrawable)) {
            ((RoundedDrawable) backgroundDrawable).setBorderColor(border_color);
        }
        // A color change is invisible without a border, so redraw is requested only when the width
        // is positive.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public int getCoverBorder() {
        return coverBorderWidth;
    }

    public int getCoverBorderColor() {
        return coverBorderColor;
    }

    public void setCoverBorderColor(int coverBorderColor) {
        if (this.coverBorderColor == coverBorderColor) {
            return;
        }
        this.coverBorderColor = coverBorderColor;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCoverBorderColor(coverBorderColor);
        }
        if (roundBackground && (backgroundDrawable instanceof RoundedDrawable)) {
            ((RoundedDrawable) backgroundDrawable).setCoverBorderColor(coverBorderColor);
        }
        // Same rule as the main border: redraw only when the cover border has width.
        if (coverBorderWidth > 0) {
            invalidate();
        }
    }

    public void setBorderWidth(int border_width) {
        if (borderWidth == border_width) {
            return;
        }

        borderWidth = border_width;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderWidth(border_width);
        }
        if (roundBackground && (backgroundDrawable instanceof RoundedDrawable)) {
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(border_width);
        }
        invalidate();
    }

    public void setCoverBorderWidth(int coverBorderWidth) {
        if (this.coverBorderWidth == coverBorderWidth) {
            return;
        }

        this.coverBorderWidth = coverBorderWidth;
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCoverBorderWidth(coverBorderWidth);
        }
        if (roundBackground && (backgroundDrawable instanceof RoundedDrawable)) {
            ((RoundedDrawable) backgroundDrawable).setCoverBorderWidth(coverBorderWidth);
        }
        invalidate();
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }

        this.roundBackground = roundBackground;
        // Turning rounding on reapplies every current setting to an already wrapped background, or
        // rewraps a plain one through setBackgroundDrawable, which now sees the flag set.
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(cornerRadius);
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
                ((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
                ((RoundedDrawable) backgroundDrawable).setCoverBorderWidth(coverBorderWidth);
                ((RoundedDrawable) backgroundDrawable).setCoverBorderColor(coverBorderColor);
            } else {
                // A null background passes through that method unchanged.
                setBackgroundDrawable(backgroundDrawable);
            }
        } else if (backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
            ((RoundedDrawable) backgroundDrawable).setBorderColor(0);
            ((RoundedDrawable) backgroundDrawable).setCornerRadius(0);
            ((RoundedDrawable) backgroundDrawable).setCoverBorderWidth(0);
            ((RoundedDrawable) backgroundDrawable).setCoverBorderColor(0);
        }
        invalidate();
    }

    public void setEnableRounded(boolean enableRounded) {
        // Only affects images set afterwards; the current image keeps its wrapping.
        this.enableRounded = enableRounded;
    }

    // When set, a white oval is drawn behind the avatar badge as its border
    public void setPortraitAvatarVBorder(boolean portraitAvatarVBorder) {
        this.portraitAvatarVBorder = portraitAvatarVBorder;
    }

    /**
     * Inset, in pixels, of the badge from the right and bottom edges.
     */
    public void setAvatarDistance(int avatarDistance) {
        this.avatarDistance = avatarDistance;
    }

    /**
     * Sets a fixed square size for the badge; the sentinel restores the drawable's own size.
     */
    public void setAvatarVSize(int avatarVSize) {
        this.avatarVSize = avatarVSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is image, then foreground, then centered drawable, then badge, so each layer
        // covers the ones before it.
        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
        if (topCenterDrawable != null) {
            canvas.save();
            // Integer halves center the drawable at its intrinsic size; for a 100-pixel-wide view
            // and a 24-pixel drawable the x offset is 50 - 12 = 38.
            canvas.translate(getWidth() / 2 - topCenterDrawable.getIntrinsicWidth() / 2, getHeight() / 2 - topCenterDrawable.getIntrinsicHeight() / 2);
            topCenterDrawable.setBounds(0, 0, topCenterDrawable.getIntrinsicWidth(), topCenterDrawable.getIntrinsicHeight());
            topCenterDrawable.draw(canvas);
            canvas.restore();
        }
        if (overlayResId == -1) return;

        // The badge drawable is resolved from the app context's resources on every draw.
        Drawable overlay = AppHelper.getAppContext().getResources().getDrawable(overlayResId);

        if (null == overlay) return;

        // With the sentinel, height comes from the minimum height and width from the intrinsic
        // width; otherwise both equal avatarVSize.
        int height = (avatarVSize == Integer.MIN_VALUE) ? overlay.getMinimumHeight() : avatarVSize;
        int width = (avatarVSize == Integer.MIN_VALUE) ? overlay.getIntrinsicWidth() : avatarVSize;

        if (portraitAvatarVBorder) {
            // getRight() - getLeft() and getBottom() - getTop() are the view's own width and
            // height, so the oval is anchored at the bottom-right corner and is 2 pixels larger
            // than the badge in each dimension.
            rect.set(getRight() - getLeft() - width - 2, getBottom() - getTop() - height - 2,
                    getRight() - getLeft(), getBottom() - getTop());
            canvas.drawOval(rect, paint);
        }

        // With the border the badge moves in by one more pixel so it sits inside the oval; for a
        // 100x100 view, avatarVSize 20 and avatarDistance 0, the oval spans 78 to 100 and the
        // badge 79 to 99, leaving a one-pixel white ring.
        overlay.setBounds(getRight() - getLeft() - avatarDistance - width - (portraitAvatarVBorder ? 1 : 0),
                getBottom() - getTop() - avatarDistance - height - (portraitAvatarVBorder ? 1 : 0),
                getRight() - getLeft() - avatarDistance - (portraitAvatarVBorder ? 1 : 0),
                getBottom() - getTop() - avatarDistance - (portraitAvatarVBorder ? 1 : 0));

        overlay.draw(canvas);

    }
}
