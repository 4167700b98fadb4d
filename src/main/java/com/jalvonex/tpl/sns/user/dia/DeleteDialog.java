/*
 * A cancel, delete or upload choice dialog for an image. Delete and upload both close through
 * setPositive, so after a positive result the caller tells them apart by reading isDelete().
 * Cancel closes through setNegative. The upload option appears only in photo-wall mode. After
 * showing, the window is resized to 60% of the display width.
 */
package com.jalvonex.tpl.sns.user.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;

/**
 * @see 图片删除对话框
 */
public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set in onClick just before setPositive: true for delete, false for upload. It stays false
     * until one of them is tapped.
     */
    private boolean isDelete;

    public DeleteDialog(@NonNull Context context) {
        this(context,false);

    }

    public DeleteDialog(@NonNull Context context,boolean isPhotoWall) {
        super(context);
        init(context,isPhotoWall);
    }

    private void init(Context context,boolean isPhotoWall){
        View view = LayoutInflater.from(context).inflate(R.layout.dia_delete,null);
        setContentView(view);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvDelete = view.findViewById(R.id.tvDelete);
        TextView tvUploadPhoto = view.findViewById(R.id.tvUploadPhoto);

        // The upload listener is attached in both modes, but a GONE view cannot be tapped, so
        // outside photo-wall mode that choice never fires.
        if(isPhotoWall){
            tvUploadPhoto.setVisibility(View.VISIBLE);
        }else{
            tvUploadPhoto.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvUploadPhoto.setOnClickListener(this);

    }

    public boolean isDelete() {
        return isDelete;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                setNegative();
                break;
            case R.id.tvDelete:
                isDelete = true;
                setPositive();
                break;
            case R.id.tvUploadPhoto:
                isDelete = false;
                setPositive();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Resized after super.show(). For a 1080px wide display, 1080*0.6 = 648.0, cast to 648px.
        int w = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.6);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = w;
        getWindow().setAttributes(layoutParams);
    }
}
