/* Stand-in for MobTools' com.mob.tools.gui.AsyncImageView: an ImageView (the app loads its images itself). */
package com.mob.tools.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
