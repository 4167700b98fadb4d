/*
 * Drives UserApiClient directly, after loadConfig, against a StandInServer started per test,
 * covering registration, sign-in and passwords, phone and social bindings, paged user queries,
 * avatar upload, friend, follow and block relations, and usage logs. Call turns an ApiCallback
 * into a blocking wait by idling the main looper until a result arrives, and the helpers code,
 * register and login build every account the tests use. SessionStore holds the signed-in session,
 * so each register or login switches which account later calls act for. Server-side effects are
 * read from server.db through AccountService or SQL.
 */
package com.mob.ums.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.MobSDK;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.Sort;
import com.mob.jimu.query.data.Text;
import com.mob.tools.utils.Hashon;
import com.mob.ums.QueryView;
import com.mob.ums.SocialNetwork;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.User;
import com.mob.ums.datatype.Gender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.AccountService;
import stubserver.StandInServer;

/** The first commit's account client, as the facade runs it, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class UserApiClientTest {
	private StandInServer server;
	private UserApiClient api;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
		// The client is built with the name "UMSSDK" and configured by loadConfig before any test
		// request.
		api = new UserApiClient("UMSSDK");
		api.loadConfig();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** An ApiCallback that the test waits on, idling the main looper where some results arrive. */
	static class Call extends ApiCallback {
		/**
		 * volatile, so a callback run on another thread is seen by the waiting loop.
		 */
		volatile Object res;
		volatile Throwable error;
		volatile boolean done;

		public void onResultOk(Object res) {
			this.res = res;
			done = true;
		}

		public void onResultError(Throwable t) {
			error = t;
			done = true;
		}

		Call await() throws InterruptedException {
			// Same wait as UMSSDKTest.Result: idle the main looper, sleep 10 ms, give up after 10
			// s.
			for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", done);
			return this;
		}

		Object ok() throws InterruptedException {
			await();
			assertNull(String.valueOf(error), error);
			return res;
		}

		String failure() throws InterruptedException {
			// Only for calls expected to fail: on success error stays null and getMessage throws a
			// NullPointerException.
			return String.valueOf(await().error.getMessage());
		}
	}

	/**
	 * Asks the server for a code through the client's synchronous request to the SMS send URL,
	 * then reads the code back from the server database.
	 */
	private String code(String phone) throws Throwable {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("zone", "86");
		req.put("phone", phone);
		api.executeSynchronized("http://api.sms.mob.com/sms/send", req);
		return AccountService.smsCode(server.db, "86", phone);
	}

	/**
	 * Registers with password "pw", which later login calls rely on, passing the nickname through
	 * a User profile.
	 */
	private User register(String phone, String nickname) throws Throwable {
		User profile = new User();
		profile.nickname.set(nickname);
		Call c = new Call();
		api.registerUser("86", phone, code(phone), "pw", profile, c);
		return (User) c.ok();
	}

	private User login(String phone, String password) throws Throwable {
		Call c = new Call();
		api.loginByPhone("86", phone, password, null, null, c);
		return (User) c.ok();
	}

	/**
	 * Runs the query synchronously and parses its JSON answer, returning the rows under "list".
	 */
	private ArrayList<HashMap<String, Object>> list(Query q) throws Throwable {
		return (ArrayList<HashMap<String, Object>>) new Hashon().fromJson(q.query()).get("list");
	}

	@Test
	public void registerSignInLogoutAndPasswords() throws Throwable {
		User user = register("13900000001", "Ann");
		assertEquals("Ann", user.nickname.get());
		assertEquals(user.id.get(), SessionStore.getUserId());
		Call exists = new Call();
		api.checkRegister("86", "13900000001", exists);
		assertEquals(true, exists.ok());

		String token = SessionStore.getToken();
		api.logout(new Call());
		assertNull(SessionStore.getToken());
		// logout clears the local token at once, but the server session is checked by polling the
		// database for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; AccountService.userIdOf(server.db, token) != null && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		assertNull("the session is closed", AccountService.userIdOf(server.db, token));

		assertEquals(user.id.get(), login("13900000001", "pw").id.get());
		Call wrong = new Call();
		api.loginByPhone("86", "13900000001", "nope", null, null, wrong);
		// A wrong password fails with the server's message and status 400 joined into one text.
		assertEquals("wrong account or password (error: 400)", wrong.failure());

		// changePassword takes the new password first and the old one second; the next try gives a
		// wrong old password.
		api.changePassword("pw2", "pw", new Call());
		Call badOld = new Call();
		api.changePassword("pw3", "nope", badOld);
		assertEquals("wrong password (error: 400)", badOld.failure());
		assertEquals(user.id.get(), login("13900000001", "pw2").id.get());

		Call reset = new Call();
		// Reset needs a fresh code, since the registration code is used up.
		api.resetPassword("86", "13900000001", code("13900000001"), "pw4", reset);
		reset.ok();
		assertEquals(user.id.get(), login("13900000001", "pw4").id.get());
	}

	@Test
	public void bindPhoneAndSocialAccountsAndSignInWithThem() throws Throwable {
		User user = register("13900000002", "Bo");
		Call social = new Call();
		api.bindSocial(SocialNetwork.QQ, "qq-7", social);
		social.ok();
		Call phone = new Call();
		api.bindPhone("86", "13900000003", code("13900000003"), "pw5", phone);
		phone.ok();
		// The test expects three bindings: the registration phone, the QQ account and the second
		// phone.
		assertEquals(3, list(api.getQuery(QueryView.USER_BIND)).size());

		Call bySocial = new Call();
		// Name, avatar and gender are null for an already bound account, and the sign-in lands on
		// the existing user.
		api.loginBySocial(SocialNetwork.QQ, "qq-7", null, null, null, new HashMap<String, Object>(), bySocial);
		assertEquals(user.id.get(), ((User) bySocial.ok()).id.get());
		assertEquals(user.id.get(), login("13900000003", "pw5").id.get());

		Call newcomer = new Call();
		// An unbound WECHAT id creates a new user taking the given nickname, avatar URL and
		// gender.
		api.loginBySocial(SocialNetwork.WECHAT, "wx-1", "Cy", "http://wx/cy.png", Gender.Male.INSTANCE, new HashMap<String, Object>(), newcomer);
		User cy = (User) newcomer.ok();
		assertTrue(!user.id.get().equals(cy.id.get()));
		assertSame(Gender.Male.INSTANCE, cy.gender.get());
		assertEquals("http://wx/cy.png", cy.avatar.get()[0]);
	}

	@Test
	public void queryUsersByIdAndInSortedPages() throws Throwable {
		User a = register("13900000004", "A");
		register("13900000005", "B");
		register("13900000006", "C");
		// Registering signs in A, B, C in turn; logging in as A again makes the lastLogin order A,
		// C, B.
		login("13900000004", "pw");

		Query byId = api.getQuery(QueryView.USERS);
		byId.condition(Condition.eq(new User().id.getName(), Text.valueOf(a.id.get())));
		assertEquals("A", list(byId).get(0).get("nickname"));

		// Pages of two by lastLogin descending: offset 0 gives A and C, offset 2 only B.
		Query first = api.getQuery(QueryView.USERS).sort(Sort.desc(new User().lastLogin.getName())).offset(0).size(2);
		ArrayList<HashMap<String, Object>> page = list(first);
		assertEquals("A", page.get(0).get("nickname"));
		assertEquals("C", page.get(1).get("nickname"));
		Query second = api.getQuery(QueryView.USERS).sort(Sort.desc(new User().lastLogin.getName())).offset(2).size(2);
		assertEquals("B", list(second).get(0).get("nickname"));
		assertEquals(1, list(second).size());
	}

	@Test
	public void uploadAnAvatarAndUpdateTheProfile() throws Throwable {
		register("13900000007", "D");
		String path = UMSSDKTest.image();
		Call upload = new Call();
		api.uploadAvatar(path, upload);
		HashMap<String, Object> avatar = (HashMap<String, Object>) upload.ok();
		// The avatar URL must serve back exactly the uploaded bytes.
		assertArrayEquals(Files.readAllBytes(Paths.get(path)), readAll(new URL((String) avatar.get("avatar")).openStream()));

		// The change sets only avatarId, gender and zipCode; the test expects the untouched
		// nickname to stay D.
		User changes = new User();
		changes.avatarId.set((String) avatar.get("id"));
		changes.gender.set(Gender.Female.INSTANCE);
		changes.zipCode.set(518000);
		Call update = new Call();
		api.updateUser(changes, update);
		update.ok();
		User user = login("13900000007", "pw");
		// The avatar id is expected to come back as the uploaded URL in the first avatar entry.
		assertEquals(avatar.get("avatar"), user.avatar.get()[0]);
		assertSame(Gender.Female.INSTANCE, user.gender.get());
		assertEquals(518000, (int) user.zipCode.get());
		assertEquals("D", user.nickname.get());
	}

	@Test
	public void friendsFollowsAndBlocks() throws Throwable {
		String a = register("13900000008", "A").id.get();
		String b = register("13900000009", "B").id.get();
		Call apply = new Call();
		// B registered last and is signed in, so this is B asking A; the reply is the request id
		// that A answers below.
		api.addFriend(a, "hi", apply);
		String applyId = (String) apply.ok();

		// Switching to A to see and accept B's request.
		login("13900000008", "pw");
		assertEquals("hi", list(api.getQuery(QueryView.FRIEND_APPLY)).get(0).get("message"));
		Call reply = new Call();
		api.replyFriendRequest(applyId, true, reply);
		reply.ok();
		assertEquals(b, list(api.getQuery(QueryView.FRIENDS)).get(0).get("friendId"));
		Call delete = new Call();
		api.deleteFriend(b, delete);
		delete.ok();
		assertEquals(0, list(api.getQuery(QueryView.FRIENDS)).size());

		Call follow = new Call();
		api.follow(b, follow);
		follow.ok();
		// After A follows B, A's FOLLOWER query lists B under userId.
		assertEquals(b, list(api.getQuery(QueryView.FOLLOWER)).get(0).get("userId"));
		Call unFollow = new Call();
		api.unFollow(b, unFollow);
		unFollow.ok();
		assertEquals(0, list(api.getQuery(QueryView.FOLLOWER)).size());

		// B follows A back so that A can then drop B with deleteFollower.
		login("13900000009", "pw");
		Call followBack = new Call();
		api.follow(a, followBack);
		followBack.ok();
		login("13900000008", "pw");
		Call remove = new Call();
		api.deleteFollower(b, remove);
		remove.ok();
		assertEquals(0, list(api.getQuery(QueryView.FOLLOWER)).size());

		Call block = new Call();
		api.block(b, block);
		block.ok();
		assertEquals(b, list(api.getQuery(QueryView.USER_BLOCKED)).get(0).get("blockedId"));
		Call release = new Call();
		api.releaseBlocked(b, release);
		release.ok();
		assertEquals(0, list(api.getQuery(QueryView.USER_BLOCKED)).size());
	}

	@Test
	public void usageLogsAreAccepted() throws Throwable {
		String me = register("13900000010", "E").id.get();
		// The three logs take no callbacks, so the test polls ums_log for up to 5 s until the RUN,
		// USE_TIME and this user's LOGIN entries reach three.
		api.logActive();
		api.logRunTime(System.currentTimeMillis(), 5000);
		api.logLogin();
		String sql = "SELECT COUNT(*) FROM ums_log WHERE type IN ('RUN', 'USE_TIME') OR (type = 'LOGIN' AND user_id = '" + me + "')";
		long count = 0;
		for (long end = System.currentTimeMillis() + 5000; count < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Synchronises on server.db so this query does not overlap other code locking the same
			// object.
			synchronized (server.db) {
				java.sql.ResultSet rs = server.db.createStatement().executeQuery(sql);
				rs.next();
				count = rs.getLong(1);
			}
		}
		assertEquals(3, count);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// read gives -1 at end of stream; the loop stops on any count not above zero.
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
