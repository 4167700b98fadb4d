/*
 * Stand-in for UMSSDK's com.mob.ums.biz.ApiCallback: a BizCallback whose errors are the server's:
 * a reply {"status":s,"error":e} becomes a Throwable with the message "e (error: s)".
 */
package com.mob.ums.biz;

import com.mob.jimu.biz.BizCallback;
import com.mob.tools.utils.Hashon;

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
		return new Throwable(reply.get("error") + " (error: " + reply.get("status") + ")", t);
	}
}
