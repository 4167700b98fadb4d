/*
 * Thin subclass of the platform Dialog that adds no behavior. Each of its three constructors only
 * forwards its arguments to the matching Dialog constructor.
 */
package com.jalvonex.tpl.sns.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 对话框ISNSDialog
 */
public class ISNSDialog extends Dialog {
    public ISNSDialog(@NonNull Context context) {
        super(context);
    }

    public ISNSDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Protected, like the Dialog constructor it mirrors.
     */
    protected ISNSDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
