/*
 * Stand-in for UMSSDK GUI's com.mob.ums.gui.pages.PhotoCropPage: takes a photo with the camera app,
 * crops it to its centre square, writes it to getOutput() and hands it to the listener, then uploads
 * it (with its zoom list) and tells the listener the upload's id and URLs, largest first.
 */
package com.mob.ums.gui.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mob.MobSDK;
import com.mob.commons.UMSSDK;
import com.mob.commons.filesys.FileUploader;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.UIHandler;
import com.mob.ums.gui.pickers.ImagePicker;
import com.mob.ums.gui.themes.defaultt.DefaultTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoCropPage extends FakeActivity {
	private static final int[] ZOOMS = {200, 100, 50};
	private final DefaultTheme theme;
	private ImagePicker.OnImageGotListener listener;
	private String output;

	public PhotoCropPage(DefaultTheme theme) {
		this.theme = theme;
	}

	public void showForCamera(ImagePicker.OnImageGotListener listener) {
		this.listener = listener;
		output = new File(MobSDK.getContext().getCacheDir(), "ums_photo_" + System.currentTimeMillis() + ".png").getPath();
		show(MobSDK.getContext(), null);
	}

	public String getOutput() {
		return output;
	}

	public void onCreate() {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		if (photo == null) {
			finish();
			return;
		}
		int side = Math.min(photo.getWidth(), photo.getHeight());
		final Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
		try {
			FileOutputStream out = new FileOutputStream(output);
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Throwable t) {
			failed(t);
			return;
		}
		listener.onOmageGot(cropped);
		new Thread() {
			public void run() {
				try {
					final FileUploader.UploadedImage image = FileUploader.uploadImage(new UMSSDK(), output, true, ZOOMS);
					final ArrayList<String> urls = new ArrayList<String>();
					for (int zoom : ZOOMS) {
						urls.add((String) image.zoomList.get(String.valueOf(zoom)));
					}
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							listener.onImageUploadSuccess(image.id, urls.toArray(new String[urls.size()]));
							finish();
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							failed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}

	private void failed(Throwable t) {
		Toast.makeText(activity, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
		finish();
	}
}
