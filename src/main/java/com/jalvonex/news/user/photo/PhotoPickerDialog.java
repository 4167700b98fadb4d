/*
 * The page that owns one picker session. It holds the selection limit (9 unless the constructor
 * gives another), the currently selected photos and two callbacks. PhotoFolderController sets
 * permissionCallback and then calls requestStoragePermission. When access is available, that
 * callback starts the folder scan. The final selection is delivered through finishWithResult,
 * which reports once and then closes the page.
 */
package com.jalvonex.news.user.photo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mob.MobSDK;
import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.Theme;
import com.mob.tools.utils.DeviceHelper;
import com.mob.ums.OperationCallback;

import java.util.List;

public class PhotoPickerDialog extends Page<PhotoPickerDialog> {

   private OperationCallback<List<PhotoItem>> resultCallback;
   private List<PhotoItem> selectedPhotos;
   private int maxCount = 9;
   private OperationCallback<Void> permissionCallback;

   public PhotoPickerDialog(Theme theme) {
      super(theme);
   }

   public PhotoPickerDialog(Theme theme, int maxCount) {
      super(theme);
      this.maxCount = maxCount;
   }

   public void setPermissionCallback(OperationCallback<Void> callback) {
      this.permissionCallback = callback;
   }

   /**
    * permissionCallback must be set before this runs, because it is called without a null check.
    * Any exception from the check counts as no permission. Below API 23 nothing is requested, and
    * no callback runs.
    */
   public void requestStoragePermission() {
      boolean hasPermission = false;
      try {
         DeviceHelper deviceHelper = DeviceHelper.getInstance(MobSDK.getContext());
         hasPermission = deviceHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      } catch (Throwable t) {

      }
      if (hasPermission) {
         permissionCallback.onSuccess(null);
      } else {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
         }
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Neither the requestCode nor the permission names are checked, and only the first result
      // counts. An empty or denied result closes the page.
      if (grantResults == null || grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
         finish();
      } else {
         permissionCallback.onSuccess(null);
      }
   }

   public void setResultCallback(OperationCallback<List<PhotoItem>> callback) {
      this.resultCallback = callback;
   }

   public List<PhotoItem> getSelectedPhotos() {
      return selectedPhotos;
   }

   public void setSelectedPhotos(List<PhotoItem> selectedPhotos) {
      this.selectedPhotos = selectedPhotos;
   }

   /**
    * A null selection is reported as onCancel. The callbacks are cleared so that a second call
    * only closes the page again.
    */
   public void finishWithResult() {
      if (resultCallback != null) {
         if (selectedPhotos == null) {
            resultCallback.onCancel();
         } else {
            resultCallback.onSuccess(selectedPhotos);
         }
         resultCallback = null;
      }
      if (permissionCallback != null) {
         permissionCallback = null;
      }
      finish();
   }

   public int getMaxCount() {
      return maxCount;
   }
}
