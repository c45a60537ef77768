/*
 * Builds an ItemTouchHelper callback that supports only vertical drag-to-reorder. It reports each
 * move to a caller-supplied listener, which must reorder the adapter's data itself.
 */
package com.weibo.planetvideo.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchUtils {
    
    public interface OnItemMoveListener {
        void onMove(int fromPosition, int toPosition);
    }
    
    public static ItemTouchHelper.Callback createMoveCallback(OnItemMoveListener listener) {
        return new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press drag is off, so a drag starts only when the caller invokes
                // ItemTouchHelper.startDrag, for example from a handle view.
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only up and down drags are allowed, and the swipe flags are 0, so onSwiped is
                // never reached.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder target) {
                if(listener != null) {
                    listener.onMove(from.getAdapterPosition(), target.getAdapterPosition());
                }
                // Always returns true, so the helper treats every move as performed, even when the
                // listener is null and no data moved.
                return true;
            }

            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
    }
}
