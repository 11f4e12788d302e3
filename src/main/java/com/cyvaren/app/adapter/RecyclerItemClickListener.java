/*
 * Attaches to a RecyclerView as an item touch listener and turns gestures over rows into
 * callbacks. onInterceptTouchEvent feeds touch events to a GestureDetector, reports a completed
 * single tap, and claims that event. A long press is reported from the detector's own callback.
 * Positions come from getChildAdapterPosition, which can be RecyclerView.NO_POSITION for a row
 * that is being removed.
 */
package com.cyvaren.app.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with their positions. A tap on a
 * clickable view inside a row is left to that view.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True only on a single tap-up, so onInterceptTouchEvent reports one click per tap
                // and not on down or move events.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // The long press is looked up again at the press point, so it reaches the row
                // under the finger even when a clickable inner view is there.
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Event coordinates are in the RecyclerView, so subtracting the row's position gives row
        // coordinates; for example, a touch at (120, 340) on a row at (0, 300) is tested at (120,
        // 40).
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)
                && !hasClickableViewAt(child, e.getX() - child.getX(), e.getY() - child.getY())) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            // Claiming the event keeps the tap from also reaching the row's own views.
            return true;
        }
        return false;
    }

    /** Whether a clickable view inside the group lies under the point (in the group's coordinates). */
    private static boolean hasClickableViewAt(View view, float x, float y) {
        // Only descendants are tested; the row itself counts as not clickable here.
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View inner = group.getChildAt(i);
            float innerX = x - inner.getX();
            float innerY = y - inner.getY();
            // A child qualifies when it is visible, contains the point, and is clickable or holds
            // a clickable descendant there; the recursion shifts the point into each child's
            // coordinates.
            if (inner.getVisibility() == View.VISIBLE && innerX >= 0 && innerX < inner.getWidth() && innerY >= 0 && innerY < inner.getHeight()
                    && (inner.isClickable() || hasClickableViewAt(inner, innerX, innerY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty because all handling happens during interception.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
