/*
 * A LinearLayout that lets one registered listener inspect each touch during interception, before
 * the touch reaches its children. When the listener returns true, the layout takes the gesture;
 * otherwise LinearLayout's own interception decides.
 */
package com.cyvaren.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every touch to a listener before its children get it, so a screen can
 * react to any touch inside it (for instance hide the keyboard).
 */
public class TouchLayout extends LinearLayout {

    public interface OnInterceptTouchEventListener {
        /** Returning true keeps the touch from the children. */
        boolean onInterceptTouchEvent(MotionEvent ev);
    }

    private OnInterceptTouchEventListener interceptTouchEventListener;

    /**
     * The two-argument constructor is the one layout inflation calls, so this view is declared in
     * XML.
     */
    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        this.interceptTouchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout and a cancel to the child
        // that had it; with no listener the layout acts as a plain LinearLayout.
        if (interceptTouchEventListener != null && interceptTouchEventListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
