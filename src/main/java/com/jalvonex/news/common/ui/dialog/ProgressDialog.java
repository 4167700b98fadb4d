/*
 * A dialog with no title whose whole content is a spinning ProgressBar. The Builder only creates
 * and shows it, and the caller keeps the returned dialog to dismiss it when the work ends.
 */
package com.jalvonex.news.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import com.mob.jimu.gui.Theme;

/**
 * 加载中的进度框
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public static class Builder {

        private Context context;

        public Builder(Context context, Theme theme) {
            this.context = context;
        }

        public ProgressDialog show() {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.show();
            return dialog;
        }
    }
}
