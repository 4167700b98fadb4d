/*
 * An action sheet for photos with three actions: view large (optional), pick from the album, or
 * capture with the camera. Album picks go to PhotoPickerDialog, whose result reaches the shared
 * callback. That callback uploads the picked paths through AvatarUploader and passes the returned
 * ids and the items to ModifyImageCallback. Camera capture goes through PhotoCropPage, which first
 * reports the bitmap and then a one-entry upload result. Call setList before the view or album
 * actions, because they read list, index and photos. The dialog dismisses itself right after each
 * action starts, so results arrive through callbacks after it has closed.
 */
package com.jalvonex.tpl.sns.user.dia;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.news.NewsDialogConfig;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.news.user.photo.PhotoPickerDialog;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;
import com.jalvonex.tpl.sns.common.ui.thumb.act.ThumbActivity;
import com.jalvonex.tpl.sns.common.util.AvatarUploader;
import com.mob.ums.OperationCallback;
import com.mob.ums.gui.pages.PhotoCropPage;
import com.mob.ums.gui.pickers.ImagePicker;
import com.mob.ums.gui.themes.defaultt.DefaultTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoOptionDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvScanBigPhoto;

    private TextView tvUploadAlbum;

    private TextView tvUploadCamera;

    /**
     * URLs handed to ThumbActivity for large viewing, opened at position index.
     */
    private ArrayList<String> list;

    private OperationCallback<List<PhotoItem>> callback;

    /**
     * Photos already chosen. They are passed to the picker as a new ArrayList copy, so the picker
     * does not share this list.
     */
    private List<PhotoItem> photos;

    /**
     * May be null; every use checks for null first, so with no callback set, results are silently
     * dropped.
     */
    private ModifyImageCallback modifyImageCallback;

    private int index;

    /**
     * Read only inside init, so it must be assigned before init runs. The two-argument constructor
     * leaves it false, which hides the view option.
     */
    private boolean isScan;

    /**
     * Passed to PhotoPickerDialog as its count limit.
     */
    private int maxCount;

    public PhotoOptionDialog(@NonNull Context context,int maxCount) {
        super(context);
        this.maxCount = maxCount;
        init(context);
    }

    public PhotoOptionDialog(@NonNull Context context,boolean isScan,int maxCount) {
        super(context);
        this.isScan = isScan;
        this.maxCount = maxCount;
        init(context);
    }
    private void init(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dia_photo_option,null);
        setContentView(view);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvScanBigPhoto = view.findViewById(R.id.tvScanBigPhoto);
        tvUploadAlbum = view.findViewById(R.id.tvUploadAlbum);
        tvUploadCamera = view.findViewById(R.id.tvUploadCamera);

        tvCancel.setOnClickListener(this);
        tvScanBigPhoto.setOnClickListener(this);
        tvUploadAlbum.setOnClickListener(this);
        tvUploadCamera.setOnClickListener(this);
        if (!isScan){
            tvScanBigPhoto.setVisibility(View.GONE);
        }else {
            tvScanBigPhoto.setVisibility(View.VISIBLE);

        }

        // Built once per dialog and reused each time the album picker is opened.
        callback = new OperationCallback<List<PhotoItem>>(){
            @Override
            public void onSuccess(List<PhotoItem> photoItem) {
                super.onSuccess(photoItem);
                // A null or empty selection uploads nothing and never calls modifyImageCallback.
                if(photoItem==null||photoItem.size()==0){
                }else{
                    String[] urls = new String[photoItem.size()];
                    for(int i=0;i<photoItem.size();i++){
                        String src = photoItem.get(i).getPath();
                        for(int j=0;j<photos.size();j++){
                            if (src.equals(photos.get(j))){
                            }
                        }
                        // Paths keep the picker's order, so urls[i] belongs to photoItem.get(i).
                        // Two picked items give a two-element array.
                        urls[i] = photoItem.get(i).getPath();
                    }
                    // The picked items are passed on together with the upload results. If
                    // modifyImageCallback is null, the upload still runs but its result is
                    // discarded.
                    AvatarUploader.uploadImages(urls,new AvatarUploader.UploadCallback() {
                        @Override
                        public void onSuccess(List<HashMap<String, Object>> ids) {
                            if(modifyImageCallback !=null){
                                modifyImageCallback.onPhotosChanged(ids,photoItem);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Toast.makeText(getContext(),throwable.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                // Picker failures and upload failures both show the throwable's message in a short
                // toast.
                Toast.makeText(getContext(),throwable.getMessage(),Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * A null photos argument becomes an empty list, so the album action can always copy it. list
     * and index are stored unchecked.
     */
    public void setList(ArrayList<String> list,List<PhotoItem> photos , int index) {
        this.list = list;
        if(photos==null){
            this.photos=  new ArrayList<>();
        }else{
            this.photos = photos;
        }
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                // Cancel only dismisses; unlike the other dialogs here, it does not call
                // setNegative.
                dismiss();
                break;
            case R.id.tvScanBigPhoto :
                ThumbActivity.startWithUrls(getContext(),list,index);
                dismiss();
                break;
            case R.id.tvUploadAlbum:
                PhotoPickerDialog pickerDialog = new PhotoPickerDialog(new NewsDialogConfig(),maxCount);
                pickerDialog.setResultCallback(callback);
                pickerDialog.setSelectedPhotos(new ArrayList<>(photos));
                pickerDialog.show(getContext(),null);
                dismiss();
                break;
            case R.id.tvUploadCamera:
                // Declared final so the anonymous listener can read its output when the upload
                // succeeds.
                final PhotoCropPage cropPage = new PhotoCropPage(new DefaultTheme());
                cropPage.showForCamera(new ImagePicker.OnImageGotListener() {
                    @Override
                    public void onOmageGot(Bitmap bitmap) {
                        if(modifyImageCallback !=null){
                            modifyImageCallback.onBitmapGot(bitmap);
                        }
                    }

                    @Override
                    public void onImageUploadSuccess(String url, String[] ids) {
                        if(modifyImageCallback !=null){
                            List<HashMap<String,Object>> list = new ArrayList<>();
                            HashMap<String,Object> photoMap = new HashMap<>();
                            photoMap.put("id",url);
                            photoMap.put("avatar",ids);
                            list.add(photoMap);
                            List<PhotoItem> photoItems = new ArrayList<>();
                            PhotoItem item = new PhotoItem(cropPage.getOutput());
                            photoItems.add(item);
                            modifyImageCallback.onPhotosChanged(list,photoItems);
                        }
                    }
                });
                dismiss();
                break;
        }
    }

    public void setModifyImageCallback(ModifyImageCallback modifyImageCallback) {
        this.modifyImageCallback = modifyImageCallback;
    }


    /**
     * Implemented by the caller to receive results after the dialog has already dismissed itself.
     */
    public interface ModifyImageCallback{

        /**
         * 从相机获取图片完成
         */
        void onBitmapGot(Bitmap bitmap);

        /**
         * 图片上传完成
         */
        void onPhotosChanged(List<HashMap<String,Object>> urls, List<PhotoItem> photos);
    }

}
