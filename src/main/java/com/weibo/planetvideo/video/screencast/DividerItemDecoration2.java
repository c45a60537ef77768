/*
 * Draws a divider drawable between the items of a linearly laid out RecyclerView and leaves it out
 * after the last adapter item. getItemOffsets reserves room for the divider at the bottom
 * (vertical) or right edge (horizontal) of every other item. onDraw paints the divider into that
 * reserved strip, using each child's decorated bounds plus its translation so the divider moves
 * with an animating item. The drawable comes from the theme's listDivider attribute unless
 * setDivider replaces it.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute read in the constructor; index 0 of the resulting TypedArray refers
     * to this entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Scratch rectangle refilled for each child while drawing, so no Rect is allocated per frame.
     */
    private final Rect mBounds = new Rect();
    /**
     * Null when the theme defines no listDivider; then nothing is drawn and getItemOffsets
     * reserves no space.
     */
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration2(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray goes back to the pool once the drawable has been read from it.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any other value throws, so onDraw and getItemOffsets only ever see one of the two
        // LinearLayoutManager constants.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // drawHorizontal calls through getLayoutManager, so this check also keeps that call from
        // running on a missing manager.
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent, state);
        } else {
            drawHorizontal(canvas, parent, state);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding the divider spans only the padded content width, and the clip hides
        // dividers of items scrolled under the padding; otherwise it spans the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        final int itemCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Skips the child at the last adapter position: with 5 items, the child at position 4
            // gets no divider, matching the zero offset from getItemOffsets.
            if (parent.getChildAdapterPosition(child) >= itemCount - 1) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // The divider fills the bottom strip that getItemOffsets added: bounds bottom 300,
            // translationY 10.4 and intrinsic height 2 give the strip 308 to 310.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        final int itemCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= itemCount - 1) {
                continue;
            }
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Same as the vertical case, mirrored: the right edge of the decorated bounds, shifted
            // by translationX, with the intrinsic width measured leftward from it.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The last item gets no offset, so the reserved space matches exactly what onDraw paints.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
