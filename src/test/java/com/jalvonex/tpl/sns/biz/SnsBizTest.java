package com.jalvonex.tpl.sns.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.mob.MobSDK;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.UMSSDKTest.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.Consumer;

import stubserver.StandInServer;

/** The like, match and pass rules of the deck. */
@RunWith(RobolectricTestRunner.class)
public class SnsBizTest {
	private StandInServer server;
	private String ann, me;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
		ann = UMSSDKTest.signInByPhone(server, "13600000001").id.get();
		// Signing in this account last makes me the current user.
		me = UMSSDKTest.signInByPhone(server, "13600000002").id.get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static int intents(String src, String desc) throws Exception {
		return new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchIntents(src, desc, this); }}.ok().size();
	}

	private static boolean matched(String other) throws Exception {
		return new Result<Boolean>() {{ SnsBiz.isMatched(other, this); }}.ok();
	}

	/** How often the call answers, once it has had time to answer again. */
	private static int answers(Consumer<Result<Void>> call) throws Exception {
		// The array lets the anonymous subclass count. Calling super.onSuccess keeps ok() able to
		// return.
		final int[] n = {0};
		Result<Void> r = new Result<Void>() {
			public void onSuccess(Void v) {
				n[0]++;
				super.onSuccess(v);
			}
		};
		call.accept(r);
		// Once ok() has returned on the first answer, half a second of real time and an idle main
		// looper let any late extra answer arrive before the count is read.
		r.ok();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		return n[0];
	}

	@Test
	public void noUserIsCachedOnceTheUserIsCleared() {
		SnsCache.clearUser();
		assertNull(SnsCache.loadUser());
	}

	@Test
	public void aLikeIsKeptUntilTheOtherLikesBackWhichMatchesBoth() throws Exception {
		assertFalse(new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		ArrayList<String> liked = new Result<ArrayList<String>>() {{ SnsBiz.likeUser(ann, this); }}.ok();
		// A like that meets no earlier like returns a single entry and no compareok.
		assertEquals(1, liked.size());
		assertFalse(liked.contains("compareok"));
		assertEquals(1, intents(me, ann));
		assertTrue("liked users leave the deck", new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		assertFalse(matched(ann));

		// This signs Ann back in so that her like answers mine.
		UMSSDKTest.signInByPhone(server, "13600000001");
		assertEquals("[compareok]", new Result<ArrayList<String>>() {{ SnsBiz.likeUser(me, this); }}.ok().toString());
		// The sleep gives the follow-up contact and intent changes time to land before they are
		// counted.
		Thread.sleep(500);
		assertEquals("one contact row", 1, new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchContacts(me, ann, this); }}.ok().size());
		assertEquals("the answered like is used up", 0, intents(me, ann));
		assertEquals(0, intents(ann, me));
		// The match is then visible from Ann's side, and after me signs back in, from mine.
		assertTrue(matched(me));
		UMSSDKTest.signInByPhone(server, "13600000002");
		assertTrue(matched(ann));
	}

	@Test
	public void aPassDropsTheLikesBothWays() throws Exception {
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(ann, me, this); }}.ok();
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(ann, me, this); }}.ok();
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(me, ann, this); }}.ok();
		assertEquals("one answer, once every like is gone", 1, answers(r -> SnsBiz.clearMatchIntents(ann, r)));
		assertEquals(0, intents(ann, me));
		assertEquals(0, intents(me, ann));
		assertTrue("passed users leave the deck", new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		assertFalse(matched(ann));

		// Dropping the table makes the next lookup fail, and await must then carry that error
		// instead of a success.
		server.db.createStatement().execute("DROP TABLE tt_match_intent");
		assertNotNull("a failed lookup is reported", new Result<Void>() {{ SnsBiz.clearMatchIntents(ann, this); }}.await().error);
	}

	@Test
	public void endingAMatchAnswersOnceWithOrWithoutContactRows() throws Exception {
		// With no contact rows deleteMatches still answers exactly once, and again with one row in
		// each direction.
		assertEquals(1, answers(r -> SnsBiz.deleteMatches(ann, r)));
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchContact(me, ann, this); }}.ok();
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchContact(ann, me, this); }}.ok();
		assertEquals(1, answers(r -> SnsBiz.deleteMatches(ann, r)));
		assertFalse(matched(ann));
	}
}
