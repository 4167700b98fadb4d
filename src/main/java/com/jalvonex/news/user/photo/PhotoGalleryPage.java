/*
 * The page for one folder's photos. It holds the folder, the selected list shared with the picker,
 * the selection limit and the result callback. PhotoFolderController fills these in before showing
 * the page, and PhotoGridController reads them while building the grid. finishWithResult reports
 * onCancel for a null selection and onSuccess otherwise. It clears the callback so the result is
 * delivered only once, and then closes the page.
 */
package com.jalvonex.news.user.photo;

import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.Theme;
import com.mob.ums.OperationCallback;

import java.util.List;

public class PhotoGalleryPage extends Page<PhotoGalleryPage> {

   private PhotoFolder folder;
   private List<PhotoItem> selected;
   private OperationCallback<List<PhotoItem>> resultCallback;
   /**
    * The constructor always overwrites this, so 9 never takes effect as written.
    */
   private int maxCount = 9;

   public PhotoGalleryPage(Theme theme, int maxCount) {
      super(theme);
      this.maxCount = maxCount;
   }

   public void setResultCallback(OperationCallback<List<PhotoItem>> callback) {
      this.resultCallback = callback;
   }

   public PhotoFolder getFolder() {
      return folder;
   }

   public void setSelected(List<PhotoItem> selected) {
      this.selected = selected;
   }

   public void setFolder(PhotoFolder folder) {
      this.folder = folder;
   }

   public List<PhotoItem> getSelected() {
      return selected;
   }

   public void finishWithResult() {
      if (resultCallback != null) {
         if (selected == null) {
            resultCallback.onCancel();
         } else {
            resultCallback.onSuccess(selected);
         }
         resultCallback = null;
      }
      finish();
   }

   public int getMaxCount() {
      return maxCount;
   }
}
