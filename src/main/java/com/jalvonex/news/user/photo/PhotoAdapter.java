/*
 * Backs a list of chosen photos in which each non-null PhotoItem shows its image and a single null
 * entry shows an "add photo" cell. Tapping the add cell calls Listener.onAddClick. Tapping a photo
 * opens a DeleteDialog, and confirming it calls Listener.onDelete. The adapter never removes
 * anything itself, so the listener must change the list and pass it back through setPhotos. Until
 * setListener is called, taps are ignored and no dialog opens.
 */
package com.jalvonex.news.user.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvonex.tpl.sns.common.ui.common.DeleteDialog;
import com.bumptech.glide.Glide;
import com.mob.tools.utils.ResHelper;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

   private Context context;
   private List<PhotoItem> photos;
   private Listener listener;

   /**
    * Appends the add cell to the caller's own list, in place, only while there are fewer than 9
    * entries. For example, 8 photos become 9 rows with the add cell last, and 9 photos show no add
    * cell. The contains check keeps a second add cell out when the same list is passed in again.
    * The constructor never adds the cell, so only lists set here get it.
    */
   public void setPhotos(List<PhotoItem> photos) {
      this.photos = photos;
      // a null entry stands for the "add photo" cell
      if (photos.size() < 9) {
         if (!photos.contains(null)) {
            photos.add(null);
         }
      }
      notifyDataSetChanged();
   }

   public PhotoAdapter(Context context, List<PhotoItem> photos) {
      this.context = context;
      this.photos = photos;
   }

   @Override
   public int getCount() {
      return photos.size();
   }

   @Override
   public Object getItem(int position) {
      return getPhoto(position);
   }

   public PhotoItem getPhoto(int position) {
      return photos.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      // Views are recycled through a holder kept in the view tag. Both the image and the click
      // listener are set again on every bind, so a reused cell never keeps the previous position's
      // photo.
      final FeedbackPhotoHolder holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(context)
               .inflate(ResHelper.getLayoutRes(context, "news_hs_feedback_photo_item_layout"), parent, false);
         holder = new FeedbackPhotoHolder();
         holder.photoImage = (ImageView) convertView.findViewById(ResHelper.getIdRes(context, "ivPhoto"));
         convertView.setTag(holder);
      } else {
         holder = (FeedbackPhotoHolder) convertView.getTag();
      }
      final PhotoItem photo = getPhoto(position);
      if (photo == null) {
         Glide.with(context).load(ResHelper.getBitmapRes(context, "comm_add_photo")).into(holder.photoImage);
      } else {
         Glide.with(context).load(photo
               .getPath())
               .error(ResHelper.getBitmapRes(context, "comm_default_photo")).into(holder.photoImage);
      }
      // The listener check happens at click time, so a listener set after binding still takes
      // effect.
      holder.photoImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               if (photo == null) {
                  listener.onAddClick();
               } else {
                  showDeleteDialog(v.getContext(), photo);
               }
            }
         }
      });
      return convertView;
   }

   /**
    * The dialog closes for every button, but only BUTTON_POSITIVE reports the deletion.
    */
   private void showDeleteDialog(Context context, final PhotoItem photo) {
      DeleteDialog deleteDialog = new DeleteDialog(context);
      deleteDialog.setOnClickListener(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
               if (listener != null) {
                  listener.onDelete(photo);
               }

            }
            dialog.dismiss();
         }
      });
      deleteDialog.show();
   }

   public void setListener(Listener listener) {
      this.listener = listener;
   }

   private class FeedbackPhotoHolder {
      protected ImageView photoImage;
   }

   public interface Listener {
      void onAddClick();

      void onDelete(PhotoItem photo);
   }
}
