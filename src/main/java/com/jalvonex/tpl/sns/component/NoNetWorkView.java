/*
 * RelativeLayout that inflates a fixed layout into itself and forwards taps on one text view in it
 * to an optional listener, which can be set later.
 */
package com.jalvonex.tpl.sns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;

/**
 * 无网络显示
 */

public class NoNetWorkView extends RelativeLayout{
    /**
     * Both shorter constructors chain to the three-argument one, so initView runs once whichever
     * constructor is used.
     */
    public NoNetWorkView(Context context) {
        this(context,null);
    }

    public NoNetWorkView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NoNetWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and then added, so the child gets this RelativeLayout's
        // default wrap-content params, not those in the layout file.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_no_network,null);
        TextView btnTry=(TextView) view.findViewById(R.id.tvTry);
        btnTry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after construction still takes
                // effect; with none set, a tap does nothing.
                if(listener!=null){
                    listener.onAction();
                }
            }
        });
        addView(view);
    }

    private OnNetWorkActionListener listener;

    public void setOnNetWorkActionListener(OnNetWorkActionListener listener){
        this.listener=listener;
    }

    public interface OnNetWorkActionListener{
        public void onAction();
    }
}
