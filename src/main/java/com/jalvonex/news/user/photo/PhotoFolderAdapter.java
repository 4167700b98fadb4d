/*
 * Lists photo folders. Each row shows its first photo as a cover, the folder name and a photo
 * count formatted into the news_hs_photo_count string. Tapping a row calls
 * PhotoFolderListener.onFolderClick with that folder. Every folder must hold at least one photo,
 * because the cover reads index 0. PhotoFolderLoader keeps that rule by creating a folder only
 * when it adds its first photo, and by returning an empty list when the all-photos folder is
 * empty.
 */
package com.jalvonex.news.user.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mob.tools.gui.AsyncImageView;
import com.mob.tools.utils.ResHelper;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

   private Context context;
   private List<PhotoFolder> folders;
   private PhotoFolderListener listener;

   public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
      this.context = context;
      this.folders = folders;
   }

   /**
    * PhotoFolderController passes in the same list it gave the constructor after appending to it,
    * so this mainly forces a redraw.
    */
   public void setFolders(List<PhotoFolder> folders) {
      this.folders = folders;
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return folders.size();
   }

   @Override
   public Object getItem(int position) {
      return getFolder(position);
   }

   public PhotoFolder getFolder(int position) {
      return folders.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      PhotoFolderHolder holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(context)
               .inflate(ResHelper.getLayoutRes(context, "news_hs_photo_folder_item_layout"), parent, false);
         holder = new PhotoFolderHolder();
         holder.cover = (AsyncImageView) convertView.findViewById(ResHelper.getIdRes(context, "ivFirstPhoto"));
         holder.folderName = (TextView) convertView.findViewById(ResHelper.getIdRes(context, "tvPhotoDirName"));
         holder.photoCount = (TextView) convertView.findViewById(ResHelper.getIdRes(context, "tvPhotoCount"));
         convertView.setTag(holder);
      } else {
         holder = (PhotoFolderHolder) convertView.getTag();
      }
      final PhotoFolder folder = getFolder(position);
      // The loader sorts by newest modification first, so the cover is the most recently modified
      // image in the folder.
      Glide.with(context).load(folder.getPhotos().get(0)
            .getPath())
            .error(ResHelper.getBitmapRes(context, "news_hs_default_image_default_bg")).into(holder.cover);
      holder.folderName.setText(folder.getName());
      holder.photoCount.setText(context
            .getString(ResHelper.getStringRes(context, "news_hs_photo_count"), folder.getPhotos().size()));
      // The listener is set again on each bind so that a recycled row reports the folder now shown
      // in it.
      convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onFolderClick(folder);
            }
         }
      });
      return convertView;
   }

   public void setListener(PhotoFolderListener listener) {
      this.listener = listener;
   }

   private class PhotoFolderHolder {
      protected AsyncImageView cover;
      protected TextView folderName;
      protected TextView photoCount;
   }

   public interface PhotoFolderListener {
      void onFolderClick(PhotoFolder folder);
   }
}
