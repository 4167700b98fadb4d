package com.mob.demo.mobim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.MobCommunicator;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.ums.UMSSDK;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.UMSSDKTest.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountService;
import stubserver.StandInServer;

/** What the IM tests share: accounts signed in by phone on this device or another, and waiting on the main looper. */
public class IMTesting {
	public static StandInServer server;
	private static final HashMap<String, String> phones = new HashMap<String, String>();

	/** A new account, signed in on this device and named; its user id. */
	public static String account(String nickname) throws Exception {
		String phone = "139" + (10000000 + phones.size());
		String id = UMSSDKTest.signInByPhone(server, phone).id.get();
		phones.put(id, phone);
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("nickname", nickname);
		new Result<Void>() {{ UMSSDK.updateUserInfo(profile, this); }}.ok();
		return id;
	}

	/** Signs the account in on this device. */
	public static void signIn(String id) throws Exception {
		UMSSDKTest.signInByPhone(server, phones.get(id));
	}

	/** Signs the account in on another device, which starts its IM session there. */
	public static void signInElsewhere(String id) throws Exception {
		String phone = phones.get(id);
		post("/sms/send", "zone", "86", "phone", phone);
		Object session = post("/user/phoneLogin", "phoneZone", "86", "phone", phone,
				"smsCode", AccountService.smsCode(server.db, "86", phone)).get("res");
		post("/im/connect", "token", ((HashMap<?, ?>) session).get("token"), "duid", "another device");
	}

	private static HashMap<?, ?> post(String path, Object... pairs) throws Exception {
		HashMap<String, Object> request = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			request.put((String) pairs[i], pairs[i + 1]);
		}
		return (HashMap<?, ?>) new MobCommunicator(1024, null, null).requestSynchronized(request, server.url() + path, false);
	}

	/** Sends a text message from the signed-in account and waits until the server has it. */
	public static void send(String to, String text) throws Exception {
		final List<Boolean> sent = new ArrayList<Boolean>();
		MobIM.getChatManager().sendMessage(MobIM.getChatManager().createTextMessage(to, text, 2), new MobIMCallback<Void>() {
			public void onSuccess(Void result) {
				sent.add(true);
			}

			public void onError(int code, String message) {
				sent.add(false);
			}
		});
		waitFor(() -> sent.size() == 1);
		assertTrue(sent.get(0));
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
