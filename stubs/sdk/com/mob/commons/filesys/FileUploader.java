/*
 * Stand-in for MobSDK commons' com.mob.commons.filesys.FileUploader: uploads a file to the upload
 * host (the stand-in server's /v1/common/upload). An image may ask for scaled copies (its zoom
 * list: size -> URL); an avatar comes back as its id and URL.
 */
package com.mob.commons.filesys;

import com.mob.commons.MobProduct;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

public class FileUploader {
	private static final String UPLOAD_URL = "http://up.sdk.mob.com/v1/common/upload";

	public static class UploadedImage {
		public String id;
		public HashMap<String, Object> zoomList;
	}

	public static class UploadedAvatar {
		public String id;
		public String url;
	}

	/** Uploads an image; with zoom, the server also keeps a copy scaled to fit each of the sizes. */
	public static UploadedImage uploadImage(MobProduct product, String path, boolean zoom, int... sizes) throws Throwable {
		StringBuilder list = new StringBuilder();
		for (int size : sizes) {
			list.append(list.length() == 0 ? "" : ",").append(size);
		}
		HashMap<String, Object> res = upload(product, path, zoom ? list.toString() : null);
		UploadedImage image = new UploadedImage();
		image.id = (String) res.get("id");
		image.zoomList = (HashMap<String, Object>) res.get("zoomList");
		return image;
	}

	public static UploadedAvatar uploadAvatar(MobProduct product, String path) throws Throwable {
		HashMap<String, Object> res = upload(product, path, null);
		UploadedAvatar avatar = new UploadedAvatar();
		avatar.id = (String) res.get("id");
		avatar.url = (String) res.get("res");
		return avatar;
	}

	private static HashMap<String, Object> upload(MobProduct product, String path, String zoom) throws Throwable {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("product", product.getProductTag()));
		if (zoom != null) {
			params.add(new KVPair<String>("zoom", zoom));
		}
		String reply = new NetworkHelper().httpPost(UPLOAD_URL, params, new KVPair<String>("file", path), null, null);
		HashMap<String, Object> res = new Hashon().fromJson(reply);
		if (!"200".equals(String.valueOf(res.get("status")))) {
			throw new Throwable(reply);
		}
		return res;
	}
}
