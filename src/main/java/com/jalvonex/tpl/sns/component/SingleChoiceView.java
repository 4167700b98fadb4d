/*
 * Dialog of side-by-side scroll wheels for picking a path through a tree of Choice nodes, one
 * wheel per tree level. The constructor measures the tree depth to decide how many wheels to
 * build, fills each wheel with the texts of one level, and stores the backing Choice list as the
 * wheel's tag. When a wheel moves, onSelected records the index in selections and refills every
 * wheel below it with the children of the new pick, cascading down. getDialogSelections walks the
 * same indices to return the picked nodes, and createChoice builds a province and city tree for
 * the Country type.
 */
package com.jalvonex.tpl.sns.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.component.FlywheelView;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;
import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.datatype.Area;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Country;
import com.mob.ums.datatype.EnumType;
import com.mob.ums.datatype.Province;

import java.util.ArrayList;

/**
 * 多级级联选择控件
 */
public class SingleChoiceView extends BaseDialog
        implements View.OnClickListener, FlywheelView.OnSelectedListener{
    /**
     * wheels[i]'s tag holds the Choice list it currently shows; onSelected reads it to find the
     * children for wheel i+1.
     */
    private FlywheelView[] wheels;
    private TextView tvCancel;
    private TextView tvConfirm;
    private int levelCount;
    private String separator = ", ";
    /**
     * Set while the wheels are filled and read at the start of setSelections.
     */
    private ArrayList<Choice> choices;
    private ArrayList<Choice> dChoices;
    private SingleChoiceView.OnDialogSelectedListener listener;
    /**
     * selections[i] is the index picked on wheel i; both builders pad it to at least the wheel
     * count.
     */
    private int[] selections;
    /**
     * Set by setSelections; when true, cancel also notifies the listener.
     */
    private boolean first;

    public SingleChoiceView(Context context,String title,ArrayList<Choice> choices){
        super(context);
        this.dChoices=choices;
        initBodyView(context,title);
    }

    private void initBodyView(Context context,String title){
        LinearLayout llBody = new LinearLayout(context);
        llBody.setPadding(0, ResHelper.dipToPx(context, 15), 0, 0);
        llBody.setBackgroundResource(R.drawable.tt_dialog_bg);
        llBody.setOrientation(LinearLayout.VERTICAL);
        setContentView(llBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(ResHelper.getStringRes(context, title));
        tvTitle.setTextColor(0xFF1E1E1E);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.bottomMargin = ResHelper.dipToPx(context, 5);
        llBody.addView(tvTitle, llp);

        LinearLayout llLevels = new LinearLayout(context);
        llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.bottomMargin = ResHelper.dipToPx(context, 14);
        llBody.addView(llLevels, llp);

        View lineView = new View(context);
        lineView.setBackgroundColor(0xFFDCDCDC);
        llBody.addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout llBottom = new LinearLayout(context);
        llBottom.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = ResHelper.dipToPx(context, 45);
        llBody.addView(llBottom, new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight));

        tvCancel = new TextView(context);
        tvCancel.setText(ResHelper.getStringRes(context, "cancel"));
        tvCancel.setTextColor(0xFF333333);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvCancel.setOnClickListener(this);
        tvCancel.setGravity(Gravity.CENTER);
        llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        llBottom.addView(tvCancel, llp);

        lineView = new View(context);
        lineView.setBackgroundColor(0xFFDCDCDC);
        llBottom.addView(lineView, new LayoutParams(1, LayoutParams.MATCH_PARENT));

        tvConfirm = new TextView(context);
        tvConfirm.setText(ResHelper.getStringRes(context, "sure"));
        tvConfirm.setTextColor(0xFF62BE82);
        tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvConfirm.setOnClickListener(this);
        tvConfirm.setGravity(Gravity.CENTER);
        llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        llBottom.addView(tvConfirm, llp);

        // The depth decides the wheel count: provinces that each have cities give 2 wheels, a flat
        // list of leaves gives 1, and an empty list gives none.
        wheels = new FlywheelView[getLevelCount()];
        // At construction selections is still null, so this yields a fresh all-zero array and
        // every wheel starts at its first item.
        selections = getSelections();
        if(selections==null){
            selections = new int[wheels.length];
        }
        // A shorter array is padded with zeros so every wheel has an index; for example {3} with
        // three wheels becomes {3, 0, 0}.
        if (selections.length < wheels.length) {
            int[] tmp = new int[wheels.length];
            System.arraycopy(selections, 0, tmp, 0, selections.length);
            selections = tmp;
        }

        int wheelHeight = ResHelper.dipToPx(context, 37);
        // Each wheel is five item heights tall, and all wheels share the row width equally through
        // weight 1.
        llp = new LayoutParams(LayoutParams.MATCH_PARENT, wheelHeight * 5);
        llp.weight = 1;
        // Wheel 0 gets a copy of the top level; deeper wheels get the children list of the item
        // chosen above them.
        ArrayList<Choice> children = new ArrayList<Choice>();
        children.addAll(dChoices);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new FlywheelView(context);
            wheels[i].setItemHeight(wheelHeight);
            wheels[i].setOnSelectedListener(this);
            llLevels.addView(wheels[i], llp);
            // A level past the end of a branch gets an empty wheel and an empty tag, so onSelected
            // always finds a list in the tag.
            if (children == null || children.isEmpty()) {
                wheels[i].setData(new ArrayList<String>(), 0);
                wheels[i].setTag(new ArrayList<Choice>());
            } else {
                wheels[i].setData(toTexts(children), selections[i]);
                wheels[i].setTag(children);
                // Descends along the current selection, so wheel i+1 shows the children of the
                // item picked on wheel i.
                children = children.get(selections[i]).children;
                // Indexes the top-level list with wheel i's index at every depth; with all-zero
                // selections it ends as the first top-level item's children.
                choices=dChoices.get(selections[i]).children;
            }
        }
    }

    @Override
    public void show() {
        // The width is changed after super.show(), on the shown window: 70 percent of the display
        // width, so a 1080 px display gives 756.
        super.show();
        Display  display =getWindow().getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() *0.7);
        WindowManager.LayoutParams attributes =getWindow().getAttributes(); //获取对话框当前的参数值
        attributes.width = width;  //改变宽度
        getWindow().setAttributes(attributes);
    }

    /**
     * Keeps list order, so text index k on a wheel matches Choice index k in its tag.
     */
    private ArrayList<String> toTexts(ArrayList<Choice> list){
        ArrayList<String> result = new ArrayList<String>();
        for (Choice c : list) {
            result.add(c.text);
        }
        return result;
    }

    /**
     * Finds which wheel moved and records its new index. Unless it is the last wheel, it refills
     * the next wheel with the children of the picked item and recurses into it, so one move
     * cascades to the bottom wheel. Reporting the index already recorded returns early, and that
     * ends the cascade.
     */
    public void onSelected(FlywheelView wheel, int position) {
        for (int i = 0; i < wheels.length; i++) {
            if (wheel.equals(wheels[i])) {
                if (selections[i] != position) {
                    selections[i] = position;
                }else{
                    return;
                }
                if (i < wheels.length - 1) {
                    // The tag is the list shown on wheel i, so position indexes straight into it.
                    ArrayList<Choice> children = (ArrayList<Choice>) wheels[i].getTag();
                    FlywheelView child = wheels[i + 1];
                    // An empty level leaves the next wheel empty too, and the recursion carries
                    // that down to every lower wheel.
                    if (children.isEmpty()) {
                        child.setData(new ArrayList<String>(), 0);
                        child.setTag(new ArrayList<Choice>());
                    } else {
                        Choice c = children.get(position);
                        // For example, picking the third province sets the city wheel to that
                        // province's cities, starting at index 0.
                        child.setData(toTexts(c.children), 0);
                        child.setTag(c.children);
                    }
                    // the wheel below shows new items: let it pass them on even if it stood at 0
                    selections[i + 1] = -1;
                    // The recursion runs to the last wheel, resetting each lower level to its
                    // first item.
                    onSelected(child, 0);
                }
                // Stops the scan once the moved wheel is handled; a wheel not in the array changes
                // nothing.
                break;
            }
        }
    }

    /**
     * Confirm notifies the listener whenever one is set; cancel does so only when the last
     * setSelections call passed first as true. Either button dismisses the dialog. The listener
     * gets no arguments, so it reads the result through getDialogSelections.
     */
    public void onClick(View v) {
        if (v.equals(tvConfirm)) {
            if (getOnSelectedListener() != null) {
                getOnSelectedListener().onSelectionMade();
            }
        } else if (v.equals(tvCancel)) {
            if (getOnSelectedListener() != null && first) {
                getOnSelectedListener().onSelectionMade();
            }
        }
        dismiss();
    }

    /**
     * Returns the depth of the deepest chain below root. For root with children A and B, where A
     * has child A1: root gives level 1, A gives 2, A1 returns 2, B returns 1, so the result is 2.
     */
    private int findLevelCount(Choice root, int lvl) {
        if (!root.children.isEmpty()) {
            lvl += 1;
            int tmp;
            int result = lvl;
            for (Choice c : root.children) {
                tmp = findLevelCount(c, lvl);
                result = tmp > result ? tmp : result;
            }
            lvl = result;
        }
        return lvl;
    }
    /**
     * Wraps the top-level list in a throwaway root so the count treats that list as one level; it
     * recomputes and stores levelCount on every call.
     */
    public int getLevelCount() {
        Choice root = new Choice();
        root.children = dChoices;
        levelCount = findLevelCount(root, 0);
        return levelCount;
    }

    /**
     * Replaces only the choices field; the wheels are not refilled, and getChoices still returns
     * the constructor's list.
     */
    public synchronized void setChoices(ArrayList<Choice> choices) {
        this.choices = choices;

    }

    public ArrayList<Choice> getChoices() {
        return dChoices;
    }

    public void setOnDialogSelectedListener(SingleChoiceView.OnDialogSelectedListener listener) {
        this.listener = listener;
    }

    public SingleChoiceView.OnDialogSelectedListener getOnSelectedListener() {
        return listener;
    }

    private int[] getSelections(){
        return selections;
    }

    /**
     * Same as passing false, so cancel will not notify the listener.
     */
    public void setSelections(int[] selections) {
        setSelections(selections, false);
    }

    /**
     * Stores the indices, then rebuilds every wheel from the top-level list using them. The wheels
     * must already exist, so this is meant for use after construction.
     */
    public void setSelections(int[] selections, boolean first) {
        this.first = first;
        this.selections = selections;


        ArrayList<Choice> children = choices;
        StringBuilder sb = new StringBuilder();
        if (children != null) {
            for (int i = 0; i < selections.length && children.size() > selections[i]; i++) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(children.get(selections[i]).text);
                children = children.get(selections[i]).children;
            }
        }

        // Reads back the array just stored and pads it as in initBodyView; {2} with two wheels
        // becomes {2, 0}.
        int[] selecteds = getSelections();
        if(selecteds==null){
            selecteds = new int[wheels.length];
        }
        if (selecteds.length < wheels.length) {
            int[] tmp = new int[wheels.length];
            System.arraycopy(selecteds, 0, tmp, 0, selecteds.length);
            selecteds = tmp;
        }
        this.selections = selecteds;
        children = new ArrayList<Choice>();
        children.addAll(dChoices);
        for (int i = 0; i < wheels.length; i++) {
            if (children == null || children.isEmpty()) {
                wheels[i].setData(new ArrayList<String>(), 0);
                wheels[i].setTag(new ArrayList<Choice>());
            } else {
                // Each index must be valid for the level it selects, since it is passed to get to
                // descend.
                wheels[i].setData(toTexts(children), selecteds[i]);
                wheels[i].setTag(children);
                children = children.get(selecteds[i]).children;
                choices=dChoices.get(selecteds[i]).children;
            }
        }

    }

    /**
     * Walks the top-level list with the stored indices and returns the picked Choice at each
     * level. The walk stops at the first index past the end of its level or at an empty level,
     * leaving the remaining slots null. For example, {1, 0} on provinces with cities gives the
     * second province and its first city.
     */
    public Choice[] getDialogSelections() {
        int[] selections = this.selections;
        if (selections == null) {
            return null;
        }
        Choice[] result = new Choice[selections.length];

        ArrayList<Choice> children = dChoices;
        for (int i = 0; i < selections.length && children.size() > selections[i]; i++) {
            result[i] = children.get(selections[i]);
            children = children.get(selections[i]).children;
        }

        return result;
    }

    /**
     * Called with no arguments on confirm, and on cancel when first is set.
     */
    public interface OnDialogSelectedListener {
        void onSelectionMade();
    }

    /**
     * Tree node: text is what a wheel shows, data carries the caller's object, and an empty
     * children list marks a leaf.
     */
    public static class Choice {
        public String text;
        public Object data;
        public ArrayList<Choice> children = new ArrayList<Choice>();
    }

    /**
     * Only Country is handled; any other class yields an empty list. For Country it lists each
     * province of Area.China and, under each, its cities, both through a reflective static
     * values() call. If a province's city lookup fails, a single City built from the province's
     * own code and resource name becomes its only child. Display texts come from string resources
     * named by resName(), resolved against the MobSDK context.
     */
    public static <T extends EnumType> ArrayList<Choice> createChoice(Class<T> clazz) {
        ArrayList<Choice> choices = new ArrayList<Choice>();
        if (clazz.equals(Country.class)) {
            Area.China china = Area.China.INSTANCE;
            Province[] pros = null;
            try {
                // values() is looked up on the runtime class of INSTANCE and invoked with a null
                // receiver, so it must be static; any failure is swallowed, leaving pros null and
                // the list empty.
                pros = (Province[]) china.getClass().getMethod("values").invoke(null);
            } catch (Throwable e) {
            }
            if (pros != null) {
                for (Province pro : pros) {
                    Choice pl = new Choice();
                    pl.data = pro;
                    pl.text = MobSDK.getContext().getString(ResHelper.getStringRes(MobSDK.getContext(), pro.resName()));
                    choices.add(pl);
                    City[] cts = null;
                    try {
                        cts = (City[]) pro.getClass().getMethod("values").invoke(null);
                    } catch (Throwable e) {
                    }
                    if (cts != null) {
                        for (City ct : cts) {
                            Choice cl = new Choice();
                            cl.data = ct;
                            cl.text = MobSDK.getContext().getString(ResHelper.getStringRes(MobSDK.getContext(), ct.resName()));
                            pl.children.add(cl);
                        }
                    } else {
                        // 构造个city出来
                        City ct = new City() {
                            public int code() {
                                return pro.code();
                            }

                            public String resName() {
                                return pro.resName();
                            }
                        };
                        Choice cl = new Choice();
                        cl.data = ct;
                        cl.text = MobSDK.getContext().getString(ResHelper.getStringRes(MobSDK.getContext(), ct.resName()));
                        pl.children.add(cl);
                    }
                }
            }
        }
        return choices;
    }
}
