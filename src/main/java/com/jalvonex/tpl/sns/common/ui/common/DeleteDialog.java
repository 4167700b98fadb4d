/*
 * Confirmation dialog with cancel, delete and an optional upload-photo choice. Delete and upload
 * both report BUTTON_POSITIVE, so the listener tells them apart by reading isDelete, while cancel
 * reports BUTTON_NEGATIVE. The window is narrowed to 60 percent of the display width.
 */
package com.jalvonex.tpl.sns.common.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonex.tpl.sns.common.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;

public class DeleteDialog extends BaseDialog implements View.OnClickListener {
  /**
   * True after delete, false after upload photo; cancel leaves the earlier value in place.
   */
  private boolean isDelete;

  public boolean isDelete() {
    return isDelete;
  }

  public DeleteDialog(@NonNull Context context) {
    this(context, false);
  }

  public DeleteDialog(@NonNull Context context, boolean isShowUploadPhoto) {
    super(context);
    init(context, isShowUploadPhoto);
  }

  private void init(Context context, boolean isShowUploadPhoto) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dia_delete, null);
    setContentView(contentView);
    TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
    TextView tvDelete = (TextView) contentView.findViewById(R.id.tvDelete);
    TextView tvUploadPhoto = (TextView) contentView.findViewById(R.id.tvUploadPhoto);
    // GONE rather than INVISIBLE, so the row takes no space when upload is not offered.
    if(isShowUploadPhoto){
      tvUploadPhoto.setVisibility(View.VISIBLE);
    }else {
      tvUploadPhoto.setVisibility(View.GONE);
    }
    tvCancel.setOnClickListener(this);
    tvDelete.setOnClickListener(this);
    tvUploadPhoto.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.tvDelete) {
      // Set before setPositive so the listener already sees the choice when it reads isDelete.
      isDelete = true;
      setPositive();
    }else if(v.getId() == R.id.tvUploadPhoto)  {
      isDelete = false;
      setPositive();
    }else if(v.getId() == R.id.tvCancel) {
      setNegative();
    }
  }

  @Override public void show() {
    super.show();
    // Runs after BaseDialog.show has applied 80 percent and replaces it; a 1080 px display gives
    // 648.
    int width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.6);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = width;
    getWindow().setAttributes(params);
  }
}
