/*
 * Lays out a non-scrolling stack of cards centred in the RecyclerView: position 0 in front at full
 * size, with up to three cards behind it, each smaller and lower. The front card gets a touch
 * listener that hands the gesture to the shared ItemTouchHelper; this is the only way swipes
 * begin, because CardItemTouchHelperCallback turns off ItemTouchHelper's own swipe start. Every
 * layout pass rebuilds the stack from scratch, so after a removal and notifyDataSetChanged the
 * next card moves to the front and receives the listener.
 */
package com.mob.sns.components.view;

import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 没有滚动的 LayoutManager
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Divisor for the free space, so 2 centres each card; a 1080 px wide list with a 900 px card
     * gives left 90 and right 990.
     */
    private int divsion=2;

    public CardLayoutManager(@NonNull RecyclerView recyclerView, @NonNull ItemTouchHelper itemTouchHelper) {
        this.mRecyclerView = checkIsNull(recyclerView);
        this.mItemTouchHelper = checkIsNull(itemTouchHelper);
    }

    private <T> T checkIsNull(T t) {
        if (t == null) {
            throw new NullPointerException();
        }
        return t;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 在布局之前，将所有的子View先Detach掉，放入到Scrap缓存中
        detachAndScrapAttachedViews(recycler);

        // All attached views were scrapped first, so only views added below remain; with zero
        // items the stack stays empty.
        int itemCount = getItemCount();

        // With more than DEFAULT_SHOW_ITEM items, positions 3 down to 0 are laid out (four views)
        // and later ones are not; otherwise every item is. Adding from the highest position down
        // puts position 0 last, so it draws on top.
        if(itemCount>CardConfig.DEFAULT_SHOW_ITEM){
            for (int i = CardConfig.DEFAULT_SHOW_ITEM; i >= 0; i--) {
                //从缓存中按照pos顺序取出View
                View childView = recycler.getViewForPosition(i);
                this.addView(childView);
                childView.setOnTouchListener(null);
                // 对子View进行测量
                measureChildWithMargins(childView, 0, 0);

                // 计算宽
                int width = getWidth() - getDecoratedMeasuredWidth(childView);
                // 计算高
                int height = getHeight() - getDecoratedMeasuredHeight(childView);
                // 按照计算好的数值布局
                layoutDecoratedWithMargins(childView, width / divsion,
                        height / divsion,
                        width/ divsion+ getDecoratedMeasuredWidth(childView),
                        height / divsion+ getDecoratedMeasuredHeight(childView));

                // Position 3 copies position 2's scale of 0.9 and sits at 118 instead of 120, just
                // behind it, so it stays hidden until the cards in front move up.
                if (i == CardConfig.DEFAULT_SHOW_ITEM) {
                    childView.setScaleX(1 - (i - 1) * CardConfig.DEFAULT_SCALE);
                    childView.setScaleY(1 - (i - 1) * CardConfig.DEFAULT_SCALE);
                    childView.setTranslationY((i - 1) * CardConfig.DEFAULT_TRANSLATE_Y - 2);
                } else if (i > 0) {
                    // Positions 1 and 2 shrink by 0.05 and drop by 60 px per step: 0.95 at 60, 0.9
                    // at 120.
                    childView.setScaleX(1 - i * CardConfig.DEFAULT_SCALE);
                    childView.setScaleY(1 - i * CardConfig.DEFAULT_SCALE);
                    childView.setTranslationY(i * CardConfig.DEFAULT_TRANSLATE_Y);
                } else {
                    childView.setScaleX(1);
                    childView.setScaleY(1);
                    // Only the front card keeps the listener, so only it can start a swipe.
                    childView.setOnTouchListener(mOnTouchListener);
                }
            }
        }else{
            for (int i = itemCount-1; i >= 0; i--) {
                //从缓存中按照pos顺序取出View
                View childView = recycler.getViewForPosition(i);
                this.addView(childView);
                childView.setOnTouchListener(null);
                // 对子View进行测量
                measureChildWithMargins(childView, 0, 0);

                // 计算宽
                int width = getWidth() - getDecoratedMeasuredWidth(childView);
                // 计算高
                int height = getHeight() - getDecoratedMeasuredHeight(childView);
                // 按照计算好的数值布局
                layoutDecoratedWithMargins(childView, width / divsion,
                        height / divsion,
                        width/ divsion + getDecoratedMeasuredWidth(childView),
                        height /divsion+ getDecoratedMeasuredHeight(childView));

                if (i > 0) {
                    childView.setScaleX(1 - i * CardConfig.DEFAULT_SCALE);
                    childView.setScaleY(1 - i * CardConfig.DEFAULT_SCALE);
                    childView.setTranslationY(i * CardConfig.DEFAULT_TRANSLATE_Y);
                } else {
                    childView.setScaleX(1);
                    childView.setScaleY(1);
                    childView.setOnTouchListener(mOnTouchListener);
                }
            }
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(view);
            // ACTION_DOWN hands the swipe to ItemTouchHelper; returning false lets the event
            // continue as usual.
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                mItemTouchHelper.startSwipe(childViewHolder);
            }
            return false;
        }
    };

}
