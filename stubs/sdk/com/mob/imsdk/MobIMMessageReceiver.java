/* Stand-in for MobIM's com.mob.imsdk.MobIMMessageReceiver: messages that reach the signed-in account, heard on the main thread. */
package com.mob.imsdk;

import com.mob.imsdk.model.IMMessage;

public interface MobIMMessageReceiver {
	void onMessageReceived(IMMessage message);
}
