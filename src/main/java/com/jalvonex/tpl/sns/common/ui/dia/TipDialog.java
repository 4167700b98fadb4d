/*
 * Single-button notice with a tip, an optional title and a sure button that reports
 * BUTTON_POSITIVE to the listener.
 */
package com.jalvonex.tpl.sns.common.ui.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;

public class TipDialog extends BaseDialog implements View.OnClickListener {
  private TextView tvSure;
  private TextView tvTip;
  private TextView tvTitle;

  public TipDialog(@NonNull Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dia_tip, null);
    setContentView(contentView);
    tvSure = (TextView) contentView.findViewById(R.id.tvSure);
    tvTip = (TextView) contentView.findViewById(R.id.tvTip);
    tvTitle = (TextView) contentView.findViewById(com.jalvonex.tpl.sns.common.R.id.tvTitle);
    tvSure.setOnClickListener(this);
  }

  /**
   * Leaves the title's visibility as it is; a null or empty sure label keeps the current button
   * text.
   */
  public void setTipBtn(String tip, String sure) {
    tvTip.setText(tip);
    if (!TextUtils.isEmpty(sure)) tvSure.setText(sure);
  }

  public void setTipBtn(String tip,String title, String sure) {
    tvTip.setText(tip);
    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
      tvTitle.setVisibility(View.VISIBLE);
    }else {
      // GONE removes the title's space, unlike the INVISIBLE used by TipCancelDialog.
      tvTitle.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(sure)) tvSure.setText(sure);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only the sure button has a click listener, so this is the single case handled.
      case R.id.tvSure:
        setPositive();
        break;

    }
  }
}
