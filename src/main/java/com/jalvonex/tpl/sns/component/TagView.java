/*
 * Lays out a list of strings as clickable text tags that flow left to right and wrap onto new
 * lines, and tracks which tags are selected. setDatas rebuilds one TextView child per string, and
 * clicks toggle that string's entry in a shared selection map, with a limit of ten. setSelectDatas
 * replaces the map and restyles every child. onMeasure and onLayout apply the same wrap rule, in
 * which each tag takes its measured size plus tagSpacing. An optional OnChangeListener hears of
 * each change and of attempts past the limit.
 */
package com.jalvonex.tpl.sns.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagView extends ViewGroup {

    /**
     * Added to each tag's width and height when wrapping, and also used as the left and top offset
     * of each tag inside its slot.
     */
    private int tagSpacing;
    private int unselectedTextColor;
    private int selectedTextColor;

    private float textSize;

    private int tagPaddingHorizontal;
    private int tagPaddingVertical;
    private int unselectedBackgroundRes;
    private int selectedBackgroundRes;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * With attrs, reads each styled value with a fallback. Without attrs, only text size, colours
     * and spacing are set, so both paddings stay 0. textSize is applied later in pixels, so the
     * 11f fallback means 11px.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TagView);
            unselectedBackgroundRes = typedArray.getResourceId(R.styleable.TagView_tagBackground, R.drawable.tt_user_info_tag_light_green_bg);
            selectedBackgroundRes = typedArray.getResourceId(R.styleable.TagView_tagSelectedBackground, R.drawable.tt_user_info_tag_green_bg);
            textSize = typedArray.getDimension(R.styleable.TagView_tagTextSize, 11f);
            unselectedTextColor = typedArray.getColor(R.styleable.TagView_tagTextColor, getResources().getColor(R.color.white));
            selectedTextColor = typedArray.getColor(R.styleable.TagView_tagSelectedTextColor, getResources().getColor(R.color.white));
            tagSpacing = (int) typedArray.getDimension(R.styleable.TagView_tagItemSpacing, 10f);
            tagPaddingHorizontal = (int) typedArray.getDimension(R.styleable.TagView_tagPaddingHorizontal, 10f);
            tagPaddingVertical = (int) typedArray.getDimension(R.styleable.TagView_tagPaddingVertical, 10f);
            // The TypedArray must be recycled only after every value above has been read from it.
            typedArray.recycle();
        } else {
            textSize = 11f;
            unselectedTextColor = getResources().getColor(R.color.white);
            selectedTextColor = getResources().getColor(R.color.white);
            tagSpacing = 10;
        }
        // On the null-attrs path the background ids are still the int default 0, so these checks
        // supply the drawables.
        if (unselectedBackgroundRes == 0) {
            unselectedBackgroundRes = R.drawable.tt_user_info_tag_light_green_bg;
        }
        if (selectedBackgroundRes == 0) {
            selectedBackgroundRes = R.drawable.tt_user_info_tag_green_bg;
        }
    }

    /**
     * Tag texts in child order: child i shows datas.get(i), which refreshSelectStyles depends on.
     */
    private ArrayList<String> datas = new ArrayList<>();
    /**
     * Keyed by tag text, with the value equal to the key. Two tags with the same text therefore
     * share one selection state.
     */
    private HashMap<String, String> selectedDatas = new HashMap<>();


    /**
     * Clears and rebuilds every child from the list, but keeps selectedDatas. Any new tag whose
     * text was already selected comes up styled as selected.
     */
    public void setDatas(List<String> list) {
        datas.clear();
        datas.addAll(list);
        removeAllViews();
        addTagViews();
    }

    /**
     * Matches child i with datas.get(i) and restyles it from the map. This assumes every child was
     * added by addTagViews in list order.
     */
    public void refreshSelectStyles() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (selectedDatas.containsKey(datas.get(i))) {
                    setSelectStyle(tv);
                } else {
                    setUnSelectStyle(tv);
                }
            }
        }
    }


    private void setUnSelectStyle(TextView v) {
        v.setBackgroundResource(unselectedBackgroundRes);
        v.setTextColor(unselectedTextColor);
    }

    private void setSelectStyle(TextView v) {
        v.setBackgroundResource(selectedBackgroundRes);
        v.setTextColor(selectedTextColor);
    }

    /**
     * A null list just clears the selection. The entries are not checked against datas or against
     * the ten-item limit, and the listener is not called.
     */
    public void setSelectDatas(List<String> datas) {
        selectedDatas.clear();
        if (datas != null) {
            for (String data : datas) {
                selectedDatas.put(data, data);
            }
        }
        refreshSelectStyles();
    }

    /**
     * Returns a fresh list, which is empty when nothing is selected. Its order follows HashMap
     * iteration, not the order of the clicks.
     */
    public ArrayList<String> getSelectDatas() {
        ArrayList<String> tempList = new ArrayList<>();
        if (selectedDatas.size() != 0) {
            tempList.addAll(selectedDatas.keySet());
        }
        return tempList;
    }

    /**
     * Each tag starts with the unselected style, and the refreshSelectStyles call after the loop
     * then applies any existing selection.
     */
    private void addTagViews() {
        for (final String data : datas) {
            final TextView tv = new TextView(getContext());
            tv.setText(data);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(unselectedTextColor);
            tv.setBackgroundResource(unselectedBackgroundRes);
            tv.setPadding(tagPaddingHorizontal, tagPaddingVertical, tagPaddingHorizontal, tagPaddingVertical);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting is always allowed; only adding a new selection is limited.
                    if (selectedDatas.containsKey(data)) {
                        setUnSelectStyle(tv);
                        selectedDatas.remove(data);
                    } else {
                        // With ten already selected, a click on an eleventh tag fires only
                        // onChangeOver, and the tag stays unselected.
                        if (selectedDatas.size() >= 10) {
                            if (changeListener != null) {
                                changeListener.onChangeOver();
                            }
                            return;
                        } else {
                            setSelectStyle(tv);
                            selectedDatas.put(data, data);
                        }
                    }
                    // Reports the count after the change; for example, selecting a fourth tag
                    // sends 4.
                    if (changeListener != null) {
                        changeListener.onChange(selectedDatas.size());
                    }

                }
            });
            addView(tv);
        }
        //通过循环来设置标签显示的风格
        refreshSelectStyles();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size stored by super is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int childCount = getChildCount();

        int lineWidth = 0;
        int lineHeight = 0;

        // Example with widthSpecSize 300 and tagSpacing 10: tags measuring 120, 120 and 80 take
        // 130, 260, then 260+90=350>300. The third tag therefore wraps, and the width becomes 260.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            childWidth += tagSpacing;
            childHeight += tagSpacing;

            // Closing a line records its width and adds its tallest slot to height, and the
            // current tag opens the next line.
            if (lineWidth + childWidth > widthSpecSize) {
                width = Math.max(width, lineWidth);
                height += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child closes the final line, and its own top and bottom padding are added
            // to height as well.
            if (i == childCount - 1) {
                height += (lineHeight + childView.getPaddingBottom() + childView.getPaddingTop());
                width = Math.max(width, lineWidth);
            }
        }
        // EXACTLY keeps the parent's size. Other modes use the computed extent, which is 0 by 0
        // when there are no children.
        setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : width,
                heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int startLeft = 0;
        int startTop = 0;
        int lineWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            childWidth += tagSpacing;
            childHeight += tagSpacing;
            // Starts a new row at the left edge, below the tallest slot of the previous row.
            if (lineWidth + childWidth > getMeasuredWidth()) {
                startLeft = 0;
                startTop += maxHeight;

                lineWidth = childWidth;
                maxHeight = childHeight;
            } else {
                lineWidth += childWidth;
                maxHeight = Math.max(maxHeight, childHeight);
            }
            // For example, the first tag is laid out with its top-left corner at (tagSpacing,
            // tagSpacing) inside this view.
            childView.layout(startLeft + tagSpacing, startTop + tagSpacing, startLeft + tagSpacing + childView.getMeasuredWidth(), startTop + tagSpacing + childView.getMeasuredHeight());
            // Moves to the next slot by the measured width plus tagSpacing.
            startLeft += childWidth;
        }
    }

    /**
     * onChange receives the new selected count, and onChangeOver fires when a selection is refused
     * at the limit.
     */
    public interface OnChangeListener {
        void onChange(int sum);

        void onChangeOver();
    }

    private OnChangeListener changeListener;

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
