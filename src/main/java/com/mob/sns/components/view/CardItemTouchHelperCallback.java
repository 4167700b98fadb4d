/*
 * Drives a swipe-to-dismiss card stack on top of ItemTouchHelper. User swipes begin only through
 * CardLayoutManager's touch listener; onChildDraw then tilts the dragged top card and grows the
 * cards behind it in proportion to the drag. A finished left or right swipe removes the item from
 * the data list and notifies the adapter and OnSwipeListener. toLeft and toRight dismiss the top
 * card without touch by running view animations, then reach the same removal path through
 * notifyListener. swipDirection, written while drawing, picks the swipe threshold and escape
 * velocity, and isSwipeAnim blocks a second programmatic dismissal until the first ends.
 */
package com.mob.sns.components.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;

/**
 * 共有2种状态 SWIPING_XXX; SWIPED_XXX; 状态码都是正数
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "CardItemTouchHelperCall";
    private List<T> dataList;
    private OnSwipeListener<T> mListener;

    private final RecyclerView.Adapter adapter;
    /**
     * Last drag state seen in onChildDraw, one of the SWIPING_* codes; read by getSwipeThreshold
     * and getSwipeEscapeVelocity.
     */
    private int swipDirection;

    public CardItemTouchHelperCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> dataList) {
        // Drag flags 0 turn off reordering; all four swipe directions are allowed, though vertical
        // ones are held back by the threshold and velocity getters.
        super(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = checkIsNull(adapter);
        this.dataList = checkIsNull(dataList);
    }

    public CardItemTouchHelperCallback(@NonNull RecyclerView.Adapter adapter,
            @NonNull List<T> dataList, OnSwipeListener<T> mListener) {
        super(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        this.adapter = checkIsNull(adapter);
        this.dataList = checkIsNull(dataList);
        this.mListener = mListener;
    }

    /**
     * Throws NullPointerException on null, so a missing adapter or list fails at construction
     * rather than on the first swipe.
     */
    private <T> T checkIsNull(T t) {
        if (t == null) {
            throw new NullPointerException();
        }
        return t;
    }

    public void setOnSwipedListener(OnSwipeListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Only LEFT and RIGHT lead to removal; an UP or DOWN result leaves the data and the stack
     * unchanged.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 正常的删除效果交由自己处理更改
        if(direction==ItemTouchHelper.LEFT||direction==ItemTouchHelper.RIGHT){
            notifyListener(viewHolder,direction);
        }

    }
    /**
     * Returning false stops ItemTouchHelper from starting swipes on its own; CardLayoutManager
     * calls startSwipe on ACTION_DOWN of the front card instead, so only that card can be swiped.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * The threshold is a fraction of the card size: 0.3 for a mostly horizontal drag, while 1000
     * for a mostly vertical one can never be reached, so a vertical drag never dismisses by
     * distance.
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // 默认消失的阈值
        return this.swipDirection == CardConfig.SWIPING_NONE ? 1000f : 0.3f;
    }

    /**
     * Likewise a mostly vertical drag would need a fling of 100000 px/s to escape, while a
     * horizontal one needs only 100.
     */
    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // 默认逃逸的速率
        return this.swipDirection == CardConfig.SWIPING_NONE ? 100000f : 100f;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // The superclass moves the card by dX and dY; afterwards the dominant axis sets the state:
        // mostly horizontal gives SWIPING_RIGHT or SWIPING_LEFT by the sign of dX, mostly vertical
        // gives SWIPING_NONE.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // 设置当前滑动状态
        if (Math.abs(dX) >= Math.abs(dY)) {
            if (dX > 0) {
                this.swipDirection = CardConfig.SWIPING_RIGHT;
            } else {
                this.swipDirection = CardConfig.SWIPING_LEFT;
            }
        } else {
            this.swipDirection = CardConfig.SWIPING_NONE;
        }

        View itemView = viewHolder.itemView;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 旋转卡片
            float ratio = (float) Math.sqrt(dX * dX + dY * dY) / getThreshold(recyclerView, viewHolder);
            // ratio is drag distance over half the RecyclerView width, capped at 1: in a 1000 px
            // wide list, dX 250 and dY 0 give 0.5, and any drag of 500 px or more gives 1.
            if (ratio > 1f) {
                ratio = 1;
            } else if (ratio < -1) {
                ratio = -1;
            }

            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = recyclerView.getChildAt(i);
                // CardLayoutManager adds the highest position first, so the last child is the
                // front card at level 0 and level counts how many cards lie in front of a child.
                int level = childCount - i - 1;
                // A card at level L eases from its resting scale 1 - 0.05L toward the slot in
                // front: at ratio 0.5 a level-1 card gets scale 0.975 and translationY 60 - 30 =
                // 30, reaching 1 and 0 at ratio 1.
                if (level > 0) {
                    childView.setScaleX(1 - CardConfig.DEFAULT_SCALE * level + CardConfig.DEFAULT_SCALE * ratio);
                    // Only levels 1 and 2 also scale in Y and move up; a level-3 card only scales
                    // in X.
                    if (level < CardConfig.DEFAULT_SHOW_ITEM) {
                        childView.setScaleY(1 - CardConfig.DEFAULT_SCALE * level + CardConfig.DEFAULT_SCALE * ratio);
                        childView.setTranslationY(CardConfig.DEFAULT_TRANSLATE_Y * level - CardConfig.DEFAULT_TRANSLATE_Y * ratio);
                    }
                } else {
                    // 第一个 item 即用户正在滑动的，增加旋转的角度
                    if (dX < -50) {
                        // 向左滑动的时候，第一个 item 逆时针旋转
                        childView.setRotation(-CardConfig.DEFAULT_ROTATE_DEGREE * ratio);
                    } else if(dX > 50) {
                        // 向右滑动的时候， 第一个 item 顺时针旋转
                        childView.setRotation(CardConfig.DEFAULT_ROTATE_DEGREE * ratio);
                    } else {
                        // Within 50 px of the start horizontally the front card stays upright;
                        // past that it tilts up to 2 degrees at ratio 1, with the sign following
                        // dX.
                        childView.setRotation(0);
                    }
                }
            }
            // The listener gets the capped ratio and the current SWIPING_* state on every drawn
            // frame of a touch swipe.
            if (mListener != null) {
                mListener.onSwiping(viewHolder, ratio, swipDirection);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // onChildDraw rotates the item view itself, so the rotation is reset here or the view
        // would keep its tilt when reused.
        viewHolder.itemView.setRotation(0);
    }

    private float getThreshold(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Half the RecyclerView width is the drag distance at which ratio reaches 1.
        return recyclerView.getWidth() * 0.5f;
    }

    /**
     * 开始执行向左的动画
     *
     * @param targetView
     */
    public void toLeft(RecyclerView targetView) {
        // check fails while an earlier programmatic dismissal is still running or the adapter is
        // empty, so repeated calls start at most one animation.
        if (check(targetView)) {
            animTo(targetView, false);
        }
    }

    /**
     * 开始执行向右的动画
     *
     * @param targetView
     */
    public void toRight(RecyclerView targetView) {
        if (check(targetView)) {
            animTo(targetView, true);
        }
    }

    private void notifyListener(RecyclerView.ViewHolder viewHolder, int direction) {
        // Clearing the touch listener stops the departing view from starting another swipe;
        // CardLayoutManager sets it again on whichever view lands at position 0 in the next
        // layout.
        System.out.println(">>>>notifyListener>>>>>>>>");
        // 不再触摸
        viewHolder.itemView.setOnTouchListener(null);

        // The item at the card's layout position is removed from the list given at construction,
        // and notifyDataSetChanged makes CardLayoutManager restack the remaining cards.
        int layoutPosition = viewHolder.getLayoutPosition();
        // 移除数据
        T remove = dataList.remove(layoutPosition);
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, remove, direction == ItemTouchHelper.LEFT ? CardConfig.SWIPED_LEFT : CardConfig.SWIPED_RIGHT);
        }

        // Checked after the removal, so onSwipedClear follows the onSwiped call for the last card.
        if (this.adapter.getItemCount() == 0) {
            if (mListener != null) {
                mListener.onSwipedClear();
            }
        }
    }

    /**
     * Set true by a passing check and cleared when the dismissal animation ends or animTo finds no
     * front card.
     */
    private boolean isSwipeAnim;

    /**
     * 自动执行的滑出动画
     *
     * @param recyclerView
     * @param isRight
     */
    private void animTo(final RecyclerView recyclerView,final boolean isRight) {
        // Holders for adapter positions 1 to 3 are looked up only when that many children exist;
        // they are the cards startAnim moves forward.
        final RecyclerView.ViewHolder topViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder lastViewHolder2 = null;
        if(1<=recyclerView.getChildCount()-1){
            lastViewHolder2 = recyclerView.findViewHolderForAdapterPosition(1);
        }
        RecyclerView.ViewHolder lastViewHolder3 = null;
        if(2<=recyclerView.getChildCount()-1){
            lastViewHolder3 = recyclerView.findViewHolderForAdapterPosition(2);
        }
        RecyclerView.ViewHolder lastViewHolder4 = null;
        if(3<=recyclerView.getChildCount()-1){
            lastViewHolder4 = recyclerView.findViewHolderForAdapterPosition(3);
        }

        // With no front card there is nothing to animate, so the busy flag set by check is cleared
        // here; otherwise toLeft and toRight would stay blocked.
        if(null == topViewHolder){
            isSwipeAnim = false;
            return;
        }
        final View topView = topViewHolder.itemView;
        if (null == topView){
            isSwipeAnim = false;
            return;
        }

        View lastView2 = null;
        if (lastViewHolder2 != null) {
            lastView2 = lastViewHolder2.itemView;
        }
        View lastView3 = null;
        if (lastViewHolder3 != null) {
            lastView3 = lastViewHolder3.itemView;
        }
        View lastView4 = null;
        if (lastViewHolder4 != null) {
            lastView4 = lastViewHolder4.itemView;
        }

        // The front card tilts 5 degrees about its centre over 100 ms while sliding one full width
        // sideways over 300 ms; fillAfter keeps it off-screen until it is removed.
        RotateAnimation rotate = new RotateAnimation(0, isRight ? 5 : -5,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        rotate.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, isRight ? 1 : -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translate.setFillAfter(true);
        translate.setDuration(300);
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Order on finish: clear the busy flag, detach the animated view, then
                // notifyListener removes the data item and triggers a fresh layout.
                isSwipeAnim = false;
                recyclerView.removeView(topView);
                notifyListener(topViewHolder, isRight ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotate);
        animationSet.addAnimation(translate);
        topView.startAnimation(animationSet);

        // Runs alongside the slide, so the cards behind move up while the front card leaves.
        startAnim(topViewHolder, isRight,
                lastView2, lastView3, lastView4);
    }

    private boolean check(RecyclerView targetView) {
        if (isSwipeAnim || targetView == null || targetView.getAdapter() == null || targetView.getAdapter().getItemCount() == 0) {
            return false;
        }
        isSwipeAnim = true;
        return true;
    }

    /**
     * 自动移除时的动画
     *
     * @param viewHolder
     * @param isRight
     * @param lastView2
     * @param lastView3
     * @param lastView4
     */
    private void startAnim(final RecyclerView.ViewHolder viewHolder,
                           final boolean isRight,
                           final View lastView2, final View lastView3, final View lastView4) {
        // Each card behind moves one slot forward: the second from scale 0.95 and offset 60 to 1
        // and 0, the third from 0.9 and 120 to 0.95 and 60, the fourth from 0.85 to 0.9 with its
        // offset held at 120.
        if (null != lastView2) {
            AnimatorSet animatorSet = new AnimatorSet();
            if (lastView2 != null && lastView3!=null && lastView4!=null) {
                animatorSet.play(loadAnim(lastView2, 0.95f, 1, 60, 0)).with(loadAnim(lastView3, 0.9f, 0.95f, 120, 60))
                        .with(loadAnim(lastView4, 0.85f, 0.9f, 120, 120));
            }else if (lastView2 != null && lastView3!=null && lastView4==null) {
                animatorSet.play(loadAnim(lastView2, 0.95f, 1, 60, 0)).with(loadAnim(lastView3, 0.9f, 0.95f, 120, 60));
            }else if (lastView2 != null && lastView3==null && lastView4==null) {
                animatorSet.play(loadAnim(lastView2, 0.95f, 1, 60, 0));
            }
            // The set's 300 ms duration replaces each child animator's own.
            animatorSet.setDuration(300);
            if (viewHolder != null && animatorSet != null && lastView2 != null) {
                animatorSet.start();
            }
        }
    }

    private ObjectAnimator loadAnim(View view, float startV, float endV, float startTY, float endTY) {
        // A single animator drives scaleX, scaleY and translationY together, so scale and offset
        // stay in step.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", startV, endV),
                PropertyValuesHolder.ofFloat("scaleY", startV, endV),
                PropertyValuesHolder.ofFloat("translationY", startTY, endTY));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        return animator;
    }
}
