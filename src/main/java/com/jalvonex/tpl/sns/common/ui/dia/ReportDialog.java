/*
 * Dialog anchored to the bottom edge offering cancel, delete match and report actions, where the
 * delete-match row can be hidden per instance. Delete match and inform both fire BUTTON_POSITIVE,
 * and the listener reads isInform to learn which was chosen, while cancel fires BUTTON_NEGATIVE.
 */
package com.jalvonex.tpl.sns.common.ui.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;

public class ReportDialog extends BaseDialog implements View.OnClickListener {
  private boolean isInform;
  /**
   * Overwritten from the constructor argument before init, which reads it to show or hide the
   * delete-match row.
   */
  private boolean supportDeleteMatch = true;

  public boolean isInform() {
    return isInform;
  }

  public ReportDialog(@NonNull Context context, boolean isSupportDeleteMatch) {
    super(context, R.style.dia_slide_bottom_to_top);
    supportDeleteMatch = isSupportDeleteMatch;
    init(context);
  }

  private void init(Context context) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dia_report, null);
    setContentView(contentView);
    TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
    TextView tvDeleteMatch = (TextView) contentView.findViewById(R.id.tvDeleteMatch);
    TextView tvInform = (TextView) contentView.findViewById(R.id.tvInform);
    tvCancel.setOnClickListener(this);
    tvDeleteMatch.setOnClickListener(this);
    tvInform.setOnClickListener(this);

    if (supportDeleteMatch) {
      tvDeleteMatch.setVisibility(View.VISIBLE);
    } else {
      tvDeleteMatch.setVisibility(View.GONE);
    }
  }

  @Override public void show() {
    super.show();
    // Full display width at the bottom edge replaces the 80 percent width set by BaseDialog.show.
    int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = width;
    params.gravity = Gravity.BOTTOM;
    getWindow().setAttributes(params);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Cancel leaves isInform at whatever the last choice set.
      case R.id.tvCancel:
        setNegative();
        break;
      case R.id.tvDeleteMatch:
        // Set before setPositive so the listener sees the choice when it reads isInform.
        isInform = false;
        setPositive();
        break;
      case R.id.tvInform:
        isInform = true;
        setPositive();
        break;
    }
  }
}
