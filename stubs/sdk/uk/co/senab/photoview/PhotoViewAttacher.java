/* Stand-in for the third-party PhotoView 1.x listener types (uk.co.senab.photoview.PhotoViewAttacher). */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
