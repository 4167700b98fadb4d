/*
 * Constants shared by the card stack: state codes handed to OnSwipeListener, and the scale,
 * offset, rotation and count values that CardLayoutManager and CardItemTouchHelperCallback use to
 * stack and move cards.
 */
package com.mob.sns.components.view;

/**
 * 卡片设置
 */
public final class CardConfig {

    /**
     * Swiping and swiped codes share values (SWIPING_NONE equals SWIPED_LEFT, SWIPING_LEFT equals
     * SWIPED_RIGHT), so they are told apart only by which listener callback carries them.
     */
    public static final int SWIPING_NONE = 0x0001;
    /**
     * 正在向左滑动
     */
    public static final int SWIPING_LEFT = 0x0001 << 2;
    /**
     * 正在向右滑动
     */
    public static final int SWIPING_RIGHT = 0x0001 << 3;
    /**
     * 已经向左滑出
     */
    public static final int SWIPED_LEFT = 0x0001;
    /**
     * 已经向右滑出
     */
    public static final int SWIPED_RIGHT = 0x0001 << 2;

    /**
     * 卡片缩放参数
     */
    public static final float DEFAULT_SCALE = 0.05f;
    /**
     * view之间间隔
     */
    public static final int DEFAULT_TRANSLATE_Y = 60;
    /**
     * 卡片数量
     */
    public static final int DEFAULT_SHOW_ITEM = 3;
    /**
     * 旋转角度
     */
    public static final float DEFAULT_ROTATE_DEGREE = 2f;
    /**
     * item 之间的间隔
     */
    public static final int DEFAULT_MARGIN_ITEM = 20;

}
