/*
 * AvatarUploader uploads images on a new thread and reports the result on the UI thread. For each
 * path it keeps the returned id and zoomList, then turns each zoom map into a String array of URLs
 * ordered by numeric key, largest first, and passes the whole list to onSuccess. Errors that reach
 * onError are forwarded to onFailure.
 */
package com.jalvonex.tpl.sns.common.util;

import com.mob.commons.MobProduct;
import com.mob.commons.filesys.FileUploader;
import com.mob.tools.RxMob;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class AvatarUploader {

	public interface UploadCallback {
		void onSuccess(List<HashMap<String, Object>> avatars);
		void onFailure(Throwable t);
	}

	public static void uploadImages(final String[] imagePaths, final UploadCallback callback) {
		RxMob.create(new RxMob.QuickSubscribe<List<HashMap<String, Object>>>() {
			protected void doNext(RxMob.Subscriber<List<HashMap<String, Object>>> observer) throws Throwable {
				// This product stub gives the uploader the tag "COMMON" and SDK version 1.
				MobProduct mobProduct = new MobProduct(){
					@Override
					public String getProductTag() {
						return "COMMON";
					}
					@Override
					public int getSdkver() {
						return 1;
					}
				};
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < imagePaths.length; i++) {
					// Uploads run one after another, and the list is emitted in a single onNext
					// only after the loop completes.
					FileUploader.UploadedImage image = FileUploader.uploadImage(mobProduct,
							imagePaths[i], true, 800, 500, 100);
					HashMap<String, Object> imageMap = new HashMap<String, Object>();
					imageMap.put("id", image.id);
					imageMap.put("avatar", image.zoomList);
					list.add(imageMap);
				}
				observer.onNext(list);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<List<HashMap<String, Object>>>() {
			public void onNext(List<HashMap<String, Object>> data) {
				processAvatars(data);
			}

			private void processAvatars(List<HashMap<String, Object>> data) {
				// With no callback or no data, nothing is reported.
				if (callback == null || data == null) {
					return;
				}
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> imageMap = data.get(i);
					String id = (String) imageMap.get("id");
					HashMap<String, Object> avatarMap = (HashMap<String, Object>) imageMap.get("avatar");
					if (avatarMap != null) {
						Iterator<String> iterator = avatarMap.keySet().iterator();
						// 按数字键从大到小排序
						TreeSet<String> sortedKeys = new TreeSet<String>(new Comparator<String>() {
							public int compare(String s1, String s2) {
								int i1 = Integer.valueOf(s1);
								int i2 = Integer.valueOf(s2);
								if (i1 == i2) {
									return 0;
								} else {
									return i2 < i1 ? -1 : 1;
								}
							}
						});
						while (iterator.hasNext()) {
							sortedKeys.add(iterator.next());
						}
						String[] keys = new String[sortedKeys.size()];
						keys = sortedKeys.toArray(keys);
						String[] avatar = new String[keys.length];
						for (int j = 0; j < keys.length; j++) {
							avatar[j] = (String) avatarMap.get(keys[j]);
						}
						// The zoom map is replaced in place by the sorted URL array, so the
						// callback sees a String[] under "avatar".
						imageMap.put("avatar", avatar);
					}
				}
				callback.onSuccess(data);
			}

			public void onError(Throwable t) {
				if (callback != null) {
					callback.onFailure(t);
				}
			}
		});
	}

}
