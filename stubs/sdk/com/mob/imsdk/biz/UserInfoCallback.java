/* Stand-in for MobIM's com.mob.imsdk.biz.UserInfoCallback: a user by id as the server's info map, or null. */
package com.mob.imsdk.biz;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoCallback extends ShapingCallback {

	public UserInfoCallback(ResultCallback callback) {
		super(callback);
	}

	Object shape(HashMap<String, Object> res) {
		ArrayList<?> list = (ArrayList<?>) res.get("list");
		return list.isEmpty() ? null : list.get(0);
	}
}
