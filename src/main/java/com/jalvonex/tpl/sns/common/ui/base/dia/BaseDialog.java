/*
 * Dialog base that holds one DialogInterface click listener, which subclasses fire through
 * setPositive and setNegative, and sizes its window to 80 percent of the display width when shown.
 */
package com.jalvonex.tpl.sns.common.ui.base.dia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.jalvonex.tpl.sns.common.R;

public class BaseDialog extends Dialog {

  public BaseDialog(@NonNull Context context) {
    this(context, R.style.DialogStyle);
  }

  public BaseDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
  }

  private OnClickListener clickListener;

  /**
   * Does nothing when no listener is set; the dialog itself is passed as the source.
   */
  public void setPositive() {
    if (clickListener != null) {
      clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }
  }

  public void setNegative() {
    if (clickListener != null) {
      clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }
  }

  public void setOnClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override public void show() {
    super.show();
    // Set after super.show so it applies to the shown window; a 1080 px wide display gives 864.
    int width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = width;
    getWindow().setAttributes(params);
  }
}
