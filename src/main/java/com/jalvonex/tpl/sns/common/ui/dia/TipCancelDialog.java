/*
 * Two-button prompt with an optional title, a tip text and sure and cancel buttons that report
 * BUTTON_POSITIVE and BUTTON_NEGATIVE. The title starts hidden, and only the four-argument
 * setContent can make it visible.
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

public class TipCancelDialog extends BaseDialog implements View.OnClickListener {
  private TextView tvSure;
  private TextView tvTip;
  private TextView tvCancel;
  private TextView tvTitle;

  public TipCancelDialog(@NonNull Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dia_tip_cancel, null);
    setContentView(contentView);
    tvTitle = (TextView) contentView.findViewById(com.jalvonex.tpl.sns.common.R.id.tvTitle);
    tvSure = (TextView) contentView.findViewById(R.id.tvSure);
    tvTip = (TextView) contentView.findViewById(R.id.tvTip);
    tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
    tvSure.setOnClickListener(this);
    tvCancel.setOnClickListener(this);

    // Hidden by default; the three-argument setContent sets its text but never changes this.
    tvTitle.setVisibility(View.GONE);
  }

    /**
     * 标题不显示
     */

  public void setContent(String title,String content, String sure) {
    tvTitle.setText(title);
    tvTip.setText(content);
    // A null or empty sure label keeps the button's existing text.
    if (!TextUtils.isEmpty(sure)) tvSure.setText(sure);
  }

  public void setContent(String title, String tip,String sure,String cancel) {
    tvTip.setText(tip);
    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
      tvTitle.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the title's space, so the layout height stays the same
      // without a title.
      tvTitle.setVisibility(View.INVISIBLE);
    }

    if(!TextUtils.isEmpty(sure)){
        tvSure.setText(sure);
    }
    // As with sure, a null or empty cancel label keeps the existing text.
    if(!TextUtils.isEmpty(cancel)){
        tvCancel.setText(cancel);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvCancel:
        setNegative();
        break;
      case R.id.tvSure:
        setPositive();
        break;
    }
  }
}
