/*
 * Draws a radar-like animation: four concentric rings around an optional centre bitmap, with
 * avatar bitmaps added one per frame at random angles on three ring radii. onDraw both paints and
 * schedules the next invalidate through postDelayed, so the view keeps redrawing itself, every 600
 * ms until the first avatar appears and every 100 ms after. Ring brightness cycles through the
 * alpha table, rotated through idxs before avatars exist and stepped by the frame counter times
 * afterwards. setAvatars restarts placement, and showListener is told on each frame once every
 * supplied avatar is shown.
 */
package com.mob.sns.components.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvonex.tpl.sns.common.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 雷达扫描的view
 */
public class MobRaderView extends View {

    private Paint mPaintLine;
    // 扫描区域画笔
    private Paint mPaintScan;
    private Paint mPaintCircle;

    private int mWidth;
    private int mHeight;
    private Random random;

    private List<Bitmap> avatars;
    private List<AvatarItem> items;

    private Bitmap centerBitmap;
    private ShowListener showListener;

    public void setShowListener(ShowListener showListener ) {
        this.showListener = showListener;
    }

    public void setCenterBitmap(Bitmap centerBitmap) {
        this.centerBitmap = centerBitmap;
    }

    public void setAvatars(List<Bitmap> avatars) {
        this.avatars = avatars;
        // Clearing items and the index makes the following frames place the new list from its
        // first bitmap.
        this.items.clear();
        this.avaterIdx = 0;
    }

    class AvatarItem {
        Bitmap avatar;
        int idx;
        /**
         * Ring index 0 to 2 and angle in radians, fixed when the item is created so the avatar
         * keeps its place across frames.
         */
        double angle;
    }

    public MobRaderView(Context context) {
        super(context);
        init();
    }

    public MobRaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MobRaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MobRaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        mPaintLine = new Paint();
        mPaintLine.setColor(getResources().getColor(R.color.line_color_bg));
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(6);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(Color.WHITE);
        mPaintCircle.setAntiAlias(true);

        mPaintScan = new Paint();
        mPaintScan.setStyle(Paint.Style.FILL_AND_STROKE);

        // idxs holds alpha-table positions for the three visible rings; onDraw rotates it every
        // frame.
        idxs.add(0);
        idxs.add(1);
        idxs.add(2);

        items = new ArrayList<AvatarItem>();
        random = new SecureRandom("258685857822".getBytes());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides come from the width spec, so the view is square; mWidth then loses the
        // vertical padding and sets the extent used for every ring and bitmap.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mWidth = Math.min(mWidth, mHeight);
        mHeight = mWidth;

