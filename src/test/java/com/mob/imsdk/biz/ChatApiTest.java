/*
 * Exercises ChatApi's group, conversation, blacklist and user calls against a StandInServer
 * started per test, with Ann signed in and Bea and Cid as other accounts. Each asynchronous call
 * goes through call, which turns the ResultCallback into a blocking wait and yields either the
 * reply or the failure status, so replies and error codes are asserted the same way.
 */
package com.mob.imsdk.biz;

import static com.mob.demo.mobim.IMTesting.account;
import static com.mob.demo.mobim.IMTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mob.demo.mobim.IMTesting;
import com.mob.demo.mobim.MainApplication;
import com.mob.imsdk.model.IMConversation;
import com.mob.imsdk.model.IMGroup;
import com.mob.imsdk.model.IMUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatApiTest {
	private String ann, bea, cid;

	@Before
	public void signInAnn() throws Exception {
		IMTesting.server = StandInServer.start();
		ann = account("Ann");
		bea = account("Bea");
		cid = account("Cid");
		signIn(ann);
	}

	@After
	public void stopServer() throws Exception {
		IMTesting.server.stop();
	}

	/** Runs a ChatApi call; its answer, or the status it failed with. */
	private static Object call(Consumer<ResultCallback> request) throws Exception {
		// A queue lets the callback run on any thread; a success puts the reply at index 0, a
		// failure puts the int status at index 0 and the Throwable at 1.
		final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
		request.accept(new ResultCallback() {
			public void onSuccess(Object res) {
				answers.add(new Object[] {res});
			}

			public void onFailure(int status, Throwable t) {
				answers.add(new Object[] {status, t});
			}
		});
		// poll gives null after 10 seconds, so a call with no answer ends in a
		// NullPointerException here instead of hanging.
		return answers.poll(10, TimeUnit.SECONDS)[0];
	}

	/**
	 * Replies hold the group under a "group" key; this reads one field of it, such as "id" after
	 * createGroup.
	 */
	private static Object group(Object reply, String field) {
		return ((HashMap<?, ?>) ((HashMap<?, ?>) reply).get("group")).get(field);
	}

	@Test
	public void groupsAndTheirMembers() throws Exception {
		String id = (String) group(call(cb -> ChatApi.createGroup("Hikers", "walks", null, new String[] {bea}, cb)), "id");
		assertEquals("long walks", group(call(cb -> ChatApi.updateGroup(id, "Hikers", "long walks", "boots", cb)), "desc"));
		ChatApi.getConversations();
		assertEquals("Walkers", group(call(cb -> ChatApi.updateGroup(id, "Walkers", null, null, cb)), "name"));
		assertEquals("renamed back", "Hikers", group(call(cb -> ChatApi.updateGroup(id, "Hikers", null, null, cb)), "name"));
		// The test expects three members after adding Cid, counting creator Ann and Bea; removing
		// Cid leaves two.
		assertEquals(3, ((List<?>) group(call(cb -> ChatApi.addMembers(id, new String[] {cid}, cb)), "members")).size());
		call(cb -> ChatApi.updateMemberNickname(id, cid, "Cee", cb));
		assertEquals(2, ((List<?>) group(call(cb -> ChatApi.removeMembers(id, new String[] {cid}, cb)), "members")).size());
		assertEquals(bea, group(call(cb -> ChatApi.transferGroup(id, bea, cb)), "owner"));
		// Once ownership passes to Bea, Ann renaming a member fails with status 403.
		assertEquals(403, call(cb -> ChatApi.updateMemberNickname(id, bea, "B", cb)));
		call(cb -> ChatApi.leaveGroup(id, cb));
		// After Ann leaves, her group list is empty yet findGroup still finds the group by id, and
		// joinGroup brings the count back to two.
		assertEquals(0, ((List<?>) ((HashMap<?, ?>) call(ChatApi::getUserGroups)).get("list")).size());
		assertEquals("Hikers", ((HashMap<?, ?>) ((List<?>) ((HashMap<?, ?>) call(cb -> ChatApi.findGroup(id, cb))).get("list")).get(0)).get("name"));
		call(cb -> ChatApi.joinGroup(id, cb));
		assertEquals(2, ((List<?>) group(call(cb -> ChatApi.getGroup(id, 1, cb)), "members")).size());
		assertEquals("boots", ((IMGroup) call(cb -> ChatApi.getGroupById(id, cb))).getNotice());
		// An unknown group id arrives through onFailure as status 404.
		assertEquals(404, call(cb -> ChatApi.getGroup("g0", 0, cb)));
	}

	@Test
	public void conversationsBlacklistAndUsers() throws Exception {
		call(cb -> ChatApi.createGroup("Trio", null, null, new String[] {bea, cid}, cb));
		// getConversations gives null until the list is ready, so the test polls it before reading
		// the first entry.
		IMTesting.waitFor(() -> ChatApi.getConversations() != null);
		List<IMConversation> conversations = ChatApi.getConversations();
		assertEquals("Trio", conversations.get(0).getGroupInfo().getName());

		call(cb -> ChatApi.addBlacklist(bea, cb));
		assertEquals(bea, ((HashMap<?, ?>) ((List<?>) ((HashMap<?, ?>) call(ChatApi::getBlacklist)).get("list")).get(0)).get("id"));
		call(cb -> ChatApi.removeBlacklist(bea, cb));
		assertEquals(0, ((List<?>) ((HashMap<?, ?>) call(ChatApi::getBlacklist)).get("list")).size());

		assertEquals("Bea", ((IMUser) call(cb -> ChatApi.findUser(bea, cb))).getNickname());
		// An unknown user comes back as a null success: a failure would put an Integer status at
		// index 0, not null.
		assertNull(call(cb -> ChatApi.findUser("nobody", cb)));
		assertEquals(cid, ((IMUser) call(cb -> ChatApi.getUser(cid, cb))).getId());
		assertEquals("Cid", ((HashMap<?, ?>) call(cb -> ChatApi.getUserInfo(cid, cb))).get("nickname"));
		assertEquals(bea, ((List<IMUser>) call(cb -> ChatApi.queryByKey("nickname", "Bea", cb))).get(0).getId());
	}
}
