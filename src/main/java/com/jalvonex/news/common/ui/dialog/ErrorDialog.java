/*
 * Shows a simple alert for a failure. The Builder collects the title, message and throwable, and
 * show() creates, fills and displays the dialog in one call, then returns it. An explicit message
 * takes priority, so the throwable's text appears only when no message was set.
 */
package com.jalvonex.news.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mob.jimu.gui.Theme;

/**
 * 错误提示框：标题、错误信息（没有信息时显示异常）和确定按钮
 */
public class ErrorDialog extends AlertDialog {

    /**
     * This constructor is private, so dialogs come only from Builder.show().
     */
    private ErrorDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private Throwable throwable;

        public Builder(Context context, Theme theme) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ErrorDialog show() {
            ErrorDialog dialog = new ErrorDialog(context);
            dialog.setTitle(title);
            // Without a message, String.valueOf shows the throwable's toString(), which gives its
            // class name and message.
            dialog.setMessage(message != null ? message : String.valueOf(throwable));
            // A null listener still leaves a working OK button, because an AlertDialog button
            // dismisses the dialog after its click.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                    (DialogInterface.OnClickListener) null);
            dialog.show();
            return dialog;
        }
    }
}
