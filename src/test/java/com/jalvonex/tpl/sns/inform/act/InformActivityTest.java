package com.jalvonex.tpl.sns.inform.act;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.user.act.UserInfoActivityTest;
import com.mob.MobSDK;
import com.mob.ums.UMSSDKTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

import stubserver.StandInServer;

/** The report screen as a profile opens it: reason, comment and a photo make a tt_user_report row. */
@RunWith(RobolectricTestRunner.class)
public class InformActivityTest {
	private StandInServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void aReportWithReasonCommentAndPhotoIsStored() throws Exception {
		String me = UMSSDKTest.signInByPhone(server, "13900000021").id.get();
		// The album picker opened from the photo slot needs an image in the media store.
		UserInfoActivityTest.addImage();
		Activity inform = open("u-bad", "Bad");
		// The first reason is preselected, and choosing the third clears it, so only one reason is
		// kept.
		assertTrue(((RadioButton) inform.findViewById(R.id.rbOne)).isChecked());
		inform.findViewById(R.id.tvThree).performClick();
		assertFalse(((RadioButton) inform.findViewById(R.id.rbOne)).isChecked());
		((EditText) inform.findViewById(R.id.etContent)).setText("asks for money");
		ImageView photo = inform.findViewById(R.id.iv);
		// The placeholder drawable is kept, so the wait below ends once the picked photo replaces
		// it.
		Drawable none = photo.getDrawable();
		photo.performClick();
		UserInfoActivityTest.pickFirstPhoto();
		waitFor(() -> photo.getDrawable() != none);

		inform.findViewById(R.id.tvSubmit).performClick();
		waitFor(inform::isFinishing);
		// A successful submit finishes the screen with RESULT_OK, which the profile screen answers
		// with its report-success tip.
		assertEquals(Activity.RESULT_OK, shadowOf(inform).getResultCode());
		ResultSet row = server.db.createStatement().executeQuery("SELECT * FROM tt_user_report");
		assertTrue(row.next());
		assertEquals(me, row.getString("src_user_id"));
		assertEquals("u-bad", row.getString("target_user_id"));
		assertEquals("Bad", row.getString("target_user_nick"));
		assertEquals(app.getString(R.string.report_type_three), row.getString("report_reason"));
		assertEquals("asks for money", row.getString("comment"));
		// The photo is uploaded before the report is stored, so the row holds a link under the
		// server's /files/ path.
		assertTrue(row.getString("related_img"), row.getString("related_img").startsWith(server.url() + "/files/"));
	}

	@Test
	public void aFailedReportStaysWithTheError() throws Exception {
		UMSSDKTest.signInByPhone(server, "13900000022");
		// Without the table the server cannot store the report, so the submit comes back as a
		// failure.
		server.db.createStatement().execute("DROP TABLE tt_user_report");
		Activity inform = open("u-bad", "Bad");
		inform.findViewById(R.id.tvSubmit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertFalse(inform.isFinishing());
	}

	private Activity open(String id, String nick) {
		// These two extras are the ones the profile screen passes when it opens a report for a
		// user.
		Intent intent = new Intent(app, InformActivity.class).putExtra("target_user_id", id).putExtra("target_user_nick", nick);
		return Robolectric.buildActivity(InformActivity.class, intent).setup().get();
	}
}
