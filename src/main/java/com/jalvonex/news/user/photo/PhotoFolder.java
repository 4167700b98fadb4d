/*
 * A serializable group of photos under a display name. The dir value can be set but nothing in
 * this class reads it back, so callers use only the name and the photos.
 */
package com.jalvonex.news.user.photo;

import java.io.Serializable;
import java.util.List;

public class PhotoFolder implements Serializable {
   private String name;
   private String dir;
   private List<PhotoItem> photos;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setDir(String dir) {
      this.dir = dir;
   }

   public List<PhotoItem> getPhotos() {
      return photos;
   }

   public void setPhotos(List<PhotoItem> photos) {
      this.photos = photos;
   }

}
