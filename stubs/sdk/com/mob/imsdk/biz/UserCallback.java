/* Stand-in for MobIM's com.mob.imsdk.biz.UserCallback: a user by id as an IMUser; an unknown id is a failure. */
package com.mob.imsdk.biz;

import com.mob.imsdk.parser.InfoParser;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCallback extends ShapingCallback {

	public UserCallback(ResultCallback callback) {
		super(callback);
	}

	public void onSuccess(Object res) {
		ArrayList<?> list = (ArrayList<?>) ((HashMap<String, Object>) res).get("list");
		if (list.isEmpty()) {
			onFailure(-1, new IllegalArgumentException("no such user"));
		} else {
			super.onSuccess(res);
		}
	}

	Object shape(HashMap<String, Object> res) {
		return InfoParser.parseOtherInfo((HashMap<String, Object>) ((ArrayList<?>) res.get("list")).get(0));
	}
}
