/*
 * Adapts ItemTouchHelper to a list adapter. DragCallback lets rows be dragged vertically and
 * swiped either way. Every step of a drag goes to onItemMove at once, while dragFrom and dragTo
 * gather the whole drag so clearView can report it once through onItemMoved after the drop. Swipes
 * go straight to onItemDismiss.
 */
package com.ixtania.myplay.activity.util;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ixtania.myplay.activity.util.touch.ItemTouchTarget;

/**
 * Drag-to-reorder and swipe-to-remove for a list: the callback hands each drag step, the drop and
 * each swipe to an ItemMoveListener (the adapter), and tells rows that are ItemTouchTargets when
 * they are picked up and let go.
 */
public final class ItemTouchSupport {

    private ItemTouchSupport() {
    }

    /** Starts a drag by hand (from a drag handle). */
    public interface DragStartListener {
        void startDrag(RecyclerView.ViewHolder holder);
    }

    /** Hears the moves of the list's rows. */
    public interface ItemMoveListener {
        /** The drag ended: the row picked up at fromPosition was dropped at toPosition. */
        void onItemMoved(int fromPosition, int toPosition);

        /** One step of a drag: the row moves to the next position; true when it moved. */
        boolean onItemMove(int fromPosition, int toPosition);

        /** The row was swiped away. */
        void onItemDismiss(int position);
    }

    /** Drags rows up and down and swipes them sideways. */
    public static class DragCallback extends ItemTouchHelper.Callback {

        private final ItemMoveListener listener;
        /**
         * True by default; when false a drag starts only through ItemTouchHelper.startDrag, for
         * example from a DragStartListener.
         */
        private boolean dragEnabled = true;
        /**
         * The position where the current drag began, or -1 when no drag has moved yet.
         */
        private int dragFrom = -1;
        /**
         * The latest position the dragged row reached, or -1.
         */
        private int dragTo = -1;

        public DragCallback(ItemMoveListener listener) {
            this.listener = listener;
        }

        /** Whether a long press on a row starts a drag (false: only startDrag does). */
        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag directions are up and down; swipe directions are START and END, so a swipe to
            // either side dismisses the row.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            if (dragFrom == -1) {
                // Only the first step sets dragFrom. Example: a drag from 2 to 5 calls
                // onMove(2,3), then (3,4), then (4,5), leaving dragFrom 2 and dragTo 5.
                dragFrom = source.getAdapterPosition();
            }
            // dragTo follows the target even when onItemMove returns false.
            dragTo = target.getAdapterPosition();
            return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            listener.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When the gesture ends the state is IDLE and the holder is null, so only a pick-up
            // reaches onItemSelected.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchTarget) {
                ((ItemTouchTarget) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchTarget) {
                ((ItemTouchTarget) viewHolder).onItemClear();
            }
            // A drag that ends where it began, for example 2 to 3 and back to 2, reports nothing.
            // After a swipe dragFrom is still -1, so nothing is reported either.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                listener.onItemMoved(dragFrom, dragTo);
            }
            // Reset so the next drag starts from fresh positions.
            dragFrom = -1;
            dragTo = -1;
        }
    }
}
