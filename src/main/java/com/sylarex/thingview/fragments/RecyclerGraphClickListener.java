/*
 * Lets taps on RecyclerView cards reach a callback. Each touch event goes to the gesture detector,
 * and only when it reports a finished single tap over a child is the callback given that child
 * view and its adapter position. All other events pass on to the RecyclerView unchanged.
 */
package com.sylarex.thingview.fragments;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a card of the RecyclerView with the card's view and adapter position.
 */
public class RecyclerGraphClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerGraphClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector's onTouchEvent return true for the up
                // event of a single tap. The other events keep the false results of
                // SimpleOnGestureListener.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a card that is
            // being removed, and that value reaches the callback as it is.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            // Returning true intercepts the event, so the RecyclerView does not also handle the
            // tap.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
