/*
 * Stand-in for the third-party PhotoView 1.x (uk.co.senab.photoview.PhotoView), which no registry
 * here serves: an ImageView that reports taps on the photo as shown (the point relative to it) and on the
 * view around it. It does not zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private PhotoViewAttacher.OnViewTapListener viewTapListener;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float x = event.getX(), y = event.getY();
		Drawable d = getDrawable();
		RectF photo = new RectF(d == null ? new Rect() : d.getBounds());
		getImageMatrix().mapRect(photo);
		photo.offset(getPaddingLeft(), getPaddingTop());
		if (photoTapListener != null && photo.contains(x, y)) {
			photoTapListener.onPhotoTap(this, (x - photo.left) / photo.width(), (y - photo.top) / photo.height());
		} else if (viewTapListener != null) {
			viewTapListener.onViewTap(this, x, y);
		}
		return true;
	}
}
