/*
 * Scans the media store's external images, keeping only JPEG and PNG and taking the newest
 * modified first. Each image becomes a PhotoItem, pre-marked when its path matches one in the
 * given selection. The item goes into a folder keyed by its parent directory's absolute path and
 * also into an all-photos folder keyed by that folder's display name. It does blocking I/O, so
 * PhotoFolderController calls it from a new thread.
 */
package com.jalvonex.news.user.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFolderLoader {

   /**
    * Groups the device's JPEG and PNG images by parent directory. The first entry is a folder
    * holding all images; an empty list is returned if there are none.
    */
   public static List<PhotoFolder> loadFolders(Context context, List<PhotoItem> selected) {
      List<PhotoFolder> folders = new ArrayList<PhotoFolder>();
      Map<String, PhotoFolder> folderMap = new HashMap<String, PhotoFolder>();
      PhotoFolder allPhotoFolder = new PhotoFolder();
      // Unlike the real folders, which are keyed by absolute path, the all-photos entry is keyed
      // by its localized name.
      String allPhoto = context.getString(ResHelper.getStringRes(context, "news_hs_photo"));
      allPhotoFolder.setName(allPhoto);
      allPhotoFolder.setDir(allPhoto);
      allPhotoFolder.setPhotos(new ArrayList<PhotoItem>());
      folderMap.put(allPhoto, allPhotoFolder);
      Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      ContentResolver contentResolver = context.getContentResolver();
      // The two placeholders are filled in order from selectionArgs.
      String selection = MediaStore.Images.Media.MIME_TYPE + " in(?, ?)";
      String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
      String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
      Cursor cursor = contentResolver.query(imageUri, null, selection,
            selectionArgs, orderBy);

      // The DATA column holds the image's file path, which becomes the PhotoItem path.
      int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      if (cursor.moveToFirst()) {
         do {
            String path = cursor.getString(index);
            File image = new File(path);
            File parentFile = image.getParentFile();
            if (parentFile != null) {
               String dir = parentFile.getAbsolutePath();
               if (folderMap.containsKey(dir)) {
                  PhotoItem item = new PhotoItem(path);
                  // The selection is scanned linearly for each image, so it must be non-null. With
                  // no matching path, the item stays unselected.
                  for (PhotoItem photo : selected) {
                     if (item.getPath().equals(photo.getPath())) {
                        item.setSelected(true);
                     }
                  }
                  // The same PhotoItem instance goes into both lists, so selecting it inside a
                  // directory folder also shows it as selected under all photos.
                  folderMap.get(dir).getPhotos().add(item);
                  folderMap.get(allPhoto).getPhotos().add(item);
               } else {
                  PhotoFolder folder = new PhotoFolder();
                  List<PhotoItem> photos = new ArrayList<PhotoItem>();
                  PhotoItem item = new PhotoItem(path);
                  for (PhotoItem photo : selected) {
                     if (item.getPath().equals(photo.getPath())) {
                        item.setSelected(true);
                     }
                  }
                  photos.add(item);
                  folder.setPhotos(photos);
                  folder.setDir(dir);
                  // The folder name is the last path segment, so "/storage/emulated/0/DCIM/Camera"
                  // becomes "Camera".
                  String dirName = dir.substring(dir.lastIndexOf(File.separator) + 1, dir.length());
                  folder.setName(dirName);
                  folderMap.put(dir, folder);
                  folderMap.get(allPhoto).getPhotos().add(item);
               }
            }
         } while (cursor.moveToNext());
      }
      cursor.close();
      // HashMap order is not defined. Only the all-photos folder gets a fixed position, inserted
      // at index 0, and the others follow in whatever order the map gives.
      for (String key : folderMap.keySet()) {
         if (allPhoto.equals(key)) {
            folders.add(0, folderMap.get(key));
         } else {
            folders.add(folderMap.get(key));
         }
      }
      // An empty all-photos folder means nothing matched. Clearing the list keeps
      // PhotoFolderAdapter from binding a folder with no cover photo.
      if (folderMap.get(allPhoto).getPhotos().size() <= 0) {
         folders.clear();
      }
      return folders;
   }
}
