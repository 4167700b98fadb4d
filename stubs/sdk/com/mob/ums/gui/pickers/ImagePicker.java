/* Stand-in for UMSSDK GUI's com.mob.ums.gui.pickers.ImagePicker: here only its listener, told of the image got and of its upload. */
package com.mob.ums.gui.pickers;

import android.graphics.Bitmap;

public class ImagePicker {

	public interface OnImageGotListener {
		void onOmageGot(Bitmap bitmap);

		/** The upload's id, and the URLs of its scaled copies, largest first. */
		void onImageUploadSuccess(String id, String[] urls);
	}
}
