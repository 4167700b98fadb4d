/* Stand-in for MobIM's com.mob.imsdk.biz.FindUserCallback: the found user as an IMUser, or null where none has the id. */
package com.mob.imsdk.biz;

import com.mob.imsdk.parser.InfoParser;

import java.util.ArrayList;
import java.util.HashMap;

public class FindUserCallback extends ShapingCallback {

	public FindUserCallback(ResultCallback callback) {
		super(callback);
	}

	Object shape(HashMap<String, Object> res) {
		ArrayList<?> list = (ArrayList<?>) res.get("list");
		return list.isEmpty() ? null : InfoParser.parseOtherInfo((HashMap<String, Object>) list.get(0));
	}
}
