/* Stand-in for MobSDK commons' com.mob.commons.authorize.DeviceAuthorizer: the device's id (duid), made once and kept. */
package com.mob.commons.authorize;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.UUID;

public class DeviceAuthorizer {

	public static synchronized String authorize(MobProduct product) {
		SharePrefrenceHelper prefs = new SharePrefrenceHelper(MobSDK.getContext());
		prefs.open("mob_commons", 1);
		String duid = (String) prefs.get("duid");
		if (duid == null) {
			duid = UUID.randomUUID().toString().replace("-", "");
			prefs.put("duid", duid);
		}
		return duid;
	}
}
