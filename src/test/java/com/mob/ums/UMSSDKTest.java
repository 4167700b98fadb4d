package com.mob.ums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.MobSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	static class Result<T> extends OperationCallback<T> {
		T data;
		Throwable error;
		boolean done;

		public void onSuccess(T data) {
			this.data = data;
			done = true;
		}

		public void onFailed(Throwable t) {
			error = t;
			done = true;
		}

		Result<T> await() throws InterruptedException {
			for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", done);
			return this;
		}

		T ok() throws InterruptedException {
			await();
			assertNull(String.valueOf(error), error);
			return data;
		}
	}

	static User signInByPhone(StandInServer server, String phone) throws Exception {
		assertTrue(new Result<Boolean>() {{ UMSSDK.sendVerifyCode("86", phone, this); }}.ok());
		String code = AccountService.smsCode(server.db, "86", phone);
		return new Result<User>() {{ UMSSDK.loginWithPhoneVCode("86", phone, code, null, this); }}.ok();
	}

	@Test
	public void signInByPhoneWithTheSmsCode() throws Exception {
		assertFalse(UMSSDK.amILogin());
		User user = signInByPhone(server, "13800000001");
		assertTrue(UMSSDK.amILogin());
		assertNotNull(user.id.get());
		assertEquals(user.id.get(), UMSSDK.getLoginUserId());
		assertEquals(user.id.get(), AccountService.userIdOf(server.db, com.mob.ums.biz.SessionStore.getToken()));
		assertNull("the code is used up", AccountService.smsCode(server.db, "86", "13800000001"));
	}

	@Test
	public void aWrongSmsCodeReachesOnFailedWithTheServersMessage() throws Exception {
		new Result<Boolean>() {{ UMSSDK.sendVerifyCode("86", "13800000002", this); }}.ok();
		Result<User> login = new Result<User>() {{ UMSSDK.loginWithPhoneVCode("86", "13800000002", "0000", null, this); }}.await();
		assertEquals("wrong verification code (error: 400)", login.error.getMessage());
		assertFalse(UMSSDK.amILogin());
	}
}
