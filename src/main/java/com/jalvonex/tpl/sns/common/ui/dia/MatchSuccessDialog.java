/*
 * Full-screen dialog shown after a match, with two overlapping avatars and a tip naming the
 * matched user. The display size is captured in the constructor, used by init to size the avatars
 * and by show to stretch the window, and setContent fills in images and text afterwards. Search
 * reports BUTTON_NEGATIVE and send reports BUTTON_POSITIVE to the listener.
 */
package com.jalvonex.tpl.sns.common.ui.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.util.ImageLoader;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;
import com.mob.tools.utils.ResHelper;

public class MatchSuccessDialog extends BaseDialog implements View.OnClickListener {

  private ImageView ivLeft;
  private ImageView ivRight;
  private TextView tvTip;
  private int width;
  private int height;

  public MatchSuccessDialog(@NonNull Context context) {
    super(context);
    // Read before init runs, because init sizes the avatars from width.
    Display display = getWindow().getWindowManager().getDefaultDisplay();
    width = display.getWidth();
    height = display.getHeight();
    init(context);
  }

  private void init(Context context) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dia_match_success, null);
    setContentView(contentView);
    ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
    ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
    tvTip = (TextView) contentView.findViewById(R.id.tvTip);
    TextView tvSearch = (TextView) contentView.findViewById(R.id.tvSearch);
    TextView tvSend = (TextView) contentView.findViewById(R.id.tvSend);
    tvSearch.setOnClickListener(this);
    tvSend.setOnClickListener(this);

    // 40 dp converted to pixels; half of it becomes a negative left margin on the right avatar so
    // the two overlap, e.g. 120 px at density 3 gives a 60 px overlap.
    int margin = ResHelper.dipToPx(context, 40);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
    // Each avatar is a square of half the display width less 40 raw pixels, so a 1080 px display
    // gives 500 px.
    layoutParams.width = width / 2 - 40;
    layoutParams.height = width / 2 - 40;
    ivLeft.setLayoutParams(layoutParams);

    layoutParams = (LinearLayout.LayoutParams) ivRight.getLayoutParams();
    layoutParams.width = width / 2 - 40;
    layoutParams.height = width / 2 - 40;
    layoutParams.leftMargin = -margin/2;
    ivRight.setLayoutParams(layoutParams);

  }

  public void setContent(String nLeftUrl, String nRightUrl,String nMatchUserName) {
    // The left avatar takes the first URL and the right the second, each with its own drawable
    // resource passed to the loader.
    ImageLoader.loadBorderImage(getContext(), ivLeft, nLeftUrl, R.drawable.girl, 1,
        com.jalvonex.tpl.sns.common.R.color.white);
    ImageLoader.loadBorderImage(getContext(), ivRight, nRightUrl, R.drawable.man, 1,
        com.jalvonex.tpl.sns.common.R.color.white);
    // The tip resource is used as a String.format pattern with the matched user name as its only
    // argument.
    String format = getContext().getString(R.string.match_success_tip);
    tvTip.setText(String.format(format,nMatchUserName));
  }

  @Override
  public void show() {
    super.show();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Replaces the 80 percent width from BaseDialog.show with the full display width and height
    // captured at construction.
    params.width = width;
    params.height = height;
    getWindow().setAttributes(params);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvSearch:
        setNegative();
        break;
      case R.id.tvSend:
        setPositive();
        break;
    }
  }
}
