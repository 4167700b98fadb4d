package com.jalvonex.tpl.sns.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvonex.tpl.sns.common.bean.Label;
import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.mob.MobSDK;
import com.mob.storage.MSCQL;
import com.mob.storage.actions.Expression;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.UMSSDKTest.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.StandInServer;

/** The app's data that belongs to the signed-in user, through SnsDataApi. */
@RunWith(RobolectricTestRunner.class)
public class SnsDataApiTest {
	private StandInServer server;
	private String me;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
		me = UMSSDKTest.signInByPhone(server, "13700000001").id.get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void userPhotosAreAddedReadAndDeleted() throws Exception {
		// One id comes back per url; deleting the first id must leave exactly the photo whose id
		// is the second.
		ArrayList<String> ids = new Result<ArrayList<String>>() {{ SnsDataApi.addUserPhotos(new String[] {"http://p/1.png", "http://p/2.png"}, this); }}.ok();
		ArrayList<UserPhoto> photos = new Result<ArrayList<UserPhoto>>() {{ SnsDataApi.getUserPhotos(me, this); }}.ok();
		assertEquals(2, photos.size());
		// Only urls were passed, yet the photos must be stored under the signed-in user.
		assertEquals(me, photos.get(0).user_id.get());
		assertEquals(1, (int) new Result<Integer>() {{ SnsDataApi.deleteUserPhotos(new String[] {ids.get(0)}, this); }}.ok());
		photos = new Result<ArrayList<UserPhoto>>() {{ SnsDataApi.getUserPhotos(me, this); }}.ok();
		assertEquals(1, photos.size());
		assertEquals(ids.get(1), photos.get(0).object_id.get());
	}

	@Test
	public void labelsKeepTheDatesTheStoreGives() throws Exception {
		Label label = new Result<ArrayList<Label>>() {{ SnsDataApi.getLabels(this); }}.ok().get(0);
		// The date must lie within a minute of now; the assertion message prints the value if it
		// does not.
		assertTrue(String.valueOf(label.create_at.get()), System.currentTimeMillis() - label.create_at.get().getTime() < 60000);
	}

	@Test
	public void matchIntentsAndContacts() throws Exception {
		String other = "u-other";
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(me, other, this); }}.ok();
		ArrayList<MatchIntent> intents = new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchIntents(me, other, this); }}.ok();
		assertEquals(1, intents.size());
		// Intents are directional: the lookup with the users swapped finds nothing.
		assertEquals(0, new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchIntents(other, me, this); }}.ok().size());

		// The contact is added from other to me, yet the lookup from me to other finds it.
		String contact = new Result<ArrayList<String>>() {{ SnsDataApi.addMatchContact(other, me, this); }}.ok().get(0);
		assertEquals("either side sees the contact", 1,
				new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchContacts(me, other, this); }}.ok().size());
		assertEquals(1, (int) new Result<Integer>() {{ SnsDataApi.deleteMatchContact(contact, this); }}.ok());
		String intent = intents.get(0).object_id.get();
		// Each delete reports one row removed, and no contact remains afterwards.
		assertEquals(1, (int) new Result<Integer>() {{ SnsDataApi.deleteMatchIntent(intent, this); }}.ok());
		assertEquals(0, new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchContacts(me, other, this); }}.ok().size());
	}

	@Test
	public void aReportNamesTheSignedInUser() throws Exception {
		new Result<ArrayList<String>>() {{ SnsDataApi.reportUser("u-bad", "Bad", "spam", "http://p/x.png", "ads", this); }}.ok();
		// reportUser was given no source user, so src_user_id must come from the signed-in
		// account; the row is found by its target.
		ArrayList<HashMap<String, Object>> rows = MSCQL.select().from(TableName.USER_REPORT.tableName)
				.where(Expression.field("target_user_id").eq.value("u-bad")).execute();
		assertEquals(me, rows.get(0).get("src_user_id"));
		assertEquals("spam", rows.get(0).get("report_reason"));
	}
}
