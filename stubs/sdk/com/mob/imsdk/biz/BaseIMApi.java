/*
 * Stand-in for MobIM's com.mob.imsdk.biz.BaseIMApi: the IM server's transport and session. A request is a
 * JSON map POSTed through MobCommunicator to HOST + path (NetworkHelper.redirect points HOST at the stand-in
 * server); a failure is returned as the Throwable, a NetworkError's message being the server's JSON with
 * "status". The IM session is the signed-in account's: checkSession connects the account's token
 * (SessionStore) to the IM server, which from then on takes this device as the account's one. A group
 * that a reply carries is kept in LocalStore.
 */
package com.mob.imsdk.biz;

import com.mob.MobCommunicator;
import com.mob.MobSDK;
import com.mob.imsdk.parser.GroupParser;
import com.mob.imsdk.store.LocalStore;
import com.mob.imsdk.thread.BackgroundExecutor;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.SharePrefrenceHelper;
import com.mob.ums.biz.SessionStore;

import java.util.HashMap;
import java.util.UUID;

public class BaseIMApi {
	private static final String HOST = "http://im.mob.com/im";
	/** The status of a request whose token has no IM session on the server. */
	public static final int STATUS_NO_SESSION = 401;
	/** The status of a request from a device the account has left for another one. */
	public static final int STATUS_OTHER_DEVICE = 409;
	static final Hashon gson = new Hashon();
	/** The account token of the IM session, or null before one is started. */
	public static volatile String token;
	private static String duid;

	public static HashMap<String, Object> newParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", MobSDK.getAppkey());
		return params;
	}

	/** Starts an IM session for the signed-in account where it has none (or always, if forced). */
	public static synchronized void checkSession(boolean force) {
		String account = SessionStore.getToken();
		if (account == null) {
			token = null;
		} else if (force || !account.equals(token)) {
			HashMap<String, Object> params = newParams();
			params.put("token", account);
			params.put("duid", getDuid());
			token = requestSync("connect", "/connect", params, true) instanceof Throwable ? null : account;
		}
	}

	public static Object requestSync(String name, String path, HashMap<String, Object> params) {
		checkSession(false);
		params.put("token", token);
		params.put("duid", getDuid());
		return requestSync(name, path, params, false);
	}

	/** The reply map, or the failure. A session the server does not know is started again once, unless retried. */
	public static Object requestSync(String name, String path, HashMap<String, Object> params, boolean retried) {
		try {
			Object res = new MobCommunicator(1024, null, null).requestSynchronized(params, HOST + path, false);
			if (res instanceof HashMap && ((HashMap<?, ?>) res).get("group") instanceof HashMap) {
				LocalStore.saveGroup(GroupParser.parseGroup((HashMap<String, Object>) ((HashMap<?, ?>) res).get("group")));
			}
			return res;
		} catch (Throwable t) {
			if (!retried && statusOf(t) == STATUS_NO_SESSION) {
				checkSession(true);
				params.put("token", token);
				return requestSync(name, path, params, true);
			}
			Logger.getInstance().error(new Throwable(name + " " + path, t));
			return t;
		}
	}

	/** The server's status in a failure: from a NetworkError's JSON (-2 if it has none), -1 for any other. */
	public static int statusOf(Object failure) {
		if (failure instanceof MobCommunicator.NetworkError) {
			return ResHelper.forceCast(gson.fromJson(((Throwable) failure).getMessage()).get("status"), -2);
		}
		return -1;
	}

	public static void sendRequest(String name, String path, HashMap<String, Object> params, ResultCallback callback) {
		BackgroundExecutor.execute(new RequestRunnable(params, name, path, callback));
	}

	public static void sendPost(String name, String path, HashMap<String, Object> params, ResultCallback callback) {
		sendRequest(name, path, params, callback);
	}

	public static void sendPostForMember(String name, String path, HashMap<String, Object> params, ResultCallback callback) {
		sendRequest(name, path, params, callback);
	}

	/** This install's device id, kept in the app's preferences. */
	public static synchronized String getDuid() {
		if (duid == null) {
			SharePrefrenceHelper sp = new SharePrefrenceHelper(MobSDK.getContext());
			sp.open("mobim", 1);
			duid = (String) sp.get("duid");
			if (duid == null) {
				duid = UUID.randomUUID().toString();
				sp.put("duid", duid);
			}
		}
		return duid;
	}
}
