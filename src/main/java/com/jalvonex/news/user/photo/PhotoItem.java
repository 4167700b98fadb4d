/*
 * A serializable record of one image file path plus a mutable selected flag. Equality compares
 * paths only, so List.remove and contains match items from different scans that point at the same
 * file.
 */
package com.jalvonex.news.user.photo;

import java.io.Serializable;

public class PhotoItem implements Serializable {

   private String path;
   private boolean selected;

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public PhotoItem(String path) {
      this.path = path;
   }

   public String getPath() {
      return path;
   }

   @Override
   public boolean equals(Object o) {
      PhotoItem other = (PhotoItem) o;
      return other.getPath().equals(this.getPath());
   }
}
