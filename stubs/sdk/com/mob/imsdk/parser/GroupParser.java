/* Stand-in for MobIM's com.mob.imsdk.parser.GroupParser: the IM server's group map as an IMGroup. */
package com.mob.imsdk.parser;

import com.mob.imsdk.model.IMGroup;

import java.util.HashMap;

public class GroupParser {

	public static IMGroup parseGroup(HashMap<String, Object> info) {
		if (info == null) {
			return null;
		}
		IMGroup group = new IMGroup();
		group.setId(String.valueOf(info.get("id")));
		group.setName((String) info.get("name"));
		group.setDesc((String) info.get("desc"));
		group.setNotice((String) info.get("notice"));
		return group;
	}
}
