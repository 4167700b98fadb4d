/*
 * Checks under Robolectric that an OKDialog built with DefaultTheme shows its title, message and a
 * button that closes it.
 */
package com.mob.ums.gui.themes.defaultt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob.ums.gui.pages.dialog.OKDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKDialogAdapterTest {

	@Test
	public void theOkDialogShowsTitleMessageAndAButtonThatDismissesIt() {
		// setup() takes the activity through its start-up calls, so a dialog can be shown on it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OKDialog dialog = new OKDialog.Builder(activity, new DefaultTheme()).setTitle("Saved").setMessage("Your profile is saved").show();
		// Children are read by position inside the content frame's first view, so reordering the
		// theme's layout breaks these casts and indexes.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Saved", ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals("Your profile is saved", ((TextView) root.getChildAt(1)).getText().toString());
		TextView ok = (TextView) root.getChildAt(3);
		assertEquals("确定", ok.getText().toString());
		assertTrue(dialog.isShowing());
		// The next assertion relies on the click dismissing the dialog before performClick
		// returns.
		ok.performClick();
		assertFalse(dialog.isShowing());
	}
}
