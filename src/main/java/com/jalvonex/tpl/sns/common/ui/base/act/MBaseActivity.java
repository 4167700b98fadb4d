/*
 * Base activity that, after the subclass builds its layout, appends an optional full-size network
 * view to the layout root and switches it against the other children by connectivity. Subclasses
 * supply initContent, which must set the content view, and createNetworkView, which may return
 * null to skip the feature. It also offers a reused icon toast and a plain short toast, and its
 * connectivity check shows a warning toast whenever it finds no network.
 */
package com.jalvonex.tpl.sns.common.ui.base.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.tpl.sns.common.R;
import com.jalvonex.tpl.sns.common.type.ResultStatus;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ResHelper;

public abstract class MBaseActivity extends AppCompatActivity {

  private View networkView;
  private ViewGroup contentContainer;

  protected abstract void initContent();

  protected abstract View createNetworkView();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContent();
    // Child 0 of the system content frame is the root set by initContent, so initContent must call
    // setContentView first or this is null.
    contentContainer = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    if (createNetworkView() != null) {
      networkView = createNetworkView();
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      // Appended last, so the network view is the final child, which the bounds of both loops in
      // refreshNetworkView rely on.
      contentContainer.addView(networkView, params);
      networkView.setVisibility(View.GONE);
    }
    refreshNetworkView();
  }

  protected void refreshNetworkView() {
    if (networkView != null && contentContainer != null) {
      if (isNetworkConnected()) {
        // Starts at 1 to leave child 0 alone and stops before the last child, the network view,
        // which is hidden separately below.
        for (int i = 1; i < contentContainer.getChildCount() - 1; i++) {
          contentContainer.getChildAt(i).setVisibility(View.VISIBLE);
        }
        networkView.setVisibility(View.GONE);
      } else if (!isNetworkConnected()) {
        // This bound includes the network view, which is hidden with the rest and then made
        // visible on the next line.
        for (int i = 1; i < contentContainer.getChildCount(); i++) {
          contentContainer.getChildAt(i).setVisibility(View.GONE);
        }
        networkView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * One toast is created lazily and kept; later calls only swap in a freshly inflated view.
   */
  private Toast toast;

  public void showIconToast(String info, ResultStatus status) {
    if (!TextUtils.isEmpty(info) && info.length() > 0) {
      View view = LayoutInflater.from(this).inflate(R.layout.comm_toast, null);
      //设定布局背景及透明度
      view.getBackground().setAlpha(100);
      TextView tv = (TextView) view.findViewById(R.id.tv);
      ImageView iv = (ImageView) view.findViewById(R.id.iv);
      // The icon resource is looked up from the key of the given status.
      iv.setBackgroundResource(ResHelper.getBitmapRes(this, status.getKey()));
      tv.setText(info);
      if (toast == null) {
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
      } else {
        toast.setView(view);
      }
      toast.show();
    }
  }

  public void showToast(String info) {
    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
  }

  public boolean isNetworkConnected() {
    boolean rs = true;
    // Only the network type string none counts as disconnected; any other value is treated as
    // connected.
    if ("none".equals(DeviceHelper.getInstance(this).getNetworkType())) {
      showIconToast(getString(R.string.no_network_tip), ResultStatus.WARNING);
      rs = false;
    }
    return rs;
  }
}
