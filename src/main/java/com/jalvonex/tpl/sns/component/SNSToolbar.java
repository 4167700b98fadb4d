/*
 * Toolbar that re-centers its navigation button, menu view and title whenever a navigation icon is
 * set. It reaches into Toolbar's private fields with reflection and sets each child's gravity to
 * center. The work is posted to the view's message queue, so it runs after the current call
 * returns and the superclass has finished setting the icon.
 */
package com.jalvonex.tpl.sns.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class SNSToolbar extends Toolbar {
    public SNSToolbar(Context context) {
        super(context);
    }

    public SNSToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SNSToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);
        centerViews();
    }

    @Override
    public void setNavigationIcon(int resId) {
        super.setNavigationIcon(resId);
        centerViews();
    }

    /**
     * Can also be called directly; because the work is posted, it always runs on the UI thread.
     */
    public void centerViews(){
        post(new Runnable() {
            @Override
            public void run() {
                setCenter("mNavButtonView");
                setCenter("mMenuView");
                setCenter("mTitleTextView");
            }
        });
    }
     private void setCenter(String name){
        try {
            // Relies on the runtime class being SNSToolbar itself, so that getSuperclass() is
            // Toolbar; a field name that does not match prints the exception and leaves that view
            // as it is.
            Field field=getClass().getSuperclass().getDeclaredField(name);
            field.setAccessible(true);
            Object f=field.get(this);
            if(f!=null && f instanceof View){
                View view=(View)f;
                ViewGroup.LayoutParams lp=view.getLayoutParams();
                // Only children whose params are ActionBar.LayoutParams get the new gravity;
                // setLayoutParams then requests a new layout.
                if(lp instanceof ActionBar.LayoutParams){
                    ((ActionBar.LayoutParams) lp).gravity=Gravity.CENTER;
                    view.setLayoutParams(lp);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
