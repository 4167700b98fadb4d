/*
 * Stand-in for UMSSDK's com.mob.ums.biz.ApiCallback: a BizCallback whose errors are the server's:
 * a reply {"status":s,"error":e} becomes a Throwable with the message "e (error: s)", where e is the
 * app's string umssdk_error_s if it has one, else the server's text.
 */
package com.mob.ums.biz;

import com.mob.MobSDK;
import com.mob.jimu.biz.BizCallback;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

public class ApiCallback extends BizCallback {

	public void deliverError(Throwable t) {
		super.deliverError(wrapError(t));
	}

	public Throwable wrapError(Throwable t) {
		HashMap<String, Object> reply = t.getMessage() == null ? null : new Hashon().fromJson(t.getMessage());
		if (reply == null || !reply.containsKey("status") || !reply.containsKey("error")) {
			return t;
		}
		int res = ResHelper.getStringRes(MobSDK.getContext(), "umssdk_error_" + reply.get("status"));
		Object error = res > 0 ? MobSDK.getContext().getString(res) : reply.get("error");
		return new Throwable(error + " (error: " + reply.get("status") + ")", t);
	}
}
