/*
 * Tests the UMSSDK facade's phone, social and profile calls, with a StandInServer started and
 * MobSDK initialised before each test. Result turns an OperationCallback into a blocking wait by
 * idling the main looper until onSuccess or onFailed runs. signInByPhone chains sending a code,
 * reading it from the server database through AccountService, and logging in with it. Result,
 * signInByPhone and image are public, so other test classes such as IMTesting reuse them to sign
 * in accounts and make upload files.
 */
package com.mob.ums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.MobSDK;
import com.mob.commons.filesys.FileUploader;
import com.mob.ums.biz.SessionStore;
import com.mob.ums.datatype.Area;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Gender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;

import stubserver.AccountService;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UMSSDKTest {
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** An OperationCallback that the test waits on, idling the main looper where results arrive. */
	public static class Result<T> extends OperationCallback<T> {
		/**
		 * Set by onSuccess; stays null when the call fails.
		 */
		public T data;
		public Throwable error;
		/**
		 * A plain flag, unlike the volatile fields in UserApiClientTest's Call, suited to
		 * callbacks delivered while await idles the main looper on the test thread.
		 */
		boolean done;

		public void onSuccess(T data) {
			this.data = data;
			done = true;
		}

		public void onFailed(Throwable t) {
			error = t;
			done = true;
		}

		public Result<T> await() throws InterruptedException {
			// Each pass idles queued main-looper work, then sleeps 10 ms; the loop ends when a
			// callback sets done or after 10 s, and the assert below fails if neither callback
			// ran.
			for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", done);
			return this;
		}

		public T ok() throws InterruptedException {
			await();
			// The error's text doubles as the assertion message, so a failed call shows why.
			assertNull(String.valueOf(error), error);
			return data;
		}
	}

	/** Signs in as LoginActivity does: the code is sent, read from the gateway's log, and typed in. */
	public static User signInByPhone(StandInServer server, String phone) throws Exception {
		// The anonymous subclasses pass themselves as the callback from their initialiser block,
		// so the request starts as the object is built and ok then waits for it.
		assertTrue(new Result<Boolean>() {{ UMSSDK.sendVerifyCode("86", phone, this); }}.ok());
		// The code is read straight from the server database instead of a text message.
		String code = AccountService.smsCode(server.db, "86", phone);
		return new Result<User>() {{ UMSSDK.loginWithPhoneVCode("86", phone, code, null, this); }}.ok();
	}

	/** A small PNG file. */
	public static String image() throws Exception {
		File f = File.createTempFile("photo", ".png");
		// A blank 400x300 RGB image written as PNG gives uploaders a real image file; deleteOnExit
		// removes it when the JVM ends.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
		f.deleteOnExit();
		return f.getPath();
	}

	@Test
	public void signInByPhoneWithTheSmsCode() throws Exception {
		assertFalse(UMSSDK.amILogin());
		assertNull(UMSSDK.getLoginUserId());
		User user = signInByPhone(server, "13800000001");
		assertTrue(UMSSDK.amILogin());
		assertNotNull(user.id.get());
		assertEquals(user.id.get(), UMSSDK.getLoginUserId());
		// The locally stored token must map to the same user in the server's session records.
		assertEquals(user.id.get(), AccountService.userIdOf(server.db, SessionStore.getToken()));
		// A code works once, so signing in again sends a new one and must land on the same user
		// id.
		assertNull("the code is used up", AccountService.smsCode(server.db, "86", "13800000001"));
		assertEquals(user.id.get(), signInByPhone(server, "13800000001").id.get());
	}

	@Test
	public void aWrongSmsCodeReachesOnFailedWithTheAppsMessageForItsStatus() throws Exception {
		new Result<Boolean>() {{ UMSSDK.sendVerifyCode("86", "13800000002", this); }}.ok();
		// await rather than ok, since a failure is expected; the message is the app's string for
		// status 440 with the status appended.
		Result<User> login = new Result<User>() {{ UMSSDK.loginWithPhoneVCode("86", "13800000002", "0000", null, this); }}.await();
		assertEquals(RuntimeEnvironment.getApplication().getString(com.jalvonex.tpl.sns.R.string.umssdk_error_440) + " (error: 440)",
				login.error.getMessage());
		assertFalse(UMSSDK.amILogin());
	}

	@Test
	public void socialSignInIsThePlatformAccountOfTheDevice() throws Exception {
		// No account id is passed, so the account comes from the device's platform account;
		// repeating the login gives the same user and WECHAT a different one.
		User first = new Result<User>() {{ UMSSDK.loginWithSocialAccount(SocialNetwork.QQ, this); }}.ok();
		assertTrue(first.nickname.get().startsWith("QQ "));
		assertEquals(first.id.get(), UMSSDK.getLoginUserId());
		User again = new Result<User>() {{ UMSSDK.loginWithSocialAccount(SocialNetwork.QQ, this); }}.ok();
		assertEquals(first.id.get(), again.id.get());
		User wechat = new Result<User>() {{ UMSSDK.loginWithSocialAccount(SocialNetwork.WECHAT, this); }}.ok();
		assertFalse(first.id.get().equals(wechat.id.get()));
	}

	@Test
	public void theProfileAsUserInfoActivityPutsItIsSavedAndReadBack() throws Throwable {
		String other = signInByPhone(server, "13800000003").id.get();
		String me = signInByPhone(server, "13800000004").id.get();
		// Uploads with widths 800 and 100; zoomList maps each width, as a string key, to its URL,
		// and both become the avatar array.
		FileUploader.UploadedImage image = FileUploader.uploadImage(new com.mob.commons.UMSSDK(), image(), true, 800, 100);
		String[] urls = {(String) image.zoomList.get("800"), (String) image.zoomList.get("100")};
		// Milliseconds since the epoch; only the round trip of the value is checked.
		Date birthday = new Date(500000000000L);
		// An empty User serves only for its field names, so the change map uses the keys User
		// reads back.
		User keys = new User();
		HashMap<String, Object> changes = new HashMap<String, Object>();
		changes.put(keys.nickname.getName(), "Ann");
		changes.put(keys.gender.getName(), Gender.Female.INSTANCE);
		changes.put(keys.birthday.getName(), birthday);
		changes.put(keys.age.getName(), 30);
		changes.put(keys.country.getName(), Area.China.INSTANCE);
		changes.put(keys.province.getName(), Area.China.Guangdong.INSTANCE);
		changes.put(keys.city.getName(), City.valueOf(4403));
		changes.put(keys.signature.getName(), "music,travel");
		changes.put(keys.avatar.getName(), urls);
		changes.put(keys.avatarId.getName(), image.id);
		// updateUserInfo delivers null on success, so a null from ok is the expected result.
		assertNull(new Result<Void>() {{ UMSSDK.updateUserInfo(changes, this); }}.ok());

		User user = new Result<User>() {{ UMSSDK.getLoginUser(this); }}.ok();
		assertEquals(me, user.id.get());
		assertEquals("Ann", user.nickname.get());
		assertSame(Gender.Female.INSTANCE, user.gender.get());
		assertEquals(birthday, user.birthday.get());
		assertEquals(30, (int) user.age.get());
		assertSame(Area.China.INSTANCE, user.country.get());
		assertSame(Area.China.Guangdong.INSTANCE, user.province.get());
		assertEquals("umssdk_area_china_guangdong_shenzhen", user.city.get().resName());
		assertEquals("music,travel", user.signature.get());
		assertArrayEquals(urls, user.avatar.get());

		// The unknown id "none" is left out and order is not checked, so ids are compared as a
		// set.
		ArrayList<User> users = new Result<ArrayList<User>>() {{ UMSSDK.getUserListByIDs(new String[] {other, me, "none"}, this); }}.ok();
		HashSet<String> ids = new HashSet<String>();
		for (User u : users) {
			ids.add(u.id.get());
		}
		assertEquals(new HashSet<String>(Arrays.asList(other, me)), ids);
	}
}
