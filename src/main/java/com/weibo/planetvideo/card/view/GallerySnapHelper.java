/*
 * Snaps a horizontal RecyclerView so an item's start edge lines up with the list's start padding,
 * and turns a fling into a jump of whole items. A fling goes to findTargetSnapPosition, which
 * takes the current item from findSnapView, converts the fling distance into item steps using the
 * average visible item width, and caps the jump at one screen of items. The snap scroller then
 * moves the chosen view into place using calculateDistanceToFinalSnap. The OrientationHelper is
 * created once and cached, so the first layout manager passed in decides it for every later call.
 */
package com.weibo.planetvideo.card.view;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.weibo.planetvideo.framework.utils.LogUtils;

public class GallerySnapHelper extends SnapHelper {

    /**
     * Built lazily by getOrientationHelper and then reused; it is always a horizontal helper.
     */
    private OrientationHelper orientationHelper;
    /**
     * Kept so the scroller built in createSnapScroller has a view to take its Context and current
     * layout manager from.
     */
    private RecyclerView recyclerView;
    /**
     * Item steps from the latest fling, after capping and the direction flip; recomputed on each
     * findTargetSnapPosition call.
     */
    private int snapDistance;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Stored before handing over to SnapHelper, which sets up its own fling and scroll
        // handling on the same view.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Only the x offset is filled; out[1] stays 0 because this helper never snaps vertically.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStartEdge(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }


    private int distanceToStartEdge(View targetView, OrientationHelper helper) {
        // Positive when the view starts to the right of the padding edge, so scrolling by it moves
        // the view left into place; e.g. a start of 140 with padding 16 gives 124.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(final RecyclerView.LayoutManager layoutManager) {
        // Without a ScrollVectorProvider no snap scroller is made and null is returned.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }

        return new LinearSmoothScroller(recyclerView.getContext()) {
            // Set on each onTargetFound call; true when the remaining distance is under half an
            // average item.
            boolean slowScroll;
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // The distance uses the RecyclerView's current layout manager, while the average
                // size uses the one captured when the scroller was made.
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // Duration follows the longer axis; dy is always 0 here, so this is |dx|.
                int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                float averageSize = computeAverageItemSize(layoutManager, getOrientationHelper(layoutManager));
                // Example: an average width of 300 and dx of 100 gives 300 > 200, so the short
                // final move runs five times longer; dx of 200 gives 300 > 400, which is false, so
                // the speed stays normal.
                if (averageSize > Math.abs(dx)*2) {
                    slowScroll = true;
                    LogUtils.debug("GallerySnapHelper", "slow "+dx+"/"+averageSize);
                } else {
                    slowScroll = false;
                }
                if (slowScroll) {
                    time *= 5;
                }
                // A zero distance gives zero time, and the action is then left untouched.
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 40 ms per inch of travel, turned into a per-pixel value; at 480 dpi that is
                // about 0.083 ms per pixel.
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    // 根据快速滑动的速度来计算目标position：滑动距离以平均item宽度为单位，最多跳过一屏可容纳的item数
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            LogUtils.error("GallerySnapHelper", "NO_POSITION 0");
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            LogUtils.error("GallerySnapHelper", "NO_POSITION 1");
            return RecyclerView.NO_POSITION;
        }

        // The reference item is the one findSnapView picks; it is null for a non-linear layout
        // manager or once the last item is fully visible, and that yields NO_POSITION.
        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            LogUtils.error("GallerySnapHelper", "NO_POSITION 2");
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            LogUtils.error("GallerySnapHelper", "NO_POSITION 3");
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;

        // The vector toward the last item tells which way positions grow on screen; a negative x
        // means positions grow leftward.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            LogUtils.error("GallerySnapHelper", "NO_POSITION 4");
            return RecyclerView.NO_POSITION;
        }

        // How many items of the current view's width fit in the RecyclerView; e.g. a width of 1080
        // and an item of 300 give 3, so a fling moves at most 3 positions either way.
        int maxStartSnapDelta = layoutManager.getWidth() / getOrientationHelper(layoutManager).getDecoratedMeasurement(currentView);

