/*
 * Stand-in for com.mob.wrappers.ShareSDKWrapper, the bridge to ShareSDK's social platforms: the
 * platforms one may sign in with, and a platform's authorization, asked of the platform's sign-in
 * service (the stand-in server's /oauth/authorize), which answers the platform account of this
 * device: its "userId", "nickname" and "token".
 */
package com.mob.wrappers;

import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class ShareSDKWrapper {
	private static final String[] PLATFORMS = {"QQ", "Wechat", "SinaWeibo"};
	private static final String AUTHORIZE_URL = "http://api.share.mob.com/oauth/authorize";

	public static String[] getPlatformList() {
		return PLATFORMS.clone();
	}

	public static HashMap<String, Object> authorize(String platform) throws Throwable {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("platform", platform);
		req.put("device", DeviceAuthorizer.authorize(null));
		String[] reply = NetworkHelper.postJson(AUTHORIZE_URL, new Hashon().fromHashMap(req));
		HashMap<String, Object> res = new Hashon().fromJson(reply[1]);
		if (!"200".equals(reply[0])) {
			throw new Throwable(reply[1]);
		}
		return (HashMap<String, Object>) res.get("res");
	}
}
