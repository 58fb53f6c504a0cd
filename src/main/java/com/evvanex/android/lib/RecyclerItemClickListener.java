/*
 * Turns single taps on RecyclerView rows into callbacks without a listener on each row. The
 * RecyclerView passes every touch to onInterceptTouchEvent. There, a GestureDetector whose
 * onSingleTapUp returns true marks the event that ends a tap, and only then is the row under the
 * finger reported. Nothing is ever intercepted, so the list and its rows keep their own touch
 * handling.
 */
package com.evvanex.android.lib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // A touch that lands between rows has no child under it and is ignored.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only events over a row, and it returns true on the up event of a
        // single tap.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the gesture with the RecyclerView, so it still scrolls and the
        // row views still get their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
