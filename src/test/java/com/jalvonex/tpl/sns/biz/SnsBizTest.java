package com.jalvonex.tpl.sns.biz;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void aLikeIsKeptUntilTheOtherLikesBackWhichMatchesBoth() throws Exception {
		assertFalse(new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		ArrayList<String> liked = new Result<ArrayList<String>>() {{ SnsBiz.removeFromBlacklist2(ann, this); }}.ok();
		assertEquals(1, liked.size());
		assertFalse(liked.contains("compareok"));
		assertEquals(1, intents(me, ann));
		assertTrue("liked users leave the deck", new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		assertFalse(matched(ann));

		UMSSDKTest.signInByPhone(server, "13600000001");
		assertEquals("[compareok]", new Result<ArrayList<String>>() {{ SnsBiz.removeFromBlacklist2(me, this); }}.ok().toString());
		Thread.sleep(500);
		assertEquals("one contact row", 1, new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchContacts(me, ann, this); }}.ok().size());
		assertEquals("the answered like is used up", 0, intents(me, ann));
		assertEquals(0, intents(ann, me));
		assertTrue(matched(me));
		UMSSDKTest.signInByPhone(server, "13600000002");
		assertTrue(matched(ann));
	}

	@Test
	public void aPassDropsTheLikesBothWays() throws Exception {
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(ann, me, this); }}.ok();
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchIntent(me, ann, this); }}.ok();
		new Result<Void>() {{ SnsBiz.clearMatchIntents(ann, this); }}.ok();
		waitFor(() -> intents(ann, me) == 0 && intents(me, ann) == 0);
		assertTrue("passed users leave the deck", new Result<Boolean>() {{ SnsBiz.hasLocalMatch(ann, this); }}.ok());
		assertFalse(matched(ann));
	}
}
