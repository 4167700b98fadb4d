/*
 * Detects single taps on RecyclerView rows by feeding every touch event to a GestureDetectorCompat
 * and mapping the tap point to the child view under it. The holder found goes to onItemClick,
 * which a caller overrides; by default it only writes a log line.
 */
package com.mob.sns.components.view;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目点击监听
 */
public class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    /**
     * constructor
     *
     * @param recyclerView
     */
    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                OnRecyclerItemClickListener.this.onItemClick(vh);
            }
        });
    }

    public void onItemClick(RecyclerView.ViewHolder vh) {
        Log.e("OnRecyclerItemClickListener", " onItemClick in >>> ");
    }

    abstract class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View childView = OnRecyclerItemClickListener.this.recyclerView.findChildViewUnder(event.getX(),
                    event.getY());
            if (childView != null) {
                // A tap on empty space finds no child and calls nothing, yet the tap is still
                // reported as handled.
                onItemClick(OnRecyclerItemClickListener.this.recyclerView.getChildViewHolder(childView));
            }
            return true;
        }

        public abstract void onItemClick(RecyclerView.ViewHolder vh);
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves scrolling and child clicks to the RecyclerView while the detector
        // still sees every event.
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
