/*
 * Builds its own single child, a vertical LinearLayout holding a FrameLayout header and then the
 * content, and stretches the header while the user pulls down at the top of the scroll. startY and
 * headerHeight carry one pull from its first move to its release, and the release puts the header
 * back to wrap-content.
 */
package com.jalvonex.tpl.sns.component.PullToZoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvonex.tpl.sns.R;

/**
 * 下拉放大头部的 ScrollView：缩放视图垫在头部视图下面，二者同在一个 FrameLayout 里，
 * 其下是可滚动的内容视图。在顶部继续下拉时头部变高，缩放视图随之放大，松手复原。
 */
public class PullToZoomScrollViewEx extends ScrollView implements AttributeApplier<ScrollView> {
    private final LinearLayout rootLayout;
    private final FrameLayout headerContainer;
    private boolean zoomEnabled = true;
    /**
     * -1 means no pull is in progress.
     */
    private float startY = -1;
    private int headerHeight;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // ScrollView allows one direct child, so the header and the content views all go into
        // rootLayout.
        addView(rootLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomScrollViewEx);
            applyTypedArray(typedArray);
            typedArray.recycle();
        }
    }

    @Override
    public void applyTypedArray(TypedArray typedArray) {
        // Zoom stays on unless the attribute is set to false.
        zoomEnabled = typedArray.getBoolean(R.styleable.PullToZoomScrollViewEx_zoomEnabled, true);
    }

    public void setZoomView(View zoomView) {
        // Index 0 puts the zoom view first in the frame, so it is drawn beneath the header added
        // later; MATCH_PARENT makes it fill whatever height the header grows to.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View contentView) {
        rootLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnabled && getScrollY() == 0) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                if (startY < 0) {
                    // The first move at the top records where the pull starts and the header's
                    // height at that moment.
                    startY = ev.getY();
                    headerHeight = headerContainer.getHeight();
                }
                // Halving gives the pull resistance: a 120 px drag adds 60 px to the header. A
                // move consumed here never reaches ScrollView, so the content does not scroll
                // while the header grows.
                float pull = (ev.getY() - startY) / 2;
                if (pull > 0) {
                    setHeaderHeight(headerHeight + (int) pull);
                    return true;
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && startY >= 0) {
                // Clearing startY lets the next pull record a fresh start point and height.
                startY = -1;
                setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