        if (layoutManager.canScrollHorizontally()) {
            // Example: a fling covering 1000 px with an average item of 312 px gives floor(3.2) =
            // 3 steps.
            snapDistance = calculateScrollSteps(layoutManager, getOrientationHelper(layoutManager), velocityX, 0);
            if (snapDistance > maxStartSnapDelta) {
                snapDistance = maxStartSnapDelta;
            }
            if (snapDistance < -maxStartSnapDelta) {
                snapDistance = -maxStartSnapDelta;
            }
            // When positions grow leftward, a step count taken in screen pixels has to be negated
            // to become a position offset.
            if (vectorForEnd.x < 0) {
                snapDistance = -snapDistance;
            }
        } else {
            snapDistance = 0;
        }
        // The final clamp keeps the target within 0 to itemCount - 1; e.g. current position 8 plus
        // 3 steps in a 10-item list gives 9.
        int targetPos = currentPosition + snapDistance;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findMostVisibleView(layoutManager, getOrientationHelper(layoutManager));
    }


    /**
     * Picks the first visible item if at least half of it is still on screen, else the item after
     * it. It returns null for non-linear managers, or once the last item is fully visible, so the
     * end of the list is not pulled back.
     */
    private View findMostVisibleView(RecyclerView.LayoutManager layoutManager ,OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                return null;
            }
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return null;
            }
            View firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemPosition);
            // Example: for an item 300 wide whose end sits at 160, it is kept because 160 ≥ 150;
            // with its end at 100, the next item is chosen instead.
            if (helper.getDecoratedEnd(firstVisibleItem) >= helper.getDecoratedMeasurement(firstVisibleItem) / 2 && helper.getDecoratedEnd(firstVisibleItem) > 0) {
                return firstVisibleItem;
            } else {
                return layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            }
        } else {
            return null;
        }

    }

    /**
     * Turns fling velocity into a signed count of whole average items, truncated toward zero in
     * both directions.
     */
    private int calculateScrollSteps(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        // SnapHelper's projection of where the fling would end; only the horizontal part is used.
        final int[] distances = calculateScrollDistance(velocityX, velocityY);
        float deltaJumpsPerPx = computeAverageItemSize(layoutManager, helper);
        // computeAverageItemSize falls back to 1.0 when it has nothing to measure, so this only
        // catches a non-positive span.
        if (deltaJumpsPerPx <= 0) {
            return 0;
        }
        int distance = distances[0];
        final int deltaSteps;
        if (distance > 0) {
            deltaSteps = (int) Math.floor(distance/deltaJumpsPerPx);
        } else {
            deltaSteps = (int) Math.ceil(distance / deltaJumpsPerPx);
        }
        return deltaSteps;
    }

    /**
     * Average width per adapter position among the attached children: the pixel span from the
     * lowest to the highest position, divided by how many positions that range covers.
     */
    private float computeAverageItemSize(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int visibleItems = layoutManager.getChildCount();
        if (visibleItems == 0) {
            // Falling back to 1.0 rather than 0 keeps later divisions defined.
            return 1.0f;
        }

        View lowestView = null;
        View highestView = null;
        int highestIndex = Integer.MIN_VALUE;
        int lowestIndex = Integer.MAX_VALUE;

        for (int i = 0; i < visibleItems; i++) {
            View child = layoutManager.getChildAt(i);
            int index = layoutManager.getPosition(child);
            // Children without an adapter position are left out of both the span and the count.
            if (index == RecyclerView.NO_POSITION) {
                continue;
            }
            if (index < lowestIndex) {
                lowestIndex = index;
                lowestView = child;
            }

            if (index > highestIndex) {
                highestIndex = index;
                highestView = child;
            }
        }

        if (lowestView == null || highestView == null) {
            return 1.0f;
        }
        int start = Math.min(helper.getDecoratedStart(lowestView), helper.getDecoratedStart(highestView));
        int end = Math.max(helper.getDecoratedEnd(lowestView), helper.getDecoratedEnd(highestView));
        int span = end - start;
        if (span == 0) {
            return 1.0f;
        }
        // Example: positions 4 to 7 spanning from -50 to 1150 give 1200 / 4 = 300.
        return 1.0f * (span) / (highestIndex - lowestIndex + 1);
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }
}
