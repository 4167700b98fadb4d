/*
 * Stand-in for MobIM's entry point, com.mob.imsdk.MobIM. init starts a poller: whenever an account is signed
 * in (SessionStore holds its token) it starts the IM session (BaseIMApi.checkSession), then asks the IM
 * server every POLL_MILLIS for what has come for the account and hands it to the receivers on the main
 * thread. When the server answers that the account has moved to another device, the receivers hear
 * onDisconnected(ERROR_LOGIN_ANOTHER_DEVICE) and the poller rests until the account signs in again.
 */
package com.mob.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.mob.imsdk.biz.BaseIMApi;
import com.mob.imsdk.model.IMMessage;
import com.mob.imsdk.parser.InfoParser;
import com.mob.ums.biz.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobIM {
	public static final int SDK_VERSION_CODE = 10100;
	public static final int ERROR_LOGIN_ANOTHER_DEVICE = BaseIMApi.STATUS_OTHER_DEVICE;
	static final long POLL_MILLIS = 300;

	private static final IMUserManager userManager = new IMUserManager();
	private static final IMChatManager chatManager = new IMChatManager();
	private static final CopyOnWriteArrayList<MobIMReceiver> receivers = new CopyOnWriteArrayList<MobIMReceiver>();
	private static final CopyOnWriteArrayList<MobIMMessageReceiver> messageReceivers = new CopyOnWriteArrayList<MobIMMessageReceiver>();
	private static volatile Thread poller;
	/** The account token whose session has ended here (signed out of the IM, or moved to another device). */
	private static volatile String restingToken;
	private static String announced;

	public static synchronized void init() {
		release();
		poller = new Thread("MobIM-poll") {
			public void run() {
				while (poller == this) {
					String account = SessionStore.getToken();
					if (account != null && !account.equals(restingToken)) {
						poll();
					}
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	/** Stops the poller. */
	public static synchronized void release() {
		if (poller != null) {
			poller.interrupt();
			poller = null;
		}
	}

	public static IMUserManager getUserManager() {
		return userManager;
	}

	public static IMChatManager getChatManager() {
		return chatManager;
	}

	public static void addGeneralReceiver(MobIMReceiver receiver) {
		receivers.addIfAbsent(receiver);
	}

	public static void removeGeneralReceiver(MobIMReceiver receiver) {
		receivers.remove(receiver);
	}

	public static void addMessageReceiver(MobIMMessageReceiver receiver) {
		messageReceivers.addIfAbsent(receiver);
	}

	public static void removeMessageReceiver(MobIMMessageReceiver receiver) {
		messageReceivers.remove(receiver);
	}

	/** Ends the IM session of the signed-in account on this device; a new sign-in starts another. */
	public static void logout() {
		restingToken = SessionStore.getToken();
		BaseIMApi.token = null;
	}

	private static void poll() {
		BaseIMApi.checkSession(false);
		final String token = BaseIMApi.token;
		if (token == null) {
			return;
		}
		if (!token.equals(announced)) {
			announced = token;
			post(new Runnable() {
				public void run() {
					for (MobIMReceiver r : receivers) {
						r.onConnected();
					}
				}
			});
		}
		Object res = BaseIMApi.requestSync("poll", "/message/poll", BaseIMApi.newParams());
		if (BaseIMApi.statusOf(res) == ERROR_LOGIN_ANOTHER_DEVICE) {
			restingToken = token;
			announced = null;
			post(new Runnable() {
				public void run() {
					for (MobIMReceiver r : receivers) {
						r.onDisconnected(ERROR_LOGIN_ANOTHER_DEVICE);
					}
				}
			});
		} else if (res instanceof HashMap) {
			for (Object item : (ArrayList<?>) ((HashMap<?, ?>) res).get("list")) {
				final IMMessage msg = InfoParser.parseMessage((HashMap<String, Object>) item);
				post(new Runnable() {
					public void run() {
						for (MobIMMessageReceiver r : messageReceivers) {
							r.onMessageReceived(msg);
						}
					}
				});
			}
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
