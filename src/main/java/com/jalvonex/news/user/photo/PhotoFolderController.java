/*
 * The PageComponent for PhotoPickerDialog that shows the list of photo folders. Creation inflates
 * the layout and binds a PhotoFolderAdapter to an empty list that stays the same instance for
 * good. It also registers a permission callback, which scans the media store on a new thread and
 * appends the folders on the UI thread, and then asks for storage permission. Tapping a folder
 * opens a PhotoGalleryPage that shares the picker's selected list. Its result comes back through
 * photoCallback, which stores the selection on the picker and finishes it, so the picker's own
 * result callback fires.
 */
package com.jalvonex.news.user.photo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jalvonex.news.common.ui.dialog.ProgressDialog;
import com.jalvonex.news.user.components.PageComponent;
import com.mob.jimu.gui.Page;
import com.mob.tools.RxMob;
import com.mob.ums.OperationCallback;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderController extends PageComponent {

   private ListView folderList;
   private PhotoFolderAdapter folderAdapter;
   private List<PhotoFolder> folders;
   private OperationCallback<List<PhotoItem>> photoCallback;
   private ProgressDialog progress;

   @Override
   public void onCreate(Page page, Activity activity) {
      attach((PhotoPickerDialog) page, activity);
   }

   @Override
   public void onStart(Page page, Activity activity) {
      startWithTitle((PhotoPickerDialog) page, activity);
   }

   public void attach(PhotoPickerDialog pickerDialog, Activity activity) {
      super.onCreate(pickerDialog, activity);
      setupFolderList(activity);
   }

   /**
    * The title uses the same string resource that PhotoFolderLoader uses as the all-photos folder
    * name.
    */
   public void startWithTitle(PhotoPickerDialog pickerDialog, Activity activity) {
      super.onStart(pickerDialog, activity);
      setTitle("news_hs_photo");
   }

   private void setupFolderList(Activity activity) {
      final View rootView = LayoutInflater.from(activity).inflate(getLayoutRes
            ("news_hs_photo_folder_layout"), null);
      activity.setContentView(rootView);
      folderList = (ListView) findView
            (rootView, "lvPhotoFolder");
      // The adapter and the loader result share this one list instance. updateFolders appends to
      // it rather than replacing it.
      folders = new ArrayList<PhotoFolder>();
      folderAdapter = new PhotoFolderAdapter(getPage().getContext(), folders);
      folderList.setAdapter(folderAdapter);
      // photoCallback has to exist before any folder can be tapped, because each gallery page
      // receives it when it opens.
      prepareCallback();
      folderAdapter.setListener(new PhotoFolderAdapter.PhotoFolderListener() {
         @Override
         public void onFolderClick(PhotoFolder folder) {
            PhotoGalleryPage galleryPage = new PhotoGalleryPage(getPage().getTheme(),
                  ((PhotoPickerDialog) getPage()).getMaxCount());
            galleryPage.setFolder(folder);
            // The gallery page gets the picker's own list, not a copy. Toggles in
            // PhotoGridController therefore change the picker's selection directly. That list must
            // be non-null, because the gallery title and the loader both read it.
            galleryPage.setSelected(((PhotoPickerDialog) getPage()).getSelectedPhotos());
            galleryPage.setResultCallback(photoCallback);
            galleryPage.show(getPage().getContext(), null);
         }
      });
      ((PhotoPickerDialog) getPage()).setPermissionCallback(new OperationCallback<Void>() {
         @Override
         public void onSuccess(Void data) {
            startLoading(data);
         }

         private void startLoading(Void data) {
            // The progress dialog stays up until the background scan delivers its result in
            // updateFolders.
            progress = new ProgressDialog.Builder(getPage().getContext(),
                  getPage().getTheme()).show();
            // scan the media store off the UI thread
            RxMob.create(new RxMob.QuickSubscribe<List<PhotoFolder>>() {

               @Override
               protected void doNext(RxMob.Subscriber<List<PhotoFolder>> subscriber) {
                  // The current selection is passed in so that photos picked earlier come back
                  // already marked as selected.
                  subscriber.onNext(PhotoFolderLoader.loadFolders(getPage().getContext(),
                        ((PhotoPickerDialog) getPage()).getSelectedPhotos()));
               }

            }).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<List<PhotoFolder>>() {
               @Override
               public void onNext(List<PhotoFolder> data) {
                  updateFolders(data);
               }

               private void updateFolders(List<PhotoFolder> folders) {
                  if (progress != null && progress.isShowing()) {
                     progress.dismiss();
                  }
                  PhotoFolderController.this.folders.addAll(folders);
                  folderAdapter.setFolders(PhotoFolderController.this.folders);
               }
            });
         }

      });
      ((PhotoPickerDialog) getPage()).requestStoragePermission();
   }

   /**
    * Only onSuccess is overridden here, so choosing photos stores them on the picker and then
    * closes it.
    */
   private void prepareCallback() {
      photoCallback = new OperationCallback<List<PhotoItem>>() {
         @Override
         public void onSuccess(List<PhotoItem> data) {
            applyResult(data);
         }

         private void applyResult(List<PhotoItem> photoItemList) {
            ((PhotoPickerDialog) getPage()).setSelectedPhotos(photoItemList);
            ((PhotoPickerDialog) getPage()).finishWithResult();
         }
      };
   }

}