        mWidth = mWidth - getPaddingBottom() - getPaddingTop();
    }

    private int measureSize(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int laySize = View.MeasureSpec.getSize(measureSpec);
        // 300 px is used when the parent sets no limit and caps the size under AT_MOST; only
        // EXACTLY can exceed it.
        int size = 300;
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                size = laySize;
                break;
            case View.MeasureSpec.AT_MOST:
                size = Math.min(size, laySize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                size = size;
                break;
            default:
                size = size;
                break;
        }

        return size;
    }

    /**
     * Alpha values for the rings; the innermost ring is drawn with alpha 0 and never shows.
     */
    private int[] alpha = {100, 60, 30};
    int idx = 0;
    private List<Integer> idxs = new ArrayList<>();
    private double round = 0.0d;
    private int avaterIdx = 0;
    /**
     * time is the redraw delay; once avatars exist, cycleTime steps 100 to 600 by 100 per frame,
     * and each wrap back to 100 advances times, which shifts the ring alphas every six frames.
     */
    private int time = 600;
    private int cycleTime = 600;

    private int times = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.size() > 0) {
            int tmp = times % 3;
            mPaintLine.setAlpha(0);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8, mPaintLine);
            // The three tmp cases rotate the alphas across rings 2, 3 and 4: tmp 1 gives 100, 60,
            // 30 and tmp 2 gives 60, 30, 100.
            mPaintLine.setAlpha(alpha[tmp == 1 ? 0 : tmp == 2 ? 1 : 2]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 2, mPaintLine);
            mPaintLine.setAlpha(alpha[tmp == 1 ? 1 : tmp == 2 ? 2 : 0]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 3, mPaintLine);
            mPaintLine.setAlpha(alpha[tmp == 1 ? 2 : tmp == 2 ? 0 : 1]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 4, mPaintLine);
        } else {
            mPaintLine.setAlpha(0);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8, mPaintLine);
            mPaintLine.setAlpha(alpha[idxs.get(0)]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 2, mPaintLine);
            mPaintLine.setAlpha(alpha[idxs.get(1)]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 3, mPaintLine);
            mPaintLine.setAlpha(alpha[idxs.get(2)]);
            canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 8 * 4, mPaintLine);
        }
        // Moving the last entry to the front turns [0,1,2] into [2,0,1] and then [1,2,0], so the
        // brightest ring steps outward every frame.
        idxs.add(0, idxs.remove(2));

        if (centerBitmap != null) {
            // The centre bitmap fills the square from 3/8 to 5/8 of mWidth, with bottom padding
            // added to its lower edge; for mWidth 800 that is 300 to 500.
            canvas.drawBitmap(centerBitmap, null, new Rect(mWidth * 3 / 8, mWidth * 3 / 8, mWidth / 2 + mWidth / 8, mWidth / 2 + mWidth / 8 + getPaddingBottom()), mPaintCircle);
        }

        // At most one avatar is added per frame, so a list of n bitmaps takes n frames to fill in.
        if (avatars != null && avatars.size() > 0 && avaterIdx < avatars.size()) {
            Bitmap bitmap = avatars.get(avaterIdx);

            // 生成 0 - 11
            int tmp = random.nextInt(12);
            // nextInt(12) % 3 picks each ring index equally often; the angle runs from 0 to 719
            // degrees, covering the circle twice.
            int idx = tmp % 3;

            int degree = random.nextInt(720);
            double angle = degree * (Math.PI / 180);

            AvatarItem item = new AvatarItem();
            item.avatar = bitmap;
            item.idx = idx;
            item.angle = angle;

            items.add(item);

            avaterIdx++;
        }

        if (items.size() > 0) {
            // The first frame with avatars shortens the delay to 100 ms, and nothing sets it back.
            if (time == 600) {
                time = 100;
            }
            if (cycleTime == 600) {
                cycleTime = 100;
                times ++;
            } else {
                cycleTime = (cycleTime / 100 + 1) * 100;
            }

            for (int i = 0; i < items.size(); i++) {
                drawAvatar(items.get(i).idx, items.get(i).angle, canvas, items.get(i).avatar);
            }
            // Called on every frame while all avatars are shown, not just once.
            if (avatars != null && items.size() == avatars.size() && showListener != null) {
                showListener.showFnished();
            }
        }

        // Each draw schedules the next one, so the loop runs without any outside call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, time);
    }

    private void drawAvatar(int idx, double angle, Canvas canvas, Bitmap avatar) {
        // r is half the avatar's side; ring index 0 uses radius 3/8 of mWidth, 1 uses 2/8 and 2
        // uses 3.5/8, with mWidth/8 rounded down first.
        int r = mWidth / 16;
        float avatarR = 0;
        if (idx == 0) {
            avatarR = mWidth / 8 * 3;
        } else if (idx == 1) {
            avatarR = mWidth / 8 * 2;
        } else if (idx == 2) {
            avatarR = mWidth / 8 * 3.5f;
        } else {
            avatarR = mWidth / 8 * 3;
        }
        // The centre point moves by cosine across and minus sine down, so angles run
        // counterclockwise on screen: with mWidth 800, index 0 and 90 degrees it is (400, 100),
        // giving a box from 350 to 450 across and 50 to 150 down.
        double centerX = (mWidth / 2 + Math.cos(angle) * avatarR);
        double centerY = (mWidth / 2 - Math.sin(angle) * avatarR);
        canvas.drawBitmap(avatar, null, new Rect((int)(centerX - r), (int)(centerY - r), (int)(centerX + r), (int)(centerY + r)), mPaintCircle);
    }

    public interface ShowListener{
        void showFnished();
    }
}
