/*
 * The PageComponent for PhotoGalleryPage. It lays the folder's photos out in a grid through
 * PhotoSelectAdapter. Its listener turns each toggle into an add or remove on the page's selected
 * list and refreshes the toolbar's "complete" text with the new count. Tapping that toolbar button
 * finishes the page with the result. The page's folder and selected list must both be set and
 * non-null before onCreate and onStart run.
 */
package com.jalvonex.news.user.photo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.jalvonex.news.user.components.PageComponent;
import com.mob.jimu.gui.Page;

public class PhotoGridController extends PageComponent implements View.OnClickListener {

   private GridView photoGrid;
   private PhotoSelectAdapter adapter;

   @Override
   public void onCreate(Page page, Activity activity) {
      attach((PhotoGalleryPage) page, activity);
   }

   @Override
   public void onStart(Page page, Activity activity) {
      startWithTitle((PhotoGalleryPage) page, activity);
   }

   public void attach(PhotoGalleryPage galleryPage, Activity activity) {

      super.onCreate(galleryPage, activity);

      setupGrid(activity);

   }

   public void startWithTitle(PhotoGalleryPage galleryPage, Activity activity) {
      super.onStart(galleryPage, activity);
      // The title is the folder's display name, and the right-hand button shows the current
      // selection count.
      toolbar.getToolbarTitle().setText(((PhotoGalleryPage) getPage()).getFolder().getName());
      toolbar.getToolbarRight().setVisibility(View.VISIBLE);
      toolbar.getToolbarRight().setText(formatString("news_hs_complete", ((PhotoGalleryPage) getPage()).getSelected().size()));
      toolbar.getToolbarRight().setOnClickListener(this);
   }

   private void setupGrid(Activity activity) {
      final View rootView = LayoutInflater.from(activity).inflate(getLayoutRes
            ("news_hs_photo_layout"), null);
      activity.setContentView(rootView);
      photoGrid = (GridView)
            findView(rootView, "gvPhoto");
      adapter = new PhotoSelectAdapter(getPage().getContext(),
            ((PhotoGalleryPage) getPage()).getFolder().getPhotos(), ((PhotoGalleryPage) getPage()).getMaxCount());
      photoGrid.setAdapter(adapter);
      adapter.setListener(new PhotoSelectAdapter.PhotoSelectListener() {

         @Override
         public void onToggle(PhotoItem photo) {
            // remove matches by path through PhotoItem.equals. The loader builds new PhotoItem
            // objects on each scan, so only that path match lets a deselect drop an entry that an
            // earlier session added.
            if (photo.isSelected()) {
               ((PhotoGalleryPage) getPage()).getSelected().add(photo);
            } else {
               ((PhotoGalleryPage) getPage()).getSelected().remove(photo);
            }
            toolbar.getToolbarRight().setText(formatString("news_hs_complete", ((PhotoGalleryPage) getPage()).getSelected().size()));
         }

         @Override
         public int getSelectedCount() {
            // The list size is the count that PhotoSelectAdapter compares against maxCount to
            // decide masks and redraws.
            return ((PhotoGalleryPage) getPage()).getSelected().size();
         }
      });
   }

   @Override
   public void onClick(View v) {
      // Only the toolbar's right-hand button reacts. Other views that route clicks here are
      // ignored.
      if (v == toolbar.getToolbarRight()) {
         ((PhotoGalleryPage) getPage()).finishWithResult();
      }
   }
}
