/*
 * Binds one folder's photos into a grid, each with a select toggle and a mask. Once the listener
 * reports the limit has been reached, the mask covers the unselected photos. The selection state
 * lives on each PhotoItem. The count comes from PhotoSelectListener.getSelectedCount, which the
 * listener must keep up to date in onToggle. A tap flips the flag, redraws that cell's icon and
 * calls onToggle. Then, only when the tap crosses the maxCount boundary, it calls
 * notifyDataSetChanged so every cell's mask is redrawn.
 */
package com.jalvonex.news.user.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mob.tools.utils.ResHelper;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {

   private Context context;
   private List<PhotoItem> photos;
   private PhotoSelectListener listener;
   /**
    * The selection limit, used only to decide mask visibility and when to redraw the whole grid.
    */
   private int maxCount;

   public PhotoSelectAdapter(Context context, List<PhotoItem> photos, int maxCount) {
      this.context = context;
      this.photos = photos;
      this.maxCount = maxCount;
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
   public View getView(int position, View convertView, ViewGroup parent) {
      final PhotoSelectHolder holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(context)
               .inflate(ResHelper.getLayoutRes(context, "news_hs_photo_item_layout"), parent, false);
         holder = new PhotoSelectHolder();
         holder.selectIcon = (ImageView) convertView.findViewById(ResHelper.getIdRes(context, "ivSelect"));
         holder.photoImage = (ImageView) convertView.findViewById(ResHelper.getIdRes(context, "ivPhoto"));
         holder.maskView = convertView.findViewById(ResHelper.getIdRes(context, "unSelectMaskView"));
         convertView.setTag(holder);
      } else {
         holder = (PhotoSelectHolder) convertView.getTag();
      }
      final PhotoItem photo = getPhoto(position);
      // once the limit is reached, unselected photos are masked
      if (listener != null) {
         if (listener.getSelectedCount() >= maxCount) {
            if (photo.isSelected()) {
               holder.maskView.setVisibility(View.GONE);
            } else {
               holder.maskView.setVisibility(View.VISIBLE);
            }
         } else {
            holder.maskView.setVisibility(View.GONE);
         }
      }
      Glide.with(context).load(photo
            .getPath())
            .error(ResHelper.getBitmapRes(context, "news_hs_default_image_default_bg")).into(holder.photoImage);

      if (photo.isSelected()) {
         holder.selectIcon.setImageResource(ResHelper.getBitmapRes(context, "news_hs_selected"));
      } else {
         holder.selectIcon.setImageResource(ResHelper.getBitmapRes(context, "news_hs_unselected"));
      }
      holder.selectIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               // The tap is about to select the photo that reaches the limit. For example, with
               // maxCount 9 and 8 selected, every cell must be rebound so the masks appear. The
               // rebind happens on a later layout pass, after onToggle has raised the count to 9.
               if (!photo.isSelected() && listener.getSelectedCount() == maxCount - 1) {
                  notifyDataSetChanged();
               }
               // The flag must change before onToggle, because the listener decides between adding
               // and removing by reading isSelected.
               photo.setSelected(!photo.isSelected());
               if (photo.isSelected()) {
                  holder.selectIcon.setImageResource(ResHelper.getBitmapRes(context, "news_hs_selected"));
               } else {
                  holder.selectIcon.setImageResource(ResHelper.getBitmapRes(context, "news_hs_unselected"));
               }
               listener.onToggle(photo);
               // The tap deselected a photo and left the limit. For example, the count drops from
               // 9 to 8, which is 9 - 1, so the masks are cleared again.
               if (!photo.isSelected() && listener.getSelectedCount() == maxCount - 1) {
                  notifyDataSetChanged();
               }
            }
         }
      });
      return convertView;
   }

   public void setListener(PhotoSelectListener listener) {
      this.listener = listener;
   }

   private class PhotoSelectHolder {
      protected ImageView selectIcon;
      protected ImageView photoImage;
      protected View maskView;
   }

   public interface PhotoSelectListener {
      void onToggle(PhotoItem photo);

      int getSelectedCount();
   }
}
