/*
 * Base adapter for pages. After the page's own onCreate has set a content view, onStart wraps that
 * view under an inflated title bar and wires the bar's back control to close the page. Resources
 * are looked up by name through ResHelper with the page's context. TitleBar gives subclasses the
 * title and right-side text views. titleBar stays null until onStart has run, so setTitle and
 * toolbar access need onStart first.
 */
package com.jalvonex.news.user.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.PageAdapter;
import com.mob.tools.utils.ResHelper;

/**
 * 页面适配器的基类：按名称取资源，关闭页面，并在页面内容上方加一个标题栏（返回、标题、右侧按钮）
 */
public class PageComponent extends PageAdapter {

    /**
     * 标题栏，titleBar 和 toolbar 是同一个
     */
    protected TitleBar titleBar;
    /**
     * onStart sets this to the same object as titleBar, so either name works.
     */
    protected TitleBar toolbar;

    /**
     * 把 onCreate 中设置的内容放到标题栏下面
     */
    @Override
    public void onStart(Page page, Activity activity) {
        super.onStart(page, activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Takes the first child of the android.R.id.content container, which is the view set in
        // onCreate. removeAllViews then drops any further children.
        View body = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        content.removeAllViews();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View bar = LayoutInflater.from(activity).inflate(getLayoutRes("news_hs_title_bar"), root, false);
        root.addView(bar);
        if (body != null) {
            // A height of 0 with weight 1 makes the body fill the space left under the title bar.
            root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        activity.setContentView(root);
        titleBar = new TitleBar(bar);
        toolbar = titleBar;
        findView(bar, "tvToolbarBack").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Context getContext() {
        return getPage().getContext();
    }

    public void setTitle(String name) {
        // The argument is a string resource name, not the text itself, and getResString resolves
        // it.
        titleBar.getToolbarTitle().setText(getResString(name));
    }

    public String getResString(String name) {
        return getContext().getString(ResHelper.getStringRes(getContext(), name));
    }

    public String formatString(String name, Object... args) {
        return getContext().getString(ResHelper.getStringRes(getContext(), name), args);
    }

    public View findView(View root, String name) {
        return root.findViewById(ResHelper.getIdRes(getContext(), name));
    }

    public int getLayoutRes(String name) {
        return ResHelper.getLayoutRes(getContext(), name);
    }

    public void finish() {
        getPage().finish();
    }

    public class TitleBar {
        private final TextView title;
        private final TextView right;

        TitleBar(View bar) {
            title = (TextView) findView(bar, "tvToolbarTitle");
            right = (TextView) findView(bar, "tvToolbarRight");
        }

        public TextView getToolbarTitle() {
            return title;
        }

        public TextView getToolbarRight() {
            return right;
        }
    }
}
