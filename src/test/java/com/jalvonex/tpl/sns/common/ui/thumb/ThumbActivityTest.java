/*
 * Opens the photo viewer the way a caller would, through its static starters and the intent they
 * hand to the wall activity, then drives it with Robolectric. For three URLs started at index 1,
 * the pager and the page indicator are checked. A centred tap on the current page's image must
 * finish the viewer with the fade-out exit animation. A single-URL start must show a one-page
 * count.
 */
package com.jalvonex.tpl.sns.common.ui.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.tpl.sns.common.R;
import com.jalvonex.tpl.sns.common.ui.thumb.act.ThumbActivity;
import com.jalvonex.tpl.sns.common.ui.thumb.detail.ThumbDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The photo viewer as the wall and the avatar open it: the indicator follows the pages, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ThumbActivityTest {

	@Test
	public void pagesShowTheirIndexAndATapCloses() throws Exception {
		Activity wall = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png", "http://127.0.0.1:1/c.png"));
		ThumbActivity.startWithUrls(wall, urls, 1);
		ThumbActivity viewer = Robolectric.buildActivity(ThumbActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		ViewPager pager = viewer.findViewById(R.id.pager);
		TextView indicator = viewer.findViewById(R.id.tvIndicator);
		// Index 1 of three gives "2/3": the indicator shows the index plus one over the URL count.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", indicator.getText().toString());
		// Changing page updates the indicator at once, without idling the looper.
		pager.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());

		// Idling the main looper lets the pager attach the fragment for the new page before its
		// view is searched for. Each page carries its URL in the "url" argument, which is how the
		// third page is found.
		shadowOf(Looper.getMainLooper()).idle();
		View photo = null;
		for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
			if (page instanceof ThumbDetailFragment && urls.get(2).equals(page.getArguments().getString("url"))) {
				photo = page.getView().findViewById(R.id.image);
			}
		}
		assertFalse(viewer.isFinishing());
		// A DOWN then an UP at the image centre, each with matching event times, make a plain tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			photo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		}
		assertTrue(viewer.isFinishing());
		assertEquals(R.anim.comm_fade_out, shadowOf(viewer).getPendingTransitionExitAnimationResourceId());

		ThumbActivity.startWithUrl(wall, urls.get(0), 0);
		viewer = Robolectric.buildActivity(ThumbActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tvIndicator)).getText().toString());
	}
}
