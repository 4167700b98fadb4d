/*
 * A plain busy indicator dialog.
 */
package com.jalvonex.tpl.sns.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.jalvonex.tpl.sns.R;

/**
 * 加载中对话框：一个转动的进度圈
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(new ProgressBar(context));
        // Back presses and outside taps don't close it, so the caller must dismiss it.
        setCancelable(false);
        if (context instanceof Activity) {
            // Other contexts leave the dialog without an owner activity.
            setOwnerActivity((Activity) context);
        }
    }
}
